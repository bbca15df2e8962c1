/*
 * Holds the shared state of a background-editing fragment that works on either a single image or a
 * collage, and tracks whether the user changed anything. Each setter picks one mode and clears the
 * other mode's fields; for a collage it also keeps a copy, and isChanged compares the live image's
 * show rectangle against that copy. recordUndo saves one undo step per creation, because the flag
 * is reset in onCreate. onCreate also registers the album picker when a contract exists, and its
 * result reaches the subclass through applyResult after a short delay.
 */
package com.lannovo.uisdk.fragment.canvas;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannovo.uisdk.bean.ExtImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.callback.EditorController;
import com.lannovo.uisdk.callback.FragmentProvider;
import com.lannovo.uisdk.contract.ResultContractManager;
import com.lannovo.uisdk.fragment.BaseFragment;
import com.alvaza.models.PEImageObject;

import java.util.ArrayList;

public abstract class AbsCanvasFragment extends BaseFragment {

    /**
     * Both this and canvasCallback are the host context, cast in onAttach.
     */
    EditorController editorCallback;
    FragmentProvider canvasCallback;
    boolean undoRecorded = false;
    ExtImageInfo imageInfo;
    CollageInfo collageInfo;
    CollageInfo collageCopy;
    ActivityResultLauncher<Void> resultLauncher;

    /**
     * True once an undo step was saved. In collage mode it is also true when the image's show
     * rectangle differs from the copy taken in setCollageInfo. In image mode only the undo flag
     * counts.
     */
    boolean isChanged() {
        if (undoRecorded) {
            return true;
        }
        if (collageInfo != null) {
            PEImageObject imageObject = collageInfo.getImageObject();
            RectF rectF = imageObject.getShowRectF();
            PEImageObject imageObjectCopy = collageCopy.getImageObject();
            RectF rectF2 = imageObjectCopy.getShowRectF();
            return !rectF.equals(rectF2);
        }
        return false;
    }

    /**
     * Saves at most one step until onCreate resets the flag. Collage mode always saves step 115
     * and ignores mode.
     */
    void recordUndo(int mode) {
        if (!undoRecorded) {
            undoRecorded = true;
            if (collageInfo != null) {
                editorCallback.getManager().onSaveStep(115);
            } else if (imageInfo != null) {
                editorCallback.getManager().onSaveStep(mode);
            }
        }
    }

    abstract protected void applyResult(String path);

    private void applyFirstResult(ArrayList<String> paths) {
        String sourcePath=paths.get(0);
        applyResult(sourcePath);
    }

    /**
     * A null or empty result is ignored. Only the first path is used, and it is applied 100 ms
     * later through the content view, so a view must exist by then.
     */
    private void dispatchResult(ArrayList<String> paths) {
        if (paths != null && paths.size() > 0) {
            contentView.postDelayed(()->applyFirstResult(paths), 100);
        }
    }

    public AbsCanvasFragment() {
    }

    public void setCollageInfo(CollageInfo collageInfo) {
        this.collageInfo = collageInfo;
        collageCopy = collageInfo.copy();
        this.imageInfo = null;
    }

    public void setImageInfo(ExtImageInfo imageInfo) {
        this.imageInfo = imageInfo;
        ExtImageInfo extImageInfo = imageInfo.copy();
        this.collageInfo = null;
        this.collageCopy = null;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        editorCallback = (EditorController) context;
        canvasCallback=(FragmentProvider)context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        undoRecorded = false;
        ActivityResultContract<Void, ArrayList<String>> contract = ResultContractManager.getInstance().getAlbumContract();
        if (contract != null) {
            // Registration happens in onCreate so the launcher exists before the fragment starts.
            // With no album contract the launcher stays null and local picking does nothing.
            resultLauncher = registerForActivityResult(contract, this::dispatchResult);
        }
    }

}
