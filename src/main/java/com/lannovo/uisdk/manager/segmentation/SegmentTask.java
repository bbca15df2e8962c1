package com.lannovo.uisdk.manager.segmentation;

import android.graphics.Bitmap;

import com.alvaza.gles.RawTexture;

/**
 * Runs the processor on one frame bitmap off the GL thread. The listener gets the frame texture and
 * the mask (null on failure or without a processor), then waiters on lock are woken.
 */
public class SegmentTask implements Runnable {

    public interface OnMaskListener {
        void onMask(RawTexture texture, Bitmap mask);
    }

    public final Object lock = new Object();
    /** Set under lock before the waiters are woken; a waiter waits only while it is false. */
    public boolean done;
    private final RawTexture texture;
    private final Bitmap bitmap;
    private final OnMaskListener listener;
    private final SegmentProcessor processor;

    public SegmentTask(RawTexture texture, Bitmap bitmap, OnMaskListener listener, SegmentProcessor processor) {
        this.texture = texture;
        this.bitmap = bitmap;
        this.listener = listener;
        this.processor = processor;
    }

    @Override
    public void run() {
        if (processor == null) {
            finish(null);
            return;
        }
        processor.process(bitmap, new MaskBitmapCallback() {
            @Override
            public void onMaskBitmap(Bitmap maskBitmap) {
                finish(maskBitmap);
            }

            @Override
            public void onFail(String msg) {
                finish(null);
            }
        });
    }

    private void finish(Bitmap mask) {
        listener.onMask(texture, mask);
        synchronized (lock) {
            done = true;
            lock.notifyAll();
        }
    }
}
