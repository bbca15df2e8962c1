package com.lannovo.uisdk.ui.home.erase;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.ui.home.erase.callback.Callback;
import com.lannovo.uisdk.ui.home.erase.callback.IDemark;
import com.alvaza.models.PEImageObject;

/**
 * The erase-pen panel of the erase screen: ErasePenFragmentNew's pens, with the screen's
 * callbacks (EraseCallback, implemented by the host activity) and a listener for the marking
 * gestures. The text and person tabs show EraseTextFragment and ErasePersonFragment below.
 */
public class ErasePenFragment extends ErasePenFragmentNew {

    /**
     * The host's side: marks are turned into an erased picture by saveEditedImage, a panel's mask
     * by doMask(Bitmap); the panels' boxes lie over getTextParent, on the picture getBuildMedia.
     */
    public interface EraseCallback extends IDemark, ILoading {
        void saveEditedImage();

        ViewGroup getTextParent();

        PEImageObject getBuildMedia();

        void requestSave();

        @Override
        default void preMask() {
            onSure();
        }

        @Override
        default void doMask() {
            saveEditedImage();
        }
    }

    public interface PenActionListener {
        void onStart();

        void onChange();

        void onDismiss();
    }

    private Callback mEraseCallback;
    private EraseTextFragment mTextFragment;
    private ErasePersonFragment mPersonFragment;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.rbEraseHand).setOnClickListener(v -> showChild(null));
        view.findViewById(R.id.rbEraseText).setOnClickListener(v -> {
            if (mTextFragment == null) {
                mTextFragment = EraseTextFragment.newInstance();
                mTextFragment.setCallback(mEraseCallback);
            }
            showChild(mTextFragment);
        });
        view.findViewById(R.id.rbErasePerson).setOnClickListener(v -> {
            if (mPersonFragment == null) {
                mPersonFragment = ErasePersonFragment.newInstance();
                mPersonFragment.setCallback(mEraseCallback);
            }
            showChild(mPersonFragment);
        });
    }

    /** Shows the tab's panel in eraseChild and hides the other; null (the hand tab) hides both. */
    private void showChild(Fragment child) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != child) {
                transaction.hide(fragment);
            }
        }
        if (child != null) {
            if (child.isAdded()) {
                transaction.show(child);
            } else {
                transaction.add(R.id.eraseChild, child);
            }
        }
        transaction.commitNow();
    }

    public void setPenActionListener(PenActionListener listener) {
        mEraseCallback = new Callback() {
            @Override
            public void enableClear(boolean bool) {
            }

            @Override
            public ViewGroup getTextParent() {
                return ((EraseCallback) requireActivity()).getTextParent();
            }

            @Override
            public PEImageObject getBuildMedia() {
                return ((EraseCallback) requireActivity()).getBuildMedia();
            }

            @Override
            public void startTouch() {
                listener.onStart();
            }

            @Override
            public void moveTouch() {
                listener.onChange();
            }

            @Override
            public void endTouch() {
                listener.onDismiss();
            }
        };
        setCallback(mEraseCallback);
    }
}
