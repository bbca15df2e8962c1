// Stand-in for ML Kit text recognition (the model is not served here): a plain recognizer that reads no
// text in any picture (no blocks), so its callers run.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.ArrayList;

public class TextRecognizer implements Closeable {
    private boolean closed;

    TextRecognizer() {
    }

    public Task<Text> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("recognizer is closed"));
        }
        return Tasks.forResult(new Text("", new ArrayList<>()));
    }

    @Override
    public void close() {
        closed = true;
    }
}
