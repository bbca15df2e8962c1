/*
 * Takes a draft through its life with ProjectDraft and FlowSdkInit. The first test writes a small
 * PNG and builds a Draft in a fresh draft file. It saves the draft's JSON, inserts the draft and
 * waits for it in the LiveData list. It reloads and recovers the draft, then deletes it and checks
 * that both the row and the local file are gone. The second test saves a template with two
 * same-named collage pictures from different folders. It checks that config.json points at two
 * copies, each matching its own source byte for byte.
 */
package com.dalrivio.veflow.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.test.core.app.ApplicationProvider;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.dalrivio.veflow.bean.ProjectDraft;
import com.dalrivio.veflow.bean.data.CollageInfo;
import com.dalrivio.veflow.cache.CachePathManager;
import com.dalrivio.veflow.db.entity.Draft;
import com.rensavex.psimage.App;
import com.rensavex.psimage.helper.FlowCustomizeCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlin.coroutines.Continuation;

/** A draft made from a picture (as CropActivity makes it) is saved, listed, reopened and deleted through FlowSdkInit. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DraftJobTest {

    @SuppressWarnings("unchecked")
    private static <T> T io(Function2<CoroutineScope, Continuation<? super T>, Object> block) throws Exception {
        return BuildersKt.runBlocking(Dispatchers.getIO(), block);
    }

    /**
     * Observing forever makes the LiveData active so that it starts loading. The helper then polls
     * up to 100 times, 50 ms apart (about 5 s), idling the main looper so posted values arrive. It
     * returns true once a draft with the id shows up. A null value counts as not loaded yet.
     */
    private static boolean listed(LiveData<List<Draft>> drafts, long id) throws Exception {
        drafts.observeForever(list -> { });
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Draft> list = drafts.getValue();
            if (list != null) for (Draft d : list) if (d.getId() == id) return true;
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void draftFromPictureIsSavedListedReopenedAndDeleted() throws Exception {
        App app = ApplicationProvider.getApplicationContext();
        FlowSdkInit.INSTANCE.init(app, "key", "", "", new FlowCustomizeCallBack());
        File picture = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The same timestamp is passed both as the Draft's first argument and, as a string, to
        // createDraftFile.
        long time = System.currentTimeMillis();
        Draft draft = new Draft(time, CachePathManager.INSTANCE.createDraftFile(String.valueOf(time)));
        draft.setAuthor(FlowSdkInit.INSTANCE.getFlowConfig().getUuid());
        ProjectDraft project = new ProjectDraft(draft);
        // The scene holds one media object for the picture. After recovery, its path is compared
        // with this one.
        project.getMediaInfo().setScene(VirtualVideo.createScene().addMedia(new MediaObject(picture.getPath())));
        // The JSON is saved first and must return true. The row is inserted next, and the database
        // id must be positive.
        assertTrue(io((s, c) -> project.saveDraftJson(c)));
        long id = io((s, c) -> FlowSdkInit.INSTANCE.insertDraft(draft, c));
        assertTrue(id > 0);

        assertTrue(listed(FlowSdkInit.INSTANCE.getAllDraft(), id));

        // queryDraft is called without the continuation, so it is not a suspend function. It
        // returns the stored row, or null once the row is gone.
        Draft stored = io((s, c) -> FlowSdkInit.INSTANCE.queryDraft(id));
        assertNotNull(stored);
        ProjectDraft reopened = new ProjectDraft(stored);
        // recoverDraftJson reads the saved JSON back into the reopened project, which fills in its
        // media info.
        io((s, c) -> reopened.recoverDraftJson(c));
        assertEquals(picture.getPath(), reopened.getMediaInfo().getMediaObject().getMediaPath());

        io((s, c) -> FlowSdkInit.INSTANCE.deleteDraft(stored, c));
        assertNull(io((s, c) -> FlowSdkInit.INSTANCE.queryDraft(id)));
        // Deleting the draft also removes its local path from disk.
        assertFalse(new File(stored.getLocalpath()).exists());
    }

    /**
     * Creates the folder if it is missing and writes a blank lossless PNG named photo.png. Every
     * call gives the same file name; only the folder and the size differ.
     */
    private static File png(File dir, int width, int height) throws Exception {
        dir.mkdirs();
        File file = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Two picture-in-picture photos with the same file name from different folders each keep their own picture in the template. */
    @Test
    public void sameNamedCollagePicturesKeepTheirOwnFilesInTemplate() throws Exception {
        App app = ApplicationProvider.getApplicationContext();
        FlowSdkInit.INSTANCE.init(app, "key", "", "", new FlowCustomizeCallBack());
        File picture = png(new File(app.getCacheDir(), "main"), 64, 48);
        File first = png(new File(app.getCacheDir(), "albumA"), 64, 48);
        // The second picture is 20x30 rather than 64x48. Its PNG bytes therefore differ from the
        // first, so a copy taken from the wrong source fails the byte comparison.
        File second = png(new File(app.getCacheDir(), "albumB"), 20, 30);

        long time = System.currentTimeMillis();
        Draft draft = new Draft(time, CachePathManager.INSTANCE.createDraftFile(String.valueOf(time)));
        ProjectDraft project = new ProjectDraft(draft);
        project.getMediaInfo().setScene(VirtualVideo.createScene().addMedia(new MediaObject(picture.getPath())));
        project.getCollageList().add(new CollageInfo(first.getPath()));
        project.getCollageList().add(new CollageInfo(second.getPath()));

        File template = new File(app.getCacheDir(), "template" + time);
        // The test expects null from saveTemplate before it reads config.json from the template
        // folder.
        assertNull(io((s, c) -> project.saveTemplate(template.getPath(), c)));

        JSONObject config = new JSONObject(new String(
                Files.readAllBytes(new File(template, "config.json").toPath()), StandardCharsets.UTF_8));
        JSONArray collages = config.getJSONArray("collages");
        assertEquals(2, collages.length());
        File[] sources = {first, second};
        // Each collage path is resolved inside the template folder and compared with its source in
        // list order: first, then second.
        for (int i = 0; i < 2; i++) {
            File copy = new File(template, collages.getJSONObject(i).getString("path"));
            assertTrue(Files.exists(copy.toPath()));
            assertTrue(Arrays.equals(Files.readAllBytes(sources[i].toPath()), Files.readAllBytes(copy.toPath())));
        }
    }
}
