/*
 * Lets the user pick one of three blur kinds (edges, Gaussian, radial) for a PEImageObject and
 * tune it with seek bars, writing a BlurConfig straight into the image as the bars move. The host
 * sets the image through setImageObject or setCollageInfo, which also choose the operation id.
 * onCreateView inflates the layout, initView binds the bars and the radio group, and syncUi loads
 * the existing config into the controls and checks the matching radio button. A bar drag goes to
 * the matching apply method, which reuses a config of the same type or starts a new one. A radio
 * change writes that whole panel's values at once and shows the panel. The first edit sets the
 * panel title, and cancelling after an edit asks for confirmation before refreshing the panel
 * provider and submitting.
 */
package com.lannovo.uisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.callback.EditorController;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.VisualFilterConfig;

public class BlurryFragment extends BaseFragment {
    /**
     * Host activity, cast in onAttach; supplies the panel provider used for the title and for
     * refresh on cancel.
     */
    private EditorController editorCallback;
    /**
     * Set by the first apply call that has a non-null image and reset in onCreateView; makes the
     * title update run once per view and decides whether cancel shows a confirmation dialog.
     */
    private boolean edited = false;


    /**
     * 径向感应模糊
     */
    private LinearLayout radialPanel;
    /**
     * 边缘模糊效果 感应模糊
     */
    private LinearLayout edgesPanel;

    /**
     * 高斯模糊
     */
    private LinearLayout gaussianPanel;

    //高斯模糊强度
    private SeekBar gaussianSeekBar;

    //边缘模糊内径
    private SeekBar edgesInnerRadiusSeekBar;
    //边缘模糊强度
    private SeekBar edgesStrengthSeekBar;
    //模糊中心x位置
    private SeekBar edgesCenterXSeekBar;
    //模糊中心y位置
    private SeekBar edgesCenterYSeekBar;


    //模糊强度
    private SeekBar radialStrengthSeekBar;

    //模糊中心x位置
    private SeekBar radialCenterXSeekBar;
    //模糊中心y位置
    private SeekBar radialCenterYSeekBar;

    /**
     * 菜单按钮
     */
    private RadioGroup menuGroup;

    /**
     * Image being edited; every apply method writes into it directly, so changes are live rather
     * than staged until confirm.
     */
    private PEImageObject imageObject;

    /**
     * Which panel is shown; follows the radio selection and the config type found in
     * checkCurrentBlurType.
     */
    private enum BlurMode {
        EDGES,
        GAUSSIAN,
        RADIAL
    }

    /**
     * Starts as EDGES, matching the fallback used when the image has no blur config.
     */
    private BlurMode blurMode = BlurMode.EDGES;


    // Id passed along with the panel title when editing starts
    private int operationId = 115;


    /**
     * A negative argument means leave that value unchanged, so each edges bar passes only its own
     * value and -1 for the rest; if all four are negative the blur is removed. A config of another
     * type is replaced by a fresh EDGES config, so values from the other type are not carried
     * over. Example: dragging the inner radius bar to 30 of max 100 calls this with (0.3, -1, -1,
     * -1), and only the inner radius changes.
     */
    private void applyEdgesBlur(PEImageObject obj, float innerRadio, float strength, float centerX, float centerY) {
        if (obj == null) return;
        beginEditing();
        VisualFilterConfig.BlurConfig cfg;

        if (innerRadio < 0 && strength < 0 && centerX < 0 && centerY < 0) {
            obj.setBlurConfig(null);
        } else {
            cfg = obj.getBlurConfig();
            if (cfg == null || cfg.getBlurType() != VisualFilterConfig.BlurConfig.BlurType.EDGES) {
                cfg = new VisualFilterConfig.BlurConfig(VisualFilterConfig.BlurConfig.BlurType.EDGES);
            }

            if (strength >= 0) {
                cfg.setIntensity(strength);
            }
            if (innerRadio >= 0) {
                cfg.setInnerRadius(innerRadio);
            }
            if (centerX >= 0) {
                // The centre is updated one axis at a time; the other axis is read back from the
                // config's current point so it is kept.
                cfg.setCenterPointF(centerX, cfg.getCenterPointF().y);
            }

            if (centerY >= 0) {
                cfg.setCenterPointF(cfg.getCenterPointF().x, centerY);
            }

            obj.setBlurConfig(cfg);
        }
    }

    /**
     * Unlike the other two modes, a strength of zero or less removes the blur: dragging the
     * Gaussian bar to 0 gives 0f and sets the config to null. A config of another type is replaced
     * by a new GAUSSIAN one.
     */
    private void applyGaussianBlur(PEImageObject obj, float strength) {
        if (obj == null) return;
        beginEditing();
        VisualFilterConfig.BlurConfig cfg;
        if (strength <= 0) {
            obj.setBlurConfig(null);
        } else {
            cfg = obj.getBlurConfig();
            if (cfg == null || cfg.getBlurType() != VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN) {
                cfg = new VisualFilterConfig.BlurConfig(VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN);
            }
            cfg.setIntensity(strength);
            obj.setBlurConfig(cfg);

        }
    }

    /**
     * Same negative-means-unchanged scheme as applyEdgesBlur, with strength and centre only; all
     * three negative removes the blur, and a config of another type is replaced by a new RADIAL
     * one.
     */
    private void applyRadialBlur(PEImageObject obj, float strength, float centerX,
                                 float centerY) {
        if (obj == null) return;
        beginEditing();
        VisualFilterConfig.BlurConfig cfg;

        if (strength < 0 && centerX < 0 && centerY < 0) {
            obj.setBlurConfig(null);
        } else {
            cfg = obj.getBlurConfig();
            if (cfg == null || cfg.getBlurType() != VisualFilterConfig.BlurConfig.BlurType.RADIAL) {
                cfg = new VisualFilterConfig.BlurConfig(VisualFilterConfig.BlurConfig.BlurType.RADIAL);
            }

            if (strength >= 0) {
                cfg.setIntensity(strength);
            }

            if (centerX >= 0) {
                cfg.setCenterPointF(centerX, cfg.getCenterPointF().y);
            }

            if (centerY >= 0) {
                cfg.setCenterPointF(cfg.getCenterPointF().x, centerY);
            }

            obj.setBlurConfig(cfg);
        }
    }

    /**
     * callback comes from BaseFragment; the cancel and confirm buttons both end here.
     */
    private void submit() {
        callback.onSure();
    }

    /**
     * With init true, reads the image's config into the bars of its own type by scaling the 0–1
     * value by the bar's max, e.g. intensity 0.4 with max 100 gives progress 40; bars of the other
     * types keep their positions. With no config, all bars are reset. With init false only the
     * panel visibility changes. Nothing runs before initView has set edgesPanel.
     */
    private void syncControls(boolean init) {

        if (edgesPanel != null) {
            if (imageObject != null) {
                VisualFilterConfig.BlurConfig cfg;
                if (init) {
                    cfg = imageObject.getBlurConfig();
                    if (cfg != null) {
                        VisualFilterConfig.BlurConfig.BlurType t = cfg.getBlurType();

                        if (t == VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN) {

                            gaussianSeekBar.setProgress((int) (cfg.getIntensity() / 1f * gaussianSeekBar.getMax()));

                        } else if (t == VisualFilterConfig.BlurConfig.BlurType.RADIAL) {
                            radialStrengthSeekBar.setProgress((int) (cfg.getIntensity() / 1f * radialStrengthSeekBar.getMax()));
                            radialCenterXSeekBar.setProgress((int) (cfg.getCenterPointF().x / 1f * radialCenterXSeekBar.getMax()));
                            radialCenterYSeekBar.setProgress((int) (cfg.getCenterPointF().y / 1f * radialCenterYSeekBar.getMax()));
                        } else {
                            // Any type other than GAUSSIAN or RADIAL, including EDGES, fills the
                            // edges panel.
                            edgesStrengthSeekBar.setProgress((int) (cfg.getIntensity() / 1f * radialStrengthSeekBar.getMax()));
                            edgesInnerRadiusSeekBar.setProgress((int) (cfg.getInnerRadius() / 1f * edgesInnerRadiusSeekBar.getMax()));
                            edgesCenterXSeekBar.setProgress((int) (cfg.getCenterPointF().x / 1f * radialCenterXSeekBar.getMax()));
                            edgesCenterYSeekBar.setProgress((int) (cfg.getCenterPointF().y / 1f * radialCenterYSeekBar.getMax()));
                        }

                    } else {
                        // With no blur, strengths start at 0 and the centres and inner radius
                        // start at progress 50.
                        gaussianSeekBar.setProgress(0);

                        radialStrengthSeekBar.setProgress(0);
                        radialCenterXSeekBar.setProgress(50);
                        radialCenterYSeekBar.setProgress(50);

                        edgesStrengthSeekBar.setProgress(0);
                        edgesInnerRadiusSeekBar.setProgress(50);
                        edgesCenterXSeekBar.setProgress(50);
                        edgesCenterYSeekBar.setProgress(50);
                    }


                }
            }


            if (blurMode == BlurMode.EDGES) {
                edgesPanel.setVisibility(View.VISIBLE);
                gaussianPanel.setVisibility(View.GONE);
                radialPanel.setVisibility(View.GONE);
            } else if (blurMode == BlurMode.GAUSSIAN) {
                edgesPanel.setVisibility(View.GONE);
                gaussianPanel.setVisibility(View.VISIBLE);
                radialPanel.setVisibility(View.GONE);
            } else if (blurMode == BlurMode.RADIAL) {
                edgesPanel.setVisibility(View.GONE);
                gaussianPanel.setVisibility(View.GONE);
                radialPanel.setVisibility(View.VISIBLE);
            } else {
                edgesPanel.setVisibility(View.VISIBLE);
                gaussianPanel.setVisibility(View.GONE);
                radialPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Delegates to syncUi.
     */
    private void reloadUi() {
        syncUi();
    }

    /**
     * Switching type writes the new panel's current bar positions as one complete config and
     * replaces any config of another type. Example: radial bars at 20, 50 and 50 of max 100 call
     * applyRadialBlur(0.2, 0.5, 0.5). Choosing Gaussian with its bar at 0 removes the blur. This
     * listener also runs when checkCurrentBlurType calls check() with an id that is not already
     * checked, because RadioGroup notifies its listener for programmatic checks.
     */
    private void onBlurTypeChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.btn_edges) {
            blurMode = BlurMode.EDGES;
            float innerRadio = edgesInnerRadiusSeekBar.getProgress() * 1f / edgesInnerRadiusSeekBar.getMax() * 1f;

            float strength = edgesStrengthSeekBar.getProgress() * 1f / edgesStrengthSeekBar.getMax() * 1f;
            float x = edgesCenterXSeekBar.getProgress() * 1f / edgesCenterXSeekBar.getMax() * 1f;
            float y = edgesCenterYSeekBar.getProgress() * 1f / edgesCenterYSeekBar.getMax() * 1f;
            applyEdgesBlur(imageObject, innerRadio, strength, x, y);
        } else if (checkedId == R.id.btn_gaussian) {
            blurMode = BlurMode.GAUSSIAN;
            float statrength = gaussianSeekBar.getProgress() * 1f / gaussianSeekBar.getMax() * 1f;
            applyGaussianBlur(imageObject, statrength);

        } else if (checkedId == R.id.btn_radial) {
            blurMode = BlurMode.RADIAL;
            float strength = radialStrengthSeekBar.getProgress() * 1f / radialStrengthSeekBar.getMax() * 1f;
            float x = radialCenterXSeekBar.getProgress() * 1f / radialCenterXSeekBar.getMax() * 1f;
            float y = radialCenterYSeekBar.getProgress() * 1f / radialCenterYSeekBar.getMax() * 1f;
            applyRadialBlur(imageObject, strength, x, y);
        }

        // Only swaps the visible panel; the bar positions are left as they are.
        syncControls(false);
    }

    /**
     * Maps the config type to the mode and the radio button; GAUSSIAN and any other type fall
     * through to Gaussian, and no config falls back to edges.
     */
    private void checkCurrentBlurType() {
        VisualFilterConfig.BlurConfig cfg = imageObject.getBlurConfig();
        if (cfg != null) {
            if (cfg.getBlurType() == VisualFilterConfig.BlurConfig.BlurType.RADIAL) {
                blurMode = BlurMode.RADIAL;
                menuGroup.check(R.id.btn_radial);
            } else if (cfg.getBlurType() == VisualFilterConfig.BlurConfig.BlurType.EDGES) {
                blurMode = BlurMode.EDGES;
                menuGroup.check(R.id.btn_edges);
            } else {
                blurMode = BlurMode.GAUSSIAN;
                menuGroup.check(R.id.btn_gaussian);
            }
        } else {
            blurMode = BlurMode.EDGES;
            menuGroup.check(R.id.btn_edges);
        }
    }

    /**
     * The bundle is empty; the image and operation id come from the setters instead.
     */
    public static BlurryFragment newInstance() {
        Bundle args = new Bundle();
        BlurryFragment fragment = new BlurryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs inside every apply call, but the edited flag limits the title update to the first one.
     */
    private void beginEditing() {
        if (!edited) {
            edited = true;
            editorCallback.getPanelProvider().setTitle(getString(R.string.lannovo_blur), operationId);
        }
    }

    /**
     * The radio check is posted, so syncControls(true) fills the bars first. When the posted check
     * fires onBlurTypeChecked, it writes back the values just read from the config rather than
     * stale bar positions.
     */
    private void syncUi() {
        menuGroup.post(() -> checkCurrentBlurType());
        syncControls(true);
    }

    /**
     * Each bar listener acts only when fromUser is true, so the setProgress calls in syncControls
     * move the bars without writing configs or marking the fragment edited.
     */
    private void initView() {

        radialPanel = findView(R.id.ll_radial);
        edgesPanel = findView(R.id.ll_edges);
        gaussianPanel = findView(R.id.ll_gaussian);

        gaussianSeekBar = findView(R.id.sb_gaussian);
        gaussianSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is normalised to 0–1 against the bar's max, e.g. 25 of 100 gives
                    // 0.25.
                    float gaussian = progress * 1f / seekBar.getMax() * 1f;
                    applyGaussianBlur(imageObject, gaussian);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        edgesInnerRadiusSeekBar = findView(R.id.sb_edges_innerRadius);
        edgesInnerRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float edgesStrength = progress * 1f / seekBar.getMax() * 1f;
                    // Drives the inner radius only; the -1 values keep strength and centre.
                    applyEdgesBlur(imageObject, edgesStrength, -1, -1, -1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        edgesStrengthSeekBar = findView(R.id.sb_edges_strength);
        edgesStrengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float edges = progress * 1f / seekBar.getMax() * 1f;
                    // Drives the edges strength only; the -1 values keep the other edges settings.
                    applyEdgesBlur(imageObject, -1, edges, -1, -1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        edgesCenterXSeekBar = findView(R.id.sb_edges_center_x);
        edgesCenterXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float x = progress * 1f / seekBar.getMax() * 1f;
                    // Drives the edges centre X only; Y is kept from the config.
                    applyEdgesBlur(imageObject, -1, -1, x, -1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        edgesCenterYSeekBar = findView(R.id.sb_edges_center_y);
        edgesCenterYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float y = progress * 1f / seekBar.getMax() * 1f;
                    // Drives the edges centre Y only; X is kept from the config.
                    applyEdgesBlur(imageObject, -1, -1, -1, y);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        radialStrengthSeekBar = findView(R.id.sb_radial_strength);
        radialStrengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float edges = progress * 1f / seekBar.getMax() * 1f;
                    // Drives the radial strength only; the -1 values keep the centre.
                    applyRadialBlur(imageObject, edges, -1, -1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        radialCenterXSeekBar = findView(R.id.sb_redial_center_x);
        radialCenterXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float x = progress * 1f / seekBar.getMax() * 1f;
                    // Drives the radial centre X only.
                    applyRadialBlur(imageObject, -1, x, -1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        radialCenterYSeekBar = findView(R.id.sb_redial_center_y);
        radialCenterYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float y = progress * 1f / seekBar.getMax() * 1f;
                    // Drives the radial centre Y only.
                    applyRadialBlur(imageObject, -1, -1, y);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        menuGroup = findView(R.id.rgMenu);
        // Radio changes switch the blur type through onBlurTypeChecked.
        menuGroup.setOnCheckedChangeListener((group, checkedId) -> onBlurTypeChecked(group, checkedId));
    }


    @Override
    public void onCancelClicked() {
        // Because edits are already written into the image, an edited session asks first. On
        // confirm, the panel provider is refreshed before submitting; on dismiss, the fragment
        // stays open.
        if (edited) {
            showConfirmDialog(new BaseFragment.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    editorCallback.getPanelProvider().refresh();
                    submit();
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            // Nothing was changed, so the fragment closes without asking.
            submit();
        }
    }

    @Override
    public void onSureClicked() {
        // Confirming needs no extra step because every change was already applied to the image.
        submit();
    }

    /**
     * 设置操作的图片
     */
    public void setImageObject(PEImageObject imageObject) {
        this.imageObject = imageObject;
        operationId = 121;
    }

    /**
     * 设置操作图层
     */
    public void setCollageInfo(CollageInfo collageInfo) {
        // Takes the image held by the collage layer and uses operation id 115 for the title.
        this.imageObject = collageInfo.getImageObject();
        operationId = 115;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement EditorController; any other context makes this cast
        // throw ClassCastException.
        editorCallback = (EditorController) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // contentView has to be inflated before the findView calls below and in initView.
        contentView = inflater.inflate(R.layout.lannovo_fragment_blurry, container, false);
        TextView tvBottomTitleView = findView(R.id.tvBottomTitle);
        tvBottomTitleView.setText(R.string.lannovo_blur);
        // Each new view starts unedited, so the title is set again on the next first edit.
        edited = false;
        initView();
        // Fills the controls from the image's current config after the listeners are bound.
        reloadUi();
        return contentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-syncs each time the fragment is shown again, since the host may have set a different
        // image while it was hidden.
        if (!hidden) {
            syncUi();
        }
    }

    @Override
    public int handleBack() {
        // Back handling is left entirely to BaseFragment.
        return super.handleBack();
    }
}
