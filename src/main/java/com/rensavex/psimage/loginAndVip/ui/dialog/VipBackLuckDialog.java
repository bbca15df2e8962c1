/*
 * Full-screen, non-cancelable offer dialog showing one VIP product, a WeChat or Alipay payment
 * choice and a one-minute countdown. Set the listeners and the product (via setVipModel) before
 * show(), which binds the views and starts ticking on a main-thread handler. Tapping a payment row
 * or the open button makes the countdown restart instead of closing the dialog. Buying needs the
 * purchase-notice box ticked, either directly or through a VipBuyKnowDialog confirmation.
 */
package com.rensavex.psimage.loginAndVip.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.rensavex.psimage.R;
import com.rensavex.psimage.activity.PrivacyActivity;
import com.rensavex.psimage.loginAndVip.model.VipGoodsModel;
import com.rensavex.psimage.util.ThisUtils;
import com.rensavex.psimage.util.click.NoFastClickUtils;

public class VipBackLuckDialog extends Dialog {

    private BuyListener mBuyListener;
    private CancelListener mCancelListener;
    private CheckBox mWechatView, mAliView, mBuyKnowView;
    private TextView mCountDownView, mSuperscriptView, mVipNameView, mVipPriceView, mVipPriceOriginalView, mBuyKnowView1;
    private QMUIAlphaTextView mOpenView;
    private VipGoodsModel mVipModel;
    private boolean mCheckWechat = true;//是否是微信支付
    /**
     * Remaining time in milliseconds; each handler tick subtracts 10, so a full cycle is 6000
     * ticks of 10 ms. It is not reset in show, so showing the same instance again resumes from the
     * remaining value.
     */
    private long mCountDown = 60 * 1000;//倒计时
    /**
     * Starts true and is set false by any payment-row or open-button tap; nothing sets it back, so
     * after one tap the countdown keeps looping.
     */
    private boolean mCountDownClose = true;//倒计时是否关闭

    public VipBackLuckDialog setBuyListener(BuyListener buyListener) {
        mBuyListener = buyListener;
        return this;
    }

    public VipBackLuckDialog setCancelListener(CancelListener cancelListener) {
        mCancelListener = cancelListener;
        return this;
    }

    public VipBackLuckDialog setVipModel(VipGoodsModel vipModel, boolean checkWechat) {
        mVipModel = vipModel;
        mCheckWechat = checkWechat;
        return this;
    }

    private final Animation mScaleAnim;

    public VipBackLuckDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.login_dialog_vip_back_luck);
        // Back and outside taps do nothing, so the close button or the countdown ends the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mScaleAnim = AnimationUtils.loadAnimation(context, R.anim.anim_scale_vip);
        initView();

        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void initView() {
        findViewById(R.id.qib_luck_close).setOnClickListener(view -> {
            if (NoFastClickUtils.isFastClick()) return;
            dismiss();
            if (mCancelListener != null) mCancelListener.cancel();
        });

        mCountDownView = findViewById(R.id.tv_luck_countdown);
        mWechatView = findViewById(R.id.qb_luck_wechat);
        mAliView = findViewById(R.id.qb_luck_ali);
        // The two listeners keep exactly one box ticked: checking WeChat unticks Alipay, and
        // unticking WeChat ticks Alipay. The echo stops because setChecked with an unchanged state
        // fires no listener.
        mWechatView.setOnCheckedChangeListener((button, ischecked) -> mAliView.setChecked(!ischecked));
        mAliView.setOnCheckedChangeListener((button, ischecked) -> mWechatView.setChecked(!ischecked));
        findViewById(R.id.cl_wechat).setOnClickListener(view -> {
            if (NoFastClickUtils.isFastClick()) return;
            mCountDownClose = false;
            mWechatView.setChecked(true);
        });
        findViewById(R.id.cl_ali).setOnClickListener(view -> {
            if (NoFastClickUtils.isFastClick()) return;
            mCountDownClose = false;
            mAliView.setChecked(true);
        });
        mVipNameView = findViewById(R.id.tv_luck_vip_name);
        mVipPriceView = findViewById(R.id.tv_luck_vip_price);
        mSuperscriptView = findViewById(R.id.tv_luck_vip_superscript);
        mVipPriceOriginalView = findViewById(R.id.tv_luck_vip_price_original);
        mVipPriceOriginalView.getPaint().setStrikeThruText(true);
        findViewById(R.id.ll_privacy).setOnClickListener(view -> {
            if (NoFastClickUtils.isFastClick()) return;
            PrivacyActivity.start(getContext(), 2);
        });

        mBuyKnowView = findViewById(R.id.qb_buy_know);
        mBuyKnowView1 = findViewById(R.id.tv_buy_on_know);
        mBuyKnowView1.setOnClickListener(view -> {
            if (NoFastClickUtils.isFastClick()) return;
            mBuyKnowView.setChecked(!mBuyKnowView.isChecked());
        });
        mOpenView = findViewById(R.id.qtv_luck_open);
        // Stays disabled until showData enables it, so with no model set the purchase button
        // cannot be used.
        mOpenView.setEnabled(false);
        mOpenView.setOnClickListener(view -> {
            if (NoFastClickUtils.isFastClick()) return;
            mCountDownClose = false;
            // Without the notice ticked, the confirmation dialog ticks it and buys on confirm;
            // cancelling there buys nothing.
            if (mBuyKnowView.isChecked()) {
                if (mBuyListener != null) mBuyListener.buy(mWechatView.isChecked());
            } else {
                new VipBuyKnowDialog(getContext()).setListener(() -> {
                    mBuyKnowView.setChecked(true);
                    if (mBuyListener != null) mBuyListener.buy(mWechatView.isChecked());
                }).show();
            }
        });
    }

    private void showData() {
        if (mVipModel == null) return;
        mVipNameView.setText(mVipModel.getName());
        mVipPriceView.setText(mVipModel.getzPrice());
        // An empty original price clears the struck-through text instead of showing a bare
        // currency sign.
        if (TextUtils.isEmpty(mVipModel.getProductOriginalPrice())) mVipPriceOriginalView.setText("");
        else
            mVipPriceOriginalView.setText("￥" + mVipModel.getProductOriginalPrice());
        // Clearing first makes a repeated show restart the scale animation from the beginning.
        mSuperscriptView.clearAnimation();
        if (TextUtils.isEmpty(mVipModel.getzPaperWork())) {
            mSuperscriptView.setVisibility(View.GONE);
        } else {
            mSuperscriptView.setText(mVipModel.getzPaperWork());
            mSuperscriptView.setVisibility(View.VISIBLE);
            mSuperscriptView.startAnimation(mScaleAnim);
        }
        // The label joins price, a fixed phrase and the product name, e.g. price 30 and name X
        // give "30元立即开通X".
        mOpenView.setText(mVipModel.getzPrice() + "元立即开通" + mVipModel.getName());
        mOpenView.setEnabled(true);
        mWechatView.setChecked(mCheckWechat);
    }

    @Override
    public void show() {
        super.show();
        showData();
        mHandler.sendEmptyMessage(101);
    }

    @Override
    public void dismiss() {
        // Removing pending ticks stops the countdown, so no tick runs against a dismissed dialog.
        mHandler.removeMessages(101);
        super.dismiss();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick takes 10 ms off and reschedules itself 10 ms later; e.g. from 60000 it
            // reaches 0 after 6000 ticks, roughly one minute, though delivery delays can stretch
            // it.
            mCountDown -= 10;
            if (mCountDown <= 0) {
                // If the user never engaged, expiry closes the dialog and reports cancel;
                // otherwise the timer is refilled to 60000 and continues.
                if (mCountDownClose) {
                    dismiss();
                    if (mCancelListener != null) mCancelListener.cancel();
                } else {
                    mCountDown = 60 * 1000;
                    mHandler.sendEmptyMessage(101);
                }
            } else {
                // If the countdown view is missing, no tick is rescheduled, which ends the loop.
                if (mCountDownView != null) {
                    mCountDownView.setText(ThisUtils.transformMicrosecond(mCountDown));
                    mHandler.sendEmptyMessageDelayed(101, 10);
                }
            }
        }
    };

    public interface BuyListener {
        void buy(boolean isWEChat);
    }

    public interface CancelListener {
        void cancel();
    }
}
