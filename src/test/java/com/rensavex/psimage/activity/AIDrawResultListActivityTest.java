/*
 * Saves one task row pointing at a green JPEG in the AI cache folder, then opens the task list.
 * The list is laid out by hand and the first row's result view is clicked. The test then checks
 * that the started screen received the task with the same local path.
 */
package com.rensavex.psimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.entity.AIDrawResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AIDrawResultListActivityTest {
    /** The task list shows the saved AI drawing tasks; "查看结果" of a task drawn already opens its picture. */
    @Test
    public void listsTasksAndOpensADrawnPicture() throws Exception {
        App app = App.getContext();
        // The image is written under getAICachePath, so the row's local path names a file that
        // exists.
        File drawn = new File(app.getAICachePath(), "AI_drawn.jpg");
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(drawn)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AIDrawResultModel task = new AIDrawResultModel();
        task.setTaskId("42");
        task.setTaskDesc("a green square");
        task.setTaskStartTime(System.currentTimeMillis());
        // Expiry is start plus 86,400,000 ms, one day later.
        task.setTaskExpireTime(System.currentTimeMillis() + 86_400_000L);
        task.setImageLocalPath(drawn.getPath());
        // The row is stored before the activity is built, so the list has it to load during setup.
        task.save();

        AIDrawResultListActivity activity = Robolectric.buildActivity(AIDrawResultListActivity.class,
                new Intent(app, AIDrawResultListActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvAiDrawTask);
        // measure(0, 0) passes UNSPECIFIED specs. Laying out at 480×800 makes the RecyclerView
        // bind and attach its first row, so getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertNotNull("the task is listed", row);
        row.findViewById(R.id.tvResult).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AIDrawImageSaveActivity.class.getName(), opened.getComponent().getClassName());
        // The model is read back from the intent as a Serializable, so the path compared is the
        // one the intent carried.
        assertEquals(drawn.getPath(), ((AIDrawResultModel) opened.getSerializableExtra("model")).getImageLocalPath());
    }
}
