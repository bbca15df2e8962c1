/*
 * Builds a full-screen list dialog through its nested Builder. The Builder inflates the list
 * layout once and finds its recycler, title and close views. Callers can then set an adapter, a
 * title and cancel flags before create() wraps that same view in a new dialog. create() detaches
 * the view from any earlier parent first, so one Builder can create more than one dialog. The
 * Builder keeps the last created dialog so the close button can dismiss it.
 */
package com.lannovo.uisdk.ui.template;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.res.IdRes;
import com.lannovo.res.LayoutIds;
import com.lannovo.res.ResourceIdsTriple;
import com.dalrivio.common.helper.WrapContentLinearLayoutManager;

public class TemplateDialog extends Dialog {

    /**
     * Private, so instances come from Builder.create, which also applies the window and cancel
     * settings.
     */
    private TemplateDialog(Context context, int styleRes) {
        super(context, styleRes);
    }

    public static class Builder {
        private final Context context;
        private final View contentView;
        private final RecyclerView recyclerView;
        private final TextView titleView;
        /**
         * Both cancel flags default to true and are read only inside create, so setters called
         * after create do not affect a dialog already built.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        /**
         * Last dialog made by create. It stays null until then, so close clicks before create do
         * nothing.
         */
        private TemplateDialog dialog;

        /**
         * Inflates with a null parent, so the root's own layout params are not applied; create
         * later sizes the window to match parent. The vertical, non-reversed layout manager is set
         * here so an adapter passed later renders straight away.
         */
        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.context = context;
            contentView = LayoutInflater.from(context).inflate(LayoutIds.dialogTemplateList,
                    null);
            recyclerView = contentView.findViewById(IdRes.dialogRecycler);
            titleView = contentView.findViewById(IdRes.dialogTitle);
            contentView.findViewById(IdRes.dialogClose).setOnClickListener(this::onCloseClick);
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false));
        }

        /**
         * Dismisses only when canceledOnTouchOutside is true; the cancelable flag plays no part
         * here. After setCanceledOnTouchOutside(false), the close button does nothing.
         */
        private void onCloseClick(View v) {
            if (dialog != null && canceledOnTouchOutside) dialog.dismiss();
        }

        public TemplateDialog create() {
            dialog = new TemplateDialog(context, ResourceIdsTriple.firstId);
            // A view can have only one parent. Without this removal, a second create would hand
            // setContentView a view still attached to the previous dialog, which Android rejects.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            if (null != window) {
                // With a transparent window background and match-parent size, the inflated layout
                // fills the screen and supplies its own look.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);
                window.setWindowAnimations(ResourceIdsTriple.thirdId);
            }
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        public Builder setAdapter(RecyclerView.Adapter adapter) {
            // A null adapter is ignored, which leaves any adapter set earlier in place.
            if (adapter != null && recyclerView != null) {
                recyclerView.setAdapter(adapter);
            }
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(
                boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setTitle(String title) {
            // A null or empty title leaves the title view untouched, so its visibility stays as
            // the layout defines it.
            if (titleView != null && !TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
            return this;
        }
    }
}
