/*
 * Holds the project draft being edited and handles its loading, saving, exporting and undo/redo
 * for the editing screens. Edits reach the history through recordAndSave, which pushes an UndoInfo
 * and saves the draft on the IO dispatcher. undoSteps and redoSteps pop entries and pass them to
 * swapDraftState. It installs the stored state into the draft and returns the state it replaced,
 * which is pushed onto the opposite stack. loadDraft has to run before edits, since until then
 * draft is built from Draft(0L, ""). Results reach observers through status, and a crop rectangle
 * with its own progress flag is kept alongside.
 */
package com.dalrivio.veflow.viewmodel

import android.graphics.RectF
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.data.EffectInfo
import com.dalrivio.veflow.bean.data.FilterInfo
import com.dalrivio.veflow.bean.data.MusicInfo
import com.dalrivio.veflow.bean.data.ParticleInfo
import com.dalrivio.veflow.bean.data.StickerInfo
import com.dalrivio.veflow.bean.data.SubtitleExtInfo
import com.dalrivio.veflow.bean.data.SubtitleInfo
import com.dalrivio.veflow.bean.info.EffectUndo
import com.dalrivio.veflow.bean.info.FilterLiquifyUndo
import com.dalrivio.veflow.bean.info.FilterUndo
import com.dalrivio.veflow.bean.info.HistoryInfo
import com.dalrivio.veflow.bean.info.MediaUndo
import com.dalrivio.veflow.bean.info.MusicUndo
import com.dalrivio.veflow.bean.info.ParticleUndo
import com.dalrivio.veflow.bean.info.StickerUndo
import com.dalrivio.veflow.bean.info.SubtitleExtUndo
import com.dalrivio.veflow.bean.info.SubtitleUndo
import com.dalrivio.veflow.bean.info.ToningUndo
import com.dalrivio.veflow.bean.info.UndoInfo
import com.dalrivio.veflow.bean.type.ProjectDraftBuild
import com.dalrivio.veflow.bean.type.ProjectDraftError
import com.dalrivio.veflow.bean.type.ProjectDraftExit
import com.dalrivio.veflow.bean.type.ProjectDraftExport
import com.dalrivio.veflow.bean.type.ProjectDraftFirst
import com.dalrivio.veflow.bean.type.ProjectDraftStatue
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.DraftPreferences
import com.dalrivio.veflow.helper.UndoManager
import com.dalrivio.veflow.viewmodel.draft.DraftRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FlowViewModel : ViewModel() {
    /**
     * Keeps both the undo and the redo stack; every history method below reads or changes only
     * this instance.
     */
    private val historyManager = UndoManager()
    private val draftRepository: DraftRepository = FlowSdkInit.draftSource

    val loading = MutableLiveData<Boolean>()
    /**
     * The methods below post ProjectDraftFirst, ProjectDraftError, ProjectDraftExit,
     * ProjectDraftExport or a caller-given type here with postValue, so coroutines on the IO
     * dispatcher can report too.
     */
    val status = MutableLiveData<ProjectDraftStatue>()

    /**
     * 当前编辑的工程草稿
     */
    var draft: ProjectDraft = ProjectDraft(Draft(0L, ""))
        /**
         * Renamed on the JVM because the property's default getter would be getDraft, which would
         * clash with the explicit getDraft() function below.
         */
        @JvmName("getDraftValue") get
        private set

    fun getDraft(): ProjectDraft = draft

    /**
     * 0为用户裁剪中,1为裁剪完成
     */
    val progress = MutableLiveData<Int>()
    /**
     * Starts as the unit rectangle (0,0)-(1,1), the same value resetCrop restores; it is changed
     * in place, so anyone holding this reference sees every update.
     */
    val cropRect = RectF(0f, 0f, 1f, 1f)

    /**
     * Set by exportDraft; when null, the export ends by posting ProjectDraftExit instead of
     * ProjectDraftExport.
     */
    var exportPath: String? = null
        private set
    /**
     * 通知草稿首次加载完成,并记录草稿id
     */
    private fun notifyFirstDraft() {
        status.postValue(ProjectDraftFirst)
        // The stored id is cleared again by exportDraft once an export or exit has saved the
        // draft.
        DraftPreferences.setDraftId(draft.draft.id)
    }

    /**
     * 交换草稿对象改变的操作信息
     *
     * @param undo 撤销信息
     * @return 返回当前草稿的撤销回退信息
     */
    private fun swapDraftState(undo: UndoInfo): UndoInfo? {
        // Stays null when undo matches none of the branches below; the draft is then left
        // unchanged and null goes to the caller.
        var reversal: UndoInfo? = null
        val info = draft
        when (undo) {
            is ParticleUndo -> {
                // The draft holds at most one particle, so the reversal list carries zero or one
                // onCopy result, and an empty backup list sets the field back to null.
                val particleList = ArrayList<ParticleInfo>()
                //交换用户操作信息
                info.particleInfo?.let { particleList.add(it.onCopy()) }
                reversal = ParticleUndo(undo.name, particleList)
                val backups = undo.particleList
                if (backups.size > 0) {
                    info.particleInfo = backups.first()
                } else {
                    info.particleInfo = null
                }
            }
            is MediaUndo -> {
                // The replaced media goes into the reversal as an onCopy result, while the stored
                // media object is installed directly.
                reversal = MediaUndo(undo.name, info.mediaInfo.onCopy())
                info.mediaInfo = undo.media
            }
            is EffectUndo -> {
                val effectList = ArrayList<EffectInfo>()
                //交换用户操作信息
                info.effectInfo?.let { effectList.add(it.onCopy()) }
                reversal = EffectUndo(undo.name, effectList)
                val backups = undo.effectList
                if (backups.size > 0) {
                    info.effectInfo = backups.first()
                } else {
                    info.effectInfo = null
                }
            }
            is FilterUndo -> {
                val filterList = ArrayList<FilterInfo>()
                //交换用户操作信息
                info.filterInfo?.let { filterList.add(it.onCopy()) }
                reversal = FilterUndo(undo.name, filterList)
                val backups = undo.filterList
                if (backups.size > 0) {
                    info.filterInfo = backups.first()
                } else {
                    info.filterInfo = null
                }
            }
            is ToningUndo -> {
                // toningInfo may be null, so the reversal can carry null and swapping it back
                // restores a draft with no toning.
                reversal = ToningUndo(undo.name, info.toningInfo?.onCopy())
                info.toningInfo = undo.toning
            }
            is StickerUndo -> {
                // Example: with three stickers on the draft and one stored in undo, the reversal
                // gets copies of the three and the draft ends with the single stored sticker;
                // swapping the reversal back restores the three.
                val stickerList = ArrayList<StickerInfo>()
                //交换用户操作信息
                for (item in info.stickerList) {
                    stickerList.add(item.onCopy())
                }
                reversal = StickerUndo(undo.name, stickerList)
                val backups = undo.stickerList
                // The list is cleared in place rather than replaced, so any reference to the
                // draft's sticker list sees the restored contents.
                info.stickerList.clear()
                if (backups.size > 0) {
                    info.stickerList.addAll(backups)
                }
            }
            is FilterLiquifyUndo -> {
                // Unlike toning, the liquify info is called without a null check, so the draft
                // always has one to copy.
                reversal = FilterLiquifyUndo(undo.name, info.filterLiquifyInfo.onCopy())
                info.filterLiquifyInfo = undo.liquify
            }
            is SubtitleExtUndo -> {
                val subtitleList = ArrayList<SubtitleExtInfo>()
                //交换用户操作信息
                for (item in info.subtitleTemplateList) {
                    subtitleList.add(item.onCopy())
                }
                reversal = SubtitleExtUndo(undo.name, subtitleList)
                val backups = undo.subtitleExtList
                info.subtitleTemplateList.clear()
                if (backups.size > 0) {
                    info.subtitleTemplateList.addAll(backups)
                }
            }
            is SubtitleUndo -> {
                val subtitleList = ArrayList<SubtitleInfo>()
                //交换用户操作信息
                for (item in info.subtitleList) {
                    subtitleList.add(item.onCopy())
                }
                reversal = SubtitleUndo(undo.name, subtitleList)
                val backups = undo.subtitleList
                info.subtitleList.clear()
                if (backups.size > 0) {
                    info.subtitleList.addAll(backups)
                }
            }
            is MusicUndo -> {
                val musicList = ArrayList<MusicInfo>()
                //交换用户操作信息
                for (item in info.musicList) {
                    musicList.add(item.onCopy())
                }
                reversal = MusicUndo(undo.name, musicList)
                val backups = undo.musicList
                info.musicList.clear()
                if (backups.size > 0) {
                    info.musicList.addAll(backups)
                }
            }
        }
        return reversal
    }

    /** true while the player plays; menus hide their drag frames then. */
    val isPlaying = MutableLiveData(false)

    /**
     * Leaving a menu (its confirm button or back) ends its edit: each change was recorded in the
     * history and saved as it was made, so the draft keeps them and there is nothing to put back;
     * undo takes them back.
     */
    fun cancelEdit() {
    }

    fun restoreEdit() = cancelEdit()

    fun discardChanges() = cancelEdit()

    /** Ends the menu's edit as cancelEdit does, saving the draft. */
    fun finishEdit() = saveDraft()

    /**
     * 发送错误信息
     */
    fun postError(msg: String) {
        status.postValue(ProjectDraftError(msg))
    }

    /**
     * 保存草稿动作到栈
     */
    fun recordAndSave(undoInfo: UndoInfo?, isDoStepFirst: Boolean = true, isSaveDraft: Boolean = true) {
        // Nothing is pushed when undoInfo is null or isDoStepFirst is false, but the draft is
        // still saved whenever isSaveDraft is true.
        undoInfo?.also {
            if (isDoStepFirst) {
                historyManager.pushUndo(undoInfo, false)
            }
        }
        if (isSaveDraft) {
            saveDraft()
        }
    }

    /**
     * 通知草稿状态
     */
    fun postStatus(type: ProjectDraftStatue = ProjectDraftBuild) {
        status.postValue(type)
    }

    fun markProgressDone() {
        progress.postValue(1)
    }

    /**
     * 重置裁剪框
     */
    fun resetCrop() {
        cropRect.set(0f, 0f, 1f, 1f)
        progress.postValue(0)
    }

    /**
     * 保存当前编辑的草稿
     */
    fun saveDraft(forceSave: Boolean = true) {
        // Launched on the IO dispatcher inside viewModelScope, so the call returns at once and the
        // coroutine is cancelled if the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            draftRepository.saveProject(draft, forceSave)
        }
    }

    /**
     * 加载草稿
     *
     * @param draft 草稿
     */
    fun loadDraft(draft: Draft) {
        // Once a draft with a positive createTime is installed, later calls return without
        // reloading it, so a second call cannot replace the draft being edited.
        if (this.draft.draft.createTime > 0){
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val projectDraft = ProjectDraft(draft)
            // Both steps run before the draft field is replaced, so code that reads draft after
            // ProjectDraftFirst gets the prepared object.
            projectDraft.recoverDraftJson()
            projectDraft.restoreRegistered()
            this@FlowViewModel.draft = projectDraft
            notifyFirstDraft()
        }
    }

    /**
     * 设置裁剪框,宽高不等时按宽度调整底边
     */
    fun setCropRect(rectF: RectF) {
        cropRect.set(rectF)
        // Example: for (10,20)-(110,80), width 100 and height 60, bottom becomes 20+100=120, which
        // gives a 100 by 100 square; left, top and right stay where they are.
        if (cropRect.width() != cropRect.height()) {
            val h = cropRect.width()
            cropRect.bottom = cropRect.top + h
        }
        // Posting 0 marks the crop as in progress again until markProgressDone posts 1.
        progress.postValue(0)
    }

    /**
     * 导出草稿
     */
    fun exportDraft(path: String? = null) {
        // Stored before launching, so the check in the coroutine after saving sees the path from
        // this call.
        this.exportPath = path
        viewModelScope.launch(Dispatchers.IO) {
            draftRepository.saveProject(draft, false, true)
            // The id is cleared only after the save returns, and the status is posted last, so an
            // observer of Exit or Export runs after both steps.
            DraftPreferences.clearDraftId()
            status.postValue(if (exportPath == null) ProjectDraftExit else ProjectDraftExport)
        }
    }

    /**
     * 查询草稿
     */
    fun observeDraft(draftId: Long): LiveData<Draft> {
        return draftRepository.observeDraft(draftId)
    }

    fun getHistoryList(): List<HistoryInfo> {
        return historyManager.getHistory()
    }

    /**
     * The position shown in the history list is the number of entries on the redo stack.
     */
    fun getHistoryPosition(): Int {
        return historyManager.getRedoCount()
    }

    fun getHistoryUpdate() = historyManager.changeData
    fun getHistoryLimit() = historyManager.getUndoCount()
    /**
     * 撤销业务,单步丶多步
     *
     * @param steps 撤销步数
     * @param callBack 草稿状态回调
     */
    fun undoSteps(steps: Int, callBack: (String?) -> Unit) {
        // Runs in viewModelScope on its default main dispatcher, so swapDraftState changes the
        // draft on the main thread; each popped entry is swapped in and its reversal pushed onto
        // the redo stack for redoSteps.
        viewModelScope.launch {
            var name: String? = null
            loop@ for (i in 0 until steps) {
                val info = historyManager.popUndo()
                // When the stack runs out before steps entries are popped, the loop stops and the
                // callback receives null.
                if (info == null) {
                    name = null
                    break@loop
                } else {
                    historyManager.pushRedo(swapDraftState(info))
                    // After a full run, name holds the last undone entry's name, which is what the
                    // callback reports.
                    name = info.name
                }
            }
            // Posted once after all steps, so observers rebuild only once for a multi-step undo.
            postStatus()
            callBack.invoke(name)
        }
    }

    /**
     * 重做业务,单步丶多步
     *
     * @param steps 重做步数
     * @param callBack 草稿状态回调
     */
    fun redoSteps(steps: Int, callBack: (String?) -> Unit) {
        viewModelScope.launch {
            var name: String? = null
            loop@ for (i in 0 until steps) {
                val info = historyManager.popRedo()
                if (info == null) {
                    name = null
                    break@loop
                } else {
                    // Mirrors undoSteps: the state that redo replaces goes back onto the undo
                    // stack, so the step can be undone again.
                    historyManager.pushUndo(swapDraftState(info), true)
                    name = info.name
                }
            }
            postStatus()
            callBack.invoke(name)
        }
    }
    /**
     * 清除编辑历史记录
     */
    fun clearHistory(){
        historyManager.undo()
    }

}
