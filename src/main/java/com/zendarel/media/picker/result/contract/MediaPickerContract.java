/*
 * Connects an ActivityResult launcher to ACTION_GET_CONTENT. createIntent stores the context and
 * parameter in statics. parseResult then collects URIs from the clip data or from the single data
 * URI, stops once max paths are reached, and turns each URI into a local path. For max and the
 * request code to apply, createIntent must run before parseResult in the same process; otherwise
 * the default parameter is used.
 */
package com.zendarel.media.picker.result.contract;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendarel.media.picker.model.MediaPickerParameter;
import com.zendarel.media.picker.result.MediaPickerResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures with the system's picker and hands back paths on disk: a picked content URI is
 * copied into the app's cache, at most parameter.max of them. The application context and the
 * parameter are kept static, so a host recreated while the picker is open (its new contract)
 * still reads them; one picker is open at a time.
 */
public class MediaPickerContract extends ActivityResultContract<MediaPickerParameter, MediaPickerResult> {
    /**
     * Only the application context is stored, so this static field does not hold on to an
     * activity.
     */
    private static Context context;
    /**
     * This default applies when parseResult runs without an earlier createIntent: max 1 and
     * request code 0.
     */
    private static MediaPickerParameter parameter = new MediaPickerParameter();

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, MediaPickerParameter input) {
        MediaPickerContract.context = context.getApplicationContext();
        MediaPickerContract.parameter = input;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        // With max 1 a single picture is requested; above 1 the picker may allow several and may
        // return more than max.
        if (input.getMax() > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        return intent;
    }

    @Override
    public MediaPickerResult parseResult(int resultCode, @Nullable Intent intent) {
        List<String> paths = new ArrayList<>();
        // A cancelled pick or missing data gives an empty list, so isPicker reports false.
        if (intent != null && resultCode == android.app.Activity.RESULT_OK) {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = intent.getClipData();
            // Clip data takes priority; when it is present, the data URI is not read.
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (intent.getData() != null) {
                uris.add(intent.getData());
            }
            for (Uri uri : uris) {
                // Only successful paths are counted: with max 2 and three URIs where the first
                // fails, the second and third are kept.
                if (paths.size() >= parameter.getMax()) {
                    break;
                }
                String path = toPath(uri);
                if (path != null) {
                    paths.add(path);
                }
            }
        }
        return new MediaPickerResult(parameter.getRequestCode(), paths);
    }

    private String toPath(Uri uri) {
        // A file URI already names a path on disk, so nothing is copied.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (context == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        // The name combines the time and the URI's hash, for example 1700_345.jpg, and always ends
        // in .jpg whatever the picture's real format.
        File file = new File(dir, System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()) + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // A null stream gives no path for this URI.
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            // A read or write error drops only this URI, and the loop goes on with the rest.
            return null;
        }
    }
}
