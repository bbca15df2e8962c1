/*
 * Edits the style of one subtitle through six tabs: text, stroke, shadow, label, alignment and
 * spacing. selectMenu records the open tab in currentMode, and the shared color bar and the shared
 * seek bar read that mode to decide which value they change. loadWordInfo copies a CaptionItem
 * into the fields and updateControls moves the widgets to match. Changes the user makes are sent
 * to the StyleListener. Values written to the widgets by the code are not sent back, except that
 * the spacing bars recompute their values.
 */
package com.lannovo.uisdk.fragment.sub;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.fragment.AbsBaseFragment;
import com.lannovo.uisdk.widget.ColorBar;
import com.dalrivio.camera.widget.ExtSeekBar2;
import com.lannovo.widget.seekbar.ExtSeekBar3;
import com.alvaza.models.caption.CaptionItem;

/**
 * 功能：字幕样式
 */
public class StyleFragment extends AbsBaseFragment {

    private RadioGroup menuGroup;
    private RadioButton textRadio;
    private RadioButton strokeRadio;
    private RadioButton shadowRadio;
    private RadioButton labelRadio;
    private RadioButton alignRadio;
    private RadioButton paddingRadio;
    private LinearLayout colorLayout;
    private CheckBox boldCheck;
    private CheckBox italicCheck;
    private CheckBox underlineCheck;
    private LinearLayout seekBarLayout;
    private ExtSeekBar2 seekBar;
    private TextView barValueText;
    private ViewGroup textStyleLayout;
    private ViewGroup shadowLayout;
    private TextView subMenuText;
    private ColorBar colorBar;
    private TextView radiusText;
    private ExtSeekBar2 radiusBar;
    private TextView distanceText;
    private ExtSeekBar2 distanceBar;
    private TextView angleText;
    private ExtSeekBar2 angleBar;
    private StyleListener styleListener;
    /**
     * Multiplies the 0..1 stroke slider value before it is sent. For example, progress 40 gives an
     * outlineWidth of 0.4 and a sent width of 2.0.
     */
    private int strokeScale = 5;

    private ViewGroup spacingLayout;
    private ExtSeekBar3 lineSpacingBar;
    private TextView lineSpacingText;
    private ExtSeekBar3 wordKerningBar;
    private TextView wordKerningText;
    private ViewGroup alignLayout;

    /**
     * 0 is text, 1 stroke, 2 shadow, 3 label, 4 alignment and 5 spacing. The color bar ignores
     * modes 4 and 5, and the shared seek bar ignores modes 3 to 5.
     */
    private int currentMode = 0;

    /**
     * Holds transparency (1 - opacity) in 0..1, the same way the text slider shows it.
     * shadowAlpha, by contrast, holds opacity.
     */
    private float textAlpha;
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private int shadowColor;
    private float shadowRadius;
    private float shadowDistance;
    private float shadowAngle;
    private float shadowAlpha;
    private int labelColor;
    private int strokeColor;
    private float outlineWidth;
    private int textColor;
    /**
     * Both spacing values lie in -1..1. On their bars, progress 10 is zero; see the spacing
     * listeners for the mapping.
     */
    private float lineSpacing;
    private float wordKerning;

    public static StyleFragment newInstance() {
        Bundle args = new Bundle();
        StyleFragment fragment = new StyleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lannovo_subtitle_style_layout, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs here, after onCreateView has inflated and stored contentView, so every
        // findView lookup has a view tree to search.
        initView();
    }

    private void initView() {
        menuGroup = findView(R.id.rg_menu);
        textRadio = findView(R.id.rb_text);
        strokeRadio = findView(R.id.rb_stroke);
        shadowRadio = findView(R.id.rb_shadow);
        labelRadio = findView(R.id.rb_label);
        alignRadio = findView(R.id.rb_align);
        paddingRadio = findView(R.id.rb_text_padding);
        colorBar = findView(R.id.colorBar);
        alignLayout = findView(R.id.subtitle_position_layout);
        spacingLayout = findView(R.id.ll_spacing);
        // The text tab is checked before the group listener is attached, so selectMenu does not
        // run for this first state. currentMode stays at its default of 0, and the layout file
        // decides which panels are visible at first.
        textRadio.setChecked(true);
        menuGroup.setOnCheckedChangeListener((group, checkedId) -> onMenuChecked(group, checkedId));

        //字体样式
        textStyleLayout = findView(R.id.ll_text_style);
        shadowLayout = findView(R.id.shadowLayout);
        colorLayout = findView(R.id.ll_color);
        //颜色选择
        colorBar.setCallback(new ColorBar.Callback() {
            @Override
            public void onColor(int color) {
                // Sends the picked color to whichever tab is open. The stroke branch sends the
                // current width again along with the new color.
                if (currentMode == 0) {//文字
                    textColor = color;
                    if (styleListener != null) {
                        styleListener.onColor(textColor);
                    }
                } else if (currentMode == 1) {//描边
                    strokeColor = color;
                    if (styleListener != null) {
                        styleListener.onStrokeChanged(strokeColor, outlineWidth * strokeScale);
                    }
                } else if (currentMode == 2) {//阴影
                    shadowColor = color;
                    // Picking a shadow color fills in a radius of 0.5 and a distance of 0.1 when
                    // they are zero, so a new shadow is not sent with zero size. onNone skips this
                    // step.
                    ensureDefaultValues();
                    notifyShadowChanged();
                } else if (currentMode == 3) {//标签
                    labelColor = color;
                    if (styleListener != null) {
                        styleListener.onLabelColorChanged(labelColor);
                    }
                }
            }

            @Override
            public void onNone() {
                if (currentMode == 0) {//文字
                    // Color.TRANSPARENT is 0. selectMenu skips colorBar.setColor for a 0 color, so
                    // after "none" the bar keeps its old selection when the tab is opened again.
                    textColor = Color.TRANSPARENT;
                    if (styleListener != null) {
                        styleListener.onColor(textColor);
                    }
                } else if (currentMode == 1) {//描边
                    strokeColor = Color.TRANSPARENT;
                    if (styleListener != null) {
                        styleListener.onStrokeChanged(strokeColor, outlineWidth * strokeScale);
                    }
                } else if (currentMode == 2) {//阴影
                    shadowColor = Color.TRANSPARENT;
                    notifyShadowChanged();
                } else if (currentMode == 3) {//标签
                    labelColor = Color.TRANSPARENT;
                    if (styleListener != null) {
                        styleListener.onLabelColorChanged(labelColor);
                    }
                }
            }
        });

        boldCheck = findView(R.id.btn_bold);
        italicCheck = findView(R.id.btn_italic);
        underlineCheck = findView(R.id.btn_b_line);
        boldCheck.setOnClickListener(v -> onBoldClick(v));
        italicCheck.setOnClickListener(v -> onItalicClick(v));
        underlineCheck.setOnClickListener(v -> onUnderlineClick(v));

        seekBarLayout = findView(R.id.ll_seekbar);//需要显示滑动条的布局
        barValueText = findView(R.id.tv_bar_value);
        subMenuText = findView(R.id.tvSubMenuText);
        seekBar = findView(R.id.seekbar);
        seekBar.setIsShowPrompt(false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user change values. The setProgress calls in refreshSeekBars
                // and showAlphaControl come through with fromUser false and send nothing.
                if (fromUser) {
                    barValueText.setText(Integer.toString(progress));
                    // The shared bar maps 0..100 to 0..1. For text and shadow it shows
                    // transparency, so progress 30 means an opacity of 0.7. For stroke it is the
                    // width itself.
                    float value = progress / 100.0f;
                    if (currentMode == 0) {
                        textAlpha = value;
                        if (styleListener != null) {
                            styleListener.onAlphaChanged(1 - textAlpha);
                        }
                    } else if (currentMode == 1) {
                        outlineWidth = value;
                        // A width of zero is stored as 0.0001, so the listener gets 0.0005 instead
                        // of 0.
                        outlineWidth = outlineWidth == 0 ? 0.0001f : outlineWidth;
                        if (styleListener != null) {
                            styleListener.onStrokeChanged(strokeColor, outlineWidth * strokeScale);
                        }
                    } else if (currentMode == 2) {
                        // Stored as opacity. Progress 30 gives a shadowAlpha of 0.7, and
                        // refreshSeekBars turns it back into progress 30.
                        shadowAlpha = 1 - value;
                        notifyShadowChanged();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        radiusText = findView(R.id.tv_radius);
        radiusBar = findView(R.id.bar_radius);
        radiusBar.setIsShowPrompt(false);
        radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    radiusText.setText(Integer.toString(progress));
                    // Progress maps straight to 0..1. Progress 50 gives 0.5, the same radius that
                    // ensureDefaultValues fills in.
                    shadowRadius = progress / 100.0f;
                    notifyShadowChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        distanceText = findView(R.id.tv_distance);
        distanceBar = findView(R.id.bar_distance);
        distanceBar.setIsShowPrompt(false);
        distanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    distanceText.setText(Integer.toString(progress));
                    // Progress 10 gives a distance of 0.1, the default that ensureDefaultValues
                    // fills in.
                    shadowDistance = progress / 100.0f;
                    notifyShadowChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        angleText = findView(R.id.tv_angle);
        angleBar = findView(R.id.bar_angle);
        angleBar.setIsShowPrompt(false);
        angleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    angleText.setText(Integer.toString(progress));
                    // The angle uses the same divide-by-100 scale, so progress 25 is sent as 0.25.
                    shadowAngle = progress / 100.0f;
                    notifyShadowChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        lineSpacingText = findView(R.id.tv_line_spacing);
        lineSpacingBar = findView(R.id.bar_line_spacing);
        lineSpacingBar.setLeftValue(0.1f);
        lineSpacingBar.setShowPrompt(false);
        lineSpacingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar is split at progress 10, which means zero. From 0 to 10, each step is
                // 0.1, so progress 5 gives -0.5. From 10 to 100, each step is 1/90, so progress 55
                // gives 0.5 and the label reads 50. This runs even when the code sets the
                // progress, so stored values get rounded to a whole step. styleListener is called
                // without a null check on user drags, so it must be set before the user drags.
                if (progress > 10) {
                    lineSpacing = (progress - 10) / 90f;
                } else {
                    lineSpacing = (progress - 10) / 10f;
                }
                lineSpacingText.setText(Integer.toString((int) (lineSpacing * 100)));
                if (fromUser)
                    styleListener.onSpacingChanged(wordKerning, lineSpacing);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        wordKerningText = findView(R.id.tv_wordKerning);
        wordKerningBar = findView(R.id.bar_wordKerning);
        wordKerningBar.setLeftValue(0.1f);
        wordKerningBar.setShowPrompt(false);
        wordKerningBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the same split mapping as line spacing: progress 10 is zero, 0..10 covers
                // -1..0 and 10..100 covers 0..1. The callback always sends both spacing values
                // together.
                if (progress > 10) {
                    wordKerning = (progress - 10) / 90f;
                } else {
                    wordKerning = (progress - 10) / 10f;
                }
                wordKerningText.setText(Integer.toString((int) (wordKerning * 100)));
                if (fromUser)
                    styleListener.onSpacingChanged(wordKerning, lineSpacing);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The six buttons send (horizontal, vertical) pairs. Up, middle and down send horizontal
        // -1 with vertical 0, 1 or 2. Left, center and right send (0,0), (1,1) and (2,2).
        findView(R.id.iv_align_left).setOnClickListener(v -> onAlignLeftClick(v));
        findView(R.id.iv_align_center).setOnClickListener(v -> onAlignCenterClick(v));
        findView(R.id.iv_align_right).setOnClickListener(v -> onAlignRightClick(v));
        findView(R.id.iv_align_up).setOnClickListener(v -> onAlignUpClick(v));
        findView(R.id.iv_align_middle).setOnClickListener(v -> onAlignMiddleClick(v));
        findView(R.id.iv_align_down).setOnClickListener(v -> onAlignDownClick(v));
    }

    private void onAlignUpClick(View v) {
        if (styleListener != null) {
            styleListener.onAlignChanged(-1, 0);
        }
    }

    private void onAlignMiddleClick(View v) {
        if (styleListener != null) {
            styleListener.onAlignChanged(-1, 1);
        }
    }

    private void onAlignDownClick(View v) {
        if (styleListener != null) {
            styleListener.onAlignChanged(-1, 2);
        }
    }

    private void onAlignLeftClick(View v) {
        if (styleListener != null) {
            styleListener.onAlignChanged(0, 0);
        }
    }

    private void onAlignCenterClick(View v) {
        if (styleListener != null) {
            styleListener.onAlignChanged(1, 1);
        }
    }

    private void onAlignRightClick(View v) {
        if (styleListener != null) {
            styleListener.onAlignChanged(2, 2);
        }
    }

    /**
     * Hides every panel and enlarges the checked tab label to 14dip (others 13dip). It then shows
     * only the panels for the chosen tab and, where it has one, loads that tab's stored value into
     * the color bar or the seek bar.
     */
    private void selectMenu(int checkedId) {
        textRadio.setChecked(false);
        strokeRadio.setChecked(false);
        shadowRadio.setChecked(false);
        labelRadio.setChecked(false);
        colorLayout.setVisibility(View.GONE);
        textStyleLayout.setVisibility(View.GONE);
        seekBarLayout.setVisibility(View.GONE);
        alignLayout.setVisibility(View.GONE);
        shadowLayout.setVisibility(View.GONE);
        spacingLayout.setVisibility(View.GONE);
        textRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, checkedId == textRadio.getId() ? 14 : 13);
        strokeRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, checkedId == strokeRadio.getId() ? 14 : 13);
        shadowRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, checkedId == shadowRadio.getId() ? 14 : 13);
        labelRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, checkedId == labelRadio.getId() ? 14 : 13);
        alignRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, checkedId == alignRadio.getId() ? 14 : 13);
        paddingRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, checkedId == paddingRadio.getId() ? 14 : 13);
        // The text tab's seek bar shows transparency, which showAlphaControl sets from textAlpha.
        if (checkedId == R.id.rb_text) {//文字
            currentMode = 0;
            colorLayout.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.VISIBLE);
            showAlphaControl();
            textRadio.setChecked(true);
            if (textColor != 0) {
                colorBar.setColor(textColor);
            }
        } else if (checkedId == R.id.rb_stroke) {//描边
            currentMode = 1;
            colorLayout.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.VISIBLE);
            subMenuText.setText(R.string.lannovo_subtitle_border_size);
            // The shared bar shows the stroke width times 100, so an outlineWidth of 0.4 becomes
            // progress 40. Unlike the text tab, this branch leaves textStyleLayout hidden.
            seekBar.setProgress((int) (outlineWidth * 100));
            barValueText.setText(Integer.toString((int) (outlineWidth * 100)));
            strokeRadio.setChecked(true);
            if (strokeColor != 0) {
                colorBar.setColor(strokeColor);
            }
        } else if (checkedId == R.id.rb_shadow) {//阴影
            currentMode = 2;
            colorLayout.setVisibility(View.VISIBLE);
            shadowLayout.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.VISIBLE);
            shadowRadio.setChecked(true);
            if (shadowColor != 0) {
                colorBar.setColor(shadowColor);
            }
            subMenuText.setText(R.string.lannovo_subtitle_alpha);
            // Besides the three shadow bars, refreshSeekBars also sets the shared bar to (1 -
            // shadowAlpha) * 100, which is the value this tab's slider controls.
            refreshSeekBars();
        } else if (checkedId == R.id.rb_label) {// label
            currentMode = 3;
            colorLayout.setVisibility(View.VISIBLE);
            labelRadio.setChecked(true);
            if (labelColor != 0) {
                colorBar.setColor(labelColor);
            }
        } else if (checkedId == R.id.rb_align) {
            currentMode = 4;
            alignLayout.setVisibility(View.VISIBLE);
            //对齐
        } else if (checkedId == R.id.rb_text_padding) {
            currentMode = 5;
            spacingLayout.setVisibility(View.VISIBLE);
            // Moves both spacing bars to the stored values each time the tab opens.
            refreshSpacingBars();
        }
    }

    private void onMenuChecked(RadioGroup group, int checkedId) {
        selectMenu(checkedId);
    }

    private void onBoldClick(View v) {
        // The check state is read 100 ms later from the view's message queue instead of inside the
        // click handler, and only then is it stored and sent. Italic and underline work the same
        // way.
        boldCheck.postDelayed(() -> onBoldChecked(), 100);
    }

    private void onBoldChecked() {
        bold = boldCheck.isChecked();
        if (styleListener != null) {
            styleListener.onBoldChanged(bold);
        }
    }

    private void onItalicClick(View v) {
        italicCheck.postDelayed(() -> onItalicChecked(), 100);
    }

    private void onItalicChecked() {
        italic = italicCheck.isChecked();
        if (styleListener != null) {
            styleListener.onItalicChanged(italic);
        }
    }

    private void onUnderlineClick(View v) {
        underlineCheck.postDelayed(() -> onUnderlineChecked(), 100);
    }

    private void onUnderlineChecked() {
        underline = underlineCheck.isChecked();
        if (styleListener != null) {
            styleListener.onUnderlineChanged(underline);
        }
    }

    private void showAlphaControl() {
        textStyleLayout.setVisibility(View.VISIBLE);
        subMenuText.setText(R.string.lannovo_subtitle_alpha);
        // Truncates to an integer percentage of transparency. A textAlpha of 0.305 shows as 30.
        int progress = (int) (textAlpha * 100);
        seekBar.setProgress(progress);
        barValueText.setText(Integer.toString(progress));
    }

    /**
     * This does nothing before the views exist or when the caption has no item. The text alpha is
     * stored inverted (1 - alpha) to match the transparency shown on its slider.
     */
    public void loadWordInfo(WordInfoExt info) {
        // textRadio stays null until initView has run, so a call made before the view exists is
        // dropped without copying anything. info.getCaption() is used without a check and must not
        // be null.
        if (info == null || textRadio == null) {
            return;
        }
        CaptionItem captionItem = info.getCaption().getCaptionItem();
        if (captionItem == null) {
            return;
        }
        bold = captionItem.isBold();
        italic = captionItem.isItalic();
        underline = captionItem.isUnderline();
        labelColor = captionItem.getBackgroundColor();
        // The caption's opacity is turned into transparency. An alpha of 0.7 is stored as 0.3 and
        // shows as progress 30.
        textAlpha = 1 - captionItem.getAlpha();
        shadowColor = captionItem.getShadowColor();
        shadowRadius = captionItem.getShadowRadius();
        shadowDistance = captionItem.getShadowDistance();
        shadowAngle = captionItem.getShadowAngle();
        shadowAlpha = captionItem.getShadowAlpha();
        strokeColor = captionItem.getOutlineColor();
        outlineWidth = captionItem.getOutlineWidth();
        textColor = captionItem.getTextColor();
        lineSpacing = captionItem.getLineSpacing();
        wordKerning = captionItem.getWordKerning();
        updateControls();
    }

    /**
     * Always sends all five shadow values, so changing one of them sends the others again
     * unchanged.
     */
    private void notifyShadowChanged() {
        if (styleListener != null) {
            styleListener.onShadowChanged(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
        }
    }

    private void updateControls() {
        // This guard checks the last bar that initView creates. The control updates that follow
        // need every widget, so nothing happens until initView has finished.
        if (lineSpacingBar == null) {
            return;
        }
        boldCheck.setChecked(bold);
        italicCheck.setChecked(italic);
        underlineCheck.setChecked(underline);
        // refreshSeekBars writes the shadow transparency into the shared bar. Only mode 0 then
        // overwrites it with the text value.
        refreshSeekBars();
        refreshSpacingBars();
        if (currentMode == 0) {
            showAlphaControl();
        }
    }

    /**
     * Only values that are exactly zero are replaced. After each one, the shadow bars are
     * refreshed so their widgets show the new default.
     */
    private void ensureDefaultValues() {
        if (shadowRadius == 0) {
            shadowRadius = 0.5f;
            refreshSeekBars();
        }
        if (shadowDistance == 0) {
            shadowDistance = 0.1f;
            refreshSeekBars();
        }
    }

    /**
     * Converts the stored 0..1 values to progress by truncating, so a radius of 0.555 shows as 55.
     * The last block sets the shared bar to shadow transparency no matter which tab is open.
     */
    private void refreshSeekBars() {
        int progress = (int) (shadowRadius * 100);
        radiusBar.setProgress(progress);
        radiusText.setText(progress + "");

        progress = (int) (shadowDistance * 100);
        distanceBar.setProgress(progress);
        distanceText.setText(progress + "");

        progress = (int) (shadowAngle * 100);
        angleBar.setProgress(progress);
        angleText.setText(progress + "");

        progress = (int) ((1 - shadowAlpha) * 100);
        seekBar.setProgress(progress);
        barValueText.setText(progress + "");
    }

    /**
     * This is the inverse of the listener mapping. 0.5 becomes progress 10 + 45 = 55, and -0.5
     * becomes 10 - 5 = 5. Setting the progress runs the bar listeners with fromUser false, which
     * recompute the field from the whole-number progress without notifying anyone.
     */
    private void refreshSpacingBars() {
        if (lineSpacing >= 0) {
            lineSpacingBar.setProgress((int) (10 + lineSpacing * 90));
            lineSpacingText.setText(Integer.toString((int) (lineSpacing * 100)));
        } else {
            lineSpacingBar.setProgress((int) (10 + lineSpacing * 10));
            lineSpacingText.setText(Integer.toString((int) (lineSpacing * 100)));
        }
        if (wordKerning >= 0) {
            wordKerningBar.setProgress((int) (10 + wordKerning * 90));
            wordKerningText.setText(Integer.toString((int) (wordKerning * 100)));
        } else {
            wordKerningBar.setProgress((int) (10 + wordKerning * 10));
            wordKerningText.setText(Integer.toString((int) (wordKerning * 100)));
        }
    }

    /**
     * The listener is optional for most controls, but the spacing bars call it without a check, so
     * it must be set before the user drags one of them.
     */
    public void setStyleListener(StyleListener styleListener) {
        this.styleListener = styleListener;
    }

    /**
     * Gets one call per user change. onAlphaChanged receives opacity, not the transparency shown
     * on the slider. onStrokeChanged receives the width already multiplied by strokeScale.
     * onShadowChanged receives the shadow alpha as opacity, and its radius, distance and angle
     * each come from progress / 100.
     */
    public interface StyleListener {
        void onItalicChanged(boolean italic);

        void onUnderlineChanged(boolean underline);

        void onShadowChanged(int color, float radius, float distance, float angle, float alpha);

        void onAlignChanged(int horizontal, int vertical);

        void onBoldChanged(boolean bold);

        void onLabelColorChanged(int labelColor);

        void onSpacingChanged(float wordKerning, float lineSpace);

        void onStrokeChanged(int color, float width);

        void onAlphaChanged(float alpha);

        void onColor(int textColor);
    }
}
