package com.dalrivio.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.sign

/**
 * Custom FrameLayout for supporting nested scrollable content.
 */
class NestedScrollableHost : FrameLayout {
    private var touchSlop = 0
    private var lastX = 0f
    private var lastY = 0f

    constructor(context: Context) : super(context) {
        touchSlop = ViewConfiguration.get(getContext()).scaledTouchSlop
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        touchSlop = ViewConfiguration.get(getContext()).scaledTouchSlop
    }

    /**
     * Determines whether the child view can scroll in a specified direction,
     * supporting both horizontal and vertical orientations.
     *
     * @param orientation The orientation of the scroll action: ViewPager2.ORIENTATION_HORIZONTAL
     * or ViewPager2.ORIENTATION_VERTICAL.
     * @param delta The finger movement; only its sign is used, and the child is checked
     * for scrolling in the opposite direction.
     * @return True if the child can scroll in the specified direction; false otherwise.
     * @throws IllegalArgumentException if the orientation is unknown.
     */
    private fun canScrollInDirection(orientation: Int, delta: Float): Boolean {
        // Content scrolls opposite to the finger, so a positive delta checks canScroll(-1).
        val direction = -delta.sign.toInt()
        return when (orientation) {
            // 0 and 1 are ViewPager2.ORIENTATION_HORIZONTAL and ORIENTATION_VERTICAL.
            0 -> getChild()?.canScrollHorizontally(direction) ?: false
            1 -> getChild()?.canScrollVertically(direction) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Handles parent view intercept of touch events based on the scroll direction of the parent ViewPager2
     * and the touch gestures on the current view. This method determines whether the parent should intercept
     * the touch events to allow smooth scrolling in the correct direction (horizontal or vertical).
     *
     * @param event The MotionEvent representing the touch input received by the view.
     */
    private fun handleParentIntercept(event: MotionEvent) {
        val parentViewPager = getParentViewPager()

        // 确保有ViewPager2父控件 && 内部scrollableView可以滚动
        if (parentViewPager != null) {
            val orientation = parentViewPager.orientation

            // 如果内部scrollableView不能沿其方向滚动，则让父级的ViewPager2拦截触摸事件
            if (!canScrollInDirection(orientation, -1f) && !canScrollInDirection(orientation, 1f))
                return

            if (event.action == MotionEvent.ACTION_DOWN) {
                // lastX and lastY are not updated on moves, so dx and dy measure the total offset
                // from the down point.
                lastX = event.x
                lastY = event.y

                // 让后继的Touch事件不要被拦截
                parent.requestDisallowInterceptTouchEvent(true)
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val dx = event.x - lastX
                val dy = event.y - lastY
                val isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL

                // 加权重-沿ViewPager2方向的位移减半
                val scaledDx = Math.abs(dx) * if (isVpHorizontal) .5f else 1f
                val scaledDy = Math.abs(dy) * if (isVpHorizontal) 1f else .5f

                // Nothing changes until a weighted offset passes the touch slop. For example, in a
                // horizontal pager, dx 20 and dy 12 give scaledDx 10 against scaledDy 12, which
                // counts as a vertical gesture.
                if (scaledDx > touchSlop || scaledDy > touchSlop) {
                    if (isVpHorizontal == (scaledDy > scaledDx)) {
                        // 手指移动角度过大以至于不让内部scrollableView拦截, 让后继的Touch事件被拦截
                        parent.requestDisallowInterceptTouchEvent(false)
                    } else if (canScrollInDirection(orientation, if (isVpHorizontal) dx else dy)) {
                        // 手指移动方向仍然在内部scrollableView的可滑动范围之内, 所以不让ViewPager2拦截触摸事件
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        // The child is already at its edge in this direction, so the ViewPager2
                        // may take the gesture.
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }
    }

    /**
     * Retrieves the first child view of this NestedScrollableHost. If no children are present, returns null.
     *
     * @return The first child view, or null if no children are attached.
     */
    private fun getChild(): View? = if (childCount > 0) getChildAt(0) else null

    /**
     * Finds and returns the parent ViewPager2 instance by traversing up the view hierarchy.
     *
     * The method starts from the direct parent of this view and continuously
     * goes up the hierarchy until it finds a ViewPager2 instance or reaches
     * the root of the view tree.
     *
     * @return The parent ViewPager2 instance if available, or null if no ViewPager2 is found.
     */
    private fun getParentViewPager(): ViewPager2? {
        var v: View? = parent as? View
        // Climbs any number of ancestors and stops at the first ViewPager2 or at a parent that is
        // not a View.
        while (v != null && v !is ViewPager2) v = v.parent as? View
        return v as? ViewPager2
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        handleParentIntercept(e)
        // This view never intercepts. It only steers the parent through
        // requestDisallowInterceptTouchEvent.
        return super.onInterceptTouchEvent(e)
    }
}
