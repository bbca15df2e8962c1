// Stand-in for ML Kit text recognition (com.google.mlkit, not served here): the text found in a picture,
// as blocks with their corner points.
package com.google.mlkit.vision.text;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class Text {
    private final String text;
    private final List<TextBlock> textBlocks;

    public Text(String text, List<TextBlock> textBlocks) {
        this.text = text;
        this.textBlocks = textBlocks;
    }

    public String getText() {
        return text;
    }

    public List<TextBlock> getTextBlocks() {
        return new ArrayList<>(textBlocks);
    }

    public static class TextBlock {
        private final String text;
        private final Point[] cornerPoints;

        public TextBlock(String text, Point[] cornerPoints) {
            this.text = text;
            this.cornerPoints = cornerPoints;
        }

        public String getText() {
            return text;
        }

        public Point[] getCornerPoints() {
            return cornerPoints;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
