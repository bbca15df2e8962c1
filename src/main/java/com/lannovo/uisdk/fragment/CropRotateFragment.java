/*
 * Panel of rotate and mirror buttons that forwards each tap to the hosting activity through
 * Callback. The host is taken from the attach context, so the activity must implement Callback.
 */
package com.lannovo.uisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovo.uisdk.R;

public class CropRotateFragment extends BaseFragment {

    private Callback mCallback;

    public interface Callback {
        void onAngle(int degree);

        void onMirrorLeftRight();

        void onMirrorUpDown();

    }

    /**
     * Arguments start empty.
     */
    public static CropRotateFragment newInstance() {
        Bundle args = new Bundle();
        CropRotateFragment fragment = new CropRotateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement Callback.
        mCallback = (Callback) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in mRoot and looked up by $ in onViewCreated.
        mRoot = inflater.inflate(R.layout.lannovo_fragment_crop_rotate_layout, container, false);
        return mRoot;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Left rotation sends +90 and right rotation sends -90, so the host must read the sign as
        // the direction.
        $(R.id.ivRotateLeft).setOnClickListener(v -> mCallback.onAngle(90));

        $(R.id.ivRotateRight).setOnClickListener(v -> mCallback.onAngle(-90));

        $(R.id.ivBgHorizontal).setOnClickListener(v -> mCallback.onMirrorLeftRight());

        $(R.id.ivBgVer).setOnClickListener(v -> mCallback.onMirrorUpDown());
    }


    @Override
    public void onSureClicked() {

    }


    @Override
    public void onCancelClicked() {

    }


}
