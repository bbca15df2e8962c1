/*
 * Confirmation dialog for the purchase notice: confirming closes it and calls the listener's buy,
 * cancelling just closes it, and the underlined text opens PrivacyActivity.
 */
package com.rensavex.psimage.loginAndVip.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.rensavex.psimage.R;
import com.rensavex.psimage.activity.PrivacyActivity;
import com.rensavex.psimage.util.click.NoFastClickUtils;

public class VipBuyKnowDialog extends Dialog {

    private Listener mListener;

    public interface Listener {
        void buy();
    }

    public VipBuyKnowDialog setListener(Listener listener) {
        mListener = listener;
        return this;
    }

    public VipBuyKnowDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views exist only from onCreate, which runs on first show, so initView wires the clicks
        // here rather than in the constructor.
        setContentView(R.layout.login_dialog_buy_know);
        initView();
    }

    private void initView() {
        TextView textView = findViewById(R.id.tv_msg2);
        textView.getPaint().setUnderlineText(true);
        textView.setOnClickListener(view -> {
            if (NoFastClickUtils.isFastClick()) return;
            PrivacyActivity.start(getContext(), 2);
        });

        findViewById(R.id.qtv_cancel).setOnClickListener(view -> {
            if (NoFastClickUtils.isFastClick()) return;
            dismiss();
        });
        findViewById(R.id.qtv_sure).setOnClickListener(view -> {
            if (NoFastClickUtils.isFastClick()) return;
            // Dismissing before the callback means the buy flow starts with this dialog already
            // closed; with no listener set, confirm only closes it.
            dismiss();
            if (mListener != null) mListener.buy();
        });
    }
}
