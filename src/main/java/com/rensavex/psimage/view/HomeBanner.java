/*
 * A banner of drawable resource ids for the home screen. initBanner registers the banner with the
 * owner's lifecycle, adds a circle page indicator, and hands three fixed mipmap ids to
 * HomeBannerAdapter.
 */
package com.rensavex.psimage.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.lifecycle.LifecycleOwner;

import com.rensavex.psimage.R;
import com.rensavex.psimage.adapter.HomeBannerAdapter;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;

public class HomeBanner extends Banner<Integer, HomeBannerAdapter> {
    public HomeBanner(Context context) {
        super(context);
    }

    public HomeBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initBanner(LifecycleOwner owner) {
        addBannerLifecycleObserver(owner);
        setIndicator(new CircleIndicator(getContext())); // 页面指示器
        // The order of the adds sets the slide order: banner1 first, banner3 last.
        ArrayList<Integer> integers = new ArrayList<>();
        integers.add(R.mipmap.ic_home_banner1);
        integers.add(R.mipmap.ic_home_banner2);
        integers.add(R.mipmap.ic_home_banner3);
        HomeBannerAdapter bannerAdapter = new HomeBannerAdapter(integers);
        // The adapter is set after the indicator, so the indicator is already in place when pages
        // are supplied.
        setAdapter(bannerAdapter);
    }
}
