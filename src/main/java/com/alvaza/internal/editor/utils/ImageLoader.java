/*
 * Decodes images for the editor through a message-handler interface. Message 1 measures width,
 * height and EXIF rotation without decoding pixels. Message 2 decodes a bitmap using a packed
 * sample size and premultiply flag. Message 3 recycles the last decoded bitmap. Sources may be
 * asset paths, content URIs (optionally with a '|' name suffix) or file paths, and openStream
 * opens all of them with the editor's stored context. The decode options and bounds array are
 * reused across calls, and because handle is synchronized only one message runs at a time on an
 * instance.
 */
package com.alvaza.internal.editor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoader implements EnhanceVideoEditor.MessageHandler {
    /**
     * Holds the latest decoded bitmap until message 3 recycles it.
     */
    private Bitmap bitmap;
    /**
     * Reused by every bounds call: index 0 is width, 1 is height and 2 is rotation in degrees.
     * Callers receive this same array, so the next call overwrites what they hold.
     */
    private int[] boundsBuffer;
    private BitmapFactory.Options options;

    /**
     * Returns null when there is no context. Otherwise it returns an open stream that the caller
     * must close.
     */
    public static InputStream openStream(Context ctx, String filename) throws IOException {
        InputStream in = null;
        if (ctx == null) {
            return null;
        }
        if (filename.startsWith("asset:/")) {
            String assetFile = filename.replaceFirst("asset:///", "");
            in = ctx.getAssets().open(assetFile.replaceFirst("asset://", ""));
        } else {
            // If opening through the resolver throws an IOException, the whole string is retried
            // as a file path.
            try {
                Uri uri = EditorUtils.parseUri(filename);
                // parseUri gives null for absolute paths, and those are opened as files.
                if (uri != null) {
                    in = ctx.getContentResolver().openInputStream(uri);
                } else {
                    in = new FileInputStream(filename);
                }
            } catch (NullPointerException e) {
                // A null pointer raised while opening is rethrown as an IOException, so callers
                // deal with a single exception type.
                throw new IOException(e);
            } catch (IOException e2) {
                in = new FileInputStream(filename);
            }
        }
        return in;
    }

    private void recycleBitmap() {
        Bitmap bitmap = this.bitmap;
        if (bitmap != null) {
            bitmap.recycle();
            this.bitmap = null;
        }
    }

    private void ensureBuffers() {
        if (this.options == null) {
            this.options = new BitmapFactory.Options();
        }
        if (this.boundsBuffer == null) {
            this.boundsBuffer = new int[3];
        }
    }

    private int[] loadImageBounds(String imageFilename) {
        InputStream in = null;
        try {
            try {
                ensureBuffers();
                in = openStream(EnhanceVideoEditor.getContext(), imageFilename);
                // inJustDecodeBounds makes decodeStream fill in only outWidth and outHeight,
                // without allocating pixels. A sample size of 0 is treated as 1.
                this.options.inSampleSize = 0;
                this.options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, this.options);
                // Zero or negative sizes mean the stream could not be decoded, and null is
                // returned.
                if (this.options.outWidth > 0 && this.options.outHeight > 0) {
                    this.boundsBuffer[0] = this.options.outWidth;
                    this.boundsBuffer[1] = this.options.outHeight;
                    // Reading the rotation opens the source a second time, through
                    // getExifRotation.
                    this.boundsBuffer[2] = EditorUtils.getExifRotation(EnhanceVideoEditor.getContext(), imageFilename);
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                    return this.boundsBuffer;
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                return null;
            } catch (Exception e2) {
                // Failures while opening or decoding are logged and returned as null rather than
                // thrown.
                Warning.warning("AlvaZa(ImageLoader)", "loadImageBounds unable to decode stream: " + e2);
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e3) {
                    }
                }
                return null;
            }
        } catch (Throwable th) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e4) {
                }
            }
            throw th;
        }
    }

    private Bitmap decodeBitmap(String imageFilename, int subsampling, boolean unpremultiplied) {
        InputStream in = null;
        try {
            try {
                try {
                    in = openStream(EnhanceVideoEditor.getContext(), imageFilename);
                    ensureBuffers();
                    // Both fields are set here because the shared options may still have
                    // inJustDecodeBounds on from an earlier bounds call.
                    this.options.inSampleSize = subsampling;
                    this.options.inJustDecodeBounds = false;
                    if (Build.VERSION.SDK_INT >= 19) {
                        BitmapFactory.Options options = this.options;
                        // Control over premultiplication needs API 19. On older versions the
                        // decoder's default applies.
                        options.inPremultiplied = !unpremultiplied;
                    }
                    // The result stays in the field so that message 3 can recycle it later.
                    this.bitmap = BitmapFactory.decodeStream(in, null, this.options);
                    if (this.bitmap != null) {
                        // Configs declared after ARGB_8888 in the enum are redrawn into a new
                        // ARGB_8888 bitmap of the same size, and the original is recycled. Callers
                        // therefore get ARGB_8888 or an earlier config.
                        if (this.bitmap.getConfig().ordinal() > Bitmap.Config.ARGB_8888.ordinal()) {
                            Bitmap temp = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(temp);
                            canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, null);
                            // Detaches the canvas from the new bitmap before the source is
                            // recycled.
                            canvas.setBitmap(null);
                            this.bitmap.recycle();
                            this.bitmap = temp;
                        }
                        Bitmap bitmap = this.bitmap;
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                        }
                        return bitmap;
                    } else if (in == null) {
                        return null;
                    } else {
                        try {
                            in.close();
                            return null;
                        } catch (IOException e2) {
                            return null;
                        }
                    }
                } catch (OutOfMemoryError ex) {
                    // Running out of memory during decoding is logged and gives null instead of
                    // propagating.
                    Warning.warning("AlvaZa(ImageLoader)", "decodeBitmap while unable to decode stream: " + ex);
                    if (in == null) {
                        return null;
                    }
                    try {
                        in.close();
                        return null;
                    } catch (IOException e3) {
                        return null;
                    }
                }
            } catch (IOException e4) {
                Warning.warning("AlvaZa(ImageLoader)", "decodeBitmap while unable to decode stream: " + e4);
                if (in == null) {
                    return null;
                }
                try {
                    in.close();
                    return null;
                } catch (IOException e5) {
                    return null;
                }
            }
        } catch (Throwable th) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e6) {
                }
            }
            throw th;
        }
    }

    @Override
    public synchronized Object handle(int tid, int arg, Object argument) {
        if (tid == 1) {
            return loadImageBounds((String) argument);
        }
        if (tid == 2) {
            // arg carries the sample size in its upper bits; bit 0 turns premultiplied alpha off
            boolean unpremultiplied = false;
            // For example, arg 5 gives a sample size of 2 with premultiplication off, and arg 8
            // gives a sample size of 4 with it on.
            int subsampling = arg >> 1;
            if ((arg & 1) == 1) {
                unpremultiplied = true;
            }
            return decodeBitmap((String) argument, subsampling, unpremultiplied);
        } else if (tid == 3) {
            // Recycles and clears the held bitmap. A bitmap already handed to a caller becomes
            // unusable.
            recycleBitmap();
            return null;
        } else {
            // Unknown message ids give null.
            return null;
        }
    }

    @Override
    public int getId() {
        return 0;
    }
}
