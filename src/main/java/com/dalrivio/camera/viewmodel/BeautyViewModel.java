/*
 * Holds one observable BeautyValue in a ViewModel, so observers share it and it survives
 * configuration changes.
 */
package com.dalrivio.camera.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvaza.models.BeautyValue;

public class BeautyViewModel extends ViewModel {
    private MutableLiveData<BeautyValue> mBeautyValue = new MutableLiveData<>();

    public MutableLiveData<BeautyValue> getBeautyValue() {
        return mBeautyValue;
    }
}
