// Stand-in for ML Kit selfie segmentation (the model is not served here): a plain segmenter that keeps the
// whole picture as foreground (confidence 1 for every pixel), so its callers run.
package com.google.mlkit.vision.segmentation;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Segmenter implements Closeable {
    private boolean closed;

    Segmenter() {
    }

    public Task<SegmentationMask> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("segmenter is closed"));
        }
        int width = image.getWidth();
        int height = image.getHeight();
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        for (int i = 0; i < width * height; i++) {
            buffer.putFloat(1f);
        }
        buffer.rewind();
        return Tasks.forResult(new SegmentationMask(buffer, width, height));
    }

    @Override
    public void close() {
        closed = true;
    }
}
