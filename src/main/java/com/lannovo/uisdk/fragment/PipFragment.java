/*
 * Shows the collage layers of the current edit as a selectable list. It lets the user add a layer
 * from an album picker, delete the selected layer, move it one step up or down, hide it, and set
 * its alpha with a seek bar. Each change goes straight to the host's collage list, found through
 * getLayers, and the filter fragment redraws it. When the view is created the fragment takes a
 * snapshot of that list, prepares undo and enters edit mode. Cancel compares the live list with
 * the snapshot and, after the user confirms, restores it.
 */
package com.lannovo.uisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.adapter.LayerAdapter;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.callback.EditorController;
import com.lannovo.uisdk.contract.ResultContractManager;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.lannovo.uisdk.util.helper.ListUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;

import java.util.ArrayList;
import java.util.List;

public class PipFragment extends BaseFragment {

    private LayerAdapter adapter;
    private EditorController host;

    private RecyclerView layerList;
    private View addButton;
    private View deleteButton;
    private View upButton;
    private View downButton;
    private View swapButton;
    private CheckBox hideCheck;
    private SeekBar alphaSeekBar;

    /**
     * Snapshot of the collage list taken in onCreateView. onCancelClicked compares it with the
     * live list and writes it back when the user discards changes.
     */
    private ArrayList<CollageInfo> originalLayers;

    /**
     * Stays null when ResultContractManager offers no album contract, and then the add button does
     * nothing.
     */
    private ActivityResultLauncher<Void> pickLauncher;

    public static PipFragment newInstance() {
        Bundle args = new Bundle();
        PipFragment fragment = new PipFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * swapButton gets no listener here; it is only disabled by disableButtons.
     */
    private void bindClicks() {
        addButton.setOnClickListener(v -> onAddClick(v));
        deleteButton.setOnClickListener(v -> onDeleteClick(v));
        upButton.setOnClickListener(v -> onUpClick(v));
        downButton.setOnClickListener(v -> onDownClick(v));
        hideCheck.setOnClickListener(v -> onHideClick(v));
    }

    private void disableButtons() {
        deleteButton.setEnabled(false);
        upButton.setEnabled(false);
        downButton.setEnabled(false);
        swapButton.setEnabled(false);
        hideCheck.setEnabled(false);
    }

    /**
     * The layer is captured now, but hideCheck is read only after the 100 ms delay, from the state
     * the click left it in.
     */
    private void onHideClick(View v) {
        CollageInfo layer = getSelectedLayer();
        if (layer == null) {
            return;
        }
        v.postDelayed(() -> applyHide(layer), 100L);
    }

    private void applyHide(CollageInfo layer) {
        applyHideState(layer);
    }

    private void reapplySelected() {
        int selected = adapter.getCheckedIndex();
        if (selected >= 0) {
            selectLayer(selected, adapter.getItem(selected));
        }
    }

    // A target below -1 selects the last layer, or none when the list is empty
    private void refreshLayers(int target) {
        List<CollageInfo> layers = getLayers();
        int count = layers.size();
        int index;
        if (target > -2) {
            index = target;
        } else if (count > 0) {
            index = count - 1;
        } else {
            index = -1;
        }
        adapter.setData(layers, index);
    }

    /**
     * Down is disabled at position 0 and up at the last position. For example, with 3 layers and
     * pos 2, only down stays enabled. The seek bar is locked while the layer is hidden.
     */
    private void selectLayer(int pos, CollageInfo layer) {
        host.getFilterFragment().hideEdit();
        deleteButton.setEnabled(true);
        downButton.setEnabled(pos != 0);
        upButton.setEnabled(adapter.getItemCount() - 1 != pos);
        hideCheck.setChecked(layer.isHide());
        alphaSeekBar.setEnabled(!layer.isHide());
        setAlphaProgress(layer.getAlpha());
        host.getFilterFragment().editCollage(layer, false, false);
    }

    /**
     * Alpha cannot be edited while the layer is hidden. notifyDataSetChanged redraws the list so
     * it shows the new hidden state.
     */
    private void applyHideState(CollageInfo layer) {
        boolean hide = hideCheck.isChecked();
        alphaSeekBar.setEnabled(!hide);
        layer.setHide(hide);
        adapter.notifyDataSetChanged();
    }

    private void exitEditor() {
        host.getParamHandler().exitEditMode();
        host.stop();
        callback.onCancel();
    }

    private void setLayerAlpha(float value) {
        CollageInfo layer = getSelectedLayer();
        if (layer != null) {
            layer.setAlpha(value);
        }
    }

    /**
     * Maps alpha 0..1 onto the bar range and truncates. For example, 0.55 with max 100 gives 55.
     */
    private void setAlphaProgress(float value) {
        alphaSeekBar.setProgress((int) (value * alphaSeekBar.getMax()));
    }

    private CollageInfo getSelectedLayer() {
        int selected = adapter.getCheckedIndex();
        if (selected >= 0) {
            return adapter.getItem(selected);
        }
        return null;
    }

    /**
     * Compares by reference, not equals, so a layer that merely equals another is never matched.
     * Returns -1 when the layer is absent.
     */
    private int indexOfLayer(Object target, List<CollageInfo> list) {
        int count = list.size();
        for (int i = 0; i < count; i++) {
            if (target == list.get(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Needs the layer not to be last, because idx + 1 must fit in the list; selectLayer disables
     * upButton at the last position. For example, [A,B,C] with A gives [B,A,C] and selects index
     * 1.
     */
    private void moveLayerUp(CollageInfo layer) {
        List<CollageInfo> infos = host.getParamHandler().getEditParam().getCollageList();
        int idx = indexOfLayer(layer, infos);
        if (idx >= 0) {
            CollageInfo moved = infos.remove(idx);
            infos.add(idx + 1, moved);
            host.stop();
            refreshLayers(idx + 1);
            reapplySelected();
            host.getFilterFragment().editCollage(moved, false, false);
        }
    }

    private void moveLayerDown(CollageInfo layer) {
        host.getFilterFragment().hideEdit();
        List<CollageInfo> infos = host.getParamHandler().getEditParam().getCollageList();
        int idx = indexOfLayer(layer, infos);
        // Index 0 is skipped because a first layer cannot move lower. For example, [A,B,C] with C
        // gives [A,C,B].
        if (idx > 0) {
            CollageInfo moved = infos.remove(idx);
            infos.add(idx - 1, moved);
            host.stop();
            refreshLayers(idx - 1);
            reapplySelected();
            host.getFilterFragment().editCollage(moved, false, false);
        }
    }

    private void onAddClick(View v) {
        if (pickLauncher != null) {
            pickLauncher.launch(null);
        }
    }

    private void onDeleteClick(View v) {
        CollageInfo layer = getSelectedLayer();
        if (layer == null) {
            return;
        }
        // Buttons are disabled before deleting; selectLayer turns them back on only if a layer
        // remains.
        disableButtons();
        host.getFilterFragment().hideEdit();
        host.getFilterFragment().deleteCollage(layer);
        List<CollageInfo> layers = getLayers();
        if (layers != null) {
            // After deletion the last layer is selected. An empty list gives -1, which selects
            // nothing and keeps the buttons disabled.
            int last = layers.size() - 1;
            adapter.setData(layers, last);
            if (last >= 0) {
                selectLayer(last, getSelectedLayer());
            }
        }
    }

    private void onUpClick(View v) {
        CollageInfo layer = getSelectedLayer();
        if (layer != null) {
            moveLayerUp(layer);
        }
    }

    private void onDownClick(View v) {
        CollageInfo layer = getSelectedLayer();
        if (layer != null) {
            moveLayerDown(layer);
        }
    }

    @Override
    public void onCancelClicked() {
        host.getFilterFragment().hideEdit();
        adapter.clearChecked();
        disableButtons();
        // The dialog is shown only when the live list differs from the snapshot. Dismissing the
        // dialog leaves the selection cleared and the buttons disabled.
        if (!ListUtils.isSame(originalLayers, getLayers())) {
            showConfirmDialog(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    host.getParamHandler().cancelUndo();
                    // Writes the snapshot back as the host's collage list, dropping every change
                    // made in this panel.
                    host.getParamHandler().setCollageList(originalLayers);
                    exitEditor();
                }

                @Override
                public void cancel() {
                }
            });
        } else {
            host.getParamHandler().cancelUndo();
            exitEditor();
        }
    }

    @Override
    public void onSureClicked() {
        host.getParamHandler().exitEditMode();
        callback.onSure();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement EditorController.
        host = (EditorController) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityResultContract<?, ?> contract = ResultContractManager.getInstance().getAlbumContract();
        if (contract != null) {
            // Registration happens in onCreate because activity-result launchers must be
            // registered before the fragment reaches STARTED.
            pickLauncher = registerForActivityResult((ActivityResultContract<Void, ArrayList>) contract, this::onImagePicked);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lannovo_fragment_layer_layout, container, false);
        // The snapshot is taken before prepareUndo and enterEditMode, so it holds the list as it
        // was when the panel opened.
        originalLayers = host.getParamHandler().cloneCollageList();
        host.getParamHandler().prepareUndo(EditActivity.PANEL_LAYER);
        host.getParamHandler().enterEditMode();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the view also ends edit mode, whichever button closed the panel.
        host.getParamHandler().exitEditMode();
        if (originalLayers != null) {
            originalLayers.clear();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = findView(R.id.tvBottomTitle);
        title.setText(R.string.lannovo_menu_layer);

        layerList = findView(R.id.rv);
        adapter = new LayerAdapter(Glide.with(this), true);
        layerList.setAdapter(adapter);
        List<CollageInfo> layers = getLayers();
        // The first layer starts checked, or nothing when the list is empty.
        adapter.setData(layers, layers.size() > 0 ? 0 : -1);
        adapter.setOnItemClickListener((pos, layer) -> onLayerSelected(pos, layer));

        alphaSeekBar = findView(R.id.sbar_range);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int last = -1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes of 3 steps or less since the last applied value are skipped while
                // dragging. last starts at -1, so progress 0..2 is skipped at first.
                if (fromUser && Math.abs(last - progress) > 3) {
                    last = progress;
                    setLayerAlpha(progress * 1f / alphaSeekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                last = -1;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies the final position unconditionally, so a value the drag threshold
                // skipped still lands.
                setLayerAlpha(seekBar.getProgress() * 1f / alphaSeekBar.getMax());
            }
        });

        if (layers.size() > 0) {
            CollageInfo first = layers.get(0);
            setAlphaProgress(first.getAlpha());
        } else {
            setAlphaProgress(1f);
        }

        addButton = findView(R.id.ivAdd);
        deleteButton = findView(R.id.ivDelete);
        upButton = findView(R.id.ivUp);
        downButton = findView(R.id.ivDown);
        swapButton = findView(R.id.ivSw);
        hideCheck = findView(R.id.ivHide);
        // Runs after every button field is assigned, because the listeners and disableButtons read
        // those fields.
        bindClicks();
        // After 100 ms, fills the controls from the checked layer; that is layer 0 when any layers
        // exist.
        contentView.postDelayed(() -> restoreSelection(), 100L);
    }

    private void onLayerSelected(int pos, CollageInfo layer) {
        selectLayer(pos, layer);
    }

    /**
     * The raw list comes from the album contract. Only the first entry is used, and it is cast to
     * a String path.
     */
    private void onImagePicked(ArrayList list) {
        if (list != null && list.size() > 0) {
            contentView.postDelayed(() -> addPickedImage(list), 100L);
        }
    }

    private void addPickedImage(ArrayList picks) {
        String path = (String) picks.get(0);
        addImageLayer(path);
    }

    private void addImageLayer(String path) {
        hideCheck.setChecked(false);
        // Resets the controls for the new layer before it is added.
        alphaSeekBar.setProgress(100);
        try {
            host.getFilterFragment().addCollage(new PEImageObject(path), false, false);
        } catch (InvalidArgumentException e) {
            // If PEImageObject rejects the path, the list is still refreshed without a new layer.
            e.printStackTrace();
        }
        // -2 selects the last layer in the refreshed list.
        refreshLayers(-2);
        reapplySelected();
    }

    private List<CollageInfo> getLayers() {
        return host.getParamHandler().getEditParam().getCollageList();
    }

    private void restoreSelection() {
        int selected = adapter.getCheckedIndex();
        if (selected >= 0) {
            selectLayer(selected, adapter.getItem(selected));
        }
    }
}
