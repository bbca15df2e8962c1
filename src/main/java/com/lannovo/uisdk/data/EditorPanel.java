package com.lannovo.uisdk.data;

import android.widget.TextView;

import com.alvaza.VirtualImageView;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.model.UndoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's bottom panel (PanelProvider.getBottomPanel): it shows the open panel's operation
 * and drops the panel's changes on refresh.
 */
public class EditorPanel {
    /** Shows the operation; its id becomes the editor's mode. */
    public interface Host {
        void setMode(int mode);

        /** Puts the picture back as it was when the panel opened. */
        void restore();

        /** The preview, which holds the editor's mode and filters. */
        VirtualImageView getEditor();
    }

    private final TextView titleView;
    /** The editor's own title, which hideTitle puts back. */
    private final CharSequence editorTitle;
    private final Host host;
    /** The undo steps of the filter panels, oldest first. */
    private final List<UndoInfo> undoList = new ArrayList<>();

    public EditorPanel(TextView titleView, Host host) {
        this.titleView = titleView;
        this.host = host;
        editorTitle = titleView.getText();
    }

    public void setTitle(String title, int id) {
        titleView.setText(title);
        host.setMode(id);
    }

    /** Takes the operation's title off: the editor's own title shows again. */
    public void hideTitle() {
        titleView.setText(editorTitle);
    }

    public void refresh() {
        host.restore();
    }

    public void setMode(int mode) {
        host.setMode(mode);
    }

    /** Keeps the editor's filters as they are now, as an undo step of the mode. */
    public void record(int mode) {
        undoList.add(new UndoInfo(mode, host.getEditor().getFilters()));
    }

    /** Keeps the filter as it is now, before it changes, with the editor's filters. */
    public void recordFilter(FilterInfo filter) {
        updateRecord(filter, host.getEditor().getMode());
    }

    /** Keeps the filter as it is now (a copy in the editor's filters), as an undo step of the mode. */
    public void updateRecord(FilterInfo filter, int mode) {
        List<Object> list = new ArrayList<>(host.getEditor().getFilters());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == filter) {
                list.set(i, filter.copy());
            }
        }
        undoList.add(new UndoInfo(mode, list));
    }

    /** Adds a new filter to the editor's, the filters before it kept as an undo step of the mode. */
    public void addRecord(FilterInfo filter, int mode) {
        record(mode);
        host.getEditor().addFilter(filter, mode);
    }

    /** Keeps the editor's filters as an undo step of the mode, before a panel's first change. */
    public void saveStep(int mode) {
        record(mode);
    }

    /** Takes the latest step back: its filters, and the pictures as the open panel found them. */
    public void undo() {
        UndoInfo info = popUndo();
        if (info != null) {
            restoreList(info.getList());
        }
        host.restore();
    }

    /** The latest undo step, taken off; null if none. */
    public UndoInfo popUndo() {
        return undoList.isEmpty() ? null : undoList.remove(undoList.size() - 1);
    }

    /** Puts the editor's filters back to an undo step's list. */
    public void restoreList(List<Object> list) {
        host.getEditor().setUndoList(list);
    }
}
