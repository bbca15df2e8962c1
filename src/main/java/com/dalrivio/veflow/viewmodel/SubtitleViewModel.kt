/*
 * Supplies four switchMap-driven lists for the subtitle screens. Text subtitles follow
 * versionSignal, while animated subtitles, flower categories and preset styles each follow a
 * private trigger string that the reset methods rewrite to force a new request. Each list also has
 * a plain ArrayList that the matching set method refills in place and a getter returns as that
 * same instance, so anyone holding the list sees the new contents.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.SubtitleInfo
import com.dalrivio.veflow.bean.info.PresetStyle
import com.dalrivio.veflow.viewmodel.draft.ParticlePresets

class SubtitleViewModel : BaseViewModel<Sort>() {

    val textSubtitles: LiveData<Result<List<Sort>>> =
        Transformations.switchMap(versionSignal, TextSubtitleSwitch)

    private val animSubtitleType: MutableLiveData<String> = MutableLiveData("0")

    private val animSubtitleItems = ArrayList<Sort>()
    val animSubtitles: MutableList<Sort>
        get() = animSubtitleItems
    /**
     * Nothing is requested until animSubtitleList has an active observer. The initial "0" then
     * goes to AnimSubtitleSwitch, and each later value of animSubtitleType causes a new call.
     */
    val animSubtitleList = Transformations.switchMap(animSubtitleType, AnimSubtitleSwitch)
    private val textSubtitleType: MutableLiveData<String> = MutableLiveData("0")
    private val textCategoryItems = ArrayList<CategoryInfo>()
    val textCategories: MutableList<CategoryInfo>
        get() = textCategoryItems

    val textCategoryList = Transformations.switchMap(textSubtitleType, FlowerSwitch)


    /**
     * Assigning the value dispatches even when it is already "0", so this runs AnimSubtitleSwitch
     * again. Like the other reset methods, it must run on the main thread.
     */
    fun resetAnimSubtitleType() {
        animSubtitleType.value = "0"
    }

    fun resetTextSubtitleType() {
        // FlowerSwitch ignores the string, so the empty value only triggers a new category
        // request.
        textSubtitleType.value = ""
    }

    fun resetPresetType() {
        presetType.value = ""
    }

    /**
     * Clears and refills the same list instance. Passing animSubtitles itself leaves it empty,
     * because clear runs before addAll.
     */
    fun setAnimSubtitles(list: List<Sort>) {
        animSubtitleItems.clear()
        animSubtitleItems.addAll(list)
    }


    val selectedInfo = MutableLiveData<SubtitleInfo?>()

    fun setSelectedInfo(info: SubtitleInfo?) {
        selectedInfo.postValue(info)
    }

    fun setTextCategories(list: List<CategoryInfo>) {
        textCategoryItems.clear()
        textCategoryItems.addAll(list)
    }

    private val networkRepository = ParticlePresets()
    private val presetType: MutableLiveData<String> = MutableLiveData("0")

    private val presetItems = ArrayList<PresetStyle>()
    val presets: MutableList<PresetStyle>
        get() = presetItems
    /**
     * The lambda ignores the type value and calls ParticlePresets.presetStyles() again on every
     * change, starting with the initial "0" once the list is observed.
     */
    val presetStyles: LiveData<List<PresetStyle>> = Transformations.switchMap(presetType) {
        networkRepository.presetStyles()
    }


    fun setPresets(list: List<PresetStyle>) {
        presetItems.clear()
        presetItems.addAll(list)
    }


}
