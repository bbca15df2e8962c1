/*
 * A modal consent dialog shown until the user agrees once. showPrivacy reads the "first" flag in
 * the "LuckyPrivacy" preferences and builds the dialog only while it is true. The positive button
 * clears that flag, while the negative button leaves it set, so the dialog comes back on the next
 * showPrivacy call. The message holds two blue clickable spans that open PrivacyActivity with 1 or
 * 0. refreshView runs after initView and again on every show, so its text is the one displayed.
 */
package com.rensavex.psimage.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensavex.psimage.R;
import com.rensavex.psimage.activity.PrivacyActivity;

public class PrivacyDialog extends Dialog {
    private TextView messageTv;
    private Button negtiveBn;
    /**
     * Must be non-null, because both button handlers call it without a check.
     */
    public OnClickBottomListener onClickBottomListener;
    private Button positiveBn;

    public interface OnClickBottomListener {
        void onNegtiveClick();

        void onPositiveClick();
    }

    public PrivacyDialog(Context context, OnClickBottomListener onClickBottomListener) {
        super(context, R.style.CustomDialog);
        this.onClickBottomListener = onClickBottomListener;
    }

    private void onPositiveButtonClick(View view) {
        // apply writes asynchronously, but the in-memory value changes at once, so a showPrivacy
        // call right after this already sees false.
        getContext().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE).edit().putBoolean("first", false).apply();
        this.onClickBottomListener.onPositiveClick();
        dismiss();
    }

    /**
     * The flag is left untouched, so showPrivacy will show the dialog again next time.
     */
    private void onNegativeButtonClick(View view) {
        this.onClickBottomListener.onNegtiveClick();
        dismiss();
    }

    private void initEvent() {
        this.positiveBn.setOnClickListener(this::onPositiveButtonClick);
        this.negtiveBn.setOnClickListener(this::onNegativeButtonClick);
    }

    private void initView() {
        // initView must run after setContentView, or these lookups return null.
        this.negtiveBn = findViewById(R.id.negtive);
        this.positiveBn = findViewById(R.id.positive);
        this.messageTv = findViewById(R.id.message);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        String clickString = "请您先阅读并了解《用户协议》和《隐私政策》我们将严格按照上述协议为您提供服务，保护您的信息安全，点击“同意”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。";
        ClickableSpan userAgreement = new ClickableSpan() {
            public void onClick(View widget) {
                // The span over 用户协议 passes 1, and the span over 隐私政策 passes 0.
                PrivacyActivity.start(PrivacyDialog.this.getContext(), 1);
            }
        };
        ClickableSpan privacy = new ClickableSpan() {
            public void onClick(View widget) {
                PrivacyActivity.start(PrivacyDialog.this.getContext(), 0);
            }
        };
        stringBuilder.append(clickString);
        // The ranges are end-exclusive: 9..13 covers 用户协议 and 16..20 covers 隐私政策. Editing the
        // text shifts them.
        stringBuilder.setSpan(userAgreement, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(privacy, 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.messageTv.setText(stringBuilder);
        ForegroundColorSpan privacyColor = new ForegroundColorSpan(Color.parseColor("#0000FF"));
        ForegroundColorSpan agreementColor = new ForegroundColorSpan(Color.parseColor("#0000FF"));
        stringBuilder.setSpan(agreementColor, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(privacyColor, 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpans. The last setText call then
        // pushes the coloured text.
        this.messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        this.messageTv.setText(stringBuilder);
    }

    private void refreshView() {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // The text repeats 隐私政策 three times. Only the last occurrence, inside the final sentence,
        // gets a span.
        String clickString = "(1)《隐私政策》中我们如何收集和使用您的个人信息。\n(2)《隐私政策》中我们如何共享、转让、公开披露您的个人信息。\n用户协议和隐私政策说明：\n阅读完整的《用户协议》和《隐私政策》了解详情信息内容。";
        ClickableSpan userAgreement = new ClickableSpan() {
            public void onClick(View widget) {
                PrivacyActivity.start(PrivacyDialog.this.getContext(), 1);
            }
        };
        ClickableSpan privacy = new ClickableSpan() {
            public void onClick(View widget) {
                PrivacyActivity.start(PrivacyDialog.this.getContext(), 0);
            }
        };
        stringBuilder.append(clickString);
        // These offsets are end-exclusive and count each \n as one char. 78..82 covers 用户协议 after
        // 阅读完整的《, and 85..89 covers the last 隐私政策.
        stringBuilder.setSpan(userAgreement, 78, 82, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(privacy, 85, 89, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.messageTv.setText(stringBuilder);
        ForegroundColorSpan privacyColor = new ForegroundColorSpan(Color.parseColor("#0000FF"));
        ForegroundColorSpan agreementColor = new ForegroundColorSpan(Color.parseColor("#0000FF"));
        stringBuilder.setSpan(agreementColor, 78, 82, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(privacyColor, 85, 89, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        this.messageTv.setText(stringBuilder);
    }

    /**
     * Shows the dialog until the user has agreed once. Returns true if it was shown.
     */
    public static boolean showPrivacy(Context context, OnClickBottomListener onClickBottomListener) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE);
        // The flag defaults to true when the key is absent, so a fresh install shows the dialog.
        boolean isFirst = sharedPreferences.getBoolean("first", true);
        if (isFirst) {
            PrivacyDialog dialog = new PrivacyDialog(context, onClickBottomListener);
            dialog.show();
        }
        return isFirst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        // Not cancellable, so the only ways out are the two buttons, which also fire the listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        refreshView();
        // initEvent comes after initView because it needs the buttons that initView looks up.
        initEvent();
    }

    @Override
    public void show() {
        super.show();
        // super.show runs onCreate on the first show, so messageTv is set before the text is
        // rebuilt here.
        refreshView();
    }
}
