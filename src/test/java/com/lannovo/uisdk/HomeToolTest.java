/*
 * A Robolectric test that the home screen's tool model routes to the right editor screen. With the
 * sky button's id, the intent starts EditActivity, which reports FUN_SKY, and a cancelled result
 * with no intent parses to null. With the dewatermark button's id, the intent targets
 * ErasePenActivity; that intent is only inspected and never launched.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.lannovo.uisdk.ui.home.ErasePenActivity;
import com.rensavex.psimage.App;
import com.rensavex.psimage.entity.ImageEditFunModel;
import com.rensavex.psimage.helper.ImageEditFunResultContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeToolTest {

    @Test
    public void aHomeToolButtonOpensTheEditorOnItsToolAndDewatermarkTheErasePen() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // The SDK is initialised through the app before any editor intent is built or started.
        app.initSdk();
        File picture = CardActivityTest.picture(app, "home.png", 200, 150);
        ImageEditFunModel model = new ImageEditFunModel();
        model.setInput(picture.getPath());

        // The function id is a view id from the app module's R class, not from this module's R.
        model.setFunId(com.rensavex.psimage.R.id.btn_sky);
        ImageEditFunResultContract contract = new ImageEditFunResultContract();
        // The same model object is reused for both intents: only its function id changes between
        // the two checks.
        Intent intent = contract.createIntent(app, model);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        assertEquals(ImageEditFunctionResultContract.FUN_SKY, editor.getFunction());
        assertNull("no save, no path", contract.parseResult(Activity.RESULT_CANCELED, null));

        model.setFunId(com.rensavex.psimage.R.id.btn_dewatermark);
        intent = new ImageEditFunResultContract().createIntent(app, model);
        // Only the target component is checked, so this case does not depend on how
        // ErasePenActivity loads.
        assertEquals(ErasePenActivity.class.getName(), intent.getComponent().getClassName());
    }
}
