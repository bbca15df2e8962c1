package com.lannovo.uisdk.fragment.main;

import com.lannovo.uisdk.bean.model.StickerInfo;

/**
 * The editor's side of the picture-layer and sticker menus: each opens a tool on the picture or
 * its current layer.
 */
public interface IMainPipMenu {
    /** Back from the menu to the editor's main menu. */
    void onBack2Main();

    void onAddLayer();

    void onReplace();

    void onBlur();

    void onBGBlur();

    void onCrop();

    void onFilter();

    void onBeauty();

    void onAdjust();

    void onErase();

    void onEraseNew();

    void onHDR();

    /** Opens the layer panel. */
    void onPip();

    void onCanvas();

    void onSky();

    void onMosaic();

    void onKoutu();

    void onMask();

    void onMagnifier();

    void onAlpha();

    void onFog();

    void onRectAdjust();

    /** Opens the sticker panel on a sticker (null for a new one). */
    void onSticker(StickerInfo info);
}
