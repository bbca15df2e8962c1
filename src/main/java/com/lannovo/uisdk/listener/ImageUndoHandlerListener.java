/*
 * Declares UndoInfo operations: a step check, fetching the first redo and revoke entries, giving
 * them up, adding and deleting entries.
 */
package com.lannovo.uisdk.listener;

import com.lannovo.uisdk.bean.model.UndoInfo;

import java.util.ArrayList;

public interface ImageUndoHandlerListener {
    boolean hasStep();

    UndoInfo getRedoFirst();

    UndoInfo getRevokeFirst();

    void giveUpRevoke(UndoInfo undoInfo);

    void giveUpRedo(UndoInfo undoInfo);

    void addUndo(int type, String name, ArrayList inner);
    UndoInfo deleteUndo();

}
