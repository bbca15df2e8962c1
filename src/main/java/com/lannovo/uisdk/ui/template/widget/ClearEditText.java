/*
 * Adds a tap-to-clear icon to an edit field. The icon sits in the right compound drawable slot and
 * shows only while the field is focused and non-empty. The widget is its own touch, focus and text
 * listener, so the public listener setters are overridden to store the caller's listeners, which
 * run after its own handling. A set ClearCallback hears each change to empty text.
 */
package com.lannovo.uisdk.ui.template.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.lannovo.res.DrawableRes2;
import com.alvaza.base.lib.utils.CoreUtils;

public class ClearEditText extends AppCompatEditText implements
        View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {
    public interface ClearCallback {
        void onClear();
    }

    private Drawable clearIcon;
    private OnTouchListener touchListener;
    private OnFocusChangeListener focusChangeListener;
    private ClearCallback callback;

    private int iconWidth = 0;

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearEditText(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClearIcon(context, ContextCompat.getDrawable(context, DrawableRes2.clearIcon));
    }

    private void initClearIcon(Context context, Drawable icon) {
        clearIcon = icon;
        // Caps the icon's square size at 30 dp or its intrinsic width, whichever is smaller;
        // setCompoundDrawables draws with these bounds as given, so they must be set first.
        iconWidth = Math.min(CoreUtils.dpToPixel(30.0F), clearIcon.getIntrinsicWidth());
        clearIcon.setBounds(0, 0, iconWidth, iconWidth);
        // init as not focused
        setClearIconVisible(false);
        // Calls super directly, because the overrides below only store an outside listener and
        // would never register this widget.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private void setClearIconVisible(boolean visible) {
        clearIcon.setVisible(visible, false);
        Drawable[] compoundDrawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1],
                visible ? clearIcon : null, compoundDrawables[3]);
    }

    public void updateClearIcon() {
        setClearIconVisible(getText().length() > 0);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            updateClearIcon();
        } else {
            setClearIconVisible(false);
        }
        if (null != focusChangeListener) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // The icon only appears while focused; on focus loss onFocusChange hides it again.
        if (isFocused()) {
            setClearIconVisible(s.length() > 0);
        }
        // Fires onClear when text goes from non-empty to empty, whether by typing or by the clear
        // tap.
        if (TextUtils.isEmpty(s) && before > 0) {
            if (null != callback) {
                callback.onClear();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int cancelSize = (int) event.getX();
        // Hit test on the right strip: with width 600, right padding 20 and iconWidth 60, any x
        // above 520 counts. The whole gesture there is consumed and never reaches the outside
        // listener; only ACTION_UP clears.
        if (clearIcon.isVisible() && cancelSize > getWidth() - getPaddingRight() - iconWidth) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setError(null);
                boolean wasEmpty = TextUtils.isEmpty(getText());
                setText("");
                updateClearIcon();
                // If the text was non-empty, setText above already fired onClear through
                // onTextChanged; an empty field gives before 0 there, so it is called here and
                // each tap reports once.
                if (wasEmpty && callback != null) {
                    callback.onClear();
                }
            }
            return true;
        } else if (null != touchListener) {
            return touchListener.onTouch(v, event);
        }
        return false;
    }

    public void setCallback(ClearCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        this.focusChangeListener = l;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        this.touchListener = l;
    }

}
