/*
 * Offers a set of aspect-ratio radio buttons and turns each choice into an integer ratio code sent
 * to a ProportionCallback. The same callback supplies the current code, and checkRatio maps it
 * back to a checked button 100 ms after the view is created. isCropMode decides the panel's mode.
 * In crop mode the title says crop and a reset-all button is shown. Otherwise the free-crop option
 * and reset button are hidden, and onProportionReady is called. Cancel and confirm are passed
 * straight to the callback.
 */
package com.lannovo.uisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannovo.uisdk.R;

public class ProportionFragment extends BaseFragment {
    /**
     * Comes from onAttach or setCallback; the view, cancel, confirm and reset paths use it without
     * a null check.
     */
    private ProportionCallback callback;

    private ImageButton resetButton;
    private RadioButton cropOriginalRadio, cropFreeRadio; 
    private RadioButton prop1x1Radio, prop169Radio, prop916Radio,
                        prop43Radio, prop34Radio, prop45Radio,
                        prop23Radio, prop32Radio,
                        prop12Radio, prop21Radio,
                        prop67Radio;

    public static ProportionFragment newInstance() {
        Bundle args = new Bundle();
        ProportionFragment fragment = new ProportionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Resets all crop settings. */
    private void onResetClick(View v) {
        callback.onResetAll();
    }

    /**
     * The one path that reaches the callback with a null check.
     */
    private void notifyRatio(int ratio) {
        if (callback != null) {
            callback.onRatioSelected(ratio);
        }
    }

    /**
     * Each listener sends a fixed code: 0 cropOriginal, 1 cropFree, 2 1x1, -1 169, -2 916, 3 43, 4
     * 34, 5 45, 6 23, 7 32, 8 12, 9 21 and 10 67.
     */
    private void bindViews() {
        cropOriginalRadio = findView(R.id.rbCropOriginal);
        cropFreeRadio = findView(R.id.rbCropFree);
        prop1x1Radio = findView(R.id.rbProportion1x1);
        prop169Radio = findView(R.id.rbProportion169);
        prop916Radio = findView(R.id.rbProportion916);
        prop43Radio = findView(R.id.rbProportion43);
        prop34Radio = findView(R.id.rbProportion34);
        prop45Radio = findView(R.id.rbProportion45);
        prop23Radio = findView(R.id.rbProportion23);
        prop32Radio = findView(R.id.rbProportion32);
        prop12Radio = findView(R.id.rbProportion12);
        prop21Radio = findView(R.id.rbProportion21);
        prop67Radio = findView(R.id.rbProportion67);

        cropOriginalRadio.setOnClickListener(v -> onCropOriginalClick(v));
        cropFreeRadio.setOnClickListener(v -> onCropFreeClick(v));
        prop1x1Radio.setOnClickListener(v -> onProp1x1Click(v));
        prop169Radio.setOnClickListener(v -> onProp169Click(v));
        prop916Radio.setOnClickListener(v -> onProp916Click(v));
        prop43Radio.setOnClickListener(v -> onProp43Click(v));
        prop34Radio.setOnClickListener(v -> onProp34Click(v));
        prop45Radio.setOnClickListener(v -> onProp45Click(v));
        prop23Radio.setOnClickListener(v -> onProp23Click(v));
        prop32Radio.setOnClickListener(v -> onProp32Click(v));
        prop12Radio.setOnClickListener(v -> onProp12Click(v));
        prop21Radio.setOnClickListener(v -> onProp21Click(v));
        prop67Radio.setOnClickListener(v -> onProp67Click(v));
    }

    private void onProp23Click(View v) {
        notifyRatio(6);
    }

    private void onProp32Click(View v) {
        notifyRatio(7);
    }

    private void onProp12Click(View v) {
        notifyRatio(8);
    }

    private void onProp21Click(View v) {
        notifyRatio(9);
    }

    private void onProp67Click(View v) {
        notifyRatio(10);
    }

    private void onCropOriginalClick(View v) {
        notifyRatio(0);
    }

    private void onCropFreeClick(View v) {
        notifyRatio(1);
    }

    private void onProp1x1Click(View v) {
        notifyRatio(2);
    }

    private void onProp169Click(View v) {
        notifyRatio(-1);
    }

    private void onProp916Click(View v) {
        notifyRatio(-2);
    }

    private void onProp43Click(View v) {
        notifyRatio(3);
    }

    private void onProp34Click(View v) {
        notifyRatio(4);
    }

    private void onProp45Click(View v) {
        notifyRatio(5);
    }

    /**
     * Called after a 100 ms delay from onViewCreated, so the callback's code is read once the
     * views are bound.
     */
    private void restoreRatio() {
        int current = callback.getCurrentRatio();
        checkRatio(current);
    }

    @Override
    public void onCancelClicked() {
        callback.cancel();
    }

    @Override
    public void onSureClicked() {
        callback.onConfirm();
    }

    /**
     * Before the view exists it only logs the code. Code 0 and any unknown code, such as 11, check
     * cropOriginalRadio.
     */
    public void checkRatio(int sub) {
        if (null == contentView) {
            Log.e(tag, "checkState: " + sub);
            return;
        }
        if (sub == 1) {
            cropFreeRadio.setChecked(true);
        } else if (sub == 2) {
            prop1x1Radio.setChecked(true);
        } else if (sub == -1) {
            prop169Radio.setChecked(true);
        } else if (sub == -2) {
            prop916Radio.setChecked(true);
        } else if (sub == 3) {
            prop43Radio.setChecked(true);
        } else if (sub == 4) {
            prop34Radio.setChecked(true);
        } else if (sub == 5) {
            prop45Radio.setChecked(true);
        } else if (sub == 6) {
            prop23Radio.setChecked(true);
        } else if (sub == 7) {
            prop32Radio.setChecked(true);
        } else if (sub == 8) {
            prop12Radio.setChecked(true);
        } else if (sub == 9) {
            prop21Radio.setChecked(true);
        } else if (sub == 10) {
            prop67Radio.setChecked(true);
        } else {
            cropOriginalRadio.setChecked(true);
        }
    }

    /**
     * Gives false before onViewCreated has found the reset button.
     */
    public boolean isResetEnabled() {
        if (null != resetButton) {
            return resetButton.isEnabled();
        }
        return false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // callback is set here only if the context implements the interface. Otherwise
        // setCallback must supply it before the view is created, because onViewCreated uses it
        // without a null check.
        if (context instanceof ProportionCallback) {
            callback = (ProportionCallback) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lannovo_fragment_proportion_layout, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();

        resetButton = findView(R.id.tvResetAll);
        // Crop mode decides which controls show and whether onProportionReady is called.
        if (callback.isCropMode()) {
            TextView title = findView(R.id.tvTitle);
            title.setText(R.string.lannovo_crop);
            resetButton.setVisibility(View.VISIBLE);
            resetButton.setOnClickListener(v -> onResetClick(v));
        } else { 
            // cropFree cannot be chosen in proportion mode, but checkRatio(1) can still check the
            // hidden button.
            cropFreeRadio.setVisibility(View.GONE);

            TextView title = findView(R.id.tvTitle);
            title.setText(R.string.lannovo_proportion);
            resetButton.setVisibility(View.GONE);
            callback.onProportionReady(getContext());
        }
        contentView.postDelayed(() -> restoreRatio(), 100L);
    }

    public void setCallback(ProportionCallback cb) {
        callback = cb;
    }

    /**
     * Needs onViewCreated to have run, because resetButton is assigned there.
     */
    public void setResetEnabled(boolean enabled) {
        resetButton.setEnabled(enabled);
    }

    public interface ProportionCallback {
        void cancel();
        void onConfirm();
        void onResetAll();
        void onRatioSelected(int ratio);
        void onProportionReady(Context context);
        boolean isCropMode();
        int getCurrentRatio();
    }
}
