/*
 * Lets the user adjust brightness, contrast, saturation and ten other tone settings, either for a
 * filter applied to the whole edit or for a single image object, using one shared seek bar. A tap
 * on an item button runs through onClick and selectAdjustItem, which points the FilterParams
 * controller at that item and binds the seek bar to it. Seek bar drags write values into the
 * controller, and applyParam copies them into mediaParam before the preview or image is redrawn.
 * setFilterInfo or setImageObject must be called before onCreateView, because onCreateView decides
 * from filterInfo whether to create a new parameter set. The flags hasChanges, hasPendingChange,
 * filterPending and promptShown control the reset dialog, the compare button, the cancel
 * confirmation and whether the filter still has to be added to the editor.
 */
package com.lannovo.uisdk.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.model.IMediaParamImp;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.bean.model.UndoInfo;
import com.lannovo.uisdk.callback.EditorController;
import com.lannovo.uisdk.fragment.v1.FilterParams;
import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.lannovo.uisdk.util.helper.ImageRefreshHelper;
import com.lannovo.uisdk.widget.ExtFilterSeekBar;
import com.lannovo.uisdk.widget.SysAlertDialog;
import com.alvaza.models.PEImageObject;
import com.dalrivio.common.bean.MenuStatue;

/**
 * 滤镜调节（亮度、对比度等）Fragment
 */
public class FilterConfigFragment extends BaseFragment implements View.OnClickListener {
    // 点击间隔时间引用
    private static int TimeInterval = 400;
    // 编辑器控制器引用
    private EditorController host;
    // 参数控制器
    private FilterParams adjustController;
    // 参数实现对象
    private IMediaParamImp mediaParam;
    // 滤镜信息对象
    private FilterInfo filterInfo;
    // 图片贴图对象（用于图片模式下的滤镜调节）
    private PEImageObject imageObject;
    // 滤镜调节控件
    private ExtFilterSeekBar filterSeekBar;
    // 进度文本显示
    private TextView progressText;
    // 广晓分组单选按钮组
    private RadioGroup guangxiaoGroup;
    // 颜色分组单选按钮组
    private RadioGroup colorGroup;
    // 调整分组单选按钮组
    private RadioGroup adjustGroup;
    // 亮度按钮
    private RadioButton brightnessButton;
    // 对比度按钮
    private RadioButton contrastButton;
    // 饱和度按钮
    private RadioButton saturationButton;
    // 锐化按钮
    private RadioButton sharpenButton;
    // 色温按钮
    private RadioButton temperatureButton;
    // 暗角按钮
    private RadioButton vignetteButton;
    // 色调按钮
    private RadioButton toneButton;
    // 高光按钮
    private RadioButton highlightButton;
    // 阴影按钮
    private RadioButton shadowButton;
    // 褪色按钮
    private RadioButton fadeButton;
    // 光感按钮
    private RadioButton lightSensationButton;
    // 颗粒按钮
    private RadioButton grainButton;
    // 曝光按钮
    private RadioButton exposureButton;
    // 重置文本
    private TextView resetText;
    // 上次点击时间(单位:ms)
    private long lastClickTime = 0;
    // 是否发生变化
    private boolean hasChanges = false;
    // 是否有待处理的变化
    private boolean hasPendingChange = false;
    // 是否需要添加滤镜
    private boolean filterPending = false;
    // 是否已显示提示
    private boolean promptShown = false;
    // 保存的参数对象（用于对比显示）
    private IMediaParamImp savedParam = null;

    /**
     * 显示重置对话框
     */
    private void showResetDialog() {
        String message = getString(R.string.lannovo_toning_reset_msg);
        // The cancel button goes to onResetCancel, which leaves the values as they are, and the
        // confirm button goes to onResetConfirm; this dialog is only shown from onResetClick when
        // hasChanges is true.
        SysAlertDialog.showAlertDialog(getContext(), "",
                message, getString(R.string.lannovo_cancel), this::onResetCancel,
                getString(R.string.lannovo_sure), this::onResetConfirm);
    }

    /**
     * 重置所有调节参数
     */
    private void resetAdjust() {
        // The controller is cleared first, then syncCheckedButton rebinds the seek bar to the
        // current item's cleared value, and only then does applyChange write the cleared values
        // into mediaParam and redraw.
        adjustController.reset();
        syncCheckedButton();
        applyChange();
    }

    /**
     * 广晓按钮点击事件处理
     *
     * @param v 点击的视图
     */
    private void onCancelClick(View v) {
        // This is wired to the adjust_guangxiao tab in onViewCreated and only switches the visible
        // panel; it cancels nothing.
        showGuangxiaoPanel();
    }

    /**
     * 应用参数调整
     */
    private void applyParam() {
        // 如果滤镜待处理，添加滤镜
        if (filterPending) {
            // The flag is cleared before addFilter, so the filter is added to the editor at most
            // once per view, even though applyParam runs on every user progress step.
            filterPending = false;
            host.getEditor().addFilter(filterInfo, 108);
        }
        // 保存调节参数
        if (mediaParam != null) {
            // saveTo copies the controller's values into mediaParam, the parameter object held by
            // filterInfo, so the editor reads the new values through that shared object.
            adjustController.saveTo(mediaParam);
        }
    }

    /**
     * 颜色按钮点击事件处理
     *
     * @param v 点击的视图
     */
    private void onSureClick(View v) {
        // This is wired to the adjust_color tab in onViewCreated and only switches the visible
        // panel.
        showColorPanel();
    }

    /**
     * 更新图片对象显示
     *
     * @param imageObject 图片贴图对象
     */
    private void refreshImage(PEImageObject imageObject) {
        // In mode 115 the image is redrawn through this helper instead of host.refreshPreview;
        // both applyChange and endDiffPreview take this path.
        ImageRefreshHelper.refresh(imageObject);
    }

    /**
     * 清除所有分组的选中状态
     */
    private void clearAllChecks() {
        // Each button family sits in its own RadioGroup, so all three groups must be cleared to
        // leave no item shown as selected.
        guangxiaoGroup.clearCheck();
        colorGroup.clearCheck();
        adjustGroup.clearCheck();
    }

    /**
     * 从图片对象加载调节参数
     */
    private void loadAdjustFromImage() {
        // 从ImageOb中获取滤镜参数
        ImageOb imageOb = ImageObHelper.getImageOb(imageObject);
        // If this comes back null, onCreateView creates a new FilterInfo and stores it on the
        // image's ImageOb.
        filterInfo = imageOb.getAdjust();
    }

    /**
     * 同步选中的按钮
     */
    private void syncCheckedButton() {
        // 根据当前选中的调节类型，设置对应按钮为选中状态
        if (adjustController.filterType == MenuStatue.brightness) {
            // Each branch sets filterType to reset before it selects, so selectAdjustItem sees a
            // different item and takes its plain select path (set the type, bind the seek bar)
            // instead of its repeat-tap check. For example, with brightness current at 0.3,
            // calling it without this step could reset brightness to NaN or return before
            // rebinding.
            adjustController.filterType = MenuStatue.reset;
            selectAdjustView(brightnessButton);
            brightnessButton.setChecked(true);
        } else if (adjustController.filterType == MenuStatue.contrast) {
            adjustController.filterType = MenuStatue.reset;
            selectAdjustView(contrastButton);
            contrastButton.setChecked(true);
        } else if (adjustController.filterType == MenuStatue.saturation) {
            adjustController.filterType = MenuStatue.reset;
            selectAdjustView(saturationButton);
            saturationButton.setChecked(true);
        } else if (adjustController.filterType == MenuStatue.sharpen) {
            adjustController.filterType = MenuStatue.reset;
            selectAdjustView(sharpenButton);
            sharpenButton.setChecked(true);
        } else if (adjustController.filterType == MenuStatue.temperature) {
            adjustController.filterType = MenuStatue.reset;
            selectAdjustView(temperatureButton);
            temperatureButton.setChecked(true);
        } else if (adjustController.filterType == MenuStatue.tint) {
            adjustController.filterType = MenuStatue.reset;
            selectAdjustView(toneButton);
            toneButton.setChecked(true);
        } else if (adjustController.filterType == MenuStatue.vignette) {
            adjustController.filterType = MenuStatue.reset;
            selectAdjustView(vignetteButton);
            vignetteButton.setChecked(true);
        } else if (adjustController.filterType == MenuStatue.highlight) {
            adjustController.filterType = MenuStatue.reset;
            selectAdjustView(highlightButton);
            highlightButton.setChecked(true);
        } else if (adjustController.filterType == MenuStatue.shadow) {
            adjustController.filterType = MenuStatue.reset;
            selectAdjustView(shadowButton);
            shadowButton.setChecked(true);
        } else if (adjustController.filterType == MenuStatue.graininess) {
            adjustController.filterType = MenuStatue.reset;
            // The last four items go through onClick instead of selectAdjustView; because their
            // ids are not btnReset, onClick also ends in selectAdjustItem, so the result is the
            // same.
            onClick(grainButton);
            grainButton.setChecked(true);
        } else if (adjustController.filterType == MenuStatue.lightSensation) {
            adjustController.filterType = MenuStatue.reset;
            onClick(lightSensationButton);
            lightSensationButton.setChecked(true);
        } else if (adjustController.filterType == MenuStatue.fade) {
            adjustController.filterType = MenuStatue.reset;
            onClick(fadeButton);
            fadeButton.setChecked(true);
        } else if (adjustController.filterType == MenuStatue.exposure) {
            adjustController.filterType = MenuStatue.reset;
            onClick(exposureButton);
            exposureButton.setChecked(true);
        }
    }

    /**
     * 差异按钮触摸事件处理（用于对比显示原始效果）
     *
     * @param v 视图
     * @param event 触摸事件
     * @return 是否消费事件
     */
    private boolean onDiffTouch(View v, MotionEvent event) {
        // When nothing has been adjusted there is nothing to compare, but the touch is still
        // consumed by returning true.
        if (!hasChanges) {
            return true;
        }
        // The unadjusted result is shown while the finger is down. CANCEL is handled like UP, so
        // an interrupted gesture still restores the adjusted values.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 按下时重置为原始状态
            startDiffPreview();
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(getText(R.string.lannovo_toning_diff_msg));
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            // 松开时恢复调节参数
            endDiffPreview();
            progressText.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    /**
     * 重置取消回调
     *
     * @param dialogInterface 对话框接口
     * @param i 选项索引
     */
    private void onResetCancel(DialogInterface dialogInterface, int i) {
        // syncCheckedButton only reselects the item stored in filterType and does nothing when
        // that is reset.
        syncCheckedButton();
    }

    /**
     * 重置确认回调
     *
     * @param dialogInterface 对话框接口
     * @param i 选项索引
     */
    private void onResetConfirm(DialogInterface dialogInterface, int i) {
        // resetAdjust runs applyChange, which sets hasChanges outside mode 115, so hasChanges is
        // cleared last. clearAllChecks then removes the check that syncCheckedButton may have
        // placed.
        resetAdjust();
        clearAllChecks();
        hasChanges = false;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // initView relies on adjustController already existing, because attachSeekBar is called on
        // it below; onCreateView creates the controller before calling this method.
        progressText = findView(R.id.tv_progress);
        resetText = findView(R.id.btnReset);

        filterSeekBar = findView(R.id.sbar_range);
        adjustController.attachSeekBar(filterSeekBar);
        filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // idText keeps the label id from the last setCurrentValue call, so progress changes
            // made from code still show a label; it starts as the brightness label.
            int idText = R.string.lannovo_filter_brightness;
            float newValue = 0f;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only drags by the user change values and redraw. Progress set from code only
                // refreshes the label text.
                if (fromUser) {
                    // Progress is mapped to a 0 to 1 fraction; for example, progress 75 with max
                    // 100 gives 0.75. setCurrentValue returns the string id of the label for the
                    // current item.
                    newValue = progress * 1f / seekBar.getMax();
                    idText = adjustController.setCurrentValue(newValue);
                    // 应用变化
                    applyChange();
                }
                progressText.setText(getText(idText).toString() + " " + adjustController.getCurrentPercent());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // If no item is selected yet, dragging adjusts brightness and checks its button.
                if (adjustController.filterType == MenuStatue.reset ||
                        adjustController.filterType == MenuStatue.brightness) {
                    adjustController.filterType = MenuStatue.brightness;
                    idText = R.string.lannovo_filter_brightness;
                    brightnessButton.setChecked(true);
                }
                // The prompt (mode with an image) or the filter draft (otherwise) is sent only
                // once per fragment instance, because promptShown is never reset, and never while
                // filterPending is still true.
                if (imageObject != null) {
                    // 如果是图片模式，显示提示
                    if (!filterPending && !promptShown) {
                        promptShown = true;
                        host.getEditor().showPrompt(getString(R.string.lannovo_prompt_adjust_toning), 115);
                    }
                } else {
                    // 否则设置滤镜草稿
                    if (!filterPending && !promptShown) {
                        promptShown = true;
                        host.getEditor().setFilterDraft(filterInfo, 108);
                    }
                }
                // The value is set from the current progress when the touch starts, so the label
                // appears before the thumb moves.
                filterSeekBar.setChangedByHand(true);
                idText = adjustController.setCurrentValue(seekBar.getProgress() * 1f / seekBar.getMax());
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(getText(idText).toString() + " " + adjustController.getCurrentPercent());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the final value is only saved into mediaParam; the redraw already
                // happened in onProgressChanged while dragging.
                newValue = seekBar.getProgress() * 1f / seekBar.getMax();
                idText = adjustController.setCurrentValue(newValue);
                applyParam();
                progressText.setVisibility(
                        View.INVISIBLE);
            }
        });
        guangxiaoGroup = findView(R.id.rgGuangxiao);
        colorGroup = findView(R.id.rgColor);
        adjustGroup = findView(R.id.rgAdjust);
        brightnessButton = findView(R.id.btn_brightness);
        contrastButton = findView(R.id.btn_contrast);
        saturationButton = findView(R.id.btn_saturation);
        sharpenButton = findView(R.id.btn_sharpen);
        temperatureButton = findView(R.id.btn_temperature);
        exposureButton = findView(R.id.btn_exposure);
        toneButton = findView(R.id.btn_tone);
        vignetteButton = findView(R.id.btn_vignette);
        highlightButton = findView(R.id.btn_hightlight);
        shadowButton = findView(R.id.btn_shadow);
        fadeButton = findView(R.id.btn_hese);
        lightSensationButton = findView(R.id.btn_guanggan);
        grainButton = findView(R.id.btn_keli);
        // The compare button uses a touch listener instead of a click listener, because it must
        // react separately to press and release.
        View vDiff = findView(R.id.btnDiff);
        vDiff.setOnTouchListener((v, event) -> onDiffTouch(v, event));

        // Every item button and the reset text go to onClick; the three tab views are wired
        // separately in onViewCreated.
        exposureButton.setOnClickListener(this);
        brightnessButton.setOnClickListener(this);
        contrastButton.setOnClickListener(this);
        shadowButton.setOnClickListener(this);
        saturationButton.setOnClickListener(this);
        sharpenButton.setOnClickListener(this);
        temperatureButton.setOnClickListener(this);
        toneButton.setOnClickListener(this);
        vignetteButton.setOnClickListener(this);
        highlightButton.setOnClickListener(this);
        grainButton.setOnClickListener(this);
        fadeButton.setOnClickListener(this);
        lightSensationButton.setOnClickListener(this);
        resetText.setOnClickListener(this);
    }

    /**
     * 选择亮度调节
     */
    private void selectBrightness() {
        // This runs from onStart after filterType has been set to reset, so it always selects
        // brightness instead of treating the call as a repeat tap.
        selectAdjustItem(R.id.btn_brightness);
    }

    /**
     * 调整按钮点击事件处理
     *
     * @param v 点击的视图
     */
    private void onAdjustClick(View v) {
        // This is wired to the adjust_adjust tab in onViewCreated and only switches the visible
        // panel.
        showAdjustPanel();
    }

    /**
     * 创建新实例
     *
     * @return FilterConfigFragment
     */
    public static FilterConfigFragment newInstance() {
        // The instance has no arguments, so the caller must call setFilterInfo or setImageObject
        // before the view is created.
        return new FilterConfigFragment();
    }

    /**
     * 显示调整面板
     */
    private void showAdjustPanel() {
        // Exactly one of the three panels is visible after each show method runs.
        findView(R.id.vgGuangxiao).setVisibility(View.GONE);
        findView(R.id.vgColor).setVisibility(View.GONE);
        findView(R.id.vgAdjust).setVisibility(View.VISIBLE);
    }

    /**
     * 选择调节项（根据按钮ID）；再次快速点击当前项时重置该项
     *
     * @param id 按钮ID
     */
    private void selectAdjustItem(int id) {
        // Each branch follows the same rule. Tapping a different item records the time, sets
        // filterType and binds the seek bar. Tapping the current item does nothing if its value is
        // already neutral (NaN or 0, or 1.0 for contrast and saturation). Otherwise the first tap
        // only records the time, and a second tap within TimeInterval (400 ms) sets the value to
        // NaN, applies it, shows a toast and then falls through to rebind. For example, taps at
        // 1000 ms and 1250 ms reset brightness, and a third tap at 1300 ms returns at once because
        // brightness is now NaN.
        if (id == R.id.btn_brightness) {
            if (adjustController.filterType == MenuStatue.brightness) {
                if (Float.isNaN(adjustController.brightness) || adjustController.brightness == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < TimeInterval) {
                    adjustController.brightness = Float.NaN;
                    applyChange();
                    showToast(getString(R.string.lannovo_toning_reset) + getString(R.string.lannovo_filter_brightness));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            // This is reached after switching items or after a reset; recording the time here
            // means a quick following tap counts as a repeat tap.
            lastClickTime = System.currentTimeMillis();
            adjustController.filterType = MenuStatue.brightness;
            adjustController.bindBrightness(filterSeekBar);
        } else if (id == R.id.btn_contrast) { // 对比度
            if (adjustController.filterType == MenuStatue.contrast) {
                // For contrast the neutral value is 1.0 rather than 0, so a contrast of 1.0 cannot
                // be reset by repeat tapping.
                if (Float.isNaN(adjustController.contrast) || adjustController.contrast == 1.0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < TimeInterval) {
                    adjustController.contrast = Float.NaN;
                    applyChange();
                    showToast(getString(R.string.lannovo_toning_reset) + getString(R.string.lannovo_filter_contrast));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            adjustController.filterType = MenuStatue.contrast;
            adjustController.bindContrast(filterSeekBar);
        } else if (id == R.id.btn_saturation) { // 饱和度
            if (adjustController.filterType == MenuStatue.saturation) {
                // Saturation also treats 1.0 as neutral, like contrast.
                if (Float.isNaN(adjustController.saturation) || adjustController.saturation == 1.0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < TimeInterval) {
                    adjustController.saturation = Float.NaN;
                    applyChange();
                    showToast(getString(R.string.lannovo_toning_reset) + getString(R.string.lannovo_filter_saturation));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            adjustController.filterType = MenuStatue.saturation;
            adjustController.bindSaturation(filterSeekBar);
        } else if (id == R.id.btn_sharpen) { // 锐化
            if (adjustController.filterType == MenuStatue.sharpen) {
                if (Float.isNaN(adjustController.sharpen) || adjustController.sharpen == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < TimeInterval) {
                    adjustController.sharpen = Float.NaN;
                    applyChange();
                    showToast(getString(R.string.lannovo_toning_reset) + getString(R.string.lannovo_filter_sharpness));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            adjustController.filterType = MenuStatue.sharpen;
            adjustController.bindSharpen(filterSeekBar);
        } else if (id == R.id.btn_temperature) { // 色温
            if (adjustController.filterType == MenuStatue.temperature) {
                if (Float.isNaN(adjustController.temperature) || adjustController.temperature == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < TimeInterval) {
                    adjustController.temperature = Float.NaN;
                    applyChange();
                    showToast(getString(R.string.lannovo_toning_reset) + getString(R.string.lannovo_filter_temperature));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            adjustController.filterType = MenuStatue.temperature;
            adjustController.bindTemperature(filterSeekBar);
        } else if (id == R.id.btn_vignette) { // 暗角
            if (adjustController.filterType == MenuStatue.vignette) {
                if (Float.isNaN(adjustController.vignette) || adjustController.vignette == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < TimeInterval) {
                    // A vignette reset also sets vignetteId to -1, in addition to the vignette
                    // value.
                    adjustController.vignetteId = -1;
                    adjustController.vignette = Float.NaN;
                    applyChange();
                    showToast(getString(R.string.lannovo_toning_reset) + getString(R.string.lannovo_filter_vignette));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            adjustController.filterType = MenuStatue.vignette;
            adjustController.bindVignette(filterSeekBar);
        } else if (id == R.id.btn_shadow) { // 阴影
            if (adjustController.filterType == MenuStatue.shadow) {
                if (Float.isNaN(adjustController.shadow) || adjustController.shadow == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < TimeInterval) {
                    adjustController.shadow = Float.NaN;
                    applyChange();
                    showToast(getString(R.string.lannovo_toning_reset) + getString(R.string.lannovo_filter_shadow));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            adjustController.filterType = MenuStatue.shadow;
            adjustController.bindShadow(filterSeekBar);

        } else if (id == R.id.btn_hightlight) { // 高光
            if (adjustController.filterType == MenuStatue.highlight) {
                if (Float.isNaN(adjustController.highlight) || adjustController.highlight == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < TimeInterval) {
                    adjustController.highlight = Float.NaN;
                    applyChange();
                    showToast(getString(R.string.lannovo_toning_reset) + getString(R.string.lannovo_filter_highlight));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            adjustController.filterType = MenuStatue.highlight;
            adjustController.bindHighlight(filterSeekBar);
        } else if (id == R.id.btn_guanggan) { // 光感
            if (adjustController.filterType == MenuStatue.lightSensation) {
                if (Float.isNaN(adjustController.lightSensation) || adjustController.lightSensation == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < TimeInterval) {
                    adjustController.lightSensation = Float.NaN;
                    applyChange();
                    showToast(getString(R.string.lannovo_toning_reset) + getString(R.string.lannovo_filter_guanggan));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            adjustController.filterType = MenuStatue.lightSensation;
            adjustController.bindLightSensation(filterSeekBar);
        } else if (id == R.id.btn_hese) { // 褪色
            if (adjustController.filterType == MenuStatue.fade) {
                if (Float.isNaN(adjustController.fade) || adjustController.fade == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < TimeInterval) {
                    adjustController.fade = Float.NaN;
                    applyChange();
                    showToast(getString(R.string.lannovo_toning_reset) + getString(R.string.lannovo_filter_hese));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            adjustController.filterType = MenuStatue.fade;
            adjustController.bindFade(filterSeekBar);

        } else if (id == R.id.btn_keli) { // 颗粒
            if (adjustController.filterType == MenuStatue.graininess) {
                if (Float.isNaN(adjustController.graininess) || adjustController.graininess == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < TimeInterval) {
                    adjustController.graininess = Float.NaN;
                    applyChange();
                    showToast(getString(R.string.lannovo_toning_reset) + getString(R.string.lannovo_filter_keli));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            adjustController.filterType = MenuStatue.graininess;
            adjustController.bindGraininess(filterSeekBar);
        } else if (id == R.id.btn_tone) { // 色调
            if (adjustController.filterType == MenuStatue.tint) {
                if (Float.isNaN(adjustController.tint) || adjustController.tint == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < TimeInterval) {
                    adjustController.tint = Float.NaN;
                    applyChange();
                    showToast(getString(R.string.lannovo_toning_reset) + getString(R.string.lannovo_filter_tone));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            adjustController.filterType = MenuStatue.tint;
            adjustController.bindTint(filterSeekBar);
        } else if (id == R.id.btn_exposure) { // 曝光
            if (adjustController.filterType == MenuStatue.exposure) {
                if (Float.isNaN(adjustController.exposure) || adjustController.exposure == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < TimeInterval) {
                    adjustController.exposure = Float.NaN;
                    applyChange();
                    showToast(getString(R.string.lannovo_toning_reset) + getString(R.string.lannovo_filter_exposure));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            adjustController.filterType = MenuStatue.exposure;
            adjustController.bindExposure(filterSeekBar);
        }
    }

    /**
     * 选择调节项（根据View）
     *
     * @param v 点击的视图
     */
    private void selectAdjustView(View v) {
        // syncCheckedButton uses this to select through the same path as a tap.
        selectAdjustItem(v.getId());
    }

    /**
     * 显示颜色面板
     */
    private void showColorPanel() {
        findView(R.id.vgGuangxiao).setVisibility(View.GONE);
        findView(R.id.vgColor).setVisibility(View.VISIBLE);
        findView(R.id.vgAdjust).setVisibility(View.GONE);
    }

    /**
     * 应用调节变化
     */
    private void applyChange() {
        // In mode 115 nothing happens without an imageObject, and neither hasChanges nor
        // hasPendingChange is set. In other modes both flags are set, so the reset dialog, the
        // compare button and the cancel confirmation become active. In both cases applyParam runs
        // before the redraw, so the redraw sees the current values.
        if (host.getEditor().getMode() == 115) {
            // 如果是图片模式，更新图片对象显示
            if (imageObject == null) {
                return;
            }
            applyParam();
            refreshImage(imageObject);
        } else {
            // 否则刷新预览
            applyParam();
            hasPendingChange = true;
            hasChanges = true;
            host.refreshPreview();
        }
    }

    /**
     * 开始对比预览（显示原始效果）
     */
    private void startDiffPreview() {
        // The copy must be taken before resetAdjust, because that call writes the cleared values
        // into mediaParam; without the copy there would be nothing to restore on release.
        savedParam = mediaParam.copy();
        resetAdjust();
    }

    /**
     * 结束对比预览（恢复调节后的效果）
     */
    private void endDiffPreview() {
        if (savedParam != null) {
            // The saved values go back into the controller, the seek bar is rebound, applyParam
            // writes the values into mediaParam again, and the redraw follows the same mode split
            // as applyChange.
            adjustController.loadFrom(savedParam);
        }
        syncCheckedButton();
        applyParam();
        if (host.getEditor().getMode() == 115) {
            refreshImage(imageObject);
        } else {
            host.refreshPreview();
        }
    }

    /**
     * 显示广晓面板
     */
    private void showGuangxiaoPanel() {
        findView(R.id.vgGuangxiao).setVisibility(View.VISIBLE);
        findView(R.id.vgColor).setVisibility(View.GONE);
        findView(R.id.vgAdjust).setVisibility(View.GONE);
    }

    /**
     * 重置点击事件处理
     */
    private void onResetClick() {
        // With nothing changed the reset button is ignored and no dialog appears.
        if (!hasChanges) {
            return;
        }
        showResetDialog();
    }

    /**
     * 设置滤镜信息
     *
     * @param filterInfo 滤镜信息
     */
    public void setFilterInfo(FilterInfo filterInfo) {
        // setFilterInfo and setImageObject each clear the other's target, so the last call decides
        // which one this fragment edits.
        this.filterInfo = filterInfo;
        this.imageObject = null;
    }

    /**
     * 设置图片对象
     *
     * @param imageObject 图片贴图对象
     */
    public void setImageObject(PEImageObject imageObject) {
        filterInfo = null;
        this.imageObject = imageObject;
        // A null image leaves both targets null, and onCreateView then creates a fresh FilterInfo.
        if (imageObject == null) {
            return;
        }
        loadAdjustFromImage();
    }

    /**
     * 取消点击事件处理
     */
    @Override
    public void onCancelClicked() {
        // hasPendingChange is only set by applyChange outside mode 115, so in mode 115 cancel
        // closes at once without asking.
        if (hasPendingChange) {
            showConfirmDialog(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // On confirm outside mode 115, filterInfo is set on the editor again, the undo
                    // list is replaced from the editor's UndoInfo when one exists, and the preview
                    // is refreshed before callback.onCancel closes the fragment.
                    if (host.getEditor().getMode() != 115) {
                        if (filterInfo != null) {
                            host.getEditor().setFilter(filterInfo);
                            UndoInfo undoInfo = host.getEditor().getUndoInfo();
                            if (undoInfo != null) {
                                host.getEditor().setUndoList(undoInfo.getList());
                            }
                        }
                        host.refreshPreview();
                    }
                    callback.onCancel();
                }

                // Dismissing the confirmation keeps the fragment open with its values.
                @Override
                public void cancel() {

                }
            });
        } else {
            callback.onCancel();
        }
    }

    /**
     * 确认点击事件处理
     */
    @Override
    public void onSureClicked() {
        // The editor mode is chosen by the edit target: 115 when an image object was given, 108
        // otherwise, before callback.onSure runs.
        if (imageObject != null) {
            host.getEditor().setMode(115);
        } else {
            host.getEditor().setMode(108);
        }
        callback.onSure();
    }

    /**
     * 绑定到Activity时调用
     *
     * @param context 上下文
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement EditorController, or this cast throws ClassCastException
        // during attach; host is used for every editor call in this class.
        host = (EditorController) context;
    }

    /**
     * 按钮点击事件处理
     *
     * @param v 点击的视图
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Ids that match no branch in selectAdjustItem are ignored there.
        if (i == R.id.btnReset) {
            onResetClick();

        } else {
            selectAdjustItem(i);
        }
    }

    /**
     * 创建视图
     *
     * @param inflater           布局填充器
     * @param container          父容器
     * @param savedInstanceState 保存的实例状态
     * @return 视图
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Each view creation gets a new FilterParams and clears hasPendingChange and
        // filterPending; promptShown and hasChanges keep their values.
        contentView = inflater.inflate(R.layout.lannovo_fragment_fiter_config_layout, container, false);
        adjustController = new FilterParams();
        hasPendingChange = false;
        filterPending = false;
        // Without a filterInfo a new parameter set is created. In mode 115 it is stored as the
        // adjustment on the image's ImageOb tag; otherwise filterPending makes the first
        // applyParam add it to the editor with addFilter.
        if (filterInfo == null) {
            mediaParam = new IMediaParamImp();
            filterInfo = new FilterInfo(mediaParam);

            if (host.getEditor().getMode() == 115) {
                ((ImageOb)imageObject.getTag()).setAdjust(filterInfo);
            } else {
                filterPending = true;
            }
        } else {
            // An existing filterInfo is edited in place through its own parameter object.
            mediaParam = filterInfo.getMediaParamImp();
        }
        // initView runs after adjustController is created, because it attaches the seek bar to it.
        initView();
        return contentView;
    }

    /**
     * 销毁视图时调用
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
    }

    /**
     * 启动时调用
     */
    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads the controller from mediaParam, so values saved by applyParam are
        // kept across stop and start.
        if (mediaParam != null) {
            adjustController.loadFrom(mediaParam);
            // hasChanges here looks at every adjustable item. Any of them not NaN counts as a
            // change.
            hasChanges = !Float.isNaN(adjustController.brightness) || !Float.isNaN(adjustController.contrast)
                    || !Float.isNaN(adjustController.saturation) || !Float.isNaN(adjustController.sharpen)
                    || !Float.isNaN(adjustController.vignette) || !Float.isNaN(adjustController.exposure)
                    || !Float.isNaN(adjustController.temperature) || !Float.isNaN(adjustController.tint)
                    || !Float.isNaN(adjustController.highlight) || !Float.isNaN(adjustController.shadow)
                    || !Float.isNaN(adjustController.fade) || !Float.isNaN(adjustController.graininess)
                    || !Float.isNaN(adjustController.lightSensation);
        }
        // Checks are cleared and filterType is reset, so the delayed selectBrightness 100 ms later
        // on the view's queue selects brightness through the plain path.
        clearAllChecks();
        adjustController.filterType = MenuStatue.reset;
        contentView.postDelayed(() -> {
            selectBrightness();
        }, 100);
    }

    /**
     * 视图创建完成后调用
     *
     * @param view               视图
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 设置广晓、颜色、调整按钮点击事件
        findView(R.id.adjust_guangxiao).setOnClickListener(this::onCancelClick);
        // The three tab views only switch panels: the guangxiao tab goes through onCancelClick,
        // the color tab through onSureClick and the adjust tab through onAdjustClick.
        findView(R.id.adjust_color).setOnClickListener(this::onSureClick);
        findView(R.id.adjust_adjust).setOnClickListener(v -> {
            onAdjustClick(v);
        });
    }
}
