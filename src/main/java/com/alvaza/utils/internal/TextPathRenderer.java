/*
 * Serves text-rendering requests from EnhanceVideoEditor as a MessageHandler. handle decodes a
 * byte array through ParcelWrapper and, depending on the request code, returns font spacing and
 * ascent, a bitmap of the text with its layout, or the text outline sampled into point arrays. One
 * Paint, Path, PathMeasure and Canvas are reused across requests, and handle, clearCache and
 * release are synchronized. Bitmaps come from an LruCache keyed by size that recycles whatever it
 * drops.
 */
package com.alvaza.utils.internal;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.SparseArray;

import com.alvaza.CoreHelper;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.ParcelWrapper;

import java.util.ArrayList;
import java.util.List;

public class TextPathRenderer implements EnhanceVideoEditor.MessageHandler {
    private Path path;
    private Paint paint;
    private boolean pathOpsSupported = FileCacheManager.isPathOpSupported();
    private Path unionPath;
    private PathMeasure pathMeasure;
    private Rect textBounds = new Rect();
    private SparseArray<FontMetrics> metricsCache = new SparseArray<>();
    private Canvas drawCanvas=new Canvas();
    /**
     * Capacity is counted in bytes via getByteCount, and null or recycled entries count as zero.
     * Every removal, including eviction and evictAll, recycles the old bitmap, so a bitmap handed
     * out earlier must not be used after clearCache or release.
     */
    private LruCache<String,Bitmap> bitmapCache=new LruCache<String,Bitmap>(196000){
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return sizeOfBitmap(key, value);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            recycleRemoved(evicted,key,oldValue,newValue);
        }
        protected void recycleRemoved(boolean evicted,String key, Bitmap oldValue, Bitmap newValue){
            super.entryRemoved(evicted,key,oldValue,newValue);
            if(oldValue!=null){
                oldValue.recycle();
            }
        }
        protected int sizeOfBitmap(String key,Bitmap bitmap){
            return  (bitmap == null || bitmap.isRecycled()) ? 0 : bitmap.getByteCount();
        }
    };
    
    /**
     * Bitmaps are shared by width, height and config, so two requests of the same size get the
     * same object, redrawn in place. A bitmap larger than the whole cache is created but not kept.
     */
    @SuppressLint("DefaultLocale")
    private Bitmap obtainBitmap(int w,int h,Bitmap.Config config){
        String key=String.format("%d_%d_%d",w,h,config.ordinal());
        Bitmap res=bitmapCache.get(key);
        if(res==null){
            res=Bitmap.createBitmap(w,h,config);
            if(res.getByteCount()<=bitmapCache.maxSize()){
                bitmapCache.put(key,res);
            }
        }
        return res;
    }

    private void resetPaths() {
        ensurePaint();
        if (path == null) {
            path = new Path();
        }
        path.reset();
        if(pathMeasure==null){
            pathMeasure=new PathMeasure();
        }
        // unionPath is allocated only when path ops are supported; buildTextPath checks the same
        // flag before using it.
        if (pathOpsSupported) {
            if (unionPath == null)
                unionPath = new Path();
            unionPath.reset();
        }
    }

    private void ensurePaint() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            paint.setColor(Color.WHITE);
        }
    }


    /**
     * Reads the font path, size, an int flag and the text, in that order. Returns one float array
     * per outline contour, laid out as x0, y0, x1, y1 and so on. Returns null for null text or a
     * flag other than 1.
     */
    private Object buildTextPath(ParcelWrapper wrapper) {
        String fontPath = wrapper.readString();
        float textSize = wrapper.readFloat();
        boolean ignoreAlpha = wrapper.readInt() == 1 ? true : false;
        String text = wrapper.readString();
        if (text == null || !ignoreAlpha) {
            return null;
        }
        resetPaths();
        paint.setTypeface(CoreHelper.getTTFace(fontPath));
        paint.setTextSize(textSize);
        textBounds.setEmpty();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // The offsets move the bounds' top-left to the origin, where buildTextBitmap also draws
        // the text.
        paint.getTextPath(text, 0, text.length(),
                -textBounds.left, Math.abs(textBounds.top), path);
        if (!path.isEmpty()) {
            if (Build.VERSION.SDK_INT >= 19 && pathOpsSupported) {
                // The union with the freshly reset unionPath merges overlapping glyph contours
                // before measuring.
                unionPath.op(path, Path.Op.UNION);
                pathMeasure.setPath(unionPath, true);
            } else {
                pathMeasure.setPath(path, true);
            }
        } else {
            // no glyph outline: build a zig-zag path covering the text bounds
            path.lineTo(0, 0);
            // For bounds 35 wide and 25 high the steps are 10 and 20. The lines go to (0,10),
            // (10,0), (0,20) and (20,0), then the second loop reaches (10,25), (35,10), (20,25)
            // and (35,20), and the path ends at (35,25).
            for (float wStep = 10, hStep = 10; wStep < textBounds.width() && hStep < textBounds.height();
                 wStep += 10, hStep += 10) {
                path.lineTo(0, hStep);
                path.lineTo(wStep, 0);
            }

            for (float wStep = 10, hStep = 10; wStep < textBounds.width() && hStep < textBounds.height();
                 wStep += 10, hStep += 10) {
                path.lineTo(wStep, textBounds.height());
                path.lineTo(textBounds.width(), hStep);
            }
            path.lineTo(textBounds.width(), textBounds.height());
            // This path is left open, unlike glyph outlines, so the zig-zag does not join back to
            // its start.
            pathMeasure.setPath(path, false);
        }
        List<List<PointF>> pathList = new ArrayList<>();
        float vec[] = new float[2];
        float tan[] = new float[2];
        do {
            float steplen = 1.0f;
            List<PointF> list = new ArrayList<>();
            float len = pathMeasure.getLength();
            // Samples one point per unit of length from 0 up to len: a len of 3.5 gives points at
            // 0, 1, 2 and 3, and the break stops at 4.
            int pointCount = (int) (len + 2);
            for (int i = 0; i < pointCount; ++i) {
                float d = i * steplen;
                if (d > len) break;
                pathMeasure.getPosTan(d, vec, tan);
                // Points come from the pool when it has one, and they are released below once
                // copied into the float arrays.
                PointF pointF = pointPool.acquire();
                if (pointF == null) {
                    pointF = new PointF(vec[0], vec[1]);
                } else {
                    pointF.set(vec[0], vec[1]);
                }
                list.add(pointF);
            }
            if (pointCount > 0) {
                pathList.add(list);
            }
        } while (pathMeasure.nextContour());

        float[][] pointsf = new float[pathList.size()][];
        for (int i = 0; i < pathList.size(); ++i) {
            List<PointF> pathPointsf = pathList.get(i);
            int index = 0;
            float[] pathSource = new float[pathPointsf.size() * 2];
            pointsf[i] = pathSource;
            for (int j = 0; j < pathPointsf.size(); ++j) {
                PointF pointf = pathPointsf.get(j);
                pathSource[index++] = pointf.x;
                pathSource[index++] = pointf.y;
                pointPool.release(pointf);
            }
        }
        return pointsf;
    }

    /**
     * Static, so all renderer instances share this pool.
     */
    static PoolUtils.ObjectPool<PointF> pointPool = new PoolUtils.ObjectPool<>(500);

    @Override
    public synchronized Object handle(int arg, int arg1, Object obj) {
        ParcelWrapper wrapper=ParcelWrapper.obtain();
        try {
            if (!(obj instanceof byte[])) {
                return null;
            }
            byte[] temp = (byte[]) obj;
            // Paint must exist before buildTextBitmap and metricsFor, which use it without
            // checking.
            ensurePaint();
            wrapper.unmarshall(temp, 0, temp.length);
            if (arg == 1) {
                String path = wrapper.readString();
                float fontSize = wrapper.readFloat();
                FontMetrics metrics = metricsFor(path, fontSize);
                wrapper.clear();
                wrapper.writeFloat(metrics.spacing);
                wrapper.writeFloat(metrics.ascent);
                return wrapper.marshall();
            } else if (arg == 2) {
                return buildTextBitmap(wrapper);
            } else if (arg == 3) {
                return buildTextPath(wrapper);
            }
        }catch(RuntimeException e){
            e.printStackTrace();
        }finally {
            wrapper.recycle();
        }
        return null;
    }

    /**
     * Same input layout as buildTextPath; here the flag picks ALPHA_8 over ARGB_8888. Returns the
     * bitmap, then marshalled ints for width, height and the bounds' left, top, width and height,
     * then the float advance. Empty text throws at charAt(0), and handle turns that into null.
     */
    private Object buildTextBitmap(ParcelWrapper wrapper) {
        String fontPath = wrapper.readString();
        float textSize = wrapper.readFloat();
        boolean ignoreAlpha = wrapper.readInt()==1 ? true : false;
        String text = wrapper.readString();
        if (text == null)
            return null;
        FontMetrics metrics = metricsFor(fontPath, textSize);
        paint.setTypeface(CoreHelper.getTTFace(fontPath));
        paint.setTextSize(textSize);
        float advance = paint.measureText(text);
        textBounds.setEmpty();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // A leading space or ideographic space can leave the bounds empty, so the box becomes the
        // advance by the line spacing and a bitmap is still produced.
        if(text.charAt(0)=='\u3000'||text.charAt(0)==' '){
            textBounds.set(0,0,(int)advance,(int)metrics.spacing);
        }
        if(textBounds.width()>0&&textBounds.height()>0) {
            wrapper.clear();
            // Width covers whichever is larger, the advance or the ink width: an advance of 41.6
            // against a bounds width of 40 gives 42. Height is one line of spacing.
            int w = Math.max(Math.round(advance), textBounds.width());
            int h = Math.round(metrics.spacing);
            Bitmap bitmap = obtainBitmap(w, h, ignoreAlpha ? Bitmap.Config.ALPHA_8 :
                    Bitmap.Config.ARGB_8888);
            drawCanvas.setBitmap(bitmap);
            drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            drawCanvas.drawText(text, -textBounds.left, Math.abs(textBounds.top), paint);
            wrapper.writeInt(w);
            wrapper.writeInt(h);
            wrapper.writeInt(textBounds.left);
            wrapper.writeInt(textBounds.top);
            wrapper.writeInt(textBounds.width());
            wrapper.writeInt(textBounds.height());
            wrapper.writeFloat(advance);
            return new Object[]{
                    bitmap,
                    wrapper.marshall()
            };
        }else{
            return null;
        }
    }

    public synchronized void clearCache(){
        metricsCache.clear();
        bitmapCache.evictAll();
    }

    /**
     * For a custom typeface, takes the larger spacing and ascent of the default typeface and the
     * requested one: default spacing 30 against custom 28 gives 30. Leaves the paint set to the
     * requested typeface and size.
     */
    private FontMetrics metricsFor(String fontPath, float textSize) {
        // fixed key when no font path is given
        int hash = TextUtils.isEmpty(fontPath) ? 1544803905 : fontPath.hashCode();
        FontMetrics res = metricsCache.get(hash);
        if (res == null) {
            res = new FontMetrics();
            res.textSize = textSize;
            Typeface typeface = CoreHelper.getTTFace(fontPath);
            paint.setTextSize(textSize);
            if (typeface != null && typeface != Typeface.DEFAULT) {
                paint.setTypeface(null);
                res.spacing = paint.getFontSpacing();
                res.ascent = Math.abs(paint.ascent());
            }
            paint.setTypeface(typeface);
            res.spacing = Math.max(res.spacing, paint.getFontSpacing());
            res.ascent = Math.max(res.ascent, Math.abs(paint.ascent()));
        }
        return res;
    }

    @Override
    public int getId() {
        return 2;
    }

    private static class FontMetrics {
        float textSize;
        float spacing;
        float ascent;
    }
    /** Frees the cached bitmaps (recycled as they leave the cache) and font metrics. */
    public synchronized void release() {
        bitmapCache.evictAll();
        metricsCache.clear();
    }
}
