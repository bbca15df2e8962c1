// Stand-in for ML Kit text recognition (not served here): hands out the plain recognizer.
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;

public final class TextRecognition {
    private TextRecognition() {
    }

    public static TextRecognizer getClient(ChineseTextRecognizerOptions options) {
        return new TextRecognizer();
    }
}
