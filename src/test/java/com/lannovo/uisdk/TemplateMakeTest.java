/*
 * Walks from the home screen to publishing a template. The home button starts an album for a
 * result, and the test answers with one generated picture under media_list. It builds the editor
 * from the next started intent, clicks its template button, and builds the make screen from that
 * intent. It then checks the track rows and clicks the preview button twice: first to open the
 * publish panel, then, with a title set, to upload. Finally it waits on the view model's upload
 * flag.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.res.StringRes2;
import com.lannovo.uisdk.data.vm.template.TemplateMakeActivityVM;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.lannovo.uisdk.ui.template.TemplateMakeActivity;
import com.lannovo.uisdk.ui.template.adapter.TrackInfoAdapter;
import com.rensavex.psimage.App;
import com.rensavex.psimage.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** Making a template from the picture being edited: home's 修图, the album, the editor, then its 做模板 button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateMakeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Set before any test runs, so the app's requests go to the shared test server's URL.
        System.setProperty("psimage.server.url", StandInServer.shared().url());
    }

    @Test
    public void theEditorOpensTheMakeScreenOnItsPictureWhoseUploadEndsInTheLicenceRefusal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((App) app).initSdk();
        File picture = CardActivityTest.picture(app, "make.png", 200, 150);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the home screen's posted setup work before its button is clicked.
        ShadowLooper.idleMainLooper();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(com.rensavex.psimage.R.id.btn_photo_edit).performClick();
        Intent album = shadow.getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        // The album result is given in the form the home screen reads: RESULT_OK, with the picked
        // paths as a string list under media_list.
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("media_list", paths));
        Intent edit = shadow.getNextStartedActivityForResult().intent;
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        // 200 ms of looper time lets the editor load the picture before the template button is
        // used.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        editor.findViewById(R.id.btnTemplate).performClick();
        Intent make = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(TemplateMakeActivity.class.getName(), make.getComponent().getClassName());
        TemplateMakeActivity screen = Robolectric.buildActivity(TemplateMakeActivity.class, make).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        // The picture's row: its cover is the edited picture, replaceable as a picture.
        RecyclerView rows = screen.findViewById(R.id.rv_track_info);
        TrackInfoAdapter adapter = (TrackInfoAdapter) rows.getAdapter();
        // Two rows are expected. The picture's row is at position 1, and its cover must be the
        // exact path handed through the album.
        assertEquals(2, adapter.getItemCount());
        assertEquals(picture.getPath(), adapter.getMedia(1).getCover());
        // Reads J0 in the second laid-out row and compares it with the StringRes2.p string.
        TextView status = rows.getChildAt(1).findViewById(R.id.J0);
        assertEquals(app.getString(StringRes2.p), status.getText().toString());

        // 发布 opens the publish panel, 上传 makes the template: the engine refuses the cover export.
        screen.findViewById(R.id.tv_preview).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sv_content).getVisibility());
        ((EditText) screen.findViewById(R.id.et_title)).setText("make");
        // The same tv_preview button is clicked again; with the panel open and a title set, this
        // second click starts the upload.
        screen.findViewById(R.id.tv_preview).performClick();
        TemplateMakeActivityVM vm = new ViewModelProvider(screen).get(TemplateMakeActivityVM.class);
        // getUploadFinished stays null until the upload ends. Then false marks the failure, the
        // onExportEnd: -401 log line shows how the export ended, and the screen stays open.
        CardActivityTest.waitFor(() -> vm.getUploadFinished().getValue() != null);
        assertFalse(vm.getUploadFinished().getValue());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("onExportEnd: -401")));
        assertFalse(screen.isFinishing());
    }
}
