package com.lannovo.uisdk.ui.home.erase;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.lannovo.uisdk.ui.home.erase.callback.Callback;
import com.lannovo.uisdk.ui.home.erase.callback.IDemark;
import com.alvaza.models.PEImageObject;

/**
 * The erase-pen panel of the erase screen: ErasePenFragmentNew's pens, with the screen's
 * callbacks (EraseCallback, implemented by the host activity) and a listener for the marking
 * gestures.
 */
public class ErasePenFragment extends ErasePenFragmentNew {

    /** The host's side: marks are turned into an erased picture by saveEditedImage. */
    public interface EraseCallback extends IDemark {
        void saveEditedImage();

        void requestSave();

        @Override
        default void preMask() {
            onSure();
        }

        @Override
        default void doMask(Bitmap mask) {
            saveEditedImage();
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

    public void setPenActionListener(PenActionListener listener) {
        setCallback(new Callback() {
            @Override
            public void enableClear(boolean bool) {
            }

            @Override
            public ViewGroup getTextParent() {
                return null;
            }

            @Override
            public PEImageObject getBuildMedia() {
                return null;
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
        });
    }
}
