package com.lannovo.uisdk.fragment.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.models.MaskObject;

/**
 * The overlay on which a mask shape is shown and edited; the render (BaseMaskView) draws it and
 * takes the touches. Each move is reported through MaskListener.onChange with the render's keyframe.
 */
public class MaskView extends View {

    public interface MaskListener {
        void onChange(MaskObject.KeyFrame frame);

        void onDown();
    }

    private MaskListener listener;
    private BaseMaskView render;

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MaskListener listener) {
        this.listener = listener;
    }

    /** null shows no shape (the "none" entry). */
    public void setMaskRender(BaseMaskView render) {
        this.render = render;
        invalidate();
    }

    /** The shape being edited; null without a render. */
    public MaskObject.KeyFrame getKeyFrame() {
        return render == null ? null : render.getKeyFrame();
    }

    public void setKeyframe(MaskObject.KeyFrame frame) {
        if (render != null) {
            render.setKeyFrame(frame);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (render != null) {
            render.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (render == null || !render.isTouchable()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onDown();
        }
        boolean handled = render.handleTouch(event);
        if (handled && event.getActionMasked() == MotionEvent.ACTION_MOVE && listener != null) {
            listener.onChange(render.getKeyFrame());
        }
        invalidate();
        return handled;
    }
}
