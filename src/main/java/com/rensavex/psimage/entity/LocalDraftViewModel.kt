/*
 * Holds the SDK's draft list and the currently selected draft as LiveData. load and deleteDraft
 * query the SDK on the IO dispatcher and publish results with postValue, which delivers them to
 * observers on the main thread.
 */
package com.rensavex.psimage.entity

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lannovo.api.IVirtualImageInfo
import com.lannovo.api.SdkEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LocalDraftViewModel(application: Application) : AndroidViewModel(application) {

    var liveData = MutableLiveData<MutableList<IVirtualImageInfo>>()
    var currentDraft = MutableLiveData<IVirtualImageInfo?>()

    fun load() {
        viewModelScope.launch(Dispatchers.IO) {
            val draftList = SdkEntry.getDraftList(getApplication())
            liveData.postValue(draftList)
        }

    }

    fun deleteDraft(info: IVirtualImageInfo) {
        viewModelScope.launch(Dispatchers.IO) {
            SdkEntry.deleteDraft(getApplication(),info)
            // The list is re-read after the delete call, so observers get the SDK's state as it
            // stands after the delete.
            val draftList = SdkEntry.getDraftList(getApplication())
            liveData.postValue(draftList)
        }

    }

    fun setCurrent(info: IVirtualImageInfo?) {
        // The value is set asynchronously, so reading currentDraft straight after this call may
        // still return the previous draft.
        currentDraft.postValue(info)
    }
}
