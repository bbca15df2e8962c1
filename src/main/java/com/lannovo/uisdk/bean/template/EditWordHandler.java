/*
 * Lets the user retype one caption of a template in place. The constructor builds a bar holding a
 * text field and a confirm button but does not show it. editWordExt loads a caption's text into
 * the field and adds the bar to the container. The button's confirm writes the text back, redraws
 * the caption and then the editor preview, and removes the bar. The caption being edited is the
 * only state carried from the first step to the second.
 */
package com.lannovo.uisdk.bean.template;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvaza.VirtualImageView;
import com.alvaza.models.caption.CaptionExtObject;
import com.lannovo.template.R;
import com.lannovo.uisdk.bean.model.WordInfoExt;

/**
 * Edits a template text in place: a text field with a confirm button opens in the given
 * container; confirming puts the new text on the caption and redraws the preview.
 */
public class EditWordHandler {
    public interface OnWordListener {
        FrameLayout getContainer();

        VirtualImageView getEditor();

        int getPosition();
    }

    private final ViewGroup container;
    private final OnWordListener listener;
    private final EditText input;
    private final LinearLayout bar;
    private CaptionExtObject editing;

    public EditWordHandler(Activity activity, ViewGroup container, OnWordListener listener) {
        this.container = container;
        this.listener = listener;
        bar = new LinearLayout(activity);
        bar.setBackgroundColor(0xFF303030);
        input = new EditText(activity);
        input.setTextColor(0xFFFFFFFF);
        // Zero width with weight 1 lets the field take all the width that the button leaves.
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView sure = new TextView(activity);
        sure.setText(R.string.lannovo_template_confirm);
        sure.setTextColor(0xFFFFFFFF);
        sure.setPadding(24, 24, 24, 24);
        sure.setOnClickListener(v -> confirm());
        bar.addView(sure);
    }

    public void editWordExt(WordInfoExt word) {
        editing = word.getCaption();
        input.setText(editing.getText());
        // Adding a view that already has a parent throws, so a second edit while the bar is open
        // only swaps the text and the caption.
        if (bar.getParent() == null) {
            container.addView(bar);
        }
    }

    private void confirm() {
        if (editing != null) {
            editing.setText(input.getText().toString());
            editing.refresh(false, false);
            listener.getEditor().refresh();
        }
        editing = null;
        container.removeView(bar);
    }
}
