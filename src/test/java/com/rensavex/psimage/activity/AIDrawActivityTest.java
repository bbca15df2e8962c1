/*
 * Checks the AI drawing flow for a signed-in user whose isVip is 0, against the shared test
 * server. The draw button's label carries the remaining use count. The test reads that count,
 * types a prompt, clicks, and answers the dialog with qib2. It waits for the next screen's intent,
 * checks the stored task row and the picture URL, and then waits for the label's count to drop by
 * one.
 */
package com.rensavex.psimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.account.UserManager;
import com.rensavex.psimage.entity.AIDrawResultModel;
import com.rensavex.psimage.loginAndVip.model.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AIDrawActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Set before any test runs, so the screen's requests go to the shared test server's URL.
        System.setProperty("psimage.server.url", StandInServer.shared().url());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds, each advancing the main looper by 100 ms and sleeping 25 ms so
        // background work can post back. The last assert fails the test if the condition never
        // held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A signed-in user's prompt is drawn after confirming one use: the task is recorded and its picture opened. */
    @Test
    public void promptIsDrawnAndThePictureOpened() throws Exception {
        // The user is stored before the activity is built, so the screen reads a signed-in user
        // from the start.
        UserManager.getInstance().saveUser(new Gson().fromJson("{\"id\":\"ai-user\",\"username\":\"ai\",\"isVip\":0}", User.class));
        AIDrawActivity activity = Robolectric.buildActivity(AIDrawActivity.class,
                new Intent(App.getContext(), AIDrawActivity.class)).setup().get();
        TextView draw = activity.findViewById(R.id.tvAiDraw);
        // The label must end with a positive count in parentheses. For 开始AI作图(3), replaceAll drops
        // every non-digit and uses becomes 3.
        waitFor(() -> draw.getText().toString().matches("开始AI作图\\([1-9]\\d*\\)"));
        int uses = Integer.parseInt(draw.getText().toString().replaceAll("\\D", ""));

        ((EditText) activity.findViewById(R.id.etContent)).setText("海边的小屋");
        draw.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull("the use-count dialog asks first", confirm);
        confirm.findViewById(R.id.qib2).performClick();

        // peek leaves the intent in place while waiting; getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent[] opened = {shadowOf(activity).getNextStartedActivity()};
        assertEquals(AIDrawImageSaveActivity.class.getName(), opened[0].getComponent().getClassName());
        String taskId = opened[0].getStringExtra("taskId");
        // The row is looked up by the task id the intent carries, and it must hold the prompt
        // typed above.
        AIDrawResultModel task = LitePal.where("taskId = ?", taskId).findFirst(AIDrawResultModel.class);
        assertEquals("海边的小屋", task.getTaskDesc());
        assertTrue(opened[0].getStringExtra("path").contains("ai/image?task_id=" + taskId));
        // With uses at 3, the label must come to 开始AI作图(2).
        waitFor(() -> ("开始AI作图(" + (uses - 1) + ")").contentEquals(draw.getText()));
    }
}
