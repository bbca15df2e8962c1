package com.dalrivio.camera.sticker;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dalrivio.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The liked items of one kind of material (_TYPE) and the sort tabs, with a "liked" tab first
 * while anything is liked. Likes are kept by RecordLikeData; each change republishes the list.
 */
public abstract class BaseLikeViewModel extends AndroidViewModel {
    /** The id of the liked tab, which its page reads from the like list instead of the service. */
    public static final String LIKE_SORT_ID = "_like";

    protected int _TYPE;
    private final MutableLiveData<List<ISortApi>> mSortList = new MutableLiveData<>();
    private final MutableLiveData<List<LikeInfo>> mLikeList = new MutableLiveData<>();

    public BaseLikeViewModel(@NonNull Application application) {
        super(application);
        RecordLikeData.getInstance().initilize(application);
    }

    public MutableLiveData<List<ISortApi>> getMutableSortList() {
        return mSortList;
    }

    public MutableLiveData<List<LikeInfo>> getLiveData() {
        return mLikeList;
    }

    public List<LikeInfo> loadLikeList() {
        return RecordLikeData.getInstance().getAll(_TYPE);
    }

    public ISortApi createLikeSort() {
        ISortApi sort = new ISortApi();
        sort.setId(LIKE_SORT_ID);
        sort.setName(getApplication().getString(R.string.camera_like_p));
        return sort;
    }

    public boolean isLike(String url) {
        return RecordLikeData.getInstance().queryItem(url) != null;
    }

    public void addLike(String url, String name, String cover, String updatetime) {
        RecordLikeData.getInstance().add(new LikeInfo(cover, url, name, updatetime, _TYPE));
        mLikeList.setValue(loadLikeList());
    }

    public void removeLike(String url) {
        RecordLikeData.getInstance().delete(url);
        mLikeList.setValue(loadLikeList());
    }

    public boolean hasLikeSort() {
        List<ISortApi> sorts = mSortList.getValue();
        return sorts != null && !sorts.isEmpty() && LIKE_SORT_ID.equals(sorts.get(0).getId());
    }

    public void addLikeSort() {
        List<ISortApi> sorts = mSortList.getValue() != null ? mSortList.getValue() : new ArrayList<>();
        sorts.add(0, createLikeSort());
        mSortList.setValue(sorts);
    }

    public void removeLikeSort() {
        if (hasLikeSort()) {
            List<ISortApi> sorts = mSortList.getValue();
            sorts.remove(0);
            mSortList.setValue(sorts);
        }
    }
}
