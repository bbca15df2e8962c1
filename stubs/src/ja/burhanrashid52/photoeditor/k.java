/*
 * Stand-in for the PhotoEditor library (ja.burhanrashid52.photoeditor, JCenter only, not served), under the
 * names the old editor calls it by: the editor over a PhotoEditorView: brush, eraser and shapes, added texts and images,
 * saving the whole surface to a file.
 */
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class k {
    private final Context context;
    private final PhotoEditorView parent;
    private final List<View> addedViews = new ArrayList<>();
    private i_2 listener;

    private k(Context context, PhotoEditorView parent) {
        this.context = context;
        this.parent = parent;
        parent.brush.onStroke = () -> {
            if (listener != null) {
                listener.a(v.BRUSH_DRAWING, parent.brush.paths.size());
            }
        };
    }

    public static class f_2 {
        private final Context context;
        private final PhotoEditorView view;

        public f_2(Context context, PhotoEditorView view) {
            this.context = context;
            this.view = view;
        }

        /** Pinch-scaling of texts: the stand-in has no pinch gestures, texts keep their size. */
        public f_2 j(boolean pinchTextScalable) {
            return this;
        }

        public k i() {
            return new k(context, view);
        }
    }

    /** Hears the end of a save. */
    public interface g_2 {
        void b(String imagePath);

        void onFailure(Exception e);
    }

    public void x(i_2 listener) {
        this.listener = listener;
    }

    /** Brush mode on: touches draw; off: touches pass through. */
    public void u(boolean brushDrawingMode) {
        parent.brush.enabled = brushDrawingMode;
        parent.brush.erasing = false;
    }

    /** Eraser: touches clear the brush strokes under them. */
    public void l() {
        parent.brush.enabled = true;
        parent.brush.erasing = true;
    }

    public void v(int color) {
        parent.brush.color = color;
    }

    /** Opacity of the brush, 0 to 100. */
    public void t(int opacity) {
        parent.brush.opacity = opacity * 255 / 100;
    }

    public void y(int eraserSize) {
        parent.brush.eraserSize = eraserSize;
    }

    public void w(l shape) {
        parent.brush.shape = shape;
    }

    public void j(String text, s style) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(style.textSize);
        view.setTextColor(Color.WHITE);
        add(view, v.TEXT);
    }

    public void i(Bitmap bitmap) {
        ImageView view = new ImageView(context);
        view.setImageBitmap(bitmap);
        add(view, v.IMAGE);
    }

    private void add(View view, v type) {
        parent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addedViews.add(view);
        if (listener != null) {
            listener.a(type, addedViews.size());
        }
    }

    /** Writes the surface as it shows (picture, strokes, added views) to path as PNG. */
    public void s(String path, q settings, g_2 saveListener) {
        Bitmap bitmap = Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (!settings.transparent) {
            canvas.drawColor(Color.WHITE);
        }
        parent.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            saveListener.onFailure(e);
            return;
        }
        if (settings.clearViews) {
            parent.brush.clear();
            for (View view : addedViews) {
                parent.removeView(view);
            }
            addedViews.clear();
        }
        saveListener.b(path);
    }
}
