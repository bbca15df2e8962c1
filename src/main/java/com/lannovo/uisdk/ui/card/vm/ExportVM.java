/*
 * export draws the picture on the calling thread into a new bitmap of the rect's size. Only the
 * file write happens on a worker thread. That thread recycles the bitmap and posts the path, so
 * observers receive it on the main thread.
 */
package com.lannovo.uisdk.ui.card.vm;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lannovo.api.SdkEntry;
import com.lannovo.uisdk.ui.card.listener.ExportCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a drawn picture as a JPEG in the export folder (ExportConfiguration's save path, else the
 * app's pictures folder); the live data gets its path, or null when saving failed.
 */
public class ExportVM extends AndroidViewModel {
    private final MutableLiveData<String> liveData = new MutableLiveData<>();

    public ExportVM(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<String> getLiveData() {
        return liveData;
    }

    public void export(ExportCallback callback, Rect rect) {
        // Only the rect's size is used. Its offset does not matter.
        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        // The callback draws at the origin, at the output's full size.
        callback.onDraw(new Canvas(bitmap), new Rect(0, 0, rect.width(), rect.height()));
        new Thread(() -> {
            String path = save(bitmap);
            // The bitmap is recycled once written, so a callback must not keep a reference to it.
            bitmap.recycle();
            // postValue is used because this runs on the worker thread.
            liveData.postValue(path);
        }).start();
    }

    private String save(Bitmap bitmap) {
        String dir = SdkEntry.getSdkService().getExportConfig().getSavePath();
        File folder = TextUtils.isEmpty(dir) ? getApplication().getExternalFilesDir("Pictures") : new File(dir);
        // A folder that is missing and cannot be created ends the save with null.
        if (folder == null || (!folder.isDirectory() && !folder.mkdirs())) {
            return null;
        }
        File file = new File(folder, "card_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95. The file name carries the save time in milliseconds.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
