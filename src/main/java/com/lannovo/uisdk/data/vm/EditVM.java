/*
 * Holds the editing screen's shared state as LiveData: the current menu, the whole-UI versus
 * edit-UI flag, the layer being edited of each kind, text and sticker sizes, and a pending
 * deletion. It also applies layer changes to the VirtualImage supplied by an ImageHandlerListener.
 * prepare must be called before any layer method, because each one reads the editor image, param
 * handler or editor from that listener. Every layer is an IPip that expands into one or more Pip
 * objects. Adding, reordering and deleting act on each Pip in turn, and most single-layer
 * operations end with one editor refresh.
 */
package com.lannovo.uisdk.data.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.GraffitiInfo;
import com.lannovo.uisdk.bean.model.IPip;
import com.lannovo.uisdk.bean.model.PipSortList;
import com.lannovo.uisdk.bean.model.StickerInfo;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.bean.model.doodle.DoodleInfo;
import com.lannovo.uisdk.edit.DraftManager;
import com.lannovo.uisdk.listener.ImageHandlerListener;
import com.alvaza.VirtualImage;
import com.alvaza.doodle.Doodle;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.Pip;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

public class EditVM extends ViewModel {
    private static final String TAG = "EditVM";
    private int mVirtualImageType = 1;
    private ImageHandlerListener mImageHandlerListener;

    /*----------------------底部导航栏界面-------------------*/
    private MutableLiveData<Integer> mMenu = new MutableLiveData<>(100);
    /*----------------------整体UI或者编辑UI-------------------*/
    private MutableLiveData<Boolean> mMainUI = new MutableLiveData<>(true);

    private MutableLiveData<List<CollageInfo>> mCollageLiveData = new MutableLiveData<>();

    private MutableLiveData<StickerInfo> mEditSticker = new MutableLiveData<>();

    private MutableLiveData<GraffitiInfo> mEditGraffiti = new MutableLiveData<>();

    private MutableLiveData<DoodleInfo> mEditDoodleInfo = new MutableLiveData<>();

    private MutableLiveData<WordInfoExt> mEditWord = new MutableLiveData<>();

    private MutableLiveData<Integer> mTextSize = new MutableLiveData<>(1);

    private MutableLiveData<Integer> mStickerSize = new MutableLiveData<>(1);

    private MutableLiveData<Object> mDeleteItem = new MutableLiveData<>();

    public MutableLiveData<CollageInfo> getEditCollage() {
        return mEditCollage;
    }

    private MutableLiveData<CollageInfo> mEditCollage = new MutableLiveData<>();


    public EditVM() {
        // Replaces the field initializer's empty LiveData with one that holds an empty list, so
        // getValue returns a list rather than null.
        mCollageLiveData = new MutableLiveData<>(new ArrayList<>());
    }

    public MutableLiveData<WordInfoExt> getEditWord() {
        return mEditWord;
    }

    public MutableLiveData<GraffitiInfo> getEditGraffiti() {
        return mEditGraffiti;
    }

    public MutableLiveData<StickerInfo> getEditSticker() {
        return mEditSticker;
    }

    public MutableLiveData<List<CollageInfo>> getCollageLiveData() {
        return mCollageLiveData;
    }

    public MutableLiveData<Boolean> getMainUI() {
        return mMainUI;
    }

    public MutableLiveData<Integer> getMenu() {
        return mMenu;
    }

    public void prepare(ImageHandlerListener imageHandlerListener) {
        mImageHandlerListener = imageHandlerListener;
    }

    public void addIPip(IPip ipip, IPip bottomPip) {
        VirtualImage virtualImage = mImageHandlerListener.getEditorImage();
        // fixInsertAt turns bottomPip into the Pip passed to addPip as the insertion anchor, and
        // every Pip of the new layer uses that same anchor.
        addItem(virtualImage, ipip, mImageHandlerListener.getParamHandler().getParam().getPipList().fixInsertAt(bottomPip));
        mImageHandlerListener.getEditor().refresh();
    }

    public MutableLiveData<DoodleInfo> getEditDoodleInfo() {
        return mEditDoodleInfo;
    }

    public int getVirtualImageType() {
        return mVirtualImageType;
    }

    public void setVirtualImageType(int virtualImageType) {
        this.mVirtualImageType = virtualImageType;
    }

    /**
     * 改变 子层级的顺序
     *
     * @param ipip 带层级信息的
     */
    public void updateIPipLevel(IPip ipip, IPip bottomPip) {
        VirtualImage virtualImage = mImageHandlerListener.getEditorImage();
        List<Pip> pips = ipip.getListPip();
        Pip insert = mImageHandlerListener.getParamHandler().getParam().getPipList().fixInsertAt(bottomPip);

        // Each Pip of the layer is moved to the same anchor with false as the last argument, and
        // one refresh follows the loop instead of one per Pip.
        for (Pip pip : pips) {
            virtualImage.updatePIPInsertAt(pip, insert, false);
        }
        mImageHandlerListener.getEditor().refresh();
    }

    public void deleteIPip(IPip ipip) {
        VirtualImage virtualImage = mImageHandlerListener.getEditorImage();

        List<Pip> pips = ipip.getListPip();
        for (Pip pip : pips) {
            virtualImage.deletePIP(pip, false);
        }
        mImageHandlerListener.getEditor().refresh();
    }

    /**
     * Captions must be bound to the image and editor through setVirtualVideo before addPip. If
     * binding fails, the exception is rethrown unchecked, so the layer's remaining Pips are not
     * added. Captions are the only Pips added with true as the last argument. Captions and doodles
     * are refreshed right after they are added; other Pips are only added.
     */
    private void addItem(VirtualImage virtualImage, IPip ipip, Pip bottomPip) {
        List<Pip> pips = ipip.getListPip();
        for (Pip pip : pips) {
            if (pip instanceof CaptionExtObject) {
                try {
                    ((CaptionExtObject) pip).setVirtualVideo(virtualImage, mImageHandlerListener.getEditor());
                } catch (InvalidArgumentException e) {
                    throw new RuntimeException(e);
                }
                virtualImage.addPip(pip, bottomPip, true);
                ((CaptionExtObject) pip).refresh(true, false);
            } else if (pip instanceof Doodle) {
                virtualImage.addPip(pip, bottomPip, false);
                ((Doodle) pip).refresh(true, true);
            } else {
                virtualImage.addPip(pip, bottomPip, false);
            }
        }
    }

    /**
     * Removes every Pip of every layer in the list; unlike deleteIPip(IPip), this overload does
     * not refresh the editor.
     */
    public void deleteIPip(PipSortList pipSortList) {
        final VirtualImage virtualImage = mImageHandlerListener.getEditorImage();
        for (IPip ipip : pipSortList) {
            List<Pip> pips = ipip.getListPip();
            for (Pip pip : pips) {
                virtualImage.deletePIP(pip, false);
            }
        }
    }

    /**
     * 一次添加多个图层，避免逐个添加
     */
    public void addPipSortList(List<IPip> pipSortList) {
        // Each layer is added with a null anchor, and no refresh is issued here.
        VirtualImage virtualImage = mImageHandlerListener.getEditorImage();
        for (IPip ipip : pipSortList) {
            addItem(virtualImage, ipip, null);
        }
    }

    /**
     * 只刷新预览
     */
    public void changeAlpha(IPip ipip, float transparency) {
        // The input is transparency, so alpha is its complement: transparency 0.25 gives alpha
        // 0.75. Only stickers and graffiti push the new alpha to their caption objects and
        // refresh. A collage only has setAlpha called, and other IPip types are ignored.
        if (ipip instanceof CollageInfo) {
            ((CollageInfo) ipip).setAlpha(1 - transparency);
        } else if (ipip instanceof StickerInfo) {
            StickerInfo stickerInfo = (StickerInfo) ipip;
            stickerInfo.setAlpha(1 - transparency);
            List<CaptionLiteObject> list = stickerInfo.getList();
            if (list != null) {
                VirtualImage virtualImage = mImageHandlerListener.getEditorImage();
                int count = list.size();
                // Each of the sticker's caption objects is updated through fastCaptionLite, then a
                // single refresh covers them all.
                for (int i = 0; i < count; i++) {
                    virtualImage.fastCaptionLite(list.get(i));
                }
                mImageHandlerListener.getEditor().refresh();
            }
        } else if (ipip instanceof GraffitiInfo) {
            GraffitiInfo info = (GraffitiInfo) ipip;
            info.setAlpha(1 - transparency);
            if (info.getLiteObject() != null) {
                mImageHandlerListener.getEditorImage().fastCaptionLite(info.getLiteObject());
                mImageHandlerListener.getEditor().refresh();
            }
        }
    }

    /**
     * 删除草稿及数据
     */
    public void deleteItem(VirtualIImageInfo imageInfo) {
        // Null input does nothing; otherwise the draft with this id is removed before the item's
        // own data is deleted.
        if (imageInfo != null) {
            //删除草稿
            DraftManager.getInstance().delete(imageInfo.getId());
            imageInfo.deleteData();
        }
    }

    public MutableLiveData<Integer> getTextSize() {
        return mTextSize;
    }

    public MutableLiveData<Integer> getStickerSize() {
        return mStickerSize;
    }

    public MutableLiveData<Object> getDeleteItem() {
        return mDeleteItem;
    }
}
