/*
 * Shows the caption text menu. Each button either asks the host's MenuCallback to open a text
 * panel of a given Type or acts on the selected caption through the drag handler. All three
 * callbacks come from the host context in onAttach. check runs at the end of view setup and after
 * each delete. It enables the caption-specific buttons only while the drag handler has a caption
 * in edit.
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
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.fragment.AbsBaseFragment;
import com.lannovo.uisdk.fragment.main.MenuCallback;
import com.lannovo.uisdk.fragment.main.Type;
import com.lannovo.uisdk.listener.IEditCallback;
import com.lannovo.uisdk.listener.ImageHandlerListener;
import com.lannovo.uisdk.util.Utils;

/**
 * 字幕菜单
 */
public class SubMenuFragment extends AbsBaseFragment {

    private MenuCallback mMenuCallback;
    private ImageHandlerListener mImageHandlerListener;
    private IEditCallback mEditCallback;

    public static SubMenuFragment newInstance() {
        return new SubMenuFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement MenuCallback, ImageHandlerListener and IEditCallback, or
        // these casts throw during attach.
        mMenuCallback = (MenuCallback) context;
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
        mRoot = inflater.inflate(R.layout.lannovo_fragment_sub_menu_layout, container, false);
        initView();
        return mRoot;
    }

    private View ivSure;
    private RadioGroup rgMenu;
    private RadioButton btnAdd;
    private RadioButton btnEdit;
    private RadioButton btnStyle;
    private RadioButton btnBubble, btnFlower;
    private RadioButton btnCopy;
    private RadioButton btnReset;
    private RadioButton btnDelete;
    private RadioButton btnRect;

    private void initView() {
        rgMenu = (RadioGroup) $(R.id.rgMenu);
        btnAdd = (RadioButton) $(R.id.btnAdd);
        btnEdit = (RadioButton) $(R.id.btnEdit);
        btnStyle = (RadioButton) $(R.id.btnStyle);
        btnBubble = (RadioButton) $(R.id.btnBubble);
        btnFlower = (RadioButton) $(R.id.btnFlower);
        btnCopy = (RadioButton) $(R.id.btnCopy);
        btnRect = (RadioButton) $(R.id.btn_rect_adjust);
        btnReset = (RadioButton) $(R.id.btnReset);
        btnDelete = (RadioButton) $(R.id.btnDelete);

        // Adding passes null rather than the current caption, with the MENU_TEXT type.
        btnAdd.setOnClickListener(view -> mMenuCallback.onText(null, Type.MENU_TEXT));
        // Edit, style, bubble and flower share clickMenuFragment and differ only in the Type
        // passed, which selects the panel to open.
        btnEdit.setOnClickListener(view -> clickMenuFragment(Type.MENU_TEXT));
        btnStyle.setOnClickListener(view -> clickMenuFragment(Type.MENU_STYLE));
        btnBubble.setOnClickListener(view -> clickMenuFragment(Type.MENU_BUBBLE));
        btnFlower.setOnClickListener(view -> clickMenuFragment(Type.MENU_FLOWER));

        btnCopy.setOnClickListener(view -> mEditCallback.getEditDragHandler().copyWord());
        ivSure = $(R.id.btnCancel);
        ivSure.setOnClickListener(view -> {
            // The pending edit is saved before the host exits selection mode.
            mEditCallback.getEditDragHandler().onSave();
            mImageHandlerListener.onExitSelect();
        });
        $(R.id.btnDelete).setOnClickListener(view -> {
            mEditCallback.getEditDragHandler().deleteWordInfo();
            // The delete runs first, so check sees no caption in edit and disables the dependent
            // buttons.
            check();
        });
        btnRect.setOnClickListener(view -> mMenuCallback.onRectAdjust());

        btnReset.setOnClickListener(v -> {
            WordInfoExt info = mEditCallback.getEditDragHandler().getEditWord();
            if (info != null) {
                // The caption is reset and refreshed with both flags false, then repositioned at
                // the host's current position.
                info.onReset();
                info.getCaption().refresh(false, false);
                mEditCallback.getEditDragHandler().onGetPosition(mImageHandlerListener.getCurrentPosition());
            }
        });
        // This runs inside initView, after every button field is assigned, so the buttons start in
        // the right enabled state.
        check();
        Utils.intChildLayoutParam(rgMenu, ivSure);
    }

    /**
     * 菜单状态审查 判断是否能够使用
     */
    public void check() {
        // This is a no-op until the view is inflated, so it is harmless to call before
        // onCreateView.
        if (mRoot == null)
            return;

        boolean enable = mEditCallback.getEditDragHandler().getEditWord() != null;

        btnEdit.setEnabled(enable);
        btnStyle.setEnabled(enable);

        btnBubble.setEnabled(enable);
        btnFlower.setEnabled(enable);
        btnCopy.setEnabled(enable);

        btnRect.setEnabled(enable);
        btnReset.setEnabled(enable);
        btnDelete.setEnabled(enable);
    }

    /**
     * 打开菜单
     */
    private void clickMenuFragment(Type type) {
        // The caption in edit is read at click time and may be null. check keeps these buttons
        // disabled while nothing is selected.
        mMenuCallback.onText(mEditCallback.getEditDragHandler().getEditWord(), type);
    }
}
