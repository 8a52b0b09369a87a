/*
 * Hosts a player view inside an inner container and moves that container between a full-size
 * expanded state, a small closed state pinned to a bottom corner, and a dismissed state off
 * screen. dispatchTouchEvent and onInterceptTouchEvent send any gesture that begins on the scaled
 * view to one touch listener. That listener gives taps and flings to a GestureDetector and handles
 * the rest itself: vertical drags rescale through computeNewScale and scalePlayer, and horizontal
 * drags move the closed player and then snap it to a side or dismiss it. Expand, collapse and
 * slide animations share one ValueAnimator, so starting one cancels the one that is running. Scale
 * progress runs from 0 (closed) to 1 (expanded) and is reported to every OnChangeListener along
 * with state changes. Drag and slide code reads scaledView without a null check, so it expects
 * setScaledView to have been called.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.FullScreenStatusBus;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.player.PlayerView;

import java.util.HashSet;
import java.util.Set;

import rx.Subscription;
import rx.functions.Action1;

public class FloatingContainer extends RelativeLayout {

    private static final String TAG = "FloatingContainer";

    // side the collapsed player is aligned to (ALIGN_RIGHT or ALIGN_LEFT)
    public int snapSide = ALIGN_RIGHT;

    // minimum size of scale components. the actual width/height is locked to the aspect ratio of the scaled view
    private int minHeight = 200;
    private int minWidth = 200;

    // minimum margin from the end of the screen when the floating container is collapsed
    private int miniMargin = 10;
    /**
     * Ratio of the mini size to the scaled view's full size along the locked axis, e.g. minHeight
     * 200 over a view height of 800 gives 0.25; recomputed in onLayout, setScaledView,
     * setMinHeight and setMinWidth.
     */
    private float minScale = 0.3f;

    // keep state
    private float startX = -1f;
    private float startY = -1f;
    /**
     * Current scale progress, 0 closed to 1 expanded; both the drag path and zoomPlayer write it,
     * and zoomPlayer animates from it, so a zoom resumes from wherever a drag stopped.
     */
    private float internalScale = 0f;
    /**
     * Axis lock for the current gesture, set by the first move past minDragSize and cleared on up,
     * cancel and in slideOffscreen.
     */
    private boolean dragHorizontal;
    private boolean dragVertical;
    /**
     * Taken from the last layout and used only to park a dismissed container past the bottom-right
     * corner.
     */
    private int maxHeight;
    private int maxWidth;

    // dismiss behaviour
    // gesture detector for different dismiss&expand transitions from different snapping points
    private GestureDetector gestureDetector;
    /**
     * Direction codes for slideOffscreen; only the two ALIGN values are ever stored in snapSide.
     */
    public static final int EXIT_LEFT = 0;
    public static final int EXIT_RIGHT = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int ALIGN_LEFT = 3;
    /**
     * Shared by zoomPlayer and slideOffscreen; each cancels a running animation here before
     * replacing it.
     */
    private ValueAnimator playerAnimator;

    // the view that will be scaled down to a smaller view. control this view to maintain constants like video aspect ratio
    private View scaledView;

    /**
     * Installed on containerView and also called directly by dispatchTouchEvent while
     * interceptAllTouches is set.
     */
    private View.OnTouchListener containerTouchListener;

    // minimal move distance before a drag starts
    private int minDragSize = 0;

    /**
     * A set, so registering the same listener twice delivers each callback to it once.
     */
    private Set<OnChangeListener> onChangeListeners = new HashSet<>();

    /**
     * Stays null until the first setFloatingState; slideOffscreen treats null the same as closed.
     */
    private FloatingState floatingState = null;

    private boolean touchEnabled = true;

    private UIObject params;
    private UIObject privateParams;
    private AppCompatActivity activity;
    private FragmentManager fragmentManager;
    private UIComponent parent;
    private RelativeLayout containerView;

    private Subscription fullScreenStatusSubscription;

    private boolean openPlayerForAudio;

    private boolean autoHide;

    private int autoHideDelay;

    private PlayerView playerView;

    public FloatingContainer(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, final UIObject params, final UIObject privateParams) {
        super(activity);
        this.activity = activity;
        this.parent = parent;
        this.fragmentManager = fragmentManager;
        this.params = params;
        this.privateParams = privateParams;

        // Each setting is read from params first, and that value becomes the default for the
        // privateParams lookup, so privateParams wins whenever it defines the attribute.
        openPlayerForAudio = params.getAttributeBooleanValue("popup_player_for_audio", true);
        openPlayerForAudio = privateParams.getAttributeBooleanValue("popup_player_for_audio", openPlayerForAudio);

        autoHide = params.getAttributeBooleanValue("bottom_auto_hide", false);
        autoHide = privateParams.getAttributeBooleanValue("bottom_auto_hide", autoHide);

        autoHideDelay = params.getAttributeIntValue("bottom_auto_hide_delay", 5);
        autoHideDelay = privateParams.getAttributeIntValue("bottom_auto_hide_delay", autoHideDelay);

        // Both sizes come from the same dimension, so minHeight is not -1 and minScale is locked
        // to height until setMinWidth is called.
        minWidth = activity.getResources().getDimensionPixelSize(R.dimen.an_panel_height_video);
        minHeight = activity.getResources().getDimensionPixelSize(R.dimen.an_panel_height_video);
        miniMargin = activity.getResources().getDimensionPixelSize(R.dimen.an_padding_half);          // constant margin of displayed bottom view

        minDragSize = activity.getResources().getDimensionPixelSize(R.dimen.an_drag_min_size);
        // Runs last because init reads params and privateParams, which must already be assigned.
        init();
    }

    /**
     * Builds the inner container that every drag and slide moves, puts the player view in it and
     * wires touch handling. The "player" attribute is taken from params, or from privateParams if
     * params has none; if neither defines it, getValue is called on null.
     */
    private void init() {
        containerView = new RelativeLayout(getContext());
        addView(containerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // create player view
        UIAttribute playerAttr = params.getAttribute("player");
        playerAttr = (null == playerAttr) ? privateParams.getAttribute("player") : playerAttr;
        UIObject playerObject = (UIObject) playerAttr.getValue();
        playerView = (PlayerView) UIComponentFactory.getUIComponent("player_view", playerObject.getParams(), playerObject.getPrivateParams(), activity, parent, fragmentManager);
        playerView.setFloatingContainer(this);
        containerView.addView(playerView.getView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The player view gets scale, state, display and dismiss callbacks like any other
        // listener.
        addOnChangeListener(playerView);

        // if fullscreen is triggered we disable floating container touch
        fullScreenStatusSubscription = FullScreenStatusBus.getInstance().observe().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isFullScreen) {
                setTouchEnabled(!isFullScreen);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        setupTouchEvents();
    }

    /**
     * Records the available size on each layout, keeps a dismissed container off screen, and
     * recomputes minScale because the scaled view's size may have changed.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        maxWidth = right - left;
        maxHeight = bottom - top;

        // keep a dismissed container offscreen after layout
        if (floatingState == FloatingState.dismissed) {
            containerView.setX(maxWidth);
            containerView.setY(maxHeight);
        }

        if (scaledView != null) {
            // minHeight of -1 means setMinWidth was the last size setter called, so the ratio is
            // locked to width instead of height.
            if (minHeight == -1) {
                minScale = (float) minWidth / scaledView.getWidth();
            } else {
                minScale = (float) minHeight / scaledView.getHeight();
            }
        }
    }

    /**
     * Registers the view whose size defines the mini player and derives minScale from it. If the
     * view has not been laid out yet, onLayout recomputes the ratio once real sizes exist.
     */
    public void setScaledView(View scaledView) {
        Log.d(TAG, "setScaledView");

        this.scaledView = scaledView;

        // critical to keep scaled view plicing consistent
        this.scaledView.setPivotX(0);
        this.scaledView.setPivotY(0);

        if (minHeight == -1) {
            minScale = (float) minWidth / this.scaledView.getWidth();
        } else {
            minScale = (float) minHeight / this.scaledView.getHeight();
        }
    }

    public View getScaledView() {
        return scaledView;
    }

    /**
     * Set while a touch gesture that started on the scaled view is in progress; such touches
     * are routed to the container touch listener. The hit test is done manually because
     * the scaled view's scale transform affects its bounds.
     */
    boolean interceptAllTouches = false;

    /**
     * Lets the container take a gesture away from its children when the down lands on the scaled
     * view; up or cancel ends the takeover. With touch disabled, interception falls back to the
     * default.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isTouchEnabled()) {
            return super.onInterceptTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // always initiate touch from the scaled view
                if (isViewUnder(scaledView, (int) x, (int) y)) {
                    interceptAllTouches = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                interceptAllTouches = false;
                break;
        }
        return interceptAllTouches || super.onInterceptTouchEvent(event);
    }

    /**
     * Repeats the down hit test because dispatch runs before interception. While the flag is set,
     * every event bypasses the children and reaches the container listener with containerView as
     * its view, and returning true keeps the rest of the gesture coming here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isTouchEnabled()) {
            return super.dispatchTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();

        // always initiate touch from view and then let scaledView hit test to check for touches
        if (event.getAction() == MotionEvent.ACTION_DOWN && isViewUnder(scaledView, (int) x, (int) y)) {
            interceptAllTouches = true;
        }

        if (interceptAllTouches) {
            // hit, direct to the container touch listener
            containerTouchListener.onTouch(containerView, event);
            return true;
        }

        // pass normal-order
        return super.dispatchTouchEvent(event);
    }

    /**
     * Converts local coordinates to screen coordinates by adding this layout's screen origin, then
     * tests them against the view's on-screen rectangle with scale applied. Example: layout at
     * (0,100) and touch at (50,20) gives screen (50,120); a view at (40,110), 400 wide with scaleX
     * 0.25, spans x 40 to 140, so this is a hit.
     */
    private boolean isViewUnder(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);

        int[] parentLocation = new int[2];
        this.getLocationOnScreen(parentLocation);
        int screenX = parentLocation[0] + x;
        int screenY = parentLocation[1] + y;
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + view.getWidth() * view.getScaleX() &&
                screenY >= viewLocation[1] && screenY < viewLocation[1] + view.getHeight() * view.getScaleY();
    }

    /**
     * Builds the gesture detector and the drag listener and attaches the listener to
     * containerView; it runs once, from init.
     */
    void setupTouchEvents() {
        // ensure expand on click
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                if (floatingState == FloatingState.closed && !dragHorizontal) {
                    Log.d(TAG, "onSigleTapUp");
                    zoomPlayer(FloatingState.expanded);
                    return true;
                }

                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent stop, float velocityX, float velocityY) {
                // The larger raw distance decides the axis. Horizontal flings slower than 1000
                // px/s, or made while expanded, are ignored; vertical flings have no speed
                // threshold.
                if (Math.abs(start.getRawX() - stop.getRawX()) > Math.abs(start.getRawY() - stop.getRawY())) {
                    if (Math.abs(velocityX) < 1000 || floatingState == FloatingState.expanded) {
                        return false;
                    }

                    // fling to the left aligns left, fling to the right aligns right
                    int position = (start.getRawX() > stop.getRawX()) ? ALIGN_LEFT : ALIGN_RIGHT;

                    // ignore left/right actions while expanding/scaling player size
                    if (!dragVertical) {
                        // A fling toward the side the player already sits on dismisses it; a fling
                        // toward the other side moves snapSide there. Example: snapped right,
                        // fling right gives ALIGN_RIGHT, which equals snapSide, so it becomes
                        // EXIT_RIGHT.
                        if (position == snapSide) {
                            position = (position == ALIGN_LEFT) ? EXIT_LEFT : EXIT_RIGHT;
                        } else {
                            snapSide = position;
                        }

                        slideOffscreen(position);
                        return true;
                    }
                } else {
                    // expand on flin up, collapse on fling down
                    FloatingState targetState = (start.getRawY() < stop.getRawY()) ? FloatingState.closed : FloatingState.expanded;

                    // ignore fling up while dragging player size from side to side
                    if (!dragHorizontal) {
                        Log.d(TAG, "fling->setFloating");
                        zoomPlayer(targetState);
                        return true;
                    }
                }

                return false;
            }
        });

        // Handles events handed over by dispatchTouchEvent, with coordinates relative to this
        // layout, or delivered normally to containerView. While closed, a down that would start a
        // gesture is accepted only if the hit test marked it.
        containerTouchListener = (View v, MotionEvent e) -> {
            // ensure scaledView is tapped when collapsed
            if (e.getAction() == MotionEvent.ACTION_DOWN && floatingState == FloatingState.closed && !dragHorizontal) {
                // Only a down that the hit test put on the scaled view: the unscaled container
                // around it reaches over the views below (the tab bar).
                if (!interceptAllTouches) {
                    return false;
                }
                // When snapped right, points left of or above the scaled view's unscaled origin
                // are rejected; when snapped left, points beyond miniMargin plus minWidth past its
                // left edge, or above its top, are rejected.
                if (snapSide == ALIGN_RIGHT && (e.getX() < scaledView.getLeft() || e.getY() < scaledView.getTop())) {
                    Log.d(TAG, "touch outside scaled view while collapsed. ignore...");
                    return false;
                } else if (snapSide == ALIGN_LEFT && (e.getX() > miniMargin + minWidth + scaledView.getLeft() || e.getY() < scaledView.getTop())) {
                    Log.d(TAG, "touch outside scaled view while collapsed. ignore...");
                    return false;
                }
            }

            // A tap or fling the detector handles ends the gesture here; clearing the flag returns
            // the remaining events to normal dispatch.
            if (gestureDetector.onTouchEvent(e)) {
                Log.d(TAG, "event consumed by gesture detector");
                interceptAllTouches = false;
                return true;
            }

            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d(TAG, "press point");
                    startX = e.getRawX();
                    startY = e.getRawY();
                    dragVertical = false;
                    dragHorizontal = false;
                    return true;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                    // on end of moving start animation to snap location
                    if (dragVertical) {
                        // A vertical drag snaps to expanded if the container's top is in the upper
                        // half of this layout, otherwise to closed.
                        FloatingState targetState = (containerView.getY() < 0.5 * getHeight()) ? FloatingState.expanded : FloatingState.closed;
                        Log.d(TAG, "touch->setFloating");
                        zoomPlayer(targetState);
                    } else if (dragHorizontal) {
                        moveToFinalPosition();
                    } else if (floatingState != FloatingState.expanded) {
                        Log.d(TAG, "touch->setFloating expanded");
                        zoomPlayer(FloatingState.expanded);
                    }

                    startX = 0f;
                    startY = 0f;
                    dragVertical = false;
                    dragHorizontal = false;
                    interceptAllTouches = false;
                    return true;

                case MotionEvent.ACTION_MOVE:
                    // Offsets are deltas from the last applied move, because startX and startY are
                    // overwritten at the end of each move.
                    float offsetX = e.getRawX() - startX;
                    float offsetY = e.getRawY() - startY;

                    // wait for the move to be larger than minimal drag amount
                    if (!dragHorizontal && Math.abs(offsetX) < minDragSize) {
                        offsetX = 0f;
                    }
                    if (!dragVertical && Math.abs(offsetY) < minDragSize) {
                        offsetY = 0f;
                    }

                    // if no movement do no do anything
                    if (offsetX == 0f && offsetY == 0f) {
                        return true;
                    }

                    // The larger offset locks the axis; a tie locks vertical.
                    if (!dragHorizontal && !dragVertical) {   // set flags of dragging
                        if (Math.abs(offsetX) > Math.abs(offsetY)) {
                            dragHorizontal = true;
                        } else {
                            dragVertical = true;
                        }
                    }

                    // Horizontal drags move the container only while it is closed, and only along
                    // x.
                    if (dragHorizontal && floatingState == FloatingState.closed) {
                        // move the collapsed player horizontally
                        v.setX(v.getX() + offsetX);
                    } else if (dragVertical) {
                        // The raw delta since the last move goes to computeNewScale, which updates
                        // internalScale; the first vertical move also switches the state to
                        // dragging.
                        float targetScale = computeNewScale(e.getRawY() - startY);

                        // on start of moving set dragging as current state
                        if (floatingState != FloatingState.dragging) {
                            setFloatingState(FloatingState.dragging);
                        }
                        scalePlayer(targetScale);
                    }
                    startX = e.getRawX();
                    startY = e.getRawY();
                    return true;
            }
            return false;
        };

        containerView.setOnTouchListener(containerTouchListener);
    }

    /**
     * Animates the player to the expanded or closed state.
     */
    private void zoomPlayer(final FloatingState state) {
        // cancel any running animation
        if (playerAnimator != null && playerAnimator.isRunning()) {
            playerAnimator.cancel();
        }

        if (state == FloatingState.expanded) {
            playerAnimator = ValueAnimator.ofFloat(internalScale, 1f);
        } else if (state == FloatingState.closed) {
            playerAnimator = ValueAnimator.ofFloat(internalScale, 0f);
        } else if (state == FloatingState.dismissed) {
            return;
        } else if (state == FloatingState.dragging) {
            return;
        }

        playerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                internalScale = (float) animation.getAnimatedValue();
                scalePlayer((float) animation.getAnimatedValue());
            }
        });
        playerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setFloatingState(FloatingState.dragging);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setFloatingState(state);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        playerAnimator.start();
    }

    /**
     * Horizontal slide player on side
     */
    private void moveToFinalPosition() {
        // Estimates the mini player's horizontal centre in this layout's coordinates using integer
        // half of minWidth. Example: width 1080, minWidth 200, scaled view left 0, container x 300
        // gives 400, which is below 540, so it aligns left.
        float alignX = minWidth / 2 + scaledView.getLeft() + containerView.getX();

        // A centre pushed past either screen edge dismisses the player toward that side.
        if (alignX < 0f) {
            slideOffscreen(EXIT_LEFT);
        } else if (alignX > getWidth()) {
            slideOffscreen(EXIT_RIGHT);
        } else if (alignX < getWidth() / 2) {
            slideOffscreen(ALIGN_LEFT);
            snapSide = ALIGN_LEFT;
        } else {
            slideOffscreen(ALIGN_RIGHT);
            snapSide = ALIGN_RIGHT;
        }
    }

    /**
     * Slide player to a side or offscreen
     */
    private void slideOffscreen(final int direction) {
        // Animates the container's x to a side position or off screen, and does nothing unless the
        // state is closed or not yet set. Example for ALIGN_RIGHT: width 1080, minScale 0.25,
        // scaled width 800, left 0, margin 8 gives 1080 - 200 - 0 - 8 = 872.
        dragHorizontal = false;

        // only slide while closed or before any state is set
        if (floatingState != null && floatingState != FloatingState.closed) {
            return;
        }

        float targetX = 0f;
        if (direction == EXIT_LEFT) {
            // dismiss left
            targetX = 0 - containerView.getWidth();
        } else if (direction == EXIT_RIGHT) {
            // dismiss right
            targetX = getWidth();
        } else if (direction == ALIGN_RIGHT) {
            // align to right with current scale
            targetX = getWidth() - minScale * scaledView.getWidth() - scaledView.getLeft() - miniMargin;
        } else if (direction == ALIGN_LEFT) {
            // align to left
            targetX = miniMargin - scaledView.getLeft();
        }

        if (playerAnimator != null && playerAnimator.isRunning()) {
            playerAnimator.cancel();
        }
        playerAnimator = ValueAnimator.ofFloat(containerView.getX(), targetX);
        playerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                containerView.setX((float) animation.getAnimatedValue());
            }
        });

        // Dismissed is set at the start, so further slides are refused during the exit. onDismiss
        // is sent only when the slide ends uncancelled.
        if (direction == EXIT_RIGHT || direction == EXIT_LEFT) {
            // Set after the state check and before start, so any later slide call is refused while
            // this exit runs, and afterwards too until the state changes.
            setFloatingState(FloatingState.dismissed);
        }

        playerAnimator.addListener(new AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after onAnimationCancel, so this flag keeps a cancelled
            // exit from reporting a dismissal.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && (direction == EXIT_RIGHT || direction == EXIT_LEFT)) {
                    for (OnChangeListener listener : onChangeListeners) {
                        listener.onDismiss();
                    }
                }
            }
        });
        playerAnimator.start();
    }

    /**
     * Переключает состояние видимости плеера.
     *
     * @param enabled True - показать плеер, false - закрыть плеер.
     */
    public void showPlayer(boolean enabled) {
        Log.d(TAG, "showPlayer " + enabled);

        // Leaving dismissed resets progress to 0, so the zoom starts from the mini-player position
        // instead of a stale value; onDisplay is sent as soon as the animation starts, not when it
        // finishes.
        if (floatingState == FloatingState.dismissed) {
            internalScale = 0f;
        }

        if (enabled) {
            zoomPlayer(FloatingState.expanded);
        } else {
            zoomPlayer(FloatingState.closed);
        }

        for (OnChangeListener listener : onChangeListeners) {
            listener.onDisplay();
        }
    }

    /**
     * statusThreshold is the container's y when closed (progress 0). The remaining distance to it
     * becomes the progress. Example: threshold 1000, container y 400, finger down 100 gives y =
     * 500 and progress 0.5. Progress is capped at 1, but it can go negative below the threshold;
     * scalePlayer ignores negative values.
     */
    private float computeNewScale(float distance) {
        float statusThreshold = getHeight() - minScale * scaledView.getHeight() - scaledView.getTop() - miniMargin - getResources().getDimensionPixelSize(R.dimen.an_tab_bar_height);
        float y = statusThreshold - containerView.getY() - distance;

        if (y > statusThreshold) {
            y = statusThreshold;
        }
        internalScale = y / statusThreshold;
        return internalScale;
    }

    /**
     * Maps progress linearly to position: y goes from statusThreshold at 0 to 0 at 1, and x goes
     * from the snapped side position to 0. It does not scale scaledView itself; it reports
     * viewScale, which runs linearly from minScale to 1 (0.5 with minScale 0.25 gives 0.625), to
     * every listener.
     */
    private void scalePlayer(float scalePoint) {
        if (scalePoint < 0f || scaledView == null) {
            return;
        }
        Log.d(TAG, "scalePlayer " + scalePoint);

        float statusThreshold = getHeight() - minScale * scaledView.getHeight() - scaledView.getTop() - miniMargin - getResources().getDimensionPixelSize(R.dimen.an_tab_bar_height);
        float realStatus = statusThreshold - statusThreshold * scalePoint;
        containerView.setY(realStatus);

        float finalX;
        if (snapSide == ALIGN_LEFT) {
            // align to left
            finalX = miniMargin - scaledView.getLeft();
        } else {
            // align to right with current scale
            finalX = getWidth() - minScale * scaledView.getWidth() - scaledView.getLeft() - miniMargin;
        }

        float xOffset = finalX - finalX * scalePoint;
        containerView.setX(xOffset);

        float viewScale = minScale + scalePoint * (1f - minScale);
        for (OnChangeListener listener : onChangeListeners) {
            listener.onScaleProgress(scalePoint);
            listener.onScaleView(viewScale);
        }
    }

    public void addOnChangeListener(OnChangeListener onChangeListener) {
        onChangeListeners.add(onChangeListener);
    }

    private void removeOnChangeListener(OnChangeListener onChangeListener) {
        onChangeListeners.remove(onChangeListener);
    }

    public enum FloatingState {
        expanded,
        closed,
        dragging,
        dismissed
    }

    /**
     * onStateChanged is called only when setFloatingState actually changes the state.
     */
    public interface OnChangeListener {
        void onScaleProgress(float progress);     // scale progress, 0 = collapsed, 1 = expanded

        void onScaleView(float progress);         // view scale factor, from minScale to 1

        void onDisplay();                         // player was shown

        void onDismiss();                         // player was dismissed

        void onStateChanged(FloatingState newState);
    }

    /**
     * Goes through slideOffscreen, so it only takes effect when the player is closed or no state
     * has been set yet.
     */
    public void dismiss() {
        Log.d(TAG, "dismiss");
        slideOffscreen(EXIT_RIGHT);
    }

    public void close() {
        Log.d(TAG, "close");
        zoomPlayer(FloatingState.closed);
    }

    /**
     * Replaces every child of the inner container, including the player view added in init. The
     * new view is registered if it is a listener; listeners registered earlier stay registered.
     */
    public void setContentView(UIComponent view) {
        containerView.removeAllViews();
        containerView.addView(view.getView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        if (view instanceof OnChangeListener) {
            addOnChangeListener((OnChangeListener) view);
        }
    }

    public int getMinHeight() {
        return minHeight;
    }

    /**
     * Locks the mini size to height and marks width as -1. With a scaled view, minScale and
     * minWidth are derived: height 200 on a view 450 high gives 0.444, and a measured width of 800
     * gives minWidth 355. Without one, minScale stays -1.
     */
    public void setMinHeight(int height) {
        minHeight = height;
        minWidth = -1;
        minScale = -1f;

        if (scaledView != null) {
            minScale = (float) minHeight / scaledView.getHeight();
            minWidth = (int) (scaledView.getMeasuredWidth() * minScale);
        }
    }

    public int getMinWidth() {
        return minWidth;
    }

    /**
     * Mirror of setMinHeight with the axes swapped: width becomes the lock and minHeight is
     * derived from the measured height.
     */
    public void setMinWidth(int width) {
        minWidth = width;
        minHeight = -1;
        minScale = -1f;

        if (scaledView != null) {
            minScale = (float) minWidth / scaledView.getWidth();
            minHeight = (int) (scaledView.getMeasuredHeight() * minScale);
        }
    }

    public FloatingState getFloatingState() {
        return floatingState;
    }

    /**
     * Setting the same state again is a no-op, so listeners hear each change once; state must not
     * be null, since its name is logged.
     */
    public void setFloatingState(FloatingState state) {
        if (floatingState != null && floatingState == state) {
            return;
        }

        Log.d(TAG, "setFloatingState " + state.name());
        floatingState = state;

        // notify
        for (OnChangeListener listener : onChangeListeners) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Releases the player view, stops full-screen updates, drops all listeners and removes the
     * inner container from this layout.
     */
    public void clean() {
        if (playerView != null) {
            playerView.clean();
            playerView = null;
        }

        if (fullScreenStatusSubscription != null) {
            fullScreenStatusSubscription.unsubscribe();
            fullScreenStatusSubscription = null;
        }

        onChangeListeners.clear();

        removeAllViews();
    }

    public boolean isOpenPlayerForAudio() {
        return openPlayerForAudio;
    }

    public boolean isAutoHide() {
        return autoHide;
    }

    public int getAutoHideDelay() {
        return autoHideDelay;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /**
     * Also detaches the listener from containerView, so normal dispatch cannot reach it while
     * touch is off; dispatch and interception check the flag as well.
     */
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        containerView.setOnTouchListener(touchEnabled ? containerTouchListener : null);
    }
}
