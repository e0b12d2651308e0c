/*
 * Draggable floating button that lives in its own WindowManager overlay window. Touch moves drag
 * the window by raw-coordinate deltas, and a release after a real drag snaps it to the nearest
 * screen edge; a short tap falls through to onClick, which forwards to the ClickCallback. Each
 * snap stores the button centre in the static savedX/savedY; onDetachedFromWindow writes it to
 * PrefsHelper and getFinalX/getFinalY read it back, so a new button can reopen where the last one
 * stopped. onLayout re-snaps when the screen width changes. The view must be added through
 * WindowManager with WindowManager.LayoutParams before it is touched or laid out.
 */
package com.seltatra.hide.ui.floating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.app.calculator.vault.hider.R;
import com.seltatra.hide.utils.NetworkUtils;
import com.seltatra.hide.util.PrefsHelper;

@SuppressLint("RtlHardcoded")
public class LjFloatActionButton extends AppCompatImageView implements View.OnClickListener, View.OnTouchListener {
    /**
     * Position of the ACTION_DOWN, used on release to tell a tap from a drag.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Position of the previous event, so each ACTION_MOVE shifts the window by the step since then
     * rather than since the down event.
     */
    private float lastRawX;
    private float lastRawY;
    private int screenWidth;
    private int screenHeight;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private Context context;
    /**
     * Side length of the square window in pixels; set by the owning service before the view is
     * added.
     */
    private int originSize;
    /**
     * Status bar height; snapTop places the button just below it.
     */
    private int topInset;
    private LjFloatButtonService.ClickCallback clickCallback;

    /**
     * Static, so the last snapped centre is shared by all instances and survives re-creation. -1
     * means not yet loaded from PrefsHelper.
     */
    private static float savedX = -1;
    private static float savedY = -1;

    /**
     * Constructor the service uses; the callback receives taps that were not drags.
     */
    public LjFloatActionButton(Context context, LjFloatButtonService.ClickCallback callback) {
        this(context, (AttributeSet) null);
        clickCallback = callback;
    }

    public LjFloatActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new Drag able float button.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public LjFloatActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Screen size is captured once here; onLayout refreshes it when the width changes, e.g.
        // after rotation.
        Point point = NetworkUtils.getScreenSize(context);

        screenWidth = point.x;
        screenHeight = point.y;
        topInset = NetworkUtils.getStatusBarHeight(context);
        setImageResource(R.mipmap.ic_fab_image);
        setOnTouchListener(this);
        setOnClickListener(this);

        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
    }

    public int getOriginSize() {
        return originSize;
    }

    public void setOriginSize(int originSize) {
        this.originSize = originSize;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The cast requires the view to be attached by WindowManager.addView with
        // WindowManager.LayoutParams.
        layoutParams = (WindowManager.LayoutParams) getLayoutParams();

        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                lastRawX = downRawX;
                lastRawY = downRawY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Step since the last event; for example, a finger going from 200 to 215 moves the
                // window 15 px right.
                float x = event.getRawX() - lastRawX;
                float y = event.getRawY() - lastRawY;
                layoutParams.x += x;
                layoutParams.y += y;
                updatePosition();
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // 拖动的处理
                float upX = Math.abs(event.getRawX() - downRawX);
                float upY = Math.abs(event.getRawY() - downRawY);
                if (upX < 10 && upY < 10) {
                    break;
                }
                snapToEdge(event);
                return true;


        }
        return false;
    }

    /**
     * Update position.
     */
    public void updatePosition() {
        // Resets the size to originSize on every update, keeping the window square.
        layoutParams.width = originSize;
        layoutParams.height = originSize;
        setImageResource(R.mipmap.ic_fab_image);
        windowManager.updateViewLayout(this, layoutParams);
    }


    // 位置靠左
    private void snapLeft() {
        layoutParams.x = 0;
        layoutParams.width = originSize;
        layoutParams.height = originSize;
        setImageResource(R.mipmap.ic_fab_image);
        windowManager.updateViewLayout(this, layoutParams);
    }

    // 位置靠右
    private void snapRight() {
        layoutParams.width = originSize;
        layoutParams.height = originSize;
        // Right edge: x = screenWidth - width, e.g. 1080 - 108 = 972.
        layoutParams.x = screenWidth - layoutParams.width;
        setImageResource(R.mipmap.ic_fab_image);
        windowManager.updateViewLayout(this, layoutParams);
    }

    // 位置停在屏幕的最顶端
    private void snapTop() {
        layoutParams.y = topInset;
        layoutParams.width = originSize;
        layoutParams.height = originSize;
        setImageResource(R.mipmap.ic_fab_image);
        windowManager.updateViewLayout(this, layoutParams);
    }

    // 位置停留在屏幕的最底端
    private void snapBottom() {
        layoutParams.width = originSize;
        layoutParams.height = originSize;
        // Uses width as the height, which is equal because both are originSize.
        layoutParams.y = screenHeight - layoutParams.width;
        setImageResource(R.mipmap.ic_fab_image);
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Snap to edge.
     *
     * @param event the event
     */
    public void snapToEdge(MotionEvent event) {
        // Chooses the closest of the four edges from the finger position, or from the window's
        // top-left when event is null. Example on 1080x1920 with a 60 px status bar and the finger
        // at (900, 500): top 440, bottom 1420, right 180; the smaller horizontal gap is 180 and
        // the smaller vertical gap is 440, so it snaps right. Ties go to the horizontal side, and
        // then to left or top.
        int top = NetworkUtils.getStatusBarHeight(context);
        final float x;
        final float y;
        if (event != null) {
            x = event.getRawX();
            y = event.getRawY();
        } else {
            x = layoutParams.x;
            y = layoutParams.y;
        }
        float topDistance = y - top;
        float bottomDistance = screenHeight - y;
        float rightDistance = screenWidth - x;

        // 如果左边与右边的最小距离，小于上面与下面的最小距离，就说明离左右近些
        float xDiffMin = Math.min(x, rightDistance);
        float yDiffMin = Math.min(topDistance, bottomDistance);
        if (xDiffMin <= yDiffMin) {
            // 离左边近些，就贴着左边靠紧
            if (x <= rightDistance) {
                snapLeft();
            } else {
                // 离右边近些，就贴着右边靠紧
                snapRight();
            }
        } else {
            // 离顶部近些，就贴着顶部靠紧
            if (topDistance <= bottomDistance) {
                snapTop();
            } else {
                // 离底部近些，就贴着底部靠紧
                snapBottom();
            }
        }
        // Stores the centre, not the corner (integer division on originSize); the service
        // subtracts half the size again when placing a new button.
        savedX = layoutParams.x + originSize / 2;
        savedY = layoutParams.y + originSize / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // onLayout can run before any touch has set layoutParams, so it is fetched here too.
        if (layoutParams == null) {
            layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        }
        if (layoutParams == null) {
            return;
        }

        Point point = NetworkUtils.getScreenSize(context);

        // Only width is compared, which changes on rotation between portrait and landscape.
        if (screenWidth != point.x) {
            screenWidth = point.x;
            screenHeight = point.y;
            // swap the window position's x and y after the screen has rotated
            lastRawY = layoutParams.x;
            lastRawX = layoutParams.y;
            layoutParams.x = (int) lastRawX;
            layoutParams.y = (int) lastRawY;
            // A null event makes snapToEdge measure from the swapped window position.
            snapToEdge(null);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onClick(View view) {
        // Reapplies the size and icon before forwarding the tap.
        updatePosition();
        if (null != clickCallback)
            clickCallback.onClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Persists the last snapped centre; if no snap and no getFinalX/getFinalY call happened in
        // this process, the -1 "not loaded" marker is what gets written.
        PrefsHelper.saveFloatX(savedX);
        PrefsHelper.saveFloatY(savedY);
    }

    /**
     * Loads lazily: a negative value means nothing is cached yet, so PrefsHelper is read once. The
     * result is the centre x in pixels, truncated to int.
     */
    public static int getFinalX() {
        if (savedX < 0) {
            savedX = PrefsHelper.getFloatX();
        }
        return (int) savedX;
    }

    public static int getFinalY() {
        if (savedY < 0) {
            savedY = PrefsHelper.getFloatY();
        }
        return (int) savedY;
    }
}
