/*
 * A banner for the login screen built from three LoginBannerModel entries, each pairing two
 * resource ids. initBanner ties the banner to the owner's lifecycle and sets a LoginBannerAdapter.
 * Unlike HomeBanner, it sets no indicator.
 */
package com.rensavex.psimage.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.lifecycle.LifecycleOwner;

import com.rensavex.psimage.R;
import com.rensavex.psimage.adapter.LoginBannerAdapter;
import com.rensavex.psimage.entity.LoginBannerModel;
import com.youth.banner.Banner;

import java.util.ArrayList;

public class LoginBanner extends Banner<LoginBannerModel, LoginBannerAdapter> {
    public LoginBanner(Context context) {
        super(context);
    }

    public LoginBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initBanner(LifecycleOwner owner) {
        addBannerLifecycleObserver(owner);
        ArrayList<LoginBannerModel> integers = new ArrayList<>();
        // Only this first entry passes a real second id. The other two pass 0 in that slot, so the
        // adapter must handle 0 there.
        integers.add(new LoginBannerModel(R.mipmap.ic_home_flow, R.mipmap.login_banner1_fg));
        integers.add(new LoginBannerModel(R.mipmap.login_banner2, 0));
        integers.add(new LoginBannerModel(R.mipmap.login_banner3, 0));
        LoginBannerAdapter bannerAdapter = new LoginBannerAdapter(integers);
        setAdapter(bannerAdapter);
    }
}
