/*
 * A generic base for edit fragments that hold one item of type E. hasItem records whether the last
 * item set was non-null, and both fields are cleared in onDestroy.
 */
package com.lannovo.uisdk.fragment;

public abstract class EditBaseFragment<E> extends BaseFragment {
    protected boolean hasItem = false;
    protected E item;
    protected E originalItem;

    public void setItem(E item) {
        this.item = item;
        hasItem = item != null;
        originalItem = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hasItem = false;
        item = null;
    }
}
