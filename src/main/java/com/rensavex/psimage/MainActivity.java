/*
 * Sets up the app's main screen: a two-page ViewPager (home, then mine) driven by a matching
 * two-tab segment, a banner slot, and an ad and permission step at start-up. init runs the steps
 * in a fixed order: the tabs are built and added, the pager gets its fragments and is linked to
 * the tab segment, and then the ad and permission work runs unless AppConfig.adDisabled is set.
 * onActivityResult turns crop and save results into toasts, saving a crop result to the gallery
 * first, and onDestroy releases the shared AdHelper.
 */
package com.rensavex.psimage;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.rensavex.psimage.ad.AdActivity;
import com.rensavex.psimage.ad.AdHelper;
import com.rensavex.psimage.ad.AdManagerHolder;
import com.rensavex.psimage.ad.AppConfig;
import com.rensavex.psimage.base.PageFragment;
import com.rensavex.psimage.util.GalleryUtils;
import com.rensavex.psimage.fragment.HomeFragment;
import com.rensavex.psimage.fragment.MineFragment;
import com.yalantis.ucrop.UCrop;

import f.c.a.k;
import f.d.a.p.e_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AdActivity {
    @BindView(R.id.pager)
    ViewPager viewPager;
    @BindView(R.id.tabs)
    QMUITabSegment tabSegment;
    @BindView(R.id.bannerView)
    FrameLayout bannerView;

    private ArrayList<PageFragment> fragments;

    private void initViewPager() {
        fragments = new ArrayList<>();
        HomeFragment homeFragment = new HomeFragment();
        // Index 0 must stay the home page and index 1 the mine page so each page lines up with the
        // tab built in the same position in initTabs.
        fragments.add(homeFragment);
        MineFragment mineFragment = new MineFragment();
        fragments.add(mineFragment);
        FragmentAdapter mAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mAdapter);
        tabSegment.M(viewPager, false);
    }

    private void initTabs() {
        // One builder makes both tabs; for the second tab only the icon, text, b and k calls are
        // repeated, while the j, g and i calls made for the first tab are not.
        com.qmuiteam.qmui.widget.tab.c builder = tabSegment.G();
        builder.j(null, Typeface.DEFAULT_BOLD);
        builder.g(1.0f);
        builder.i(e_2.k(this, 13), e_2.k(this, 13));
        builder.b(false);
        builder.e(androidx.core.content.a.d(this, R.mipmap.tab1_nor));
        builder.f(androidx.core.content.a.d(this, R.mipmap.tab1_sel));
        builder.h("首页");
        builder.b(false);
        builder.k(false);
        com.qmuiteam.qmui.widget.tab.a tab1 = builder.a(this);

        builder.e(androidx.core.content.a.d(this, R.mipmap.tab2_nor));
        builder.f(androidx.core.content.a.d(this, R.mipmap.tab2_sel));
        builder.h("我的");
        builder.b(false);
        builder.k(false);
        com.qmuiteam.qmui.widget.tab.a tab2 = builder.a(this);

        tabSegment.p(tab1);
        tabSegment.p(tab2);
        tabSegment.A();
    }

    private void initPermissions() {
        // With ads disabled this returns before the permission request as well, so neither ads nor
        // the permission step run.
        if (AppConfig.adDisabled) return;
        // The interstitial is requested first and the banner is placed into bannerView next, both
        // before the permission request starts.
        AdHelper adManagerHolder = AdHelper.getInstance();
        adManagerHolder.setActivity(this);
        adManagerHolder.showInterstitialAd(false);

        AdHelper bm = AdHelper.getInstance();
        bm.setActivity(this);
        bm.showBanner(bannerView);

        k permissionRequest = k.h(activity);
        permissionRequest.e(f.c.a.f_2.a.a);
        // On success the callback loads an ad and then calls AdManagerHolder's
        // requestPermissionIfNecessary; on denial the permission list and never flag are handed to
        // d_2.a.
        permissionRequest.f(new f.c.a.e_2() {
            @Override
            public void a(List<String> permissions, boolean all) {
                // 请求权限成功
                MainActivity.this.loadAd();
                AdManagerHolder.get().requestPermissionIfNecessary(MainActivity.this.context);
            }

            @Override
            public void b(List<String> permissions, boolean never) {
                f.c.a.d_2.a(this, permissions, never);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        // The tabs are added before initViewPager links the pager to the tab segment, and the ad
        // and permission step runs last, after both are in place.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        initTabs();
        initViewPager();
        initPermissions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Toast toast = null;
        // Only RESULT_OK and UCrop.RESULT_ERROR produce a toast; any other result code, such as a
        // cancel, leaves toast null and shows nothing.
        if (resultCode == RESULT_OK) {
            final Uri resultUri;
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    resultUri = UCrop.getOutput(data);
                    // The cropped file is copied to the gallery and control falls into case 100
                    // for the same success toast; request code 100 shows that toast without saving
                    // anything.
                    GalleryUtils.saveToGallery(App.getContext(), new File(resultUri.getPath()), null);
                    // falls through to the success message
                case 100:
                    toast = Toast.makeText(this, "保存到相册成功", Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            toast = Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT);
        }

        if (null != toast) {
            toast.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the shared AdHelper to destroy once this screen is gone, pairing with the
        // setActivity calls in initPermissions.
        AdHelper.getInstance().destroy();
    }

    /**
     * Feeds the pager from the list it was given without copying it, so page count and pages
     * follow whatever that list holds.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {
        private List<PageFragment> fragmentList;

        public FragmentAdapter(FragmentManager fm, List<PageFragment> fragments) {
            super(fm);
            this.fragmentList = fragments;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
    }
}
