/*
 * Two Robolectric tests of export. ExportHost, a minimal BaseExportActivity, records whether
 * doExport ran. The first test switches the VIP function on in a new FlowConfig, then expects
 * startExport to show VipDialog and export nothing. The second test builds DialogExport on the
 * host, picks WebP, sets the quality slider to 50, confirms, and captures the ExportConfig handed
 * to its listener.
 */
package com.dalrivio.veflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;

import androidx.test.core.app.ApplicationProvider;

import com.dalrivio.veflow.bean.config.ExportConfig;
import com.dalrivio.veflow.entry.FlowConfig;
import com.dalrivio.veflow.entry.FlowSdkInit;
import com.dalrivio.veflow.ui.activity.BaseExportActivity;
import com.dalrivio.veflow.widget.dialog.DialogExport;
import com.rensavex.psimage.App;
import com.rensavex.psimage.helper.FlowCustomizeCallBack;
import com.rensavex.psimage.loginAndVip.ui.dialog.VipDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * With the VIP step on, a user who is not VIP stops at the app's VIP dialog: nothing is exported. The export dialog
 * hands on the options picked in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ExportVipTest {

    /**
     * Borrows an existing layout and does nothing in init. Instead of exporting, doExport sets
     * exported, so the test can tell whether the base class reached it.
     */
    public static class ExportHost extends BaseExportActivity {
        boolean exported;

        @Override public int getLayoutId() { return com.dalrivio.veflow.R.layout.flow_item_select; }
        @Override public void init() { }
        @Override public void doExport(ExportConfig info) { exported = true; }
    }

    @Test
    public void nonVipExportStopsAtVipDialog() {
        App app = ApplicationProvider.getApplicationContext();
        FlowSdkInit.INSTANCE.init(app, "key", "", "", new FlowCustomizeCallBack());
        FlowConfig.Builder config = new FlowConfig.Builder();
        config.setVipFunction(true);
        // config.get() builds a FlowConfig with the VIP function on, and it replaces the config
        // that init set.
        FlowSdkInit.INSTANCE.setFlowConfig(config.get());
        ExportHost host = Robolectric.buildActivity(ExportHost.class).setup().get();

        host.startExport(new ExportConfig());
        // Idling lets any dialog posted by startExport appear before the latest dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog);
        assertFalse(host.exported);
    }

    /** The export dialog with WebP picked and its quality slider at 50 exports at quality 50. */
    @Test
    public void webpExportTakesTheSliderQuality() {
        ExportHost host = Robolectric.buildActivity(ExportHost.class).setup().get();
        // A one-element array lets the anonymous listener store the config, because inner classes
        // can capture only effectively final locals.
        ExportConfig[] exported = new ExportConfig[1];
        DialogExport dialog = new DialogExport.Builder(host).setListener(new DialogExport.OnClickExportListener() {
            @Override public void onClickExport(ExportConfig info) { exported[0] = info; }
            @Override public void onCancel() { }
            @Override public boolean isMusic() { return false; }
        }).create();
        dialog.show();
        dialog.findViewById(com.dalrivio.veflow.R.id.btnWebp).performClick();
        ((SeekBar) dialog.findViewById(com.dalrivio.veflow.R.id.barQuality)).setProgress(50);
        // Confirming passes the dialog's current choices to onClickExport.
        dialog.findViewById(com.dalrivio.veflow.R.id.btnSure).performClick();

        // Slider progress 50 is expected to come through as quality 50.
        assertEquals(50, exported[0].getQuality());
    }
}
