/*
 * A deprecated depth (景深) editing fragment driven by an EditorController host, which it takes from
 * the attaching context. Moving the DepthAdjuster slider marks a change and pushes a one-entry
 * filter list into imageObject. On confirm, it either records a save step or reverts. On cancel,
 * it asks for confirmation when anything changed. revertChanges chooses what to restore from
 * pendingAction, and both exit paths stop the host.
 */
package com.lannovo.uisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.ExtImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.UndoInfo;
import com.lannovo.uisdk.callback.EditorController;
import com.lannovo.uisdk.util.image.FilterParams;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 景深
 */
@Deprecated
public class DepthFragment extends BaseFragment {
    /**
     * Taken from the context in onAttach and cleared in onDestroyView. Any exit handler called
     * between those points needs it to be non-null.
     */
    private EditorController host;
    private PEScene scene;
    private PEScene originalScene;
    /**
     * Selects the revert path: 2 restores the image info from the undo record, 1 restores the
     * collage background, and any other value only stops the host.
     */
    private int pendingAction = 0;
    private PEImageObject imageObject;
    private CollageInfo collage;
    private CollageInfo originalCollage;

    private com.lannovo.uisdk.fragment.v1.DepthAdjuster depthAdjuster;
    /**
     * Reset on each onCreateView and set by the first slider change, so a rebuilt view starts with
     * no change recorded.
     */
    private boolean filterChanged = false;
    /**
     * Must be set through setContainer before onViewCreated, which calls findViewById on it.
     */
    private ViewGroup container;

    /**
     * For case 2, the first entry of the undo list must be an ExtImageInfo, or the cast throws.
     * For case 1, collage and originalCollage must both be non-null.
     */
    private void revertChanges() {
        if (pendingAction == 2) {
            UndoInfo undoInfo = host.getParamHandler().getUndoInfo();
            if (undoInfo != null) {
                host.getParamHandler().setExtImageInfo((ExtImageInfo) undoInfo.getList().get(0));
            }
        } else if (pendingAction == 1) {
            collage.setBG(originalCollage.getBG());
        }
        host.stop();
    }

    /**
     * Without a scene only a depth change counts. A moved or resized image counts as a change, just
     * like a depth change.
     */
    private boolean hasChanges() {
        // When scene is non-null, originalScene must be non-null too, because both show rects are
        // compared.
        return filterChanged || (null != scene &&
                !scene.getPEImageObject().getShowRectF().equals(originalScene.getPEImageObject().getShowRectF()));
    }

    private void applyDepth(float depth) {
        depthAdjuster.setDepth(depth);
    }

    /**
     * Attaches an empty argument bundle; all state comes from setters and the host.
     */
    public static DepthFragment newInstance() {
        Bundle args = new Bundle();
        DepthFragment fragment = new DepthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Choosing cancel in the dialog leaves the fragment open with its changes in place.
     */
    @Override
    public void onCancelClicked() {
        if (hasChanges()) {
            showConfirmDialog(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    revertChanges();
                    callback.onCancel();
                }

                @Override
                public void cancel() {
                    // 不做处理
                }
            });
        } else {
            // 什么都没做，直接退出
            revertChanges();
            callback.onCancel();
        }
    }

    /**
     * With changes, the edit is kept by recording a save step, passing the constant 123; without
     * changes it reverts. host.stop runs in both branches, and also inside revertChanges.
     */
    @Override
    public void onSureClicked() {
        if (hasChanges()) {
            host.getParamHandler().onSaveStep(123);
        } else {
            revertChanges();
        }
        host.stop();
        callback.onSure();
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the attaching context does not implement
        // EditorController.
        host = (EditorController) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lannovo_fragment_depth_layout, container, false);
        filterChanged = false;
        return contentView;
    }

    /**
     * Drops the host, callback and adjuster references. After this, the exit handlers would
     * dereference null until the view is created again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        callback = null;
        depthAdjuster = null;
        host = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvBottomTitle = findView(R.id.tvBottomTitle);
        tvBottomTitle.setText(R.string.lannovo_depth);
        // Changes the host container's child buttons, not this fragment's views, so only the diff
        // button stays visible while this panel is open.
        container.findViewById(R.id.btnChildDiff).setVisibility(View.VISIBLE);
        container.findViewById(R.id.btnChildRevoke).setVisibility(View.GONE);
        container.findViewById(R.id.btnChildUndo).setVisibility(View.GONE);
        container.findViewById(R.id.btnChildReset).setVisibility(View.GONE);

        depthAdjuster = new com.lannovo.uisdk.fragment.v1.DepthAdjuster(contentView, new com.lannovo.uisdk.fragment.v1.DepthAdjuster.Callback() {
            @Override
            public void onChange(float depth) {
                filterChanged = true;
                List<VisualFilterConfig> list = new ArrayList<>();
                // Each change builds a new single-entry list holding the depth value and passes it
                // to the image object.
                list.add(new VisualFilterConfig(65548, depth));
                try {
                    // Skipped while imageObject is not set. A failure is only logged.
                    if (null != imageObject) {
                        imageObject.changeFilterList(list);
                    }
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStop(float depth) {
            }
        });

        // Seeds the slider from the image's current filter level. This is posted so it runs after
        // the view is laid out.
        if (null != imageObject) {
            final float fd = FilterParams.getFilterLevel(imageObject.getFilterList());
            contentView.post(() -> applyDepth(fd));
        }
        host.stop();

        if (null != scene) {
            PEImageObject bgImage = scene.getPEImageObject();
            PEImageObject background = scene.getBackground();
            if (null != background) {
                TextUtils.equals(bgImage.getMediaPath(), background.getMediaPath());
            }
        }
    }

}
