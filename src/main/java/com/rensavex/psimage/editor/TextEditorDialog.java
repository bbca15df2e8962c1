/*
 * Builds the dialog in code and returns the editor before any button can be pressed. The button
 * handlers read the editor's listener when clicked, so a listener set on the returned object after
 * show still takes effect. Closing the dialog by back or by an outside tap calls neither callback.
 */
package com.rensavex.psimage.editor;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

/** The text tool: asks for a text and its size (10 to 60 sp), then hands them to the listener. */
public class TextEditorDialog {

    public interface OnTextEditorListener {
        void onCancel();

        void onDone(String text, int textSize);
    }

    private OnTextEditorListener listener;

    public static TextEditorDialog show(Activity activity) {
        TextEditorDialog editor = new TextEditorDialog();
        EditText input = new EditText(activity);
        input.setHint("请输入文字");
        SeekBar size = new SeekBar(activity);
        size.setMax(50);
        // The bar runs 0..50, and the 10 added on done maps it to 10..60 sp; progress 20 starts
        // the size at 30.
        size.setProgress(20);
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.addView(input);
        panel.addView(size);
        new AlertDialog.Builder(activity)
                .setView(panel)
                .setPositiveButton("完成", (dialog, which) -> {
                    if (editor.listener != null) {
                        // The text is passed as typed and may be empty.
                        editor.listener.onDone(input.getText().toString(), 10 + size.getProgress());
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    if (editor.listener != null) {
                        editor.listener.onCancel();
                    }
                })
                .show();
        return editor;
    }

    public TextEditorDialog setOnTextEditorListener(OnTextEditorListener listener) {
        this.listener = listener;
        return this;
    }
}
