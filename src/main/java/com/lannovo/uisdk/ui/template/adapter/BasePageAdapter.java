/*
 * Supplies a paged RecyclerView list that always ends with one footer row showing the load state.
 * Callers fill the list through replaceItems or appendItems and move the footer between its three
 * states with refreshFooter. Each of these stores loadState and notifies the view. bindFooter maps
 * each state to the progress bar's visibility and a footer text. Item rows and the footer share
 * one view-holder base type, BaseViewHolder2.
 */
package com.lannovo.uisdk.ui.template.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.res.IdRes;
import com.lannovo.res.LayoutIds;
import com.lannovo.res.StringRes2;
import com.lannovo.uisdk.adapter.BaseRVAdapter;
import com.lannovo.uisdk.util.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePageAdapter<T> extends BaseRVAdapter<BasePageAdapter.BaseViewHolder2> {
    public static enum LoadState {LOADING, LOADING_ING, LOADING_NO}

    List<T> items = new ArrayList<>();
    LoadState loadState = LoadState.LOADING;

    FooterViewHolder createFooterViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.FOOTER_ITEM, parent, false);
        return new FooterViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // One extra slot is added for the footer, so an empty list still reports a count of 1.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last slot is type 1, the footer: with 3 items the count is 4, and position 3
        // passes because 3 + 1 >= 4.
        if (position + 1 >= getItemCount()) {
            return 1;
        }
        return 0;
    }

    public void replaceItems(List<T> models, LoadState state) {
        this.loadState = state;
        // The caller's list is kept as is, not copied, so later appendItems calls add to that same
        // list object.
        items = models;
        notifyDataSetChanged();
    }

    public void appendItems(List<T> models, LoadState state) {
        int position = items.size();
        items.addAll(models);
        // With rows already present, the new rows are inserted before the footer, starting at the
        // old size, and the footer is refreshed; an empty list instead gets a full refresh.
        if (position > 0) {
            notifyItemRangeInserted(position, models.size());
            refreshFooter(state);
        } else {
            this.loadState = state;
            notifyDataSetChanged();
        }
    }

    static class FooterViewHolder extends BaseViewHolder2 {
        TextView text;
        ProgressBar progress;

        FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            text = (TextView) ViewFinder.find(itemView, IdRes.FOOTER_TEXT);
            progress = (ProgressBar) ViewFinder.find(itemView, IdRes.FOOTER_PROGRESS);
        }
    }

    public void refreshFooter(LoadState state) {
        this.loadState = state;
        // items.size() is the footer's index, one past the last item; the change is sent with
        // payload 3.
        notifyItemChanged(items.size(), 3);
    }

    void bindFooter(FooterViewHolder holder, LoadState state) {
        if (state == LoadState.LOADING) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.text.setText(StringRes2.TEXT_LOADING);
        } else if (state == LoadState.LOADING_ING) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.text.setText(StringRes2.TEXT_LOADING_ING);
        } else if (state == LoadState.LOADING_NO) {
            holder.progress.setVisibility(View.GONE);
            holder.text.setText(StringRes2.TEXT_LOADING_NO);
        }
    }

    static class BaseViewHolder2 extends RecyclerView.ViewHolder {
        public BaseViewHolder2(@NonNull View itemView) {
            super(itemView);
        }
    }
}
