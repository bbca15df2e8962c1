/*
 * Binds EditorActivity's views by id in its constructor: the top bar, editor view and filter list
 * become fields, and each of the five function buttons is stored as an ImageView and given a click
 * listener that forwards to target.onClick. Because EditorActivity.onClick switches on the view
 * id, that one method serves all five buttons.
 */
package com.rensavex.psimage.activty;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rensavex.psimage.R;

import ja.burhanrashid52.photoeditor.PhotoEditorView;

public class EditorActivity_ViewBinding implements Unbinder {
    public EditorActivity_ViewBinding(EditorActivity target, View source) {
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        target.photoEditorView = Utils.findRequiredViewAsType(source, R.id.photoEditorView, "field 'photoEditorView'", PhotoEditorView.class);
        target.mRvFilters = Utils.findRequiredViewAsType(source, R.id.rvFilterView, "field 'mRvFilters'", RecyclerView.class);
        // One local View is reused for each button: found once, cast for the field, then given the
        // listener.
        View view;
        // The description string names both the field and the method, and is what the library puts
        // in its error if the id is missing from the layout.
        view = Utils.findRequiredView(source, R.id.func1, "field 'func1' and method 'onClick'");
        target.func1 = Utils.castView(view, R.id.func1, "field 'func1'", ImageView.class);
        // The debouncing listener drops rapid repeat clicks before doClick passes the view on to
        // the activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.func2, "field 'func2' and method 'onClick'");
        target.func2 = Utils.castView(view, R.id.func2, "field 'func2'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.func3, "field 'func3' and method 'onClick'");
        target.func3 = Utils.castView(view, R.id.func3, "field 'func3'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.func4, "field 'func4' and method 'onClick'");
        target.func4 = Utils.castView(view, R.id.func4, "field 'func4'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.func5, "field 'func5' and method 'onClick'");
        target.func5 = Utils.castView(view, R.id.func5, "field 'func5'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
    }
}
