/*
 * Holds the request code and its own copy of the picked paths. isPicker is true when at least one
 * path exists. getData wraps each path in a MediaModel.
 */
package com.zendarel.media.picker.result;

import com.zendarel.media.picker.model.MediaModel;

import java.util.ArrayList;
import java.util.List;

/** The picked files (paths on disk), or isPicker false when nothing was picked. */
public class MediaPickerResult {
    private final int requestCode;
    private final ArrayList<String> pathData;

    public MediaPickerResult(int requestCode, List<String> paths) {
        this.requestCode = requestCode;
        // The list is copied so later changes to the caller's list do not reach this result; paths
        // must not be null.
        this.pathData = new ArrayList<>(paths);
    }

    public boolean isPicker() {
        return !pathData.isEmpty();
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<String> getPathData() {
        // Returns the internal list itself, so a caller's changes show up in every other accessor.
        return pathData;
    }

    public List<MediaModel> getData() {
        // New models are built on each call.
        List<MediaModel> list = new ArrayList<>();
        for (String path : pathData) {
            list.add(new MediaModel(path));
        }
        return list;
    }

    public String getFirstPath() {
        // Gives null rather than throwing when nothing was picked.
        return pathData.isEmpty() ? null : pathData.get(0);
    }
}
