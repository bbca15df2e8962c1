/*
 * Robolectric tests of TemplateActivity against the local server. openList initialises the SDK and
 * builds the activity from the Intent that TemplateListActivityResultContract creates. It then
 * waits for the sort tabs and the first page's template list, and returns that page's
 * TemplateAdapter. One test checks the template names the server sends. The other points the first
 * template at a file the server lacks and expects the failure toast and a closed progress dialog.
 * waitFor drives the main looper while background requests finish.
 */
package com.rensavex.psimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.bean.SortBean;
import com.lannovo.uisdk.bean.template.TemplateShowInfo;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.adapter.FragmentAdapter;
import com.rensavex.psimage.adapter.TemplateAdapter;
import com.rensavex.psimage.adapter.TemplateTypeAdapter;
import com.rensavex.psimage.fragment.TemplateFragment;
import com.rensavex.psimage.helper.TemplateListActivityResultContract;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TemplateActivityTest {
    /**
     * This is kept in a field so a test can build URLs on the same server, as the missing-file
     * test does.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        // This must be set before openList builds anything, so the SDK and the activity send their
        // requests to this server.
        System.setProperty("psimage.server.url", server.url());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The wait runs at most 400 rounds, each giving the looper 100 ms and sleeping 25 ms. The
        // final assert turns a timeout into a test failure.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The home screen's contract opens the list; its tabs and first page come from the local server. */
    private TemplateAdapter openList() throws Exception {
        ((App) App.getContext()).initSdk(); // as the start screen does once the privacy terms are accepted
        Intent intent = new TemplateListActivityResultContract().createIntent(App.getContext(), 1);
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class, intent).setup().get();
        RecyclerView types = activity.findViewById(R.id.recycler_template_type);
        waitFor(() -> types.getAdapter().getItemCount() > 0);
        List<String> sorts = new ArrayList<>();
        for (SortBean sort : ((TemplateTypeAdapter) types.getAdapter()).getData()) {
            sorts.add(sort.getName());
        }
        // The first tab is the "全部" (all) entry, followed by the two sorts from the server, in the
        // order the server gives them.
        assertEquals("[全部, Scenery, Frames]", sorts.toString());

        QMUIViewPager pager = activity.findViewById(R.id.qvp_template);
        // Page 0 is the all page. Its view exists only once the pager attaches the fragment, so
        // the test waits for it before looking up the list.
        TemplateFragment all = (TemplateFragment) ((FragmentAdapter) pager.getAdapter()).getItem(0);
        waitFor(() -> all.getView() != null);
        RecyclerView list = all.requireView().findViewById(R.id.recycler_template);
        // At least two items are needed, because the tests read positions 0 and 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        return (TemplateAdapter) list.getAdapter();
    }

    @Test
    public void theListShowsTheSortsAndTheTemplatesOfTheLocalServer() throws Exception {
        TemplateAdapter adapter = openList();
        List<String> names = new ArrayList<>();
        for (TemplateShowInfo info : adapter.getData()) {
            names.add(info.getName());
        }
        assertEquals("[Blue sky, Spring]", names.subList(0, 2).toString());
    }

    private static void clickUse(TemplateAdapter adapter) {
        RecyclerView list = adapter.getRecyclerView();
        // Robolectric runs no layout pass on its own. Without this measure and layout, the
        // RecyclerView has no child views and getChildAt(0) has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.qib_item).performClick();
    }

    /** A template whose file the server doesn't have: the downloader gives up and says so, and the progress dialog closes. */
    @Test
    public void aFailedDownloadIsToldAndFreesTheScreen() throws Exception {
        TemplateAdapter adapter = openList();
        TemplateShowInfo info = adapter.getItem(0);
        // Only this in-memory item changes. Its file URL now names a path on the same server that
        // has no file behind it.
        info.setFile(server.url() + "files/template/templateApiImage/missing.zip");
        clickUse(adapter);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog must be showing right after the tap, before the download fails.
        assertTrue(progress.isShowing());

        // The toast text means "template download cancelled". The test waits for it and only then
        // checks that the dialog has closed.
        waitFor(() -> "已取消下载模板".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
    }
}
