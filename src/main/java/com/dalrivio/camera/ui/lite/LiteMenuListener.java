/*
 * Callback interface for the lite menus; FilterMenuPopup, its only caller here, uses just
 * selectMode and passes 1 to 6.
 */
package com.dalrivio.camera.ui.lite;

public interface LiteMenuListener {
    void setBeautyEnabled(boolean enabled);

    void setGridEnabled(boolean enabled);

    void switchFlash();

    void switchCamera();

    void applyTone();

    void cancel();

    void selectMode(int mode);

    void setRecording(boolean recording);

    void hide();

    boolean isShowing();
}
