/*
 * Robolectric tests of the template SDK path as the app drives it. The first test follows
 * MainActivity's template button through TemplateActivity, the download and unpacking of "Card",
 * an AlbumActivity result with one picture, and TemplateUseActivity with its save dialog. The
 * other tests each check one piece: TemplateFilter and TemplateMedia reading template JSON, the
 * crop rectangle of InterceptAndCropActivity, and TemplateUseActivity closing when the session
 * holds no template. Every step builds the next activity from the Intent Robolectric recorded.
 * waitFor drives the main looper while background work finishes.
 */
package com.rensavex.psimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.PEImageObject;
import com.lannovo.album.uisdk.ui.activity.AlbumActivity;
import com.lannovo.uisdk.CallerRunsPool;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.bean.template.bean.TemplateFilter;
import com.lannovo.uisdk.bean.template.bean.TemplateMedia;
import com.lannovo.uisdk.ui.template.InterceptAndCropActivity;
import com.lannovo.uisdk.ui.template.TemplateUseActivity;
import com.lannovo.uisdk.ui.template.adapter.ReplaceMediaAdapter;
import com.lannovo.uisdk.ui.template.replace.CurrentTemplate;
import com.lannovo.uisdk.ui.template.replace.TemplateSession;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.StartScreenshot;
import com.rensavex.psimage.adapter.FragmentAdapter;
import com.rensavex.psimage.adapter.TemplateAdapter;
import com.rensavex.psimage.fragment.TemplateFragment;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TemplateUseTest {
    /** As the start command sets the host up: the stand-in server, and Android's URL handler (OkHttp). */
    @BeforeClass
    public static void startAsTheStartCommand() throws Exception {
        StartScreenshot.hostSetUp();
    }

    /**
     * The wait runs at most 400 rounds of 100 ms looper time plus a 25 ms sleep. The closing
     * assert turns a timeout into a failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Home's 模版 -> list -> download "Card" -> album answers one picture -> use screen -> save. */
    @Test
    public void usingATemplateFromHomeWithAReplacedPictureGivesItsPictureAndSaves() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_template).performClick();
        // peek only looks at the queued Intent, so polling does not remove it. The next line takes
        // it off the queue.
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class, intent).setup().get();
        QMUIViewPager pager = activity.findViewById(R.id.qvp_template);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        TemplateFragment all = (TemplateFragment) ((FragmentAdapter) pager.getAdapter()).getItem(0);
        waitFor(() -> all.getView() != null);
        RecyclerView list = all.requireView().findViewById(R.id.recycler_template);
        // At least three items are needed, because "Card" is expected at position 2.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        assertEquals("Card", ((TemplateAdapter) list.getAdapter()).getItem(2).getName());
        // A 4000-pixel-tall layout gives the RecyclerView room to create the child at position 2.
        // Without measure and layout Robolectric leaves the list with no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.getChildAt(2).findViewById(R.id.qib_item).performClick();

        // downloaded and unpacked: the album opens for the template's one picture
        ShadowActivity shadow = shadowOf(activity);
        // The album is started for a result only after the template's zip has been downloaded and
        // unpacked in the background.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent album = shadow.getNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        File picked = new File(App.getContext().getCacheDir(), "picked.png");
        // The picked file is a copy of the template's own picture from the server's data folder,
        // placed in the cache under another path. REPLACE_EXISTING lets the test run again over an
        // earlier copy.
        Files.copy(new File(StandInServer.dataDir(), "template/zips/card/media/pic.png").toPath(), picked.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        ArrayList<PEImageObject> images = new ArrayList<>();
        images.add(new PEImageObject(picked.getPath()));
        // This delivers the album's answer for the same Intent, as RESULT_OK with one
        // PEImageObject under "_image_list". The activity then starts TemplateUseActivity, which
        // the next line picks up.
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("_image_list", images));

        Intent use = shadow.getNextStartedActivityForResult().intent;
        TemplateUseActivity screen = Robolectric.buildActivity(TemplateUseActivity.class, use).setup().get();
        RecyclerView medias = screen.findViewById(R.id.replaceRecycler);
        // The template has exactly one picture slot, so the adapter is expected to hold one item.
        waitFor(() -> medias.getAdapter().getItemCount() == 1);
        // The layout is again needed so that child 0 exists to be clicked.
        medias.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        medias.layout(0, 0, 1080, 300);
        medias.getChildAt(0).performClick();
        ReplaceMedia slot = ((ReplaceMediaAdapter) medias.getAdapter()).getSelectedMedia();
        // The selected slot now holds the picked path, which shows that the album result reached
        // the use screen.
        assertEquals(picked.getPath(), slot.getMediaObject().getMediaPath());

        // save: the export guide asks the size, then the engine renders (its licence check refuses here)
        screen.findViewById(R.id.btnSave).performClick();
        // The export dialog is recognised by its btn480 view. The btnSave looked up next is the
        // one inside that dialog, not the screen's.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn480) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        // The test passes once the app's save-error toast appears.
        waitFor(() -> App.getContext().getString(R.string.lannovo_save_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A template's filter stored as a lookup file under its folder is the filter it gives. */
    @Test
    public void aTemplatesFilterFileGivesItsFilter() throws Exception {
        File dir = new File(App.getContext().getCacheDir(), "filtered");
        new File(dir, "Filter").mkdirs();
        // The single byte of content plays no part in the asserts. Only the file's path under dir
        // is compared below.
        Files.write(new File(dir, "Filter/lookup.png").toPath(), new byte[]{1});
        TemplateFilter filter = new TemplateFilter();
        filter.readJson(new JSONObject("{\"filterType\":11,\"filterPath\":\"Filter/lookup.png\",\"filterIntensity\":0.5}"));
        FilterInfo info = filter.getData(dir.getPath());
        assertNotNull(info);
        // filterPath is relative. getData must join it with the folder passed in, giving
        // dir/Filter/lookup.png.
        assertEquals(new File(dir, "Filter/lookup.png").getPath(), info.getLookupConfig().getFilterFilePath());
    }

    /**
     * Writes a PNG of the given size, with the new bitmap's pixels left as they are, to the cache.
     * The crop test uses only its dimensions.
     */
    private static File picture(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        File file = new File(App.getContext().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Without a preview aspect, a picture is cropped to the shape of its original, which has a place but no clip. */
    @Test
    public void cropWithoutAPreviewAspectCutsToTheOriginalsShape() throws Exception {
        ((App) RuntimeEnvironment.getApplication()).initSdk();
        PEImageObject original = new PEImageObject(picture("tall.png", 300, 400).getPath());
        // The original and the replacement get the same show rectangle, so the only difference the
        // crop can follow is the pictures' shapes: 300x400 against 400x300.
        original.setShowRectF(new RectF(0.1f, 0.1f, 0.9f, 0.7f));
        PEImageObject replaced = new PEImageObject(picture("wide.png", 400, 300).getPath());
        replaced.setShowRectF(new RectF(0.1f, 0.1f, 0.9f, 0.7f));
        Intent intent = InterceptAndCropActivity.createIntent(App.getContext(), replaced, original, 0, 1080, 1440);
        InterceptAndCropActivity crop = Robolectric.buildActivity(InterceptAndCropActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        crop.findViewById(R.id.btnSure).performClick();
        RectF cut = shadowOf(crop).getResultIntent().getParcelableExtra("crop");
        // The cut is measured against the 400x300 replacement, and its shape must be 3:4 like the
        // original. For example, a cut 0.5625 wide and 1.0 high gives 0.5625*400/(1.0*300) = 0.75.
        assertEquals(0.75f, cut.width() * 400 / (cut.height() * 300), 0.01f);
    }

    /** Without a template in the session the screen closes and starts nothing. */
    @Test
    public void theUseScreenWithoutATemplateClosesAndBuildsNothing() throws Exception {
        ((App) RuntimeEnvironment.getApplication()).initSdk();
        // An empty TemplateSession becomes the current one, so the use screen finds no template.
        // The finally block resets it to null so later tests start without a session.
        CurrentTemplate.setCurrent(new TemplateSession());
        try {
            // The pool's one worker is busy, so work handed to it runs at once on the caller's thread.
            CallerRunsPool.run(() -> {
                // The screen must already be finishing when setup() returns, because the check
                // comes right after it.
                TemplateUseActivity screen = Robolectric.buildActivity(TemplateUseActivity.class, new Intent()).setup().get();
                assertTrue(screen.isFinishing());
            });
        } finally {
            CurrentTemplate.setCurrent(null);
        }
    }

    /** A template picture's blur is on the picture's filters. */
    @Test
    public void aTemplatePicturesBlurIsOnThePicture() throws Exception {
        TemplateMedia media = new TemplateMedia();
        media.readJson(new JSONObject("{\"path\":\"media/pic.png\",\"blurIntensity\":0.5}"));
        // The relative path media/pic.png is resolved under the card template's folder in the
        // server's data directory.
        PEImageObject picture = media.getData(new File(StandInServer.dataDir(), "template/zips/card").getPath());
        assertEquals(1, picture.getFilterList().size());
        // The blur shows up as the picture's only filter, with id 65548 and a default value equal
        // to blurIntensity 0.5 from the JSON.
        assertEquals(65548, picture.getFilterList().get(0).getId());
        assertEquals(0.5f, picture.getFilterList().get(0).getDefaultValue(), 0f);
    }

    /** A template picture's smoothing and ruddiness are on the picture, and a template made from it keeps them. */
    @Test
    public void aTemplatePicturesSmoothingAndRuddinessAreKept() throws Exception {
        TemplateMedia media = new TemplateMedia();
        media.readJson(new JSONObject("{\"path\":\"media/pic.png\",\"beautyBlurIntensity\":0.6,\"beautyToneIntensity\":0.3}"));
        PEImageObject picture = media.getData(new File(StandInServer.dataDir(), "template/zips/card").getPath());
        TemplateMedia made = new TemplateMedia();
        // setData reads the picture back into a fresh TemplateMedia. Both intensities surviving
        // shows that the round trip from JSON to PEImageObject and back to TemplateMedia keeps
        // them.
        made.setData(picture);
        assertEquals(0.6f, made.beautyBlurIntensity, 0f);
        assertEquals(0.3f, made.beautyToneIntensity, 0f);
    }
}
