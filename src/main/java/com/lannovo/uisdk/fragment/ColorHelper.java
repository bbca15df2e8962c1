/*
 * Drives a color-choice row made of a preset color bar, an eyedropper button, a swatch button that
 * opens a color-ring fragment, and a preview of the last picked color. Every pick ends in the
 * shared MagnifierFragmentVM through setColor, whether it comes from the bar, the eyedropper
 * picker or the ring fragment. The owner constructs it, calls initView once the root view is
 * inflated, and hands in the picker view through setTextColorpickerView before the eyedropper is
 * used. Callback gates taps on the straw, swatch and preview views through enableColor, and
 * supplies the FragmentManager that hosts the ring fragment.
 */
package com.lannovo.uisdk.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.data.vm.MagnifierFragmentVM;
import com.lannovo.uisdk.listener.ImageHandlerListener;
import com.lannovo.uisdk.util.helper.MixHelper;
import com.lannovo.uisdk.util.helper.UIHelper;
import com.lannovo.uisdk.widget.ColorBar;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.common.widget.subtitle.StrawColorView;
import com.dalrivio.common.widget.subtitle.SubtitleColorFragment;
import com.dalrivio.common.widget.subtitle.TextColorpickerView;

class ColorHelper {

    private Context mContext;
    private View mRoot;
    private ImageView btnColorStraw, btnColorSwatches;
    private ColorBar mColorBar;
    private LinearLayout mLlColorSelect;
    private StrawColorView mStrawColorView;
    private ImageHandlerListener mEditorHandler;
    private MagnifierFragmentVM mVM;
    /**
     * Stays null until setTextColorpickerView is called.
     */
    private TextColorpickerView mTextColorpickerView;
    /**
     * Created on the first colorRing call and reused after that; onBackPressed checks it for null.
     */
    private SubtitleColorFragment mSubtitleColorFragment;
    private Callback mCallback;

    public ColorHelper(Context context, View view, ImageHandlerListener editorHandler, MagnifierFragmentVM vm, Callback callback) {
        this.mContext = context;
        this.mRoot = view;
        this.mEditorHandler = editorHandler;
        this.mVM = vm;
        this.mCallback = callback;
    }

    public void initView() {
        btnColorStraw = $(R.id.colorStraw);
        btnColorSwatches = $(R.id.colorSwatches);
        mLlColorSelect = $(R.id.llColorSelect);
        mStrawColorView = $(R.id.starawColor);
        mColorBar = $(R.id.colorBar);

        // Bar picks are not gated by enableColor, unlike the three click listeners below.
        mColorBar.setCallback(new ColorBar.Callback() {
            @Override
            public void onColor(int color) {
                mVM.setColor(color);
                hideExtractorView();
                setColor(color);
                // A bar pick turns off the preview's selection marker, the reverse of
                // setColorRing, which turns it on.
                setStrawColorView(false);
            }

            @Override
            public void onNone() {
            }

        });

        btnColorStraw.setOnClickListener(v -> {
            if (!mCallback.enableColor()) {
                return;
            }
            // Marked selected here and deselected by setColorStraw when the picker view is hidden
            // or released.
            btnColorStraw.setSelected(true);
            onEyedropper();
        });

        btnColorSwatches.setOnClickListener(view -> {
            if (!mCallback.enableColor()) {
                return;
            }
            hideExtractorView();
            // The ring opens at the VM's outline color, not at the color last picked.
            onColorRing(mVM.getOutlineColor());
        });

        mStrawColorView.setOnClickListener(view -> {
            if (!mCallback.enableColor()) {
                return;
            }
            // Tapping the preview re-applies its own color and closes the picker.
            setColorRing(mStrawColorView.getColor());
            hideExtractorView();
        });

    }

    /**
     * 滴管
     */
    public void onEyedropper() {
        onStraw();
    }

    public void onColorRing(int color) {
        colorRing(color);
    }

    /**
     * 隐藏取色器视图
     */
    public void hideExtractorView() {
        hideTextColorpickerView();

    }


    /**
     * The null check lets hideExtractorView run before any picker view has been supplied without
     * failing.
     */
    private void hideTextColorpickerView() {
        if (mTextColorpickerView != null) {
            mTextColorpickerView.setVisibility(View.GONE);
            setColorStraw();
        }
    }


    public void setTextColorpickerView(final TextColorpickerView textColorpickerView) {
        mTextColorpickerView = textColorpickerView;
        // Releasing hides the picker and deselects the straw button, while each selection goes
        // through setColorRing so the preview and VM follow the picker.
        textColorpickerView.setListener(new TextColorpickerView.ColorListener() {

            @Override
            public void onUp() {
                mTextColorpickerView.setVisibility(View.GONE);
                setColorStraw();
            }

            @Override
            public void onColorSelected(int color) {
                setColorRing(color);
            }
        });
    }


    private void onStraw() {
        // The callback gets a file path, decodes it and scales it to the container size;
        // mTextColorpickerView is used without a null check, so setTextColorpickerView must have
        // been called first.
        new MixHelper().onMix(mContext, mEditorHandler.getParamHandler(), path -> {
            int w = mEditorHandler.getContainer().getWidth();
            int h = mEditorHandler.getContainer().getHeight();
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            Bitmap scaledBitmap = BitmapUtils.getZoomBitmap(bitmap, w, h);
            // The original is recycled only when getZoomBitmap returned a different object,
            // because recycling the bitmap handed to the picker would leave it unusable.
            if (scaledBitmap != bitmap) {
                bitmap.recycle();
            }

            mTextColorpickerView.setVisibility(View.VISIBLE);
            mTextColorpickerView.setOriginalDrawable(scaledBitmap, 0, new RectF(0, 0, 1, 1), w, h);
            // Seeds the preview and VM with the picker's current color right away.
            setColorRing(mTextColorpickerView.getColor());
        });
    }

    /**
     * 打开调色器
     */
    private void colorRing(int color) {
        // The first call adds the fragment with the starting color, and later calls only push the
        // new color into the existing instance.
        if (mSubtitleColorFragment == null) {
            mSubtitleColorFragment = SubtitleColorFragment.newInstance(color);
            mCallback.getFragmentManager().beginTransaction().add(R.id.ll_color_fragment, mSubtitleColorFragment).show(mSubtitleColorFragment).commitAllowingStateLoss();
        } else {
            mSubtitleColorFragment.setExtractColorViewColor(color);
        }

        // Registered again on each call; onSure closes the ring and shows or hides the selection
        // row depending on isClose.
        mSubtitleColorFragment.setOnSubtitleColorListener(new SubtitleColorFragment.OnSubtitleColorListener() {
            @Override
            public void onSure(boolean isClose, int subtitleColor) {
                hideColorFragment(true);
                if (!isClose) {
                    hideLlColorSelect(false);
                } else {
                    hideLlColorSelect(true);
                }
                // Restores the child fragment height that was enlarged to 360dp while the ring was
                // open.
                mEditorHandler.setChildFragmentH(UIHelper.getMagnifierFragmentScale());
            }

            @Override
            public void onSubtitleColor(int color) {
                setColorRing(color);
            }
        });
        mEditorHandler.setChildFragmentH(CoreUtils.dpToPixel(360));
        hideColorFragment(false);

    }

    /**
     * Toggles between two containers: true shows main and hides the fragment container, false does
     * the opposite.
     */
    private void hideColorFragment(boolean isClose) {
        if (isClose) {
            $(R.id.ll_color_fragment).setVisibility(View.GONE);
            $(R.id.main).setVisibility(View.VISIBLE);
            return;
        }
        $(R.id.ll_color_fragment).setVisibility(View.VISIBLE);
        $(R.id.main).setVisibility(View.GONE);
    }

    /**
     * 滴管返回时   ---- 设置图标
     */
    public void setColorStraw() {
        btnColorStraw.setSelected(false);
    }


    /**
     * 设置选中的色环值--设置选中的取色器图标
     */
    public void setColorRing(int color) {
        // Shows the color in the preview, turns on its marker, makes the selection row visible and
        // stores the color in the VM.
        mStrawColorView.setColor(color);
        setStrawColorView(true);
        mLlColorSelect.setVisibility(View.VISIBLE);
        mVM.setColor(color);
    }

    /**
     * 取色器
     *
     * @param isHaveColor true,显示颜色，false，显示黑白色+选框
     */
    private void setStrawColorView(boolean isHaveColor) {
        // With a color shown, the bar gets -2 and the preview gets its marker; otherwise only the
        // marker is cleared and the bar keeps its color.
        if (isHaveColor) {
            mColorBar.setColor(-2);
            mStrawColorView.setShowSelect(true);
        } else {
            mStrawColorView.setShowSelect(false);
        }
    }


    /**
     * ---隐藏取色器
     */
    public void hideLlColorSelect(boolean isGone) {
        if (isGone) {
            mLlColorSelect.setVisibility(View.GONE);
        } else {
            mLlColorSelect.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Unchecked cast to the caller's type, so a mismatched type fails at the assignment; an id
     * missing from mRoot gives null.
     */
    public <T extends View> T $(int id) {
        return (T) mRoot.findViewById(id);
    }


    public void setColor(int color) {
        mColorBar.setColor(color);
    }


    /**
     * While the ring fragment is visible, the back press is forwarded to it and false is returned;
     * true otherwise.
     */
    public boolean onBackPressed() {
        if (mSubtitleColorFragment != null && mSubtitleColorFragment.isVisible()) {
            mSubtitleColorFragment.onBackPressed();
            return false;
        }
        return true;
    }

    /**
     * Supplied by the owner at construction.
     */
    public interface Callback {
        boolean enableColor();


        FragmentManager getFragmentManager();
    }
}
