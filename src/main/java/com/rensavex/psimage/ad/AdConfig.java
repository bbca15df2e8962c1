package com.rensavex.psimage.ad;

import com.rensavex.psimage.App;
import com.rensavex.psimage.R;

/**
 * The ad switches: isShowAd is off for a VIP (UserManager), adDisable turns the second-page banner
 * off, and on the Huawei channel the banner is off while vacation is 5.
 */
public class AdConfig {
    public static boolean isShowAd = true;
    public static boolean adDisable = false;
    public static int vacation = 0;

    public static boolean isHuawei() {
        return "huawei".equals(App.getContext().getString(R.string.channel));
    }
}
