/*
 * Checks UndoManager's limits. Pushing 32 steps keeps 30, dropping the oldest. A step popped from
 * undo and pushed to redo stays in the history, marked as not undo. A new push empties the redo
 * stack.
 */
package com.dalrivio.veflow.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrivio.veflow.bean.info.HistoryInfo;
import com.dalrivio.veflow.bean.info.UndoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The editor's undo history: at most 30 steps, and a new change drops what could be redone. */
@RunWith(RobolectricTestRunner.class)
public class UndoManagerTest {

    @Test
    public void keepsThirtyStepsAndANewChangeClearsRedo() {
        UndoManager manager = new UndoManager();
        // With a 30-step cap, 32 pushes drop steps 0 and 1. The history then runs from step 2 at
        // index 0 to step 31 at index 29.
        for (int i = 0; i < 32; i++) {
            manager.pushUndo(new UndoInfo("step " + i, null), false);
        }
        assertEquals(30, manager.getUndoCount());
        List<HistoryInfo> history = manager.getHistory();
        assertEquals("step 2", history.get(0).getName());
        assertEquals("step 31", history.get(29).getName());

        UndoInfo undone = manager.popUndo();
        assertEquals("step 31", undone.getName());
        manager.pushRedo(undone);
        assertEquals(1, manager.getRedoCount());
        HistoryInfo last = manager.getHistory().get(29);
        // The popped step, now on the redo stack, is still the last history entry, with isUndo
        // false.
        assertFalse(last.isUndo());

        manager.pushUndo(new UndoInfo("new change", null), false);
        assertEquals(0, manager.getRedoCount());
        // popRedo on an empty redo stack returns null.
        assertNull(manager.popRedo());
        assertTrue(manager.getHistory().get(manager.getHistory().size() - 1).isUndo());
    }
}
