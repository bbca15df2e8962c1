/*
 * Lets the user place a block rectangle on a MaskImageView overlay and erase the text inside it.
 * The fragment-scoped EraseTextViewModel is initialised straight away from the shared base bitmap,
 * and its text-block list is read when go is pressed. Go hands that list to the overlay, builds
 * the mask on a background thread and passes it to IDemark.doMask. The overlay is removed when the
 * fragment is hidden or destroyed, or when a masked result arrives after a run.
 */
package com.lannovo.uisdk.ui.home.erase;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.data.vm.DemarkVM;
import com.lannovo.uisdk.data.vm.EraseTextViewModel;
import com.lannovo.uisdk.fragment.AbsBaseFragment;
import com.lannovo.uisdk.ui.home.erase.callback.Callback;
import com.lannovo.uisdk.ui.home.erase.callback.IDemark;
import com.lannovo.uisdk.ui.home.erase.widget.MaskImageView;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.PEImageObject;

import java.util.List;

public class EraseTextFragment extends AbsBaseFragment {
    /**
     * True once a mask has been sent to doMask and until reset(). Only then does a masked result
     * from the shared model remove the overlay.
     */
    private boolean bProcess = false;

    public static EraseTextFragment newInstance() {
        Bundle bundle = new Bundle();
        EraseTextFragment fragment = new EraseTextFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    private IDemark mDemark;
    private ILoading mILoading;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IDemark) {
            mDemark = (IDemark) context;
        }

        // The cast has no check, so the host must implement ILoading or attach fails.
        mILoading = (ILoading) context;
    }

    private Button mBtnAdd, mBtnGo;
    private MaskImageView maskImageView;
    private DemarkVM mDemarkModel;

    private EraseTextViewModel mViewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: " + this);

        mRoot = inflater.inflate(R.layout.lannovo_fragment_erase_text_layout, container, false);
        mBtnAdd = $(R.id.btnAddRect);
        mViewModel = new ViewModelProvider(this).get(EraseTextViewModel.class);
        mDemarkModel = new ViewModelProvider(requireActivity()).get(DemarkVM.class);
        mDemarkModel.getMaskedLiveData().observe(getViewLifecycleOwner(), this::handleResult);
        // The observer only logs. The list itself is read directly from the LiveData when go runs.
        mViewModel.getLiveData().observe(getViewLifecycleOwner(), list -> {
            Log.e(TAG, "onCreateView: " + list);
        });
        // Runs on every view creation, with the shared base bitmap and 0 as arguments.
        mViewModel.init(mDemarkModel.getLiveBaseBmp().getValue(), 0);
        bProcess = false;
        // Deferred until the root has been posted, so the overlay's parent and the go button exist
        // when the first rectangle is added.
        mRoot.post(() -> autoAddRect());
        return mRoot;
    }


    private void handleResult(PEImageObject peImageObject) {
        Log.e(TAG, "handleResult: " + bProcess + " " + isHidden() + " " + isVisible() + " " + peImageObject);
        if (peImageObject != null) {
            if (bProcess) {
                removeMaskView();
                maskImageView = null;
            }
        }
    }


    private void createView() {
        if (maskImageView != null) {
            Log.e(TAG, "createView: maskImageView not null, " + this);

            return;
        }
        maskImageView = new MaskImageView(requireContext(), null);
        maskImageView.setCallback(() -> {
        });
        mCallback.getTextParent().addView(maskImageView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, "onHiddenChanged: " + hidden + " " + this);

        if (hidden) {
            removeMaskView();
            maskImageView = null;
        } else {
            // Unlike the person fragment, showing this fragment again adds a rectangle straight
            // away, with no model check.
            autoAddRect();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeMaskView();
        maskImageView = null;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated: " + this);

        init();
    }


    private void autoAddRect() {
        if (maskImageView == null) {
            createView();
        }
        maskImageView.post(() -> {
            maskImageView.addBlockRect();
            mBtnGo.setEnabled(true);
        });

    }

    private void init() {

        // mBtnAdd comes from onCreateView, while mBtnGo is looked up only here.
        mBtnAdd.setOnClickListener(v -> {
            autoAddRect();
        });
        mBtnGo = $(R.id.btnGo);
        mBtnGo.setOnClickListener(v -> {
            if (maskImageView != null) {
                mILoading.showLoading(getString(R.string.lannovo_erase_text_ing));
                // The base bitmap must be non-null, because its width and height give the output
                // size.
                Bitmap bitmap = mDemarkModel.getLiveBaseBmp().getValue();
                int[] outWH = new int[]{bitmap.getWidth(), bitmap.getHeight()};
                maskImageView.setParent(outWH);
                final MaskImageView maskView = maskImageView;

                ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                    Bitmap bitmap;

                    @Override
                    public void onBackground() {
                        // The raw List cast passes the text blocks on without any generic type
                        // check. This step runs on the background thread.
                        maskView.setTextBlockList((List) mViewModel.getLiveData().getValue());
                        // The true flag and filter 0 select text masking, unlike the person
                        // fragment's false and its filter id.
                        bitmap = maskView.getMask(mCallback.getBuildMedia(),
                                true, mDemarkModel.getLiveBaseBmp().getValue(), 0);
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();

                        // A null mask closes the loading dialog and drops the overlay. A non-null
                        // mask leaves loading open and relies on handleResult to clean up.
                        if (bitmap != null) {
                            bProcess = true;
                            mDemark.doMask(bitmap);
                        } else {
                            mILoading.hideLoading();
                            removeMaskView();
                            maskImageView = null;
                        }

                    }
                });

            }
        });

    }

    private void removeMaskView() {
        if (maskImageView != null) {
            mCallback.getTextParent().removeView(maskImageView);
        }
        // Go stays disabled until autoAddRect places a new rectangle.
        mBtnGo.setEnabled(false);
    }

    public void reset() {
        bProcess = false;
    }
}
