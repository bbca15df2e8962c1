package com.lannovo.uisdk.util;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvaza.models.BeautyValue;

import java.util.ArrayList;

/**
 * The beauty screen's values: entry 0 is the whole picture's (index -1), then one per face; the
 * face being edited (index) and whether the tool works per face (isBeauty).
 */
public class BeautyViewModel extends ViewModel {
    private final ArrayList<BeautyValue> mList = new ArrayList<>();
    private final MutableLiveData<Integer> mIndex = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mIsBeauty = new MutableLiveData<>();

    public ArrayList<BeautyValue> getListMutableLiveData() {
        return mList;
    }

    public MutableLiveData<Integer> getIndex() {
        return mIndex;
    }

    public MutableLiveData<Boolean> getIsBeauty() {
        return mIsBeauty;
    }

    /** The values at a list position, null when there is none. */
    public BeautyValue getCurrentValue(int position) {
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }
}
