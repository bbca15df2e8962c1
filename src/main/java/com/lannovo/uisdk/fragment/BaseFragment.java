/*
 * Adds the host links and the sure/cancel wiring that edit panels share. onAttach keeps the host
 * context as HostCallback and as IFragmentMenuCallBack when it implements them, leaving each null
 * otherwise. Once the view exists, the ivCancel and ivSure views in the layout, if present, are
 * routed to onCancelClick and onSureClick, which by default call the abstract onCancelClicked and
 * onSureClicked. showConfirmDialog asks before changes are discarded.
 */
package com.lannovo.uisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.fragment.callback.HostCallback;
import com.lannovo.uisdk.fragment.callback.IFragmentMenuCallBack;
import com.lannovo.uisdk.widget.SysAlertDialog;

public abstract class BaseFragment extends AbsBaseFragment {
    protected HostCallback callback;
    /** The host's keep/drop callback, when the host context implements IFragmentMenuCallBack. */
    protected IFragmentMenuCallBack mMenuCallBack;

    public interface ConfirmCallback {
        void onConfirm();

        void cancel();
    }

    /**
     * The dialog takes getContext() but its strings come from activity, so call it only after
     * onCreate; callback must be non-null, cancel runs callback.cancel and sure runs
     * callback.onConfirm.
     */
    protected final void showConfirmDialog(ConfirmCallback callback) {
        SysAlertDialog.createAlertDialog(getContext(), activity.getString(R.string.lannovo_dialog_tips),
                activity.getString(R.string.lannovo_cancel_all_changed), activity.getString(R.string.lannovo_cancel),
                (dialog, which) -> callback.cancel(), activity.getString(R.string.lannovo_sure),
                (dialog, which) -> callback.onConfirm(), false, null)
                .show();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof HostCallback) {
            callback = (HostCallback) context;
        }
        if (context instanceof IFragmentMenuCallBack) {
            mMenuCallBack = (IFragmentMenuCallBack) context;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView searches contentView or mRoot, so a layout without these buttons just gets no
        // listener.
        View ivCancel = findView(R.id.ivCancel);
        if (ivCancel != null) {
            ivCancel.setOnClickListener(this::onCancelClick);
        }
        View ivSure = findView(R.id.ivSure);
        if (ivSure != null) {
            ivSure.setOnClickListener(this::onSureClick);
        }

    }

    /**
     * 确定按钮被点击
     */
    public abstract void onSureClicked();

    /**
     * 取消按钮被点击
     */
    public abstract void onCancelClicked();

    /** The panel's cancel (its ivCancel button, or the host's back): onCancelClicked unless a panel overrides it. */
    public void onCancelClick() {
        onCancelClicked();
    }

    /** The panel's sure (its ivSure button): onSureClicked unless a panel overrides it. */
    public void onSureClick() {
        onSureClicked();
    }

    /**
     * These View-taking overloads adapt the public no-argument methods to click listeners.
     */
    private void onCancelClick(View v) {
        onCancelClick();
    }

    private void onSureClick(View v) {
        onSureClick();
    }
}
