/*
 * Fills MainActivity's viewPager, tabSegment and bannerView from c.c calls on the given root view
 * with their ids, and unbind drops the activity and those three fields; a second unbind returns
 * quietly because target is already null.
 */
package com.rensavex.psimage;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.b.c;

import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;
        target.viewPager = c.c(source, R.id.pager, "field 'viewPager'", ViewPager.class);
        target.tabSegment = c.c(source, R.id.tabs, "field 'tabSegment'", QMUITabSegment.class);
        target.bannerView = c.c(source, R.id.bannerView, "field 'bannerView'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) return;
        this.target = null;
        target.viewPager = null;
        target.tabSegment = null;
        target.bannerView = null;
    }
}
