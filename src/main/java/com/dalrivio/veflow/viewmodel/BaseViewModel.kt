/*
 * Base for list view models: refresh sets versionSignal (main thread only), subclasses switchMap
 * it into fetches, and setItems replaces the cached items.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

abstract class BaseViewModel<T> : ViewModel() {

    protected val versionSignal = MutableLiveData("0")

    val items = mutableListOf<T>()

    fun refresh(minVer: String = "0") {
        versionSignal.value = minVer
    }

    fun setItems(list: List<T>) {
        this.items.clear()
        this.items.addAll(list)
    }
}
