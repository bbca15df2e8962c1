/*
 * Shows the tool menu for the currently selected picture-in-picture layer and turns each button
 * tap into a call on the host activity. onAttach casts the host into the three callback
 * interfaces, and every click goes through one shared listener into onCheckId. onCheckId either
 * delegates to the menu callback, records a panel code in the activity-scoped EditVM first, or
 * acts on the layer handler directly. The delete button follows the EditVM collage list. A
 * function requested through checkFunc before the view exists is replayed once in onViewCreated.
 */
package com.lannovo.uisdk.fragment.main.child;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.data.vm.EditVM;
import com.lannovo.uisdk.fragment.AbsBaseFragment;
import com.lannovo.uisdk.fragment.main.IMainPipMenu;
import com.lannovo.uisdk.listener.IEditCallback;
import com.lannovo.uisdk.listener.ImageHandlerListener;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.lannovo.uisdk.util.Utils;

import java.util.List;

/**
 * 画中画特效菜单
 */
public class PipMenuFragment extends AbsBaseFragment {

    /**
     * Taken from the activity's ViewModelProvider, so it is the same instance the host and sibling
     * fragments read and write.
     */
    private EditVM mEditVM;

    public static PipMenuFragment newInstance() {
        return new PipMenuFragment();
    }

    private IMainPipMenu mMenuCallback;
    private ImageHandlerListener mImageHandlerListener;
    private IEditCallback mEditCallback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement all three interfaces, or these casts throw ClassCastException
        // during attach.
        mMenuCallback = (IMainPipMenu) context;
        mImageHandlerListener = (ImageHandlerListener) context;
        mEditCallback = (IEditCallback) context;
    }

    public void setMenuCallback(IMainPipMenu mMenuCallback) {
        // Replaces the callback taken from the host in onAttach. A later attach overwrites it
        // again.
        this.mMenuCallback = mMenuCallback;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mMenuCallback = null;
        mImageHandlerListener = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.lannovo_fragment_pip_menu_layout, container, false);

        // This is scoped to the activity, so getActivity() must be non-null when the view is
        // created.
        mEditVM = new ViewModelProvider(getActivity()).get(EditVM.class);
        // Observing with the view lifecycle owner removes the observer when the view is destroyed.
        // The list passed in is ignored because refreshDeleteState rereads the LiveData itself.
        mEditVM.getCollageLiveData().observe(getViewLifecycleOwner(), new Observer<List<CollageInfo>>() {
            @Override
            public void onChanged(List<CollageInfo> collageInfoList) {
                refreshDeleteState();
            }
        });

        initView();
        return mRoot;
    }

    private void refreshDeleteState() {
        // Deleting is only allowed while more than one collage entry exists. For example, size 1
        // gives disabled and size 2 gives enabled; a null list also gives disabled.
        List<CollageInfo> list = mEditVM.getCollageLiveData().getValue();
        $(R.id.btnDelete).setEnabled(list != null && list.size() > 1);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners must be set before doCheckFunc, because a replayed function simulates a button
        // choice through onCheckId.
        initListener();
        refreshDeleteState();
        doCheckFunc();
    }

    private ViewGroup mMenuGroup;
    private View ivSure;

    private void initView() {
        mMenuGroup = (ViewGroup) $(R.id.mMenuGroup);
        ivSure = $(R.id.btn_child_back);
        Utils.intChildLayoutParam(mMenuGroup, ivSure);
    }

    private void initListener() {
        $(R.id.btn_koutu).setOnClickListener(mClickListener);
        $(R.id.btn_filter).setOnClickListener(mClickListener);
        $(R.id.btn_beauty).setOnClickListener(mClickListener);

        $(R.id.btn_crop).setOnClickListener(mClickListener);
        $(R.id.btn_adjust).setOnClickListener(mClickListener);
        $(R.id.btn_blur).setOnClickListener(mClickListener);
        $(R.id.btn_bg_blur).setOnClickListener(mClickListener);

        $(R.id.btn_dewatermark).setOnClickListener(mClickListener);
        $(R.id.btn_dewatermark2).setOnClickListener(mClickListener);
        $(R.id.btn_hdr).setOnClickListener(mClickListener);

        $(R.id.btn_pip2).setOnClickListener(mClickListener);//画中画
        $(R.id.btn_canvas2).setOnClickListener(mClickListener);
        $(R.id.btn_sky).setOnClickListener(mClickListener);
        $(R.id.btn_doodle_mosaic).setOnClickListener(mClickListener);//涂鸦
        $(R.id.btn_mask).setOnClickListener(mClickListener);//蒙层
        $(R.id.btn_pip_magnifier).setOnClickListener(mClickListener);//放大镜
        $(R.id.btn_import).setOnClickListener(mClickListener);//导入
        $(R.id.btn_replace).setOnClickListener(mClickListener);//替换
        $(R.id.btnCopy).setOnClickListener(mClickListener);//复制
        $(R.id.btnDelete).setOnClickListener(mClickListener);//删除
        $(R.id.btn_rect_adjust).setOnClickListener(mClickListener);//位置旋转缩放
        $(R.id.btn_alpha).setOnClickListener(mClickListener);//透明度
        $(R.id.btn_remove_fog).setOnClickListener(mClickListener);//去雾
        ivSure.setOnClickListener(mClickListener);
    }

    /**
     * One listener is shared by every button and dispatches by view id. A field initializer is
     * used, so it exists before initListener runs.
     */
    private View.OnClickListener mClickListener = v -> onCheckId(v.getId());

    private void onCheckId(int id) {
        // After onDetach the menu callback is null, so any late click or replay is logged and
        // dropped instead of crashing.
        if (mMenuCallback == null) {
            Log.e(TAG, "onCheckId: mMenuCallback is null");
            return;
        }
        if (id == R.id.btn_child_back) {
            mMenuCallback.onBack2Main();
        } else if (id == R.id.btn_import) {
            mMenuCallback.onAddLayer();
        } else if (id == R.id.btn_blur) {
            // Some branches store a panel code in the shared menu LiveData before delegating, so
            // observers see the new panel before the callback opens it.
            mEditVM.getMenu().setValue(109);
            mMenuCallback.onBlur();
        } else if (id == R.id.btn_bg_blur) {
            mEditVM.getMenu().setValue(132);
            mMenuCallback.onBGBlur();
        } else if (id == R.id.btn_replace) {
            mMenuCallback.onReplace();
        } else if (id == R.id.btnCopy) {
            // Copy and delete bypass the menu callback and act on the pip layer handler from the
            // edit callback. The collage observer then updates the delete button.
            mEditCallback.getPipLayerHandler().copyCurrent();
        } else if (id == R.id.btnDelete) {
            mEditCallback.getPipLayerHandler().deleteCurrent();
        } else if (id == R.id.btn_rect_adjust) {
            mMenuCallback.onRectAdjust();
        } else if (id == R.id.btn_crop) {
            mEditVM.getMenu().setValue(105);
            mMenuCallback.onCrop();
        } else if (id == R.id.btn_filter) {
            mEditVM.getMenu().setValue(103);
            mMenuCallback.onFilter();
        } else if (id == R.id.btn_beauty) {
            mMenuCallback.onBeauty();
        } else if (id == R.id.btn_adjust) {
            mEditVM.getMenu().setValue(108);
            mMenuCallback.onAdjust();
        } else if (id == R.id.btn_dewatermark) {
            mMenuCallback.onErase();
        } else if (id == R.id.btn_dewatermark2) {
            mMenuCallback.onEraseNew();
        } else if (id == R.id.btn_hdr) {
            mMenuCallback.onHDR();
        } else if (id == R.id.btn_pip2) {
            // preMenu runs before the menu value changes to EditActivity.PANEL_LAYER, then the
            // callback opens the panel.
            mImageHandlerListener.preMenu();
            mEditVM.getMenu().setValue(EditActivity.PANEL_LAYER);
            mMenuCallback.onPip();
        } else if (id == R.id.btn_canvas2) {
            mMenuCallback.onCanvas();
        } else if (id == R.id.btn_sky) {
            mMenuCallback.onSky();
        } else if (id == R.id.btn_doodle_mosaic) {
            mMenuCallback.onMosaic();
        } else if (id == R.id.btn_koutu) {
            mMenuCallback.onKoutu();
        } else if (id == R.id.btn_mask) {
            mMenuCallback.onMask();
        } else if (id == R.id.btn_pip_magnifier) {
            mMenuCallback.onMagnifier();
        } else if (id == R.id.btn_alpha) {
            mMenuCallback.onAlpha();
        } else if (id == R.id.btn_remove_fog) {
            mMenuCallback.onFog();
        } else {
            Log.e(TAG, "onCheckId: " + id);
        }
    }

    /**
     * Holds a pending function code set by checkFunc. A value of 0 means nothing is pending.
     */
    private int mFunc;

    /**
     * Only stores the code. It takes effect on the next onViewCreated, so it must be called before
     * the view is created.
     */
    public void checkFunc(int func) {
        this.mFunc = func;
    }

    private void doCheckFunc() {
        // Each known code is mapped to a button id and replayed through onCheckId. For example, 3
        // becomes btn_sky and then mMenuCallback.onSky(). Codes not listed here do nothing.
        if (mFunc == 1) {
            onCheckId(R.id.btn_canvas2);
        } else if (mFunc == 2) {
            onCheckId(R.id.btn_remove_fog);
        } else if (mFunc == 3) {
            onCheckId(R.id.btn_sky);
        } else if (mFunc == 4) {
            onCheckId(R.id.btn_mask);
        } else if (mFunc == 5) {
            onCheckId(R.id.btn_koutu);
        } else if (mFunc == 6) {
            onCheckId(R.id.btn_beauty);
        } else if (mFunc == 7) {
            onCheckId(R.id.btn_filter);
        } else if (mFunc == 8) {
            onCheckId(R.id.btn_adjust);
        } else if (mFunc == 13) {
            onCheckId(R.id.btn_bg_blur);
        } else if (mFunc == 16) {
            onCheckId(R.id.btn_blur);
        } else if (mFunc == 19) {
            onCheckId(R.id.btn_doodle_mosaic);
        }
        // The code is cleared whatever its value, so a recreated view does not open the same
        // function again.
        mFunc = 0;
    }
}
