/*
 * Shows the sticker edit menu and forwards each button to the host's drag handler or menu
 * callbacks, all taken from the context in onAttach. check enables the buttons that need a
 * selected sticker only when the drag handler reports one. It runs after the views are bound and
 * again after each delete.
 */
package com.lannovo.uisdk.fragment.main.child;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.model.StickerInfo;
import com.lannovo.uisdk.fragment.AbsBaseFragment;
import com.lannovo.uisdk.fragment.main.IMainPipMenu;
import com.lannovo.uisdk.listener.IEditCallback;
import com.lannovo.uisdk.listener.ImageHandlerListener;
import com.lannovo.uisdk.util.Utils;

/**
 * 贴纸菜单
 */
public class StickerMenuFragment extends AbsBaseFragment {
    private IMainPipMenu mMenuCallback;
    private ImageHandlerListener mImageHandlerListener;
    private IEditCallback mEditCallback;

    public static StickerMenuFragment newInstance() {
        return new StickerMenuFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement IMainPipMenu, ImageHandlerListener and IEditCallback, or
        // these casts throw.
        mMenuCallback = (IMainPipMenu) context;
        mImageHandlerListener = (ImageHandlerListener) context;
        mEditCallback = (IEditCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mMenuCallback = null;
        mImageHandlerListener = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.lannovo_fragment_sticker_menu_layout, container, false);

        initView();
        // Must follow initView, because check dereferences the button fields that initView
        // assigns.
        check();
        return mRoot;
    }

    private View ivSure;
    private RadioGroup rgMenu;
    private RadioButton btnAdd;
    private RadioButton btnEdit;
    private RadioButton btnCopy;
    private RadioButton btnReset;
    private RadioButton btnDelete, btnMirror;
    private RadioButton btnRect;
    private RadioButton btnAlpha;

    private void initView() {
        rgMenu = (RadioGroup) $(R.id.rgMenu);
        btnAdd = (RadioButton) $(R.id.btnAdd);
        btnEdit = (RadioButton) $(R.id.btnEdit);
        btnCopy = (RadioButton) $(R.id.btnCopy);
        btnMirror = (RadioButton) $(R.id.btnMirroring);
        btnAlpha = (RadioButton) $(R.id.btnAlpha);
        btnRect = (RadioButton) $(R.id.btn_rect_adjust);
        btnReset = (RadioButton) $(R.id.btnReset);
        btnDelete = (RadioButton) $(R.id.btnDelete);
        btnAdd.setOnClickListener(view -> {
            // The current edit is saved before the sticker picker opens with null instead of the
            // selected sticker.
            mEditCallback.getEditDragHandler().onSave();
            mMenuCallback.onSticker(null);
        });
        btnEdit.setOnClickListener(view -> {
            StickerInfo info = mEditCallback.getEditDragHandler().getEditSticker();
            // With no selected sticker the tap does nothing. check normally keeps this button
            // disabled in that case anyway.
            if (info != null) {
                mMenuCallback.onSticker(info);
            }
        });
        btnCopy.setOnClickListener(view -> mEditCallback.getEditDragHandler().copySticker());
        btnMirror.setOnClickListener(view -> mEditCallback.getEditDragHandler().onStickerMirror());
        ivSure = $(R.id.btnCancel);
        ivSure.setOnClickListener(view -> {
            // Saves the drag handler's edit before the host leaves selection mode.
            mEditCallback.getEditDragHandler().onSave();
            mImageHandlerListener.onExitSelect();
        });
        $(R.id.btnDelete).setOnClickListener(view -> {
            mEditCallback.getEditDragHandler().deleteSticker();
            // The sticker is deleted first, so check then sees no selected sticker and disables
            // the dependent buttons.
            check();
        });
        btnRect.setOnClickListener(view -> mMenuCallback.onRectAdjust());
        btnAlpha.setOnClickListener(view -> mMenuCallback.onAlpha());

        btnReset.setOnClickListener(v -> {
            StickerInfo info = mEditCallback.getEditDragHandler().getEditSticker();
            if (info != null) {
                // The sticker is reset against the container's current width and height. Its rect
                // is then pushed back to the drag handler and repositioned at the current
                // position.
                info.onReset(mImageHandlerListener.getContainer().getWidth(), mImageHandlerListener.getContainer().getHeight());
                mEditCallback.getEditDragHandler().refreshStickerRect(info);
                mEditCallback.getEditDragHandler().onGetPosition(mImageHandlerListener.getCurrentPosition());
            }
        });
        Utils.intChildLayoutParam(rgMenu, ivSure);
    }

    /**
     * 菜单状态审查 判断是否能够使用
     */
    public void check() {
        // Calls made before onCreateView has set mRoot are ignored, because the button fields are
        // still null then.
        if (mRoot == null)
            return;
        // Every button except add and confirm depends on a selected sticker. Add and confirm are
        // never changed here.
        boolean isEnable = mEditCallback.getEditDragHandler().getEditSticker() != null;


        btnEdit.setEnabled(isEnable);
        btnCopy.setEnabled(isEnable);
        btnMirror.setEnabled(isEnable);
        btnAlpha.setEnabled(isEnable);
        btnRect.setEnabled(isEnable);
        btnReset.setEnabled(isEnable);
        btnDelete.setEnabled(isEnable);
    }
}
