/*
 * Gate for VIP-only features: showVipDialog runs the listener's isVip immediately for VIP users,
 * and otherwise shows a non-cancelable prompt whose buy button opens VipActivity and whose close
 * button just dismisses.
 */
package com.rensavex.psimage.loginAndVip.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.rensavex.psimage.R;
import com.rensavex.psimage.account.UserManager;
import com.rensavex.psimage.loginAndVip.ui.VipActivity;
import com.rensavex.psimage.util.click.NoFastClickUtils;

public class VipDialog extends Dialog {

    public static void showVipDialog(Context context, Listener listener) {
        // The listener is invoked only in the VIP case and must not be null then; for non-VIP
        // users it is never called, even after buying.
        if (UserManager.getInstance().isVip()) listener.isVip();
        else new VipDialog(context).show();
    }

    public interface Listener {
        void isVip();
    }

    public VipDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog_vip);
        // Outside and back taps are ignored, so only the two buttons close it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initEvent();
    }

    private void initEvent() {
        findViewById(R.id.buy).setOnClickListener(view -> {
            if (NoFastClickUtils.isFastClick()) return;
            dismiss();
            VipActivity.show(getContext());
        });

        findViewById(R.id.close).setOnClickListener(view -> {
            if (NoFastClickUtils.isFastClick()) return;
            dismiss();
        });
    }
}
