/*
 * Fetches template pages and sort categories for one fixed template type through ApiClient and
 * publishes them as LiveData. Each public Async method queues its private worker on
 * ThreadPoolUtils, and the worker hands back its result with postValue, which LiveData accepts
 * from any thread.
 */
package com.lannovo.uisdk.data.vm.template;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lannovo.bean.PageDataResult;
import com.lannovo.bean.SortBean;
import com.lannovo.bean.SortResult;
import com.lannovo.api.client.ApiClient;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class TemplateActivityVM extends ViewModel {
    /**
     * Shared by searchPage and loadPage, so whichever request finishes last decides what observers
     * see.
     */
    private MutableLiveData<PageDataResult> pageResult = new MutableLiveData<>();
    private MutableLiveData<List<SortBean>> sortList = new MutableLiveData<>();

    public MutableLiveData<PageDataResult> getPageResult() {
        return pageResult;
    }

    /**
     * Passed unchanged to every ApiClient call in this class.
     */
    private String templateType = "templateApiImage";

    private void searchPage(String keyword, final int page) {
        PageDataResult pageDataResult = ApiClient.searchPage(templateType, keyword, page);
        pageResult.postValue(pageDataResult);
    }

    public MutableLiveData<List<SortBean>> getSortList() {
        return sortList;
    }

    private void loadPage(String sort, final int page) {
        PageDataResult pageDataResult = ApiClient.fetchPage(templateType, sort, page);
        pageResult.postValue(pageDataResult);
    }

    private void loadSorts() {
        SortResult sortResult = ApiClient.fetchSort(templateType);
        // A null SortResult and a null data list both end as an empty list, so observers of
        // sortList never receive null from this method.
        List<SortBean> sortList = null == sortResult ? null : sortResult.getData();
        if (null == sortList) {
            sortList = new ArrayList<>();
        }
        this.sortList.postValue(sortList);
    }

    public void searchPageAsync(String keyword, final int page) {
        ThreadPoolUtils.execute(() -> searchPage(keyword, page));
    }

    public void loadPageAsync(final String sort, final int page) {
        ThreadPoolUtils.execute(() -> loadPage(sort, page));
    }

    public void loadSortsAsync() {
        ThreadPoolUtils.execute(this::loadSorts);
    }


}
