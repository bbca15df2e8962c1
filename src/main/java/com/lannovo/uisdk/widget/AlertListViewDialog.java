/*
 * Titled list dialog with a cancel button, or a compact variant without one. The constructor picks
 * the style and stores title, items and listener; onCreate builds the view, sizes the list to
 * exactly its rows, and sizes the window to 90% of screen width, placed at the bottom in normal
 * style and centered vertically in compact style.
 */
package com.lannovo.uisdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.util.ViewFinder;
import com.alvaza.base.lib.utils.CoreUtils;

class AlertListViewDialog extends Dialog {
    private CharSequence[] items;
    private String title;
    private boolean compact; // 是否要紧凑的风格
    private DialogInterface.OnClickListener itemListener;
    private SysAlertDialog.CancelListener cancelListener;

    public AlertListViewDialog(Context context, String title, CharSequence[] items,
            DialogInterface.OnClickListener listener) {
        this(context, title, items, listener, false);
    }

    public AlertListViewDialog(Context context, String title, CharSequence[] items,
            DialogInterface.OnClickListener listener, boolean compact) {
        super(context, compact ? R.style.lannovo_selectDialog : R.style.lannovo_listviewDialog);
        setCanceledOnTouchOutside(true);
        itemListener = listener;
        this.items = items;
        this.title = title;
        this.compact = compact;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View in = layoutInflater.inflate(R.layout.lannovo_alert_listview_dialog, null);
        // A minimum far wider than any screen makes the content fill whatever width the window
        // gives it, which is set below.
        in.setMinimumWidth(10000);
        TextView tvTitle = (TextView) ViewFinder.find(in, R.id.tvTitle);
        // An empty title leaves the title view as the layout defines it.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        ListView listView = (ListView) ViewFinder.find(in, R.id.lvContent);
        ArrayAdapter adapter = new ArrayAdapter<CharSequence>(getContext(),
                R.layout.lannovo_alert_listview_dialog_item, items);
        listView.setAdapter(adapter);
        if (null != itemListener) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // Cancels before reporting the position; with no header rows, pos is the index
                    // into items.
                    cancel();
                    itemListener.onClick(AlertListViewDialog.this, pos);
                }
            });
        }

        listView.setFooterDividersEnabled(false);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams();

        int itemHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dp_45);
        int dip2px = CoreUtils.dip2px(getContext(), 1.0F);
        // Each row is itemHeight plus a 1 dp divider, minus the divider after the last row; with
        // itemHeight 135, dip2px 3 and 4 items, (135 + 3) * 4 - 3 = 549 px. The list's own params
        // are edited in place before setContentView, so the first layout uses this height.
        lp.height = (itemHeight + dip2px) * listView.getCount() - dip2px;

        Button alertCancel = (Button) ViewFinder.find(in, R.id.btnAlertCancel);
        if (compact) {
            alertCancel.setVisibility(View.GONE);
        }
        alertCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                cancel();
                // The cancel listener runs only for this button, not for outside touches.
                if (null != cancelListener) {
                    cancelListener.cancel();
                }
            }
        });

        if (compact) {
            // 如果是紧凑风格，设置Title的padding
            ViewFinder.find(in, R.id.tvTitle).setPadding(10, 10, 10, 10);
        }

        setContentView(in);
        Window window = getWindow();
        DisplayMetrics dm = CoreUtils.getMetrics();

        WindowManager.LayoutParams attributes = window.getAttributes();
        // For example, a 1080 px wide screen gives a 972 px wide window.
        attributes.width = (int) (dm.widthPixels * 0.9);
        int gravity = attributes.gravity = Gravity.CENTER_VERTICAL;
        // Gravity ends as CENTER_VERTICAL when compact and BOTTOM otherwise; the chained
        // assignment above only supplies the compact value.
        attributes.gravity = compact ? gravity : Gravity.BOTTOM;
        window.setAttributes(attributes);
    }

    public void setcanclelistener(SysAlertDialog.CancelListener cancellistener) {
        this.cancelListener = cancellistener;
    }
}
