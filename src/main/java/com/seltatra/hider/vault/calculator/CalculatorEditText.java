/*
 * A calculator display that blocks the soft keyboard, the selection bar and long-press selection,
 * keeps the cursor at the end and sizes its own text. Each measure pass stores the width left
 * after padding, then measureText finds the largest step size, counting up from the minimum, at
 * which the text still fits. setTextSize reports any actual change to the registered listener, and
 * saved state is dropped so the calculator restores the formula itself.
 */
package com.seltatra.hider.vault.calculator;

import android.content.Context;
import android.graphics.Paint;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;

import com.seltatra.resources.R;

/**
 * A display line of the calculator: no soft keyboard, no copy/paste, and its text shrinks from the
 * layout's size down to a minimum so that the formula fits on one line.
 */
public class CalculatorEditText extends AppCompatEditText {
    /**
     * Returning false from onCreateActionMode stops the copy/paste action mode from starting.
     */
    private static final ActionMode.Callback NO_SELECTION_ACTION_MODE_CALLBACK = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };

    private final float maximumTextSize;
    private final float minimumTextSize;
    private final float stepTextSize;
    private final Paint tempPaint = new TextPaint();
    private int widthConstraint = -1;
    private TextSizeListener textSizeListener;

    public CalculatorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size set in the layout is read before any shrinking and serves as the ceiling.
        maximumTextSize = getTextSize();
        // Clamped so the minimum never exceeds the ceiling; when the two are equal, measureText
        // keeps the current size.
        minimumTextSize = Math.min(maximumTextSize, getResources().getDimension(R.dimen.calculator_min_text_size));
        stepTextSize = getResources().getDimension(R.dimen.calculator_step_text_size);
        setCustomSelectionActionModeCallback(NO_SELECTION_ACTION_MODE_CALLBACK);
        setShowSoftInputOnFocus(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Stops the long press that would start a selection.
            cancelLongPress();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width must be known before measureText runs, so it is set first, and the text size
        // is chosen before the base measure uses it.
        widthConstraint = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, measureText(getText().toString()));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        // The calculator saves the formula itself; a restored text would reset its state.
        return null;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        final int textLength = text.length();
        if (getSelectionStart() != textLength || getSelectionEnd() != textLength) {
            // The cursor always stays at the end.
            setSelection(textLength);
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        final float oldTextSize = getTextSize();
        super.setTextSize(unit, size);
        // Compares pixel sizes before and after, so a call that leaves the size unchanged notifies
        // nobody.
        if (textSizeListener != null && getTextSize() != oldTextSize) {
            textSizeListener.onTextSizeChanged(this, oldTextSize);
        }
    }

    public void setOnTextSizeChangeListener(TextSizeListener listener) {
        textSizeListener = listener;
    }

    /**
     * The text size at which the given text fits the view's width, between the minimum and the
     * layout's size.
     */
    public float measureText(String text) {
        // Before the first measure the width is still -1, so the current size is kept.
        if (widthConstraint < 0 || maximumTextSize <= minimumTextSize) {
            return getTextSize();
        }
        // Works on a copy of the paint so the view's own paint keeps its size while sizes are
        // tried.
        tempPaint.set(getPaint());
        float lastFitTextSize = minimumTextSize;
        while (lastFitTextSize < maximumTextSize) {
            // Worked case: with minimum 20, step 6 and ceiling 40, it tries 26, 32, 38 and then
            // 40, the last step clamped to the ceiling. If 32 is too wide the result is 26, and
            // text that is too wide even at the first step returns the minimum.
            final float nextSize = Math.min(lastFitTextSize + stepTextSize, maximumTextSize);
            tempPaint.setTextSize(nextSize);
            if (tempPaint.measureText(text) > widthConstraint) {
                break;
            }
            lastFitTextSize = nextSize;
        }
        return lastFitTextSize;
    }

    public interface TextSizeListener {
        void onTextSizeChanged(TextView textView, float oldSize);
    }
}
