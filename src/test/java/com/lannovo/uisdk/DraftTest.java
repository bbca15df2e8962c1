package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.lannovo.api.ActivityResultContract.ImageEditResultContract;
import com.lannovo.api.IVirtualImageInfo;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.rensavex.psimage.entity.LocalDraftViewModel;

import com.alvaza.PECore;
import com.lannovo.api.SdkEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraftTest {

    @Test
    public void leavingTheEditorKeepsADraftThatIsListedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PECore.initialize(app, "app-key", "app-token", "", false);
        SdkEntry.init(app, null);
        File picture = CardActivityTest.picture(app, "draft.png", 200, 150);
        Intent intent = new ImageEditResultContract().createIntent(app, picture.getPath());
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();

        activity.onBackPressed();
        // the drafts tab's list
        LocalDraftViewModel drafts = new LocalDraftViewModel(app);
        drafts.load();
        CardActivityTest.waitFor(() -> drafts.getLiveData().getValue() != null);
        List<IVirtualImageInfo> list = drafts.getLiveData().getValue();
        assertEquals(1, list.size());
        assertEquals(picture.getPath(), list.get(0).getCover());

        drafts.deleteDraft(list.get(0));
        CardActivityTest.waitFor(() -> drafts.getLiveData().getValue().isEmpty());
        assertTrue(SdkEntry.getDraftList(app).isEmpty());
    }
}
