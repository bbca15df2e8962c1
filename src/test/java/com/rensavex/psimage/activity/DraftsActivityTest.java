/*
 * Drives a real editor session so the editor SDK saves a draft, then opens the drafts screen and
 * waits for its adapter to show exactly one more draft than before. It taps the first row and
 * checks that the editor is started for that draft's id. The draft count is read first because
 * drafts from earlier tests remain in the process. The newest SDK draft is deleted at the end so
 * later tests see the earlier count.
 */
package com.rensavex.psimage.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.api.ActivityResultContract.ImageEditResultContract;
import com.lannovo.api.SdkEntry;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.adapter.DraftsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The AI-tools version's drafts screen: it lists the editor's drafts and reopens one in the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraftsActivityTest {

    @Test
    public void draftsScreenReopensASavedDraftInTheEditor() throws Exception {
        App app = App.getContext();
        app.initSdk();
        int before = SdkEntry.getDraftList(app).size(); // drafts other tests left (the SDK keeps its folder for the process)
        File picture = new File(app.getCacheDir(), "draft.png");
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Building the editor on the picture's path and pressing back at once is what creates the
        // draft, and the count check below expects exactly one new one.
        Robolectric.buildActivity(EditActivity.class, new ImageEditResultContract().createIntent(app, picture.getPath()))
                .setup().get().onBackPressed();

        DraftsActivity drafts = Robolectric.buildActivity(DraftsActivity.class).setup().get();
        RecyclerView list = drafts.findViewById(R.id.recycler_drafts);
        DraftsAdapter adapter = (DraftsAdapter) list.getAdapter();
        // The adapter fills in the background, so each round idles the main looper and sleeps 25
        // ms. The loop stops when the count reaches before + 1, or after 200 rounds, about five
        // seconds.
        for (int i = 0; i < 200 && adapter.getTotalCount() != before + 1; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(before + 1, adapter.getTotalCount());
        // Row 0 is compared with entry 0 of the SDK list, so this relies on the adapter and
        // getDraftList sharing one order.
        list.getChildAt(0).performClick();
        Intent editor = shadowOf(drafts).getNextStartedActivityForResult().intent;
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(SdkEntry.getDraftList(app).get(0).getId(), editor.getIntExtra("_param_edit_draft_id", -1));
        // Removes the draft this test made, taken as entry 0 of the SDK list.
        SdkEntry.deleteDraft(app, SdkEntry.getDraftList(app).get(0));
    }
}
