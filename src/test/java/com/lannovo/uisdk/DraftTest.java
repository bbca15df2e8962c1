/*
 * Robolectric tests for the draft kept when the editor is left with back. The first test
 * initialises the engine and the SDK and counts the existing drafts. It then opens the editor on a
 * picture, presses back, and checks through LocalDraftViewModel that one more draft appears with
 * that picture as its cover, and that deleting it restores the count. The second test starts from
 * the home screen: the adjust tool picks a picture, a brightness change and a gaussian blur are
 * confirmed, and back keeps the draft. Tapping that draft on the drafts tab reopens an editor
 * whose picture carries both changes.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.alvaza.models.PEImageObject;
import com.alvaza.models.VisualFilterConfig;
import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract;
import com.lannovo.api.ActivityResultContract.ImageEditResultContract;
import com.lannovo.api.IVirtualImageInfo;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.rensavex.psimage.activity.MainActivity;
import com.rensavex.psimage.activity.MainActivityTest;
import com.rensavex.psimage.adapter.DraftsAdapter;
import com.rensavex.psimage.entity.LocalDraftViewModel;

import com.alvaza.PECore;
import com.lannovo.api.SdkEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraftTest {

    @Test
    public void leavingTheEditorKeepsADraftThatIsListedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The engine and the SDK are initialised here, with null where EditActivityTest passes its
        // export guide.
        PECore.initialize(app, "app-key", "app-token", "", false);
        SdkEntry.init(app, null);
        int before = SdkEntry.getDraftList(app).size(); // drafts other tests left (the SDK keeps its folder for the process)
        File picture = CardActivityTest.picture(app, "draft.png", 200, 150);
        Intent intent = new ImageEditResultContract().createIntent(app, picture.getPath());
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();

        // The draft is stored by leaving with back; no save button is pressed.
        activity.onBackPressed();
        // the drafts tab's list
        LocalDraftViewModel drafts = new LocalDraftViewModel(app);
        // load() fills the live data asynchronously, so the test waits until it holds a non-null
        // list.
        drafts.load();
        CardActivityTest.waitFor(() -> drafts.getLiveData().getValue() != null);
        List<IVirtualImageInfo> list = drafts.getLiveData().getValue();
        assertEquals(before + 1, list.size());
        // The newest draft is first in the list, and its cover is the source picture's path.
        assertEquals(picture.getPath(), list.get(0).getCover());

        drafts.deleteDraft(list.get(0));
        // Deletion also updates the live data asynchronously. The count is then checked again
        // through SdkEntry directly.
        CardActivityTest.waitFor(() -> drafts.getLiveData().getValue().size() == before);
        assertEquals(before, SdkEntry.getDraftList(app).size());
    }

    /**
     * Idles the main looper first, so a panel opened by the previous click is attached before it
     * is looked up.
     */
    private static Fragment panel(EditActivity editor) {
        ShadowLooper.idleMainLooper();
        return editor.getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer);
    }

    @Test
    public void aDraftMadeWithChangesReopensFromTheDraftsTabWithThemOnThePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = CardActivityTest.picture(app, "changed.png", 200, 150);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);
        // The home adjust button starts the album for a result. Answering with a media_list that
        // holds the picture makes home start the editor, and that intent builds the editor below.
        home.findViewById(com.rensavex.psimage.R.id.btn_adjust).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("media_list", new ArrayList<>(Collections.singletonList(picture.getPath()))));
        EditActivity editor = Robolectric.buildActivity(EditActivity.class,
                shadow.getNextStartedActivityForResult().intent).setup().get();
        // brightness in the adjust panel, then a gaussian blur
        PanelTest.drag(panel(editor).getView().findViewById(R.id.sbar_range), 80);
        // Confirming the adjust panel keeps the brightness change before openPanel switches to the
        // blur panel.
        panel(editor).getView().findViewById(R.id.ivSure).performClick();
        editor.openPanel(ImageEditFunctionResultContract.FUN_BLUR);
        panel(editor).getView().findViewById(R.id.btn_gaussian).performClick();
        // A drag to 80 on sbar_range and a drag to 40 on sb_gaussian are checked below as a
        // brightness of 0.6 and a blur intensity of 0.4.
        PanelTest.drag(panel(editor).getView().findViewById(R.id.sb_gaussian), 40);
        panel(editor).getView().findViewById(R.id.ivSure).performClick();
        ShadowLooper.idleMainLooper();
        // Back with both changes confirmed stores a draft that carries them.
        editor.onBackPressed();

        // Tab 1 is the drafts tab. Its list fills asynchronously, so the wait needs both a nonzero
        // total count and a laid-out child to tap.
        MainActivityTest.tapTab(home, 1);
        RecyclerView drafts = home.findViewById(com.rensavex.psimage.R.id.recycler_drafts);
        CardActivityTest.waitFor(() -> ((DraftsAdapter) drafts.getAdapter()).getTotalCount() > 0 && drafts.getChildCount() > 0);
        // Tapping the first draft starts the editor for a result, and that intent builds the
        // reopened editor.
        drafts.getChildAt(0).performClick();
        EditActivity reopened = Robolectric.buildActivity(EditActivity.class,
                shadow.getNextStartedActivityForResult().intent).setup().get();
        ShadowLooper.idleMainLooper();

        PEImageObject shown = reopened.getImageInfo().getCollageInfos().get(0).getImageObject();
        assertEquals(picture.getPath(), shown.getMediaPath());
        assertEquals(0.6f, shown.getFilterList().get(0).getBrightness(), 1e-4);
        // The reopened editor's own filter list holds a single entry.
        assertEquals(1, reopened.getEditor().getFilters().size());
        assertEquals(VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN, shown.getBlurConfig().getBlurType());
        assertEquals(0.4f, shown.getBlurConfig().getIntensity(), 1e-4);
    }
}
