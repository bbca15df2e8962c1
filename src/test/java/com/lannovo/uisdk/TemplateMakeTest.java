package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.ViewModelProvider;

import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract;
import com.lannovo.api.PEAPI;
import com.lannovo.api.SdkEntry;
import com.lannovo.api.manager.ExportConfiguration;
import com.lannovo.api.manager.UIConfiguration;
import com.lannovo.bean.template.LockingType;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.res.StringRes2;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.data.vm.template.TemplateMakeActivityVM;
import com.lannovo.uisdk.edit.DraftManager;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.rensavex.psimage.App;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** Making a template from the picture being edited (the template-make screen's view model). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateMakeTest {
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("psimage.server.url", StandInServer.shared().url());
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ((App) app).initSdk();
        SdkEntry.getSdkService().initConfiguration(new UIConfiguration.Builder().get(),
                new ExportConfiguration.Builder().get());
    }

    @Test
    public void theEditedPictureBecomesAReplaceablePictureAndTheUploadStopsAtTheRefusedCoverExport() throws Exception {
        File picture = CardActivityTest.picture(app, "make.png", 200, 150);
        Intent intent = new ImageEditFunctionResultContract().createIntent(app,
                new ImageEditFunctionResultContract.Param(picture.getPath(), ImageEditFunctionResultContract.FUN_ADJUST));
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        VirtualIImageInfo info = DraftManager.getInstance().getImageInfo(PEAPI.getInstance().getShortImageInfo().getId());
        TemplateMakeActivityVM vm = new ViewModelProvider(editor,
                new ViewModelProvider.AndroidViewModelFactory(app)).get(TemplateMakeActivityVM.class);
        vm.init(info);
        List<ReplaceMedia> media = vm.getReplaceMediaList().getValue();
        assertEquals(2, media.size());
        assertEquals(ReplaceType.TypeTitle, media.get(0).getMediaType());
        assertEquals(ReplaceType.TypePip, media.get(1).getMediaType());
        assertEquals(LockingType.LockingImage, media.get(1).getLockingType());
        assertEquals(picture.getPath(), media.get(1).getCover());
        assertEquals(1, (int) vm.getImageCount().getValue());

        // The licence stand-in refuses the cover export at once; the upload then finds no cover.
        vm.applyEdits(info, false, media);
        vm.processTemplateAsync(info, 200, 150, "make", "desc", "sort");
        CardActivityTest.waitFor(() -> vm.getUploadFinished().getValue() != null);
        assertFalse(vm.getUploadFinished().getValue());
        assertEquals(app.getString(StringRes2.uploadingMessage), vm.getMessage().getValue());
    }
}
