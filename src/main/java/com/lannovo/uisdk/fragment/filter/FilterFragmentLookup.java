package com.lannovo.uisdk.fragment.filter;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import android.os.Handler;
import android.os.Looper;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.lannovo.bean.SortBean;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.adapter.SortAdapter;
import com.lannovo.uisdk.bean.net.WebFilterInfo;
import com.lannovo.uisdk.util.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The filter panel: the sorts of the online filters over one row of all their filters. A sort
 * scrolls the row to its filters ("none" takes the filter off); a filter is downloaded once (a
 * picture filter; zip filters are not unpacked here), then put on the picture.
 */
public class FilterFragmentLookup extends BaseFilterFragment {
    private final List<SortBean> sorts = new ArrayList<>();
    /** The sort whose filters were asked for last (one at a time: the view model posts one list). */
    private int loadingSort;

    public static FilterFragmentLookup newInstance() {
        return new FilterFragmentLookup();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lannovo_fragment_filter_lookup;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sortAdapter = new SortAdapter();
        sortList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortList.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((index, sort) -> {
            if ("0".equals(sort.getId())) {
                lookupAdapter.setSelectedPosition(-1);
                setStrengthEnabled(false);
                applyFilterAt(-1);
            } else if (sortIndexMap.containsKey(sort.getId())) {
                filterList.scrollToPosition(sortIndexMap.get(sort.getId()));
            }
        });
        filterViewModel.requestSorts();
    }

    @Override
    void onSortListLoaded(List<SortBean> list) {
        sorts.clear();
        sorts.addAll(list);
        sortAdapter.setData(list);
        loadingSort = 0;
        requestNextSort();
    }

    private void requestNextSort() {
        while (++loadingSort < sorts.size()) {
            if (!"0".equals(sorts.get(loadingSort).getId())) {
                filterViewModel.requestFilters(sorts.get(loadingSort));
                return;
            }
        }
    }

    /** Each sort's filters are added after those already shown, once; then the next sort is asked for. */
    @Override
    void onFilterListLoaded(ArrayList<WebFilterInfo> list) {
        if (!list.isEmpty() && !sortIndexMap.containsKey(list.get(0).getGroupId())) {
            sortIndexMap.put(list.get(0).getGroupId(), lookupAdapter.getItemCount());
            lookupAdapter.addAll(list);
        }
        requestNextSort();
    }

    /** A filter was chosen: its sort is checked, and the filter is applied once it is on disk. */
    @Override
    public void selectSortPosition(int index) {
        if (index < 0) {
            return;
        }
        WebFilterInfo info = lookupAdapter.getItem(index);
        for (int i = 0; i < sorts.size(); i++) {
            if (sorts.get(i).getId().equals(info.getGroupId())) {
                sortAdapter.setCheckedIndex(i);
            }
        }
        if (info.getLocalPath() != null) {
            applyFilterAt(index);
            return;
        }
        String url = info.getUrl();
        ThreadPoolUtils.execute(() -> {
            File file = new File(PathUtils.getMd5CachePngPath(url));
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                try (OutputStream out = openFile(file)) {
                    out.write(response.body().bytes());
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                info.setLocalPath(file.getAbsolutePath());
                if (isAdded()) {
                    applyFilterAt(index);
                }
            });
        });
    }

    private static OutputStream openFile(File file) throws IOException {
        file.getParentFile().mkdirs();
        return new FileOutputStream(file);
    }
}
