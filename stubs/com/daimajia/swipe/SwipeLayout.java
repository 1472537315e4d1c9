// Stand-in for daimajia's SwipeLayout: a FrameLayout whose top child is dragged sideways to open.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown, PullOut }

    public enum DragEdge { Left, Top, Right, Bottom }

    public interface SwipeListener {
        /** onStartOpen */
        void a(SwipeLayout layout);

        /** onOpen */
        void b(SwipeLayout layout);

        /** onStartClose */
        void c(SwipeLayout layout);

        /** onClose */
        void d(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final Map<DragEdge, View> dragViews = new EnumMap<>(DragEdge.class);
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean leftEnabled = true;
    private boolean rightEnabled = true;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private boolean dragging;
    private int offset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    /** The view shown from that edge while the surface (the top child) moves away. */
    public void addDrag(DragEdge edge, View child) {
        dragViews.put(edge, child);
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        leftEnabled = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightEnabled = enabled;
    }

    /** Drags are horizontal only here. */
    public void setTopSwipeEnabled(boolean enabled) {
    }

    public void setBottomSwipeEnabled(boolean enabled) {
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    /** A drag to the right opens the Left edge, a drag to the left the Right edge. */
    private boolean startDragIfSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                && (dx > 0 ? leftEnabled : rightEnabled)) {
            dragging = true;
            downX = ev.getX() - (dx > 0 ? touchSlop : -touchSlop);
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.a(this);
            }
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragging || startDragIfSwipe(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDragIfSwipe(ev)) {
                    float dx = ev.getX() - downX;
                    int width = getWidth();
                    float min = rightEnabled ? -width : 0;
                    float max = leftEnabled ? width : 0;
                    setOffset((int) Math.max(min, Math.min(max, dx)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    release(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                }
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /** Past a third of the width the surface opens all the way; otherwise it closes again. */
    private void release(float xvel, float yvel) {
        List<SwipeListener> current = new ArrayList<>(listeners);
        for (SwipeListener listener : current) {
            listener.onHandRelease(this, xvel, yvel);
        }
        if (Math.abs(offset) > getWidth() / 3) {
            setOffset(offset > 0 ? getWidth() : -getWidth());
            for (SwipeListener listener : current) {
                listener.b(this);
            }
        } else {
            for (SwipeListener listener : current) {
                listener.c(this);
            }
            setOffset(0);
            for (SwipeListener listener : current) {
                listener.d(this);
            }
        }
    }

    private void setOffset(int newOffset) {
        offset = newOffset;
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setTranslationX(offset);
        }
        // In PullOut mode the view of the edge being opened slides in beside the surface.
        View edgeView = dragViews.get(offset >= 0 ? DragEdge.Left : DragEdge.Right);
        if (showMode == ShowMode.PullOut && edgeView != null && edgeView != surface
                && edgeView.getParent() == this) {
            edgeView.setTranslationX(offset >= 0 ? offset - edgeView.getWidth() : offset + edgeView.getWidth());
        }
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            listener.onUpdate(this, offset, 0);
        }
    }
}
