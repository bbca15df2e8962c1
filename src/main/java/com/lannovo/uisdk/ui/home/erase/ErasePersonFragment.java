/*
 * Lets the user place a block rectangle on a MaskImageView overlay and erase the person inside it.
 * The fragment-scoped ErasePersonViewModel holds the person mask bitmap and is initialised only
 * after ModelHelperImp reports the analyzer ready. The activity-scoped DemarkVM supplies the build
 * path, the base bitmap and the masked result. Go builds the mask on a background thread and hands
 * it to IDemark.doMask. If the person mask is not ready yet, bDoNext defers that work until the
 * mask LiveData emits. The overlay is removed when the fragment is hidden or destroyed, or when a
 * masked result arrives after a run.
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
import com.lannovo.uisdk.data.vm.ErasePersonViewModel;
import com.lannovo.uisdk.fragment.AbsBaseFragment;
import com.lannovo.uisdk.ui.home.erase.callback.Callback;
import com.lannovo.uisdk.ui.home.erase.callback.IDemark;
import com.lannovo.uisdk.ui.home.erase.widget.MaskImageView;
import com.lannovo.uisdk.util.helper.segment.ModelHelperImp;
import com.lannovo.uisdk.widget.SysAlertDialog;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;

public class ErasePersonFragment extends AbsBaseFragment {
    private Callback mCallback;
    private IDemark mDemark;
    private ILoading mILoading;

    public static ErasePersonFragment newInstance() {
        Bundle bundle = new Bundle();
        ErasePersonFragment fragment = new ErasePersonFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IDemark) {
            mDemark = (IDemark) context;
        }

        // The cast has no check, so a host that is not an ILoading fails here with
        // ClassCastException.
        mILoading = (ILoading) context;
    }

    private Button mBtnAdd, mBtnGo;
    private MaskImageView maskImageView;
    private DemarkVM mDemarkModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.lannovo_fragment_erase_text_layout, container, false);
        mBtnAdd = $(R.id.btnAddRect);
        mViewModel = new ViewModelProvider(this).get(ErasePersonViewModel.class);
        mDemarkModel = new ViewModelProvider(requireActivity()).get(DemarkVM.class);
        // Masked results arrive through the activity-wide model and are observed for the lifetime
        // of this fragment's view.
        mDemarkModel.getMaskedLiveData().observe(getViewLifecycleOwner(), this::handleResult);
        bDoNext = false;
        bProcess = false;
        Log.e(TAG, "onCreateView: " + this);
        // LiveData delivers the current value, and each later one, to this observer. Work happens
        // only when go was pressed earlier. If the overlay was dropped in the meantime, the
        // loading dialog is just closed.
        mViewModel.getLiveData().observe(getViewLifecycleOwner(), bitmap -> {
            Log.e(TAG, "onCreateView: " + bDoNext + " " + bitmap);
            if (bDoNext) {
                bDoNext = false;
                if (maskImageView != null) {
                    onNext();
                } else {
                    mILoading.hideLoading();
                }
            }
        });
        checkMask();
        return mRoot;
    }

    /**
     * Set when this fragment has sent a mask to doMask and cleared by reset(). While it is false,
     * masked results from the shared model leave the overlay alone.
     */
    private boolean bProcess = false;

    private void handleResult(PEImageObject peImageObject) {
        if (bProcess) {
            if (peImageObject != null) {
                removeMaskView();
                maskImageView = null;
            }
        }
    }

    private ErasePersonViewModel mViewModel;

    private void checkMask() {
        // A mask that already exists skips the analyzer check and re-initialisation, so showing
        // the fragment again does not redo segmentation.
        Bitmap bitmap = mViewModel.getLiveData().getValue();
        if (bitmap != null) {
            return;
        }
        ModelHelperImp.checkAnalyzer(requireContext(), new ModelHelperImp.Callback2() {

            @Override
            public void failed() {
                SysAlertDialog.cancelLoadingDialog();
                onToast(R.string.lannovo_segment_model_failed);
                // With the model unavailable, adding a rectangle is disabled.
                mBtnAdd.setEnabled(false);
            }

            @Override
            public void inited() {
                try {
                    mBtnAdd.setEnabled(true);
                    // The image comes from the shared build path. If PEImageObject rejects it with
                    // InvalidArgumentException, adding a rectangle is disabled.
                    PEImageObject peImageObject = new PEImageObject(mDemarkModel.getBuildPath().getValue());
                    mViewModel.init(requireContext(), peImageObject);
                    autoAddRect();
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                    mBtnAdd.setEnabled(false);
                }
            }
        });
    }

    // Set when "go" is pressed before the person mask is ready; the mask observer then continues
    private boolean bDoNext = false;

    /**
     * Creates at most one overlay and attaches it to the parent view that Callback provides.
     */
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
        // Hiding detaches the overlay and forgets it, so the next show builds a new one through
        // checkMask and autoAddRect.
        if (hidden) {
            removeMaskView();
            maskImageView = null;
        } else {
            checkMask();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated: " + this);

        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeMaskView();
        maskImageView = null;
    }

    private void autoAddRect() {
        if (maskImageView == null) {
            createView();
        }
        // post() runs after the overlay has been attached and laid out, so the rectangle is added
        // at its real size. Go becomes usable only then.
        maskImageView.post(() -> {
            maskImageView.addBlockRect();
            mBtnGo.setEnabled(true);
        });

    }

    private void init() {
        mBtnGo = $(R.id.btnGo);

        mBtnAdd.setOnClickListener(v -> {
            autoAddRect();
        });
        mBtnGo.setOnClickListener(v -> {
            // Go does nothing when no overlay exists.
            if (maskImageView != null) {
                mILoading.showLoading(getString(R.string.lannovo_erase_person_ing));
                Bitmap bitmap = mViewModel.getLiveData().getValue();
                if (bitmap == null) {
                    bDoNext = true;
                } else {
                    bDoNext = false;
                    onNext();
                }
            }
        });
    }

    /**
     * Needs a non-null base bitmap in DemarkVM, because its size is read directly. maskView
     * captures the current overlay, so the background step still uses it if the field is set to
     * null in the meantime.
     */
    private void onNext() {
        Bitmap bitmap = mDemarkModel.getLiveBaseBmp().getValue();
        int[] outWH = new int[]{bitmap.getWidth(), bitmap.getHeight()};
        maskImageView.setParent(outWH);
        maskImageView.setPersonMask(mViewModel.getLiveData().getValue());
        final MaskImageView maskView = maskImageView;
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap bitmap;

            @Override
            public void onBackground() {
                // The false flag and the filter id from the view model select person masking,
                // whereas the text fragment passes true and 0.
                bitmap = maskView.getMask(mCallback.getBuildMedia(), false, mDemarkModel.getLiveBaseBmp().getValue(), mViewModel.getMaskFilterId().getValue());
            }

            @Override
            public void onEnd() {
                super.onEnd();

                // On success the loading dialog stays open and bProcess makes the coming masked
                // result remove the overlay. On failure the loading dialog is closed and the
                // overlay is discarded at once.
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

    private void removeMaskView() {
        if (maskImageView != null) {
            mCallback.getTextParent().removeView(maskImageView);
        }
        // Go is disabled even when no overlay was attached, until a new rectangle is added.
        mBtnGo.setEnabled(false);
    }

    public void reset() {
        bProcess = false;
    }


}
