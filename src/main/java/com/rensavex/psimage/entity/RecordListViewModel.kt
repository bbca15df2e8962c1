/*
 * Feeds a record list screen through LiveData: a fixed list of filter labels, and SaveRecord rows
 * read from LitePal by label and date range. Loads and deletes run on the IO dispatcher in
 * viewModelScope, and load results arrive through postValue. The first label doubles as the
 * no-filter value that loadLitePal tests for.
 */
package com.rensavex.psimage.entity

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.rensavex.psimage.loginAndVip.model.SaveRecord
import com.rensavex.psimage.util.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.litepal.LitePal

class RecordListViewModel(application: Application) : AndroidViewModel(application) {
    var listPopLiveData = MutableLiveData<MutableList<String>>()
    var listSaveLiveData = MutableLiveData<MutableList<SaveRecord>>()

    fun loadPop() {
        viewModelScope.launch(Dispatchers.IO) {
            // The first entry must match the literal that loadLitePal compares saveTitle against,
            // or choosing it would filter by that text.
            val list = mutableListOf("全部类型", "Al作图", "动漫头像", "照片修复", "老照片修复", "图片去噪", "图片色彩增强", "清晰度增强")
            listPopLiveData.postValue(list)
        }
    }

    fun loadLitePal(current: CurrentDate, saveTitle: String) {
        // Empties the previously posted list in place before the query runs, and is skipped when
        // nothing has been posted yet.
        listSaveLiveData.value?.clear()
        viewModelScope.launch(Dispatchers.IO) {
            // A start time that converts to 0 means no date range, and date bounds are inclusive.
            // Filtered results sort by saveTime ascending, while the unfiltered branch uses
            // findAll with no explicit ordering.
            val list = when {
                "全部类型" == saveTitle && current.startTime.toInt() == 0 -> {
                    LitePal.findAll(SaveRecord::class.java)
                }
                "全部类型" == saveTitle && current.startTime.toInt() != 0 -> {
                    LitePal.where("saveTime >= ? and saveTime <= ? ", current.startTime.toString(), current.endTime.toString())
                        .order("saveTime").find(SaveRecord::class.java)
                }
                "全部类型" != saveTitle && current.startTime.toInt() == 0 -> {
                    LitePal.where("saveTitle = ?", saveTitle).order("saveTime").find(SaveRecord::class.java)
                }
                else -> {
                    LitePal.where("saveTime >= ? and saveTime <= ? and saveTitle = ?", current.startTime.toString(), current.endTime.toString(), saveTitle)
                        .order("saveTime").find(SaveRecord::class.java)
                }
            }
            listSaveLiveData.postValue(list)
        }
    }

    fun deleteLitePal(saveRecord: SaveRecord) {
        // The image file is removed before the row, and listSaveLiveData is not touched, so
        // callers must reload to refresh the list.
        viewModelScope.launch(Dispatchers.IO) {
            FileUtils.deleteFile(saveRecord.picPath)
            saveRecord.delete()
        }
    }
}
