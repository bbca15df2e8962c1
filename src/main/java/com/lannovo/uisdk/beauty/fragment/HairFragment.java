package com.lannovo.uisdk.beauty.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.beauty.bean.BeautyFaceInfo;
import com.lannovo.uisdk.beauty.bean.FaceHairInfo;
import com.lannovo.uisdk.fragment.AbsBaseFragment;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.caption.CaptionLiteObject;

/**
 * The hair panel of the beauty screen: the face's hair layer is placed over the picture by the
 * host; sure bakes it in (preMergeHair), cancel goes back to the hair from before.
 */
public class HairFragment extends AbsBaseFragment {
    private Callback mCallback;
    private FaceHairInfo mFaceHairInfo;

    public interface Callback {
        PEImageObject getBase();

        float getAsp();

        void updateCaption(CaptionLiteObject captionLiteObject);

        CaptionLiteObject getLastHair();

        void preMergeHair();

        void hideUI();

        BeautyFaceInfo getBeautyFace();

        void onCancelHair();
    }

    public static HairFragment newInstance() {
        return new HairFragment();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setFaceHairInfo(FaceHairInfo faceHairInfo) {
        mFaceHairInfo = faceHairInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.lannovo_fragment_beauty_hair, container, false);
        mRoot.findViewById(R.id.ivSure).setOnClickListener(v -> onSure());
        mRoot.findViewById(R.id.ivCancel).setOnClickListener(v -> mCallback.onCancelHair());
        return mRoot;
    }

    /** Keeps the hair: the host bakes it into the picture. */
    public void onSure() {
        mCallback.preMergeHair();
    }
}
