package com.dalrivio.camera.ui.lite;

/**
 * Receives menu actions. FilterMenuPopup reports its chosen option through selectMode.
 */
public interface LiteMenuListener {
    void setBeautyEnabled(boolean z);

    void setGridEnabled(boolean z);

    void switchFlash();

    void switchCamera();

    void applyTone();

    void cancel();

    void selectMode(int mode);

    void setRecording(boolean recording);

    void hide();

    boolean isShowing();
}
