// Stand-in (not the real engine): the GL drawing canvas of the native GL layer. There is no GL context here, so
// drawing does nothing; render targets are tracked and the texture matrix helper does its real work.
package com.alvaza.gles;

import android.opengl.Matrix;

import java.util.ArrayDeque;

public class GLES20Canvas {
    private final ArrayDeque<RawTexture> targets = new ArrayDeque<>();
    private int width, height;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void beginRenderTarget(RawTexture texture) {
        targets.push(texture);
    }

    public void endRenderTarget() {
        targets.poll();
    }

    public void clearBuffer() {
    }

    public void drawTexture(BasicTexture texture, float[] transform, int x, int y, int w, int h) {
    }

    public void deleteRecycledResources() {
    }

    /** Rotates a 4x4 texture matrix by degrees around the texture's centre. */
    public static void rotateTextureMatrix(float[] matrix, int degrees) {
        if (matrix == null || matrix.length < 16 || degrees % 360 == 0) {
            return;
        }
        Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(matrix, 0, degrees, 0, 0, 1);
        Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0);
    }
}
