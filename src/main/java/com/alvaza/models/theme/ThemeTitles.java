/*
 * Collects a theme's title entries and builds them into one MGroup of SEO items. Each TitleInfo
 * has timing, text, font, bounds and an optional list of animation segments, and each segment has
 * start and end AnimationParams. For each title, buildGroup chooses a fade-in, hold, fade-out
 * transition, a move from the first segment's start to its end, or no animation. The choice comes
 * from the segment checks in TitleInfo. AnimationParam turns centre-based coordinates into rects,
 * preferring an anchor-based corner when it lies at or past MVManager's minimum top and left.
 */
package com.alvaza.models.theme;

import android.graphics.Rect;

import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

class ThemeTitles {
    /**
     * index starts at 1 and is only read and written through its accessors.
     */
    private int index = 1;
    private int beginTime;
    private int duration;
    private ArrayList<TitleInfo> titles;

    /**
     * The list is created lazily so that buildGroup and addTitle both work before any title has
     * been added.
     */
    private List<TitleInfo> titles() {
        if (titles == null) {
            titles = new ArrayList<>();
        }
        return titles;
    }

    public int getIndex() {
        return index;
    }

    public M buildGroup() {
        ArrayList<VisualM> gifs = new ArrayList<VisualM>();
        for (TitleInfo info : titles()) {
            SEO gif = new SEO(info.getAnimationName(),
                    info.getWidth(), info.getHeight());
            gif.setDuration(info.duration);
            gif.setEnabled(true);

            if (info.getAnimations()!=null) {
                if (info.isMoveTransition()) {
                    // For the three-segment transition, the first and third segment durations
                    // become the key frame times. The rects come from the first segment's start
                    // and end in centre-based form.
                    gif.setKeyFrameTimes(info.getAnimations().get(0).getDuration(),info.getAnimations().get(2).getDuration());
                    gif.setRects(info.getAnimations().get(0).getStart().getRect(true),  info.getAnimations().get(0).getEnd().getRect(true));
                    // The item's own rect is set to the title size at the origin.
                    gif.setRect(new Rect(0,0,info.getWidth(),info.getHeight()),null);
                } else {
                    // Without that transition, a title still moves when its first segment's start
                    // and end bounds differ; otherwise no animation type or rects are set.
                    if (info.hasMoveAnimation()) {
                        gif.setAnimationType(VisualM.AnimationType.MOVE);
                        gif.setRects(info.getAnimations().get(0).getStart().getRect(true),  info.getAnimations().get(0).getEnd().getRect(true));
                        gif.setRect(new Rect(0,0,info.getWidth(),info.getHeight()),null);
                    }
                }
            }

            // The item is visible from startTime over its duration: 500 and 2000 give 500..2500.
            gif.setTrimRange(info.startTime, info.startTime + info.duration);
            gifs.add(gif);
        }
        return new MGroup(gifs);
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "ThemeTitlesInfo [begintime=" + beginTime + ", duration=" + duration + "]";
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


    public void addTitle(TitleInfo title) {
        // beginTime starts at 0, so Math.min only changes it when a title has a negative start
        // time.
        beginTime = Math.min(beginTime, title.startTime);
        titles().add(title);
    }

    public static class TitleInfo {
        private int startTime;
        private int duration;
        private String text;
        private String animationName;
        private int x;
        private int y;
        private int width;
        private int height;
        private String fontName;
        private int fontSize;
        private List<AnimationsInfo> animations;

        public List<AnimationsInfo> getAnimations() {
            return animations;
        }

        public int getY() {
            return y;
        }

        /**
         * True when the first segment's start and end bounds differ. Later segments are not
         * checked.
         */
        public boolean hasMoveAnimation() {
            if (getAnimations() != null && getAnimations().size() >= 1) {
                return !getAnimations().get(0).isStatic();
            }
            return false;
        }

        public boolean isMoveTransition() {
            List<AnimationsInfo> animations = getAnimations();
            // Fewer than three segments, or none at all, can never form the transition.
            if (animations == null || getAnimations().size() < 3) {
                return false;
            }
            boolean find = false;
            // find is set only when there are exactly three segments, so a longer list returns
            // false below.
            if (!find && getAnimations().size() == 3) {
                find = true;

            }

            if (!find ||
                    !getAnimations().get(0).isStatic() ||
                    !getAnimations().get(1).isStatic() ||
                    !getAnimations().get(2).isStatic()) {
                return false;
            }

            // All three segments must start at the same x, y, w and h; alpha and scale are not
            // part of this comparison.
            if (!getAnimations().get(0).getStart().sameBounds(getAnimations().get(1).getStart()) ||
                    !getAnimations().get(0).getStart().sameBounds(getAnimations().get(2).getStart())) {
                return false;
            }

            // The alphas must run 0→1 in the first segment and 1→0 in the third; the middle
            // segment's alpha is not checked.
            if (find &&
                    getAnimations().get(0).getStart().alpha == 0 &&
                    getAnimations().get(0).getEnd().alpha == 1 &&
                    getAnimations().get(2).getStart().alpha == 1 &&
                    getAnimations().get(2).getEnd().alpha == 0) {
                return true;
            }
            return false;
        }

        public int getWidth() {
            return width;
        }

        public int getX() {
            return x;
        }

        public int getHeight() {
            return height;
        }

        public int getFontSize() {
            return fontSize;
        }

        @Override
        public String toString() {
            return String.format("TitleInfo title:\"%s\"(%s,%d),[%d,%d,%d,%d],anim%s",
                    text, fontName, fontSize, x, y, width, height, getAnimations());
        }


        public void setStartTime(int startTimet) {
            this.startTime = startTimet;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getText() {
            return text;
        }

        public String getAnimationName() {
            return animationName;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setAnimationName(String animationName) {
            this.animationName = animationName;
        }


        public void setFont(String fontName, int fontSize) {
            this.fontName = fontName;
            this.fontSize = fontSize;
        }

        /**
         * With isCenter, x and y are treated as the centre and moved to the top-left corner using
         * integer halves: x = 200 and width 100 give x = 150.
         */
        public void setBounds(int x, int y, int width, int height, boolean isCenter) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            if (isCenter) {
                this.x -= width / 2;
                this.y -= height / 2;
            }

        }

        public void setAnimations(List<AnimationsInfo> animations) {
            this.animations = animations;
        }
    }

    public static class AnimationsInfo {
        private AnimationParam start;
        private AnimationParam end;

        public int beginTime;
        public int duration;


        /**
         * Only bounds are compared, so a segment that changes alpha or scale alone still counts as
         * static. start and end must both be set.
         */
        public boolean isStatic() {
            return start.sameBounds(end);
        }

        public AnimationParam getEnd() {
            return end;
        }

        public AnimationParam getStart() {
            return start;
        }

        public int getDuration() {
            return duration;
        }

        @Override
        public String toString() {
            return String.format("AnimationsInfo [b:%d,d:%d],start:%s,end:%s", beginTime, duration, start, end);
        }

        public void setBeginTime(int beginTime) {
            this.beginTime = beginTime;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }


        public void setStart(AnimationParam param) {
            start = param;
        }

        public void setEnd(AnimationParam param) {
            end = param;

        }

        /**
         * Both endpoints are overwritten with the same size; an endpoint that is null is skipped.
         */
        public void setSize(int width, int height) {
            if (getStart() != null) {
                getStart().w = width;
                getStart().h = height;
            }

            if (getEnd() != null) {
                getEnd().w = width;
                getEnd().h = height;
            }
        }

    }

    public static class AnimationParam {
        public int x, y, w, h, alpha, scale, anchorWidth, anchorHeight;

        /**
         * Only position and size are compared; alpha, scale and anchor sizes are ignored.
         */
        public boolean sameBounds(AnimationParam o) {
            return (this.x == o.x && this.y == o.y && this.w == o.w && this.h == o.h);
        }

        @Override
        public String toString() {
            return String
                    .format("AnimationParam [%d,%d,%d,%d],[a:%d,s:%d]",
                            x, y, w, h, alpha, scale);
        }

        /**
         * getRect returns this same Rect on every call for a given param, so each call overwrites
         * the rect an earlier call returned.
         */
        private Rect tmpRect = new Rect();

        public Rect getRect(boolean forGif) {
            fillRect(forGif, tmpRect);
            return tmpRect;
        }

        public void fillRect(boolean isCenter, Rect rect) {
            // In centre mode the default corner is the centre minus half of w and h. An
            // anchor-based corner replaces it on each axis where it is at or past MVManager's
            // minimum. Width and height stay w and h either way. For example, with minLeft 0, x =
            // 100, w = 40 and anchorWidth 60, left becomes 70 and right 110.
            if (isCenter) {
                rect.left = x - w / 2;
                rect.top = y - h / 2;
                final int anchorX = x - anchorWidth / 2;
                final int anchorY = y - anchorHeight / 2;
                if (anchorY >= MVManager.minTop) {
                    rect.top = anchorY;
                }

                if (anchorX >= MVManager.minLeft) {
                    rect.left = anchorX;
                }
                rect.right = rect.left + w;
                rect.bottom = rect.top + h;
            } else {
                // Otherwise x and y are already the top-left corner.
                rect.set(x, y, x + w, y + h);
            }
        }
    }
}
