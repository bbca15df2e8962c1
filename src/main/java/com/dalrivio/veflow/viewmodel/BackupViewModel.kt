/*
 * Holds backup-screen state: two uuid signals drive switchMap queries to draftSource, one for
 * local drafts and one for cloud drafts, while plain lists keep the loaded and selected entries.
 * Local drafts are queried again when loadCurrentUuid sets the configured uuid, and cloud drafts
 * when postUuid posts one. The lists are not observable, so callers refill them through the
 * setters.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.info.BackupInfo
import com.dalrivio.veflow.bean.info.DraftCloudInfo
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.entry.FlowSdkInit

class BackupViewModel : ViewModel() {
    private var draftSource = FlowSdkInit.draftSource

    private val uuidSignal = MutableLiveData("0")
    val backups = mutableListOf<BackupInfo>()
    /**
     * Each uuid change replaces the previous getAllDrafts source, starting with the initial "0".
     */
    val draftsResult = Transformations.switchMap(uuidSignal) {
        FlowSdkInit.draftSource.getAllDrafts(it)
    }
     /**
      * addSelectedBackups keeps this free of duplicates by checking equality before it adds an
      * item.
      */
     val selectedBackups = mutableListOf<BackupInfo>()
    val loading = MutableLiveData(true)



    val currentBackup = MutableLiveData<BackupInfo?>(null)



    fun setBackups(list:List<BackupInfo>){
        this.backups.clear()
        this.backups.addAll(list)
    }


    private val cloudUuidSignal = MutableLiveData("0")
    val cloudDrafts= mutableListOf<DraftCloudInfo>()
    val cloudDraftResult = Transformations.switchMap(cloudUuidSignal) {
        draftSource.fetchCloudDrafts(it)
    }

    fun removeSelected(info:BackupInfo){
        selectedBackups.remove(info)
    }



    fun postUuid(uuid:String){
        cloudUuidSignal.postValue(uuid)
    }



    /**
     * Matches on draft id, not on the BackupInfo object; with nothing selected the result is true.
     */
    fun isNotBackedUp(draft: Draft): Boolean {
        for (backup in selectedBackups) {
            if(draft.id==backup.draft.id){
                return false
            }
        }
        return true
    }



    suspend fun insertProjectDraft(projectDraft: ProjectDraft)= draftSource.insertProjectDraft(projectDraft)

    /**
     * Assigns value directly, so unlike postUuid it must run on the main thread.
     */
    fun loadCurrentUuid() {
        uuidSignal.value = FlowSdkInit.getFlowConfig().uuid
    }

    fun setCurrentBackup(backupInfo: BackupInfo? =null){
        currentBackup.postValue(backupInfo)
    }

    fun setCloudDrafts(list:List<DraftCloudInfo>){
        this.cloudDrafts.clear()
        this.cloudDrafts.addAll(list)
    }

    fun addSelectedBackups(list: List<BackupInfo>) {
        for(item in list){
            if(!selectedBackups.contains(item)){
                selectedBackups.add(item)
            }
        }
    }

    fun showLoading() {
        loading.postValue(true)
    }

    fun deleteDraft(uuid: String, ubid: String)= draftSource.deleteDraft(uuid,ubid)

}
