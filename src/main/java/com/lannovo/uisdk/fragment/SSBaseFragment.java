/*
 * Shared base for editing fragments over ITimeLine items. onAttach resolves an EditorController
 * from the activity and an EditorDataProvider from the attached context.
 */
package com.lannovo.uisdk.fragment;

import android.content.Context;

import com.lannovo.uisdk.bean.model.ITimeLine;
import com.lannovo.uisdk.callback.EditorController;
import com.lannovo.uisdk.callback.FragmentProvider;
import com.lannovo.uisdk.data.EditorDataProvider;

public abstract class SSBaseFragment<E extends ITimeLine> extends EditBaseFragment<E> {
    protected EditorController editorHost;
    protected  EditorDataProvider dataProvider;
    protected E currentItem;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = this.getContext();
        // Each field stays null when the activity or context does not implement the interface, so
        // subclasses must check.
        if (getActivity() instanceof EditorController) {
            editorHost = (EditorController) getActivity();
        }
        if (context instanceof FragmentProvider) {
            dataProvider = ((FragmentProvider) context).getOverlayPanel();
        }
    }
}
