package com.lannovo.uisdk.bean.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An undo step of the editor: the mode it was taken in and the filters it restores.
 */
public class UndoInfo {
    private final int mode;
    private final List<Object> list;

    public UndoInfo(int mode, List<?> list) {
        this.mode = mode;
        this.list = new ArrayList<>(list);
    }

    public int getMode() {
        return mode;
    }

    public List<Object> getList() {
        return list;
    }
}
