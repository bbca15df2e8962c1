/*
 * Inflates the subclass's layout without attaching it to the container, keeps its root, and calls
 * initView with it once the view exists. findView searches only inside that root.
 */
package com.lannovo.uisdk.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A panel inflated from getLayoutId(); initView runs once its view is created.
 */
public abstract class BaseFragment extends Fragment {
    private View rootView;

    public abstract int getLayoutId();

    public abstract void initView(View rootView);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * rootView is set only in onCreateView, so calling this earlier throws a NullPointerException.
     * The cast is unchecked, as in the activity's findView.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int id) {
        return (T) rootView.findViewById(id);
    }
}
