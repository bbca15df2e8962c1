// Stand-in for ML Kit text recognition (not served here): the options of the Chinese recognizer.
package com.google.mlkit.vision.text.chinese;

public class ChineseTextRecognizerOptions {
    private ChineseTextRecognizerOptions() {
    }

    public static class Builder {
        public ChineseTextRecognizerOptions build() {
            return new ChineseTextRecognizerOptions();
        }
    }
}
