/*
 * Keeps bounded undo and redo stacks of UndoInfo, at most 30 entries each, with parallel
 * HistoryInfo lists that mirror them for display. The deques treat the front as the top
 * (offerFirst and pollFirst), while history lists append at the end, so history index 0 matches
 * the deque's last, oldest entry. pushUndo, pushRedo and undo post to changeData so observers can
 * refresh; popUndo and popRedo do not.
 */
package com.dalrivio.veflow.helper

import androidx.lifecycle.MutableLiveData
import com.dalrivio.veflow.bean.info.HistoryInfo
import com.dalrivio.veflow.bean.info.UndoInfo
import java.util.Deque
import java.util.concurrent.LinkedBlockingDeque

class UndoManager {
    /**
     * Capacity-bounded deques: offerFirst returns false instead of growing past 30.
     */
    private val undo: Deque<UndoInfo> = LinkedBlockingDeque<UndoInfo>(30)
    private val redo: Deque<UndoInfo> = LinkedBlockingDeque<UndoInfo>(30)
    private val undoHis = arrayListOf<HistoryInfo>()
    private val redoHis = arrayListOf<HistoryInfo>()

    fun getUndoCount() = undo.size

    fun getRedoCount() = redo.size

    val changeData = MutableLiveData("0")

    fun pushUndo(info: UndoInfo?, isNew: Boolean) {
        info?.let {
            // A push with isNew false discards the whole redo stack and its history.
            if (!isNew) {
                redo.clear()
                redoHis.clear()
            }
            // At 30 entries the oldest undo step and history index 0 are dropped to make room.
            if (undo.size >= 30) {//超过最大撤销次数
                undo.pollLast()
                if (undoHis.size > 0)
                    undoHis.removeAt(0)
            }
            // If the insert still fails, another oldest entry is dropped and the insert retried; a
            // history entry is added only when an insert succeeds.
            if (!undo.offerFirst(it)) {
                undo.pollLast()
                if (undoHis.size > 0)
                    undoHis.removeAt(0)
                if (undo.offerFirst(it)) {
                    val hInfo = HistoryInfo(true, it.name)
                    undoHis.add(hInfo)
                }
            } else {
                val hInfo = HistoryInfo(true, it.name)
                undoHis.add(hInfo)
            }
            // The same "0" is posted every time; the value serves only as a change signal.
            changeData.postValue("0")
        }
    }

    fun pushRedo(info: UndoInfo?) {
        info?.let {
            // When redo is full the entry is dropped without any history change, yet the change
            // signal is still posted.
            if (redo.offerFirst(it)) {
                val hInfo = HistoryInfo(false, it.name)
                redoHis.add(hInfo)
            }
            changeData.postValue("0")
        }
    }

    fun popRedo(): UndoInfo? {
        if (!redo.isEmpty()) {
            if (redoHis.size > 0)
                redoHis.removeAt(redoHis.size - 1)
            return redo.pollFirst()
        }
        return null
    }

    fun popUndo(): UndoInfo? {
        if (!undo.isEmpty()) {
            if (undoHis.size > 0)
                undoHis.removeAt(undoHis.size - 1)
            return undo.pollFirst()
        }
        return null
    }

    /**
     * Returns a copy: undo history oldest to newest followed by redo history in push order.
     */
    fun getHistory(): List<HistoryInfo> {
        val hList = arrayListOf<HistoryInfo>()
        for (h in undoHis)
            hList.add(h)
        for (h in redoHis) {
            hList.add(h)
        }
        return hList
    }

    /**撤销*/
    fun undo() {
        if (!undo.isEmpty()) {
            undo.pollFirst()
            if (undoHis.size > 0)
                undoHis.removeAt(undoHis.size - 1)
            changeData.postValue("0")
        }
    }
}
