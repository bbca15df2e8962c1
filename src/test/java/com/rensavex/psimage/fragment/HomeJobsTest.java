/*
 * Runs two home-screen jobs through the main activity using Robolectric's recorded intents.
 * Results are fed back with receiveResult instead of running the album or the editor, and each
 * step reads the next started intent. Test pictures are 160 by 120 blue PNGs in the cache folder.
 * A polling helper idles the main looper until a condition holds, and a tree search finds a view
 * by its text. The drafts test counts relative to the drafts already in the SDK's store.
 */
package com.rensavex.psimage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;


import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract;
import com.lannovo.api.ActivityResultContract.ImageEditResultContract;
import com.lannovo.api.SdkEntry;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.activity.ExportPreviewActivity;
import com.rensavex.psimage.activity.MainActivity;
import com.rensavex.psimage.activity.MainActivityTest;
import com.rensavex.psimage.adapter.DraftsAdapter;
import com.qmuiteam.qmui.widget.QMUIViewPager;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.shadows.ShadowDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The home screen's photo tools: through the album and the editor to the export preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {

    private static File picture(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(App.getContext().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds with a 25 ms sleep, about five seconds; the condition is then asserted
        // once more, so a timeout fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void skyToolGoesThroughAlbumAndEditorToTheExportPreviewOfANonVipUser() throws Exception {
        File picked = picture("picked.png");
        File edited = picture("edited.png");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowActivity shadow = shadowOf(home);

        home.findViewById(R.id.btn_sky).performClick();
        // The sky button first starts the album for a result, and its intent is reused as the key
        // for the result sent back.
        Intent album = shadow.getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getPath());
        // The picked path goes back as a string list under media_list.
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("media_list", paths));

        Intent editor = shadow.getNextStartedActivityForResult().intent;
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor has to be opened in sky mode; the default of -1 makes a missing extra fail
        // the check.
        assertEquals(ImageEditFunctionResultContract.FUN_SKY, editor.getIntExtra("_param_edit_function", -1));
        // The editor's answer carries the edited file's path in edit_result, and that path, not
        // the picked one, must reach the preview under the Path extra.
        shadow.receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("edit_result", edited.getPath()));

        Intent preview = shadow.getNextStartedActivity();
        assertEquals(ExportPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(edited.getPath(), preview.getStringExtra("Path"));
        // the preview tints its back button black: the button keeps its word
        MainActivityTest.assertShapeWithAWord(Robolectric.buildActivity(ExportPreviewActivity.class, preview).setup().get(),
                R.id.qmui_topbar_item_left_back);
    }

    private static View withText(View view, String text) {
        // contentEquals compares any CharSequence, so styled text matches too; the search is depth
        // first, the first match wins, and null comes back when nothing matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void draftsTabListsASavedDraftReopensItAndDeletesItInPickerMode() throws Exception {
        App app = App.getContext();
        app.initSdk();
        int before = SdkEntry.getDraftList(app).size(); // drafts other tests left (the SDK keeps its folder for the process)
        File picture = picture("draft.png");
        EditActivity editor = Robolectric.buildActivity(EditActivity.class,
                new ImageEditResultContract().createIntent(app, picture.getPath())).setup().get();
        // Backing out of the editor is what is expected to add one draft to the SDK's list.
        editor.onBackPressed();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((QMUIViewPager) home.findViewById(R.id.pager)).setCurrentItem(1, false);
        RecyclerView list = home.findViewById(R.id.recycler_drafts);
        DraftsAdapter drafts = (DraftsAdapter) list.getAdapter();
        // Waits both for the adapter's total and for at least one laid-out row, so there is a row
        // to tap.
        waitFor(() -> drafts.getTotalCount() == before + 1 && list.getChildCount() > 0);
        MainActivityTest.assertShapeWithAWord(home, R.id.top_bar_right_image);

        list.getChildAt(0).performClick();
        Intent reopen = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(EditActivity.class.getName(), reopen.getComponent().getClassName());
        // Tapping a row reopens the editor with that draft's id, and the first row must be the
        // first draft in the SDK list.
        assertEquals(SdkEntry.getDraftList(app).get(0).getId(), reopen.getIntExtra("_param_edit_draft_id", -1));

        // The right image switches the list to picker mode, the row tap then selects the draft,
        // and the right text asks to delete it, which goes ahead once the confirm button is
        // pressed.
        home.findViewById(R.id.top_bar_right_image).performClick();
        list.getChildAt(0).performClick();
        home.findViewById(R.id.top_bar_right_text1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        withText(confirm.getWindow().getDecorView(), "确定").performClick();
        // Both counts must fall back to the starting number, so the delete has to reach both the
        // adapter and the SDK store.
        waitFor(() -> drafts.getTotalCount() == before && SdkEntry.getDraftList(app).size() == before);
    }
}
