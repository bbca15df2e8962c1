package com.lannovo.uisdk.data;

import android.widget.TextView;

/**
 * The editor's bottom panel (PanelProvider.getBottomPanel): it shows the open panel's operation
 * and drops the panel's changes on refresh.
 */
public class EditorPanel {
    /** Shows the operation; its id becomes the editor's mode. */
    public interface Host {
        void setMode(int mode);

        /** Puts the picture back as it was when the panel opened. */
        void restore();
    }

    private final TextView titleView;
    private final Host host;

    public EditorPanel(TextView titleView, Host host) {
        this.titleView = titleView;
        this.host = host;
    }

    public void setTitle(String title, int id) {
        titleView.setText(title);
        host.setMode(id);
    }

    public void refresh() {
        host.restore();
    }
}
