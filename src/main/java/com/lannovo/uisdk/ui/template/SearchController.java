/*
 * Wires the host activity's search edit box to a full-web search. Touching the box or pressing the
 * keyboard's search action tells the callback through onSearchStart. A non-empty query then
 * replaces the callback's container with a search fragment built from that query. The controller
 * keeps that fragment so clearSearch can empty the box, remove the fragment and hide the keyboard.
 * The activity must already hold the search edit view when the constructor runs, because the view
 * is looked up there.
 */
package com.lannovo.uisdk.ui.template;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lannovo.res.IdRes;
import com.lannovo.res.StringRes2;
import com.lannovo.uisdk.ui.template.fragment.TemplateWebFragment;
import com.lannovo.uisdk.ui.template.widget.ClearEditText;
import com.lannovo.uisdk.util.ViewFinder;
import com.alvaza.base.lib.utils.InputUtls;

/**
 * 控制模板 全网搜索
 */
class SearchController {

    /**
     * Supplies the container id for the search fragment and is told each time a search starts.
     */
    private SearchCallback callback;
    private ClearEditText searchEditText;
    private FragmentActivity activity;
    /**
     * Fragment from the latest performSearch. It is null before any search and after clearSearch,
     * which is how clearSearch tells whether there is something to remove.
     */
    private TemplateWebFragment searchFragment;

    public SearchController(FragmentActivity activity, SearchCallback callback) {
        this.activity = activity;
        this.callback = callback;
        searchEditText = activity.findViewById(IdRes.searchEdit);
        searchEditText.setOnTouchListener(this::onSearchTouch);
        searchEditText.setOnEditorActionListener(this::onSearchAction);
        searchEditText.setCallback(() -> {
        });
    }

    /**
     * onSearchStart fires on every ACTION_DOWN, so repeated taps repeat the notification.
     * Returning false lets the touch still reach the edit text so it can take focus.
     */
    private boolean onSearchTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            callback.onSearchStart();
        }
        return false;
    }

    /**
     * Only the IME search action is consumed. Any other action, such as done or next, returns
     * false and is left to default handling.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch();
            return true;
        }
        return false;
    }

    private void performSearch() {
        final String query = searchEditText.getText().toString();
        // An empty query, for example pressing search on a blank box, shows a toast and opens no
        // fragment.
        if (!TextUtils.isEmpty(query)) {
            callback.onSearchStart();
            searchFragment = TemplateWebFragment.newInstanceForSearch(query);
            // replace drops whatever fragment sits in the callback's container, so a second search
            // swaps out the first. commitAllowingStateLoss lets this run even after the activity
            // has saved its state.
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(callback.getContainerId(), searchFragment)
                    .commitAllowingStateLoss();
            InputUtls.hideKeyboard(searchEditText);
        } else {
            ViewFinder.showToast(activity, StringRes2.searchEmpty);
        }
    }

    public void clearSearch() {
        searchEditText.setText("");
        if (searchFragment != null) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(searchFragment)
                    .commitAllowingStateLoss();
            searchFragment = null;
        }
        InputUtls.hideKeyboard(searchEditText);
    }

    public interface SearchCallback {
        void onSearchStart();

        int getContainerId();
    }
}
