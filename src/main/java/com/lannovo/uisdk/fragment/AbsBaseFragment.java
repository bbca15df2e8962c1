/*
 * Base fragment that keeps the activity and context from onCreate, tracks an active flag through
 * the lifecycle, and gives subclasses helpers for toasts, view lookup, child fragment replacement,
 * memory clearing and back handling. Subclasses inflate their layout into contentView (or mRoot),
 * and findView searches that view. The active flag turns true in onCreate, onCreateView, onStart
 * and onResume, and false in onPause, onStop, onDestroyView and onDestroy.
 */
package com.lannovo.uisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;

public abstract class AbsBaseFragment extends Fragment {

    /**
     * Holds getActivity() from onCreate, so it is null before then; subclasses read strings and
     * build dialogs from it.
     */
    protected Context activity;
    /** The fragment's context, from onCreate on. */
    protected Context mContext;
    protected String tag;
    protected View contentView;
    protected boolean active;
    protected String TAG = getClass().getSimpleName();
    /** The panel's root view, for panels that inflate into it instead of contentView. */
    protected View mRoot;

    public AbsBaseFragment() {
        tag = this.toString();
        active = false;
    }


    protected void showToastRes(@StringRes int res) {
        // getContext() is null while the fragment is detached, and the toast is then dropped.
        if (getContext() == null) {
            return;
        }
        showToast(getContext().getString(res));
    }

    protected void showToast(String word) {
        if (getContext() == null) {
            return;
        }
        Toast toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
        toast.setText(word);
        toast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        mContext = getContext();
        active = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Returns whatever contentView a subclass has set, or null for a fragment with no view.
        active = true;
        return contentView;
    }

    @Override
    public void onDestroy() {
        active = false;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        active = false;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    public void onResume() {
        active = true;
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        active = false;
        super.onStop();
    }

    /**
     * 查找指定的View
     *
     * @param id view的id
     */
    public <T extends View> T findView(int id) {
        // contentView is searched when set, otherwise mRoot, so one of the two must be non-null
        // before any lookup.
        return (contentView != null ? contentView : mRoot).<T>findViewById(id);
    }

    public <T extends View> T $(int id) {
        return findView(id);
    }

    protected void onToast(String msg) {
        showToast(msg);
    }

    protected void onToast(@StringRes int res) {
        showToastRes(res);
    }

    /**
     * 替换子Fragment
     *
     * @param containerId 替换的容器id
     * @param fragment    替换的Fragment
     */
    public void replaceChildFragment(int containerId, Fragment fragment) {
        if (containerId == 0 || fragment == null) {
            return;
        }
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(containerId, fragment);
        // Lets the commit go through after the host has saved its state, though this replace may
        // then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    protected void clearMemory() {
        Glide.get(getContext()).clearMemory();
        System.runFinalization();
        System.gc();
    }

    /**
     * Returns 0 by default; onBackPressed forwards here, so panels override this to handle back.
     */
    public int handleBack(){
        return 0;
    }

    public int onBackPressed() {
        return handleBack();
    }
}
