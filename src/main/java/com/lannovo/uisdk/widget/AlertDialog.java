/*
 * Dialog with an optional message, up to two buttons, or an item list that replaces the buttons.
 * Setters may run before or after the dialog is shown: they store their values in fields, onCreate
 * applies them once its layout is inflated, and later calls update the views at once, guarded by
 * the created flag or a null view check. A button tap runs its listener then cancels; an item tap
 * runs the item listener then dismisses.
 */
package com.lannovo.uisdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovo.uisdk.R;

class AlertDialog extends Dialog {
    private View contentView;
    private ListView listView;
    private TextView messageView;

    private CharSequence[] items;
    private DialogInterface.OnClickListener itemListener;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private String message;
    private String title;
    private String positiveText;
    private String negativeText;

    /**
     * Set at the end of onCreate; before that the button views do not exist, so the button setters
     * only store their arguments.
     */
    private boolean created = false;

    protected void onDialogButton(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (null != positiveListener) {
                positiveListener.onClick(this, which);
            }
            // cancel() rather than dismiss(), so any cancel listener on the dialog also runs after
            // the button's own listener.
            cancel();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (null != negativeListener) {
                negativeListener.onClick(this, which);
            }
            cancel();
        }
    }

    public View getContentView() {
        return contentView;
    }

    public AlertDialog(Context context) {
        super(context, R.style.lannovo_dialog);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Kept in contentView so setItems can later hide the button row inside it.
        View in = layoutInflater.inflate(R.layout.lannovo_alert_dialog, null);
        contentView = in;

        setContentView(in);
        messageView = in.findViewById(R.id.tvMessage);

        Button negative = in.findViewById(R.id.btnNegative);
        // Applies any text stored by setNegativeButton before creation; an empty or null text
        // hides the button.
        updateNegativeButton(negativeText);
        negative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onDialogButton(DialogInterface.BUTTON_NEGATIVE);
            }
        });

        Button positive = in.findViewById(R.id.btnPositive);
        updatePositiveButton(positiveText);
        positive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onDialogButton(DialogInterface.BUTTON_POSITIVE);
            }
        });

        setTitle(title);
        setMessage(message);

        listView = in.findViewById(R.id.lvItems);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        if (itemListener != null) {
                            itemListener.onClick(AlertDialog.this, pos);
                        }
                        // Items use dismiss(), unlike the buttons, so tapping an item does not
                        // count as a cancel.
                        dismiss();
                    }
                });

        // Items stored before creation are applied only when a listener came with them.
        if ((items != null) && (itemListener != null)) {
            setItems(items, itemListener);
        }
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Passes the changed attributes back through Dialog's hook so the centered gravity takes
        // effect.
        onWindowAttributesChanged(lp);
        // Runs after both buttons are updated, since it reads their visibility.
        updateIntervalVisibility();
        created = true;
    }

    public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        this.items = items;
        itemListener = listener;
        if (listView != null) {
            ArrayAdapter adapter = new ArrayAdapter<CharSequence>(getContext(),
                    R.layout.lannovo_alert_listview_dialog_item, R.id.tvDialogItem, items);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            // The list replaces the button row, so the dialog then closes through an item tap, an
            // outside touch or back.
            contentView.findViewById(R.id.llButtons).setVisibility(View.GONE);
        }
    }

    public void setMessage(String msg) {
        message = msg;
        if (messageView == null) {
            return;
        }
        // Null and empty messages both hide the text view.
        if (!TextUtils.isEmpty(msg)) {
            messageView.setText(msg);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeListener = listener;
        negativeText = text;
        if(created) {
            updateNegativeButton(text);
            updateIntervalVisibility();
        }
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        positiveListener = listener;
        positiveText = text;
        if(created) {
            updatePositiveButton(text);
            updateIntervalVisibility();
        }
    }

    /**
     * Looked up by id on each call, which works only once setContentView has run; the created flag
     * and onCreate's order ensure that.
     */
    private void updateNegativeButton(String text) {
        Button negative = findViewById(R.id.btnNegative);
        if (TextUtils.isEmpty(text)) {
            negative.setVisibility(View.GONE);
        } else {
            negative.setText(text);
            negative.setVisibility(View.VISIBLE);
        }
    }

    private void updatePositiveButton(String text) {
        Button positive = findViewById(R.id.btnPositive);
        if (TextUtils.isEmpty(text)) {
            positive.setVisibility(View.GONE);
        } else {
            positive.setText(text);
            positive.setVisibility(View.VISIBLE);
        }
    }

    private void updateIntervalVisibility() {
        Button positive = findViewById(R.id.btnPositive);
        Button negtive = findViewById(R.id.btnNegative);
        // The divider between the buttons shows only when both are visible; if either is gone it
        // hides.
        if(positive.getVisibility() == View.GONE) {
            ((ImageView)findViewById(R.id.ivInterval)).setVisibility(View.GONE);
        } else if(negtive.getVisibility() == View.GONE) {
            ((ImageView)findViewById(R.id.ivInterval)).setVisibility(View.GONE);
        } else {
            ((ImageView)findViewById(R.id.ivInterval)).setVisibility(View.VISIBLE);
        }
    }
}
