/*
 * Shows four fixed words in a white row. A tap draws the word into a bitmap with sticker(), passes
 * it to the listener, then closes the panel. Because closing runs onDismiss, a pick reports
 * onStickerClick and then onPanelDismiss; closing without a pick reports only onPanelDismiss.
 */
package com.rensavex.psimage.editor;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** The word-sticker panel: a tap hands the word, drawn as a picture, to the editor. */
public class TextDialog extends BottomSheetDialogFragment {

    public interface Listener {
        void onStickerClick(Bitmap bitmap);

        void onPanelDismiss();
    }

    private static final String[] WORDS = {"赞", "开心", "加油", "爱你"};
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    static Bitmap sticker(String word) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(64);
        paint.setColor(Color.RED);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Width is the measured text rounded up, plus one pixel; height spans ascent to descent.
        // ascent is negative, so with ascent -60 and descent 16 the bitmap is 76 high and the
        // baseline sits at y 60, which keeps the tallest glyph at the top edge.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(word)) + 1, (int) Math.ceil(metrics.descent - metrics.ascent), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(word, 0, -metrics.ascent, paint);
        return bitmap;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout panel = new LinearLayout(getContext());
        panel.setBackgroundColor(Color.WHITE);
        for (String word : WORDS) {
            TextView item = new TextView(getContext());
            item.setText(word);
            item.setTextColor(Color.RED);
            item.setTextSize(24);
            item.setPadding(32, 32, 32, 32);
            item.setOnClickListener(v -> {
                // The sticker is made before dismiss, so the listener gets it while the panel is
                // still showing.
                listener.onStickerClick(sticker(word));
                dismiss();
            });
            panel.addView(item);
        }
        return panel;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onPanelDismiss();
        }
    }
}
