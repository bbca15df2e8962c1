/*
 * Gives each page a fixed run of hooks. The layout id is inflated in onCreateView, and the view
 * hooks run once for each view that is created. onResume runs lazyLoad once per created view,
 * before onUserVisible, which runs on every resume. A registration made through registerEventBus
 * is undone in onDestroy.
 */
package com.rensavex.psimage.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's pages: inflates the subclass layout, then initView(), initKotlinWidget() and init();
 * lazyLoad() runs the first time the page is shown, then onUserVisible() each time it is shown.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected FragmentActivity mActivity;
    /**
     * True once lazyLoad has run for the current view. It is cleared in onViewCreated, so a page
     * whose view is rebuilt loads again on its next resume.
     */
    private boolean loaded;
    private boolean eventBusRegistered;

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initKotlinWidget() {
    }

    protected void init() {
    }

    protected void lazyLoad() {
    }

    protected void onUserVisible() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // Kept for subclasses and for showFailTip, which sends tips through the host screen.
        mActivity = requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loaded = false;
        initView();
        initKotlinWidget();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after a view is made, lazyLoad runs before onUserVisible; later
        // resumes call only onUserVisible.
        if (!loaded) {
            loaded = true;
            lazyLoad();
        }
        onUserVisible();
    }

    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }
    }

    public void showFailTip(View view, String msg) {
        // A host that is not a BaseActivity shows nothing.
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).showFailTip(view, msg);
        }
    }

    @Override
    public void onDestroy() {
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
