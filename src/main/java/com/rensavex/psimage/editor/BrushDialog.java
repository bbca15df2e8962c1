/*
 * Builds its panel in code, with no layout file: a row of colour swatches, an opacity bar, an
 * eraser-size bar and a row of shape buttons. Each control forwards its value to the one Listener
 * set through setListener. The dialog keeps no brush state of its own; the editor behind the
 * listener applies each change. Closing the sheet, however it happens, reports onDialogDismiss.
 */
package com.rensavex.psimage.editor;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ja.burhanrashid52.photoeditor.shape.ShapeType;

/** The brush panel: colour, opacity, eraser size and the shape the brush draws. */
public class BrushDialog extends BottomSheetDialogFragment {

    /**
     * Every control calls one of these the moment it changes, not when the panel closes.
     */
    public interface Listener {
        void onColorChanged(int colorCode);

        void onOpacityChanged(int opacity);

        void onEraserSizeChanged(int eraserSize);

        void onShapePicked(ShapeType shape);

        void onDialogDismiss();
    }

    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE};
    private static final String[] SHAPES = {"画笔", "直线", "椭圆", "矩形"};
    /**
     * Read in step with SHAPES: the label at index i picks the type at index i, so the two arrays
     * must keep the same length and order.
     */
    private static final ShapeType[] SHAPE_TYPES = {ShapeType.Brush.INSTANCE, ShapeType.Line.INSTANCE, ShapeType.Oval.INSTANCE, ShapeType.Rectangle.INSTANCE};
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        LinearLayout colors = row(panel);
        for (int color : COLORS) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(v -> listener.onColorChanged(color));
            // Width 0 with weight 1 shares the row equally among the six swatches; 96 is a height
            // in pixels.
            colors.addView(swatch, new LinearLayout.LayoutParams(0, 96, 1));
        }
        // Both bars run 0..100 and report every change, so a drag sends a stream of values rather
        // than one value at release.
        panel.addView(seekBar(100, progress -> listener.onOpacityChanged(progress)));
        panel.addView(seekBar(100, progress -> listener.onEraserSizeChanged(progress)));
        LinearLayout shapes = row(panel);
        for (int i = 0; i < SHAPES.length; i++) {
            TextView button = new TextView(getContext());
            button.setText(SHAPES[i]);
            button.setTextColor(Color.BLACK);
            button.setPadding(24, 24, 24, 24);
            // Copied into a local so each button's lambda keeps its own type rather than the loop
            // index.
            ShapeType shape = SHAPE_TYPES[i];
            button.setOnClickListener(v -> listener.onShapePicked(shape));
            shapes.addView(button);
        }
        return panel;
    }

    private LinearLayout row(LinearLayout panel) {
        LinearLayout row = new LinearLayout(getContext());
        panel.addView(row);
        return row;
    }

    private interface OnProgress {
        void on(int progress);
    }

    private SeekBar seekBar(int max, OnProgress onProgress) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(max);
        // Starts full. The change listener is attached after this, so building the bar reports
        // nothing.
        bar.setProgress(max);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so a change made in code is reported just like a drag.
                onProgress.on(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return bar;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Guarded because the dialog can close before a listener was ever set.
        if (listener != null) {
            listener.onDialogDismiss();
        }
    }
}
