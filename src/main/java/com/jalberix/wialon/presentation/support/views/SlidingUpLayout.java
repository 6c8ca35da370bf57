/*
 * Positions its first child by rewriting that child's top margin, using topOf to turn each State
 * into a margin from the layout height, the anchor and the closed height. Touches on the header,
 * or on the panel when no header is set, are tracked by onInterceptTouchEvent and onTouchEvent;
 * once a vertical move passes the touch slop the panel follows the finger, and on release settle
 * picks a state and animateTo slides there. Requests made before the size is known wait in
 * pendingState until snapToState, which each size change posts, applies them. unusedState removes
 * one state from settling and narrows the drag range.
 */
package com.jalberix.wialon.presentation.support.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.list.SlidingStateListener;

/**
 * A layout whose first child is a panel that slides up from the bottom. The panel rests in one of
 * three states: Closed (only the min closed height shows), Opened (a share of the layout's height
 * shows) and FullyOpened (up to the anchor, or the top). The panel's top margin is its offset; the
 * listener hears every change of it, with a null state while the panel is between states.
 */
public class SlidingUpLayout extends FrameLayout {

    public enum State { Closed, Opened, FullyOpened }

    private static final long ANIMATION_DURATION_MS = 250L;

    /**
     * The resting state, or the target of a running slide, because animateTo sets it before the
     * slide starts.
     */
    private State state = State.Closed;
    /**
     * State requested while there was no panel or a zero height; snapToState applies it once the
     * size is known.
     */
    private State pendingState = null;
    private State unusedState = null;
    /**
     * Share of the layout height the Opened panel shows: with height 1000 and 0.5, the Opened top
     * is 500.
     */
    private float openedStatePercent = 0.5f;
    /**
     * Height left visible when Closed; topOf reads it on the next snap, drag or slide.
     */
    private int minClosedHeight = 0;
    private View header = null;
    private View anchor = null;
    private SlidingStateListener listener = null;

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker = null;
    private ValueAnimator animator = null;
    /**
     * Finger y and panel top at touch down; a drag moves the panel by the finger's offset from
     * downY.
     */
    private float downY;
    private int downTop;
    /**
     * trackingTouch means the touch began on the drag area; dragging means it has also moved past
     * touchSlop and now moves the panel.
     */
    private boolean dragging = false;
    private boolean trackingTouch = false;

    public SlidingUpLayout(Context context) {
        this(context, null);
    }

    public SlidingUpLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Vertical distance a finger must move before a touch becomes a drag, and the speed at
        // which a release counts as a fling.
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public State getState() {
        return state;
    }

    /** The view the drag starts on; without one the whole panel can be dragged. */
    public void setSlidingHeader(View header) {
        this.header = header;
    }

    public void setHeader(View header) {
        setSlidingHeader(header);
    }

    /** FullyOpened stops the panel at the top of this view instead of the layout's top. */
    public void setAnchor(View anchor) {
        this.anchor = anchor;
        // Before the first layout nothing is posted, since the size change that follows snaps
        // anyway.
        if (isLaidOut()) post(this::snapToState);
    }

    public void setOpenedStatePercent(float percent) {
        openedStatePercent = percent;
        if (isLaidOut()) post(this::snapToState);
    }

    public void setMinClosedHeight(int height) {
        minClosedHeight = height;
    }

    public void setMerginChangeListener(SlidingStateListener listener) {
        this.listener = listener;
    }

    /** The state the panel never rests in (null: all three are used). */
    public void setUnusedState(State unused) {
        unusedState = unused;
        // If the panel rests in the state just removed, it jumps to a used neighbour: Closed or
        // FullyOpened go to Opened, Opened goes to FullyOpened.
        if (unused != null && state == unused) {
            setInitialState(usedNeighbour(unused));
        }
    }

    /** Moves the panel to the state at once and tells the listener. */
    public void setInitialState(State newState) {
        // A running slide is stopped first so its updates can't overwrite the new top.
        cancelAnimation();
        state = newState;
        // Without a panel or a measured height topOf has nothing to measure, so the state is
        // stored and applied by snapToState after onSizeChanged.
        if (getPanel() == null || getHeight() == 0) {
            pendingState = newState;
            return;
        }
        pendingState = null;
        setPanelTop(topOf(newState));
        notifyListener(newState);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each state's top depends on the height, so the panel is re-aligned; posting moves the
        // margin change, which requests a new layout, out of the size-change callback.
        post(this::snapToState);
    }

    private void snapToState() {
        // A drag or a running slide owns the panel's position, so a size change leaves it alone
        // then.
        if (dragging || (animator != null && animator.isRunning())) return;
        if (pendingState != null) {
            setInitialState(pendingState);
        } else if (getPanel() != null && panelTop() != topOf(state)) {
            setPanelTop(topOf(state));
            notifyListener(state);
        }
    }

    private State usedNeighbour(State unused) {
        switch (unused) {
            case Closed:
            case FullyOpened:
                return State.Opened;
            default:
                return State.FullyOpened;
        }
    }

    private View getPanel() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private int anchorTop() {
        if (anchor == null) return 0;
        int[] anchorLocation = new int[2];
        int[] ownLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        getLocationInWindow(ownLocation);
        // Anchor top in this layout's coordinates, from the difference of both window positions,
        // clamped to 0..height: an anchor at window y 300 and a layout at 100 give 200.
        return Math.max(0, Math.min(getHeight(), anchorLocation[1] - ownLocation[1]));
    }

    /**
     * Example with height 1000, minClosedHeight 120, anchor top 200 and percent 0.5: FullyOpened
     * 200, Closed 880, Opened 500; with percent 0.9, Opened would be 100 and is raised to 200.
     * Closed never goes above FullyOpened.
     */
    private int topOf(State target) {
        int height = getHeight();
        int fullTop = anchorTop();
        int closedTop = Math.max(fullTop, height - minClosedHeight);
        switch (target) {
            case FullyOpened:
                return fullTop;
            case Opened:
                int openedTop = height - Math.round(height * openedStatePercent);
                return Math.max(fullTop, Math.min(closedTop, openedTop));
            default:
                return closedTop;
        }
    }

    private int panelTop() {
        View panel = getPanel();
        if (panel == null) return 0;
        // The panel's layout params must be margin params, as a FrameLayout child's are.
        MarginLayoutParams params = (MarginLayoutParams) panel.getLayoutParams();
        return params.topMargin;
    }

    private void setPanelTop(int top) {
        View panel = getPanel();
        if (panel == null) return;
        MarginLayoutParams params = (MarginLayoutParams) panel.getLayoutParams();
        // An unchanged top skips setLayoutParams and the relayout it requests.
        if (params.topMargin != top) {
            params.topMargin = top;
            panel.setLayoutParams(params);
        }
    }

    private int minDragTop() {
        // The drag range ends at the highest used state: with FullyOpened unused, the panel can't
        // be pulled past Opened.
        return topOf(unusedState == State.FullyOpened ? State.Opened : State.FullyOpened);
    }

    private int maxDragTop() {
        // The drag range ends at the lowest used state: with Closed unused, the panel can't be
        // pushed below Opened.
        return topOf(unusedState == State.Closed ? State.Opened : State.Closed);
    }

    private void notifyListener(State current) {
        // A null state tells the listener the panel is between states.
        if (listener != null) listener.onStateChanged(panelTop(), current);
    }

    private boolean isOnDragArea(float x, float y) {
        View target = header != null ? header : getPanel();
        // A target that isn't VISIBLE can't start a drag; the hit test below uses this layout's
        // coordinates.
        if (target == null || target.getVisibility() != VISIBLE) return false;
        int[] targetLocation = new int[2];
        int[] ownLocation = new int[2];
        target.getLocationInWindow(targetLocation);
        getLocationInWindow(ownLocation);
        float left = targetLocation[0] - ownLocation[0];
        float top = targetLocation[1] - ownLocation[1];
        return x >= left && x < left + target.getWidth() && y >= top && y < top + target.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children keep receiving the touch until it becomes a drag; returning true then hands the
        // rest of the gesture to onTouchEvent, and the children get a cancel.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                trackingTouch = isOnDragArea(ev.getX(), ev.getY());
                dragging = false;
                // Recorded before anything moves, so downY and downTop hold the touch's start if
                // it turns into a drag.
                if (trackingTouch) startTracking(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (trackingTouch && !dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    cancelAnimation();
                }
                if (velocityTracker != null) velocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap, or a touch off the drag area, ends here and its tracker is released; a
                // drag goes on in onTouchEvent.
                if (!dragging) stopTracking();
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down; claiming the gesture only on the drag area
                // lets other touches pass.
                if (!isOnDragArea(ev.getX(), ev.getY())) return false;
                trackingTouch = true;
                startTracking(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!trackingTouch) return false;
                if (velocityTracker != null) velocityTracker.addMovement(ev);
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    cancelAnimation();
                }
                if (dragging) {
                    // The panel follows the finger's offset, held inside the drag range: downTop
                    // 500 and a finger moved 150 up give 350.
                    int top = downTop + Math.round(ev.getY() - downY);
                    setPanelTop(Math.max(minDragTop(), Math.min(maxDragTop(), top)));
                    notifyListener(null);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!trackingTouch) return false;
                float velocity = 0f;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    // Velocity in pixels per second; negative means upwards, towards smaller tops.
                    velocityTracker.computeCurrentVelocity(1000);
                    velocity = velocityTracker.getYVelocity();
                }
                // stopTracking clears dragging, so whether this was a drag is saved first; a tap
                // on the drag area is consumed without moving the panel.
                boolean wasDragging = dragging;
                stopTracking();
                if (wasDragging) settle(velocity);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startTracking(MotionEvent ev) {
        downY = ev.getY();
        downTop = panelTop();
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        // clear drops movements left from an earlier gesture.
        velocityTracker.clear();
        velocityTracker.addMovement(ev);
    }

    private void stopTracking() {
        dragging = false;
        trackingTouch = false;
        if (velocityTracker != null) {
            // The tracker goes back to the system pool and is obtained anew on the next touch.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** Picks the used state the drag ends nearest to, or the next one in a fling's direction. */
    private void settle(float velocity) {
        int top = panelTop();
        State target = null;
        // A fling goes to the nearest used state strictly beyond the current top in its direction.
        // With tops FullyOpened 200, Opened 500, Closed 880 and release at 450, an upward fling
        // picks 200.
        if (Math.abs(velocity) >= minFlingVelocity) {
            int best = Integer.MAX_VALUE;
            for (State candidate : State.values()) {
                if (candidate == unusedState) continue;
                int candidateTop = topOf(candidate);
                int distance = Math.abs(candidateTop - top);
                boolean inDirection = velocity < 0 ? candidateTop < top : candidateTop > top;
                if (inDirection && distance < best) {
                    best = distance;
                    target = candidate;
                }
            }
        }
        // A slow release, or a fling already past the last state in its direction, takes the
        // nearest used state (500 in the example); on a tie the earlier enum value wins because
        // the comparison is strict.
        if (target == null) {
            int best = Integer.MAX_VALUE;
            for (State candidate : State.values()) {
                if (candidate == unusedState) continue;
                int distance = Math.abs(topOf(candidate) - top);
                if (distance < best) {
                    best = distance;
                    target = candidate;
                }
            }
        }
        animateTo(target);
    }

    private void animateTo(final State target) {
        cancelAnimation();
        int from = panelTop();
        int to = topOf(target);
        // Set before the slide, so getState already gives the target while it runs.
        state = target;
        // Already in place: the listener hears the state at once and no animator is made.
        if (from == to) {
            notifyListener(target);
            return;
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(ANIMATION_DURATION_MS);
        animator.addUpdateListener(animation -> {
            setPanelTop((Integer) animation.getAnimatedValue());
            notifyListener(null);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Cancelling an Animator also calls onAnimationEnd, so this flag keeps a stopped slide
            // from announcing a state it never reached.
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) notifyListener(target);
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the slide and releases the tracker, so nothing keeps moving the panel after it
        // leaves the window.
        cancelAnimation();
        stopTracking();
        super.onDetachedFromWindow();
    }
}
