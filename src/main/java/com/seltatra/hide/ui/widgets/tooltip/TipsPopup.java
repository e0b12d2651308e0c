/*
 * Wraps a content view in a colored frame inside a PopupWindow and shows it next to an anchor
 * view. Builder collects every option, and the private constructor reads them once to set up the
 * frame, window, touch handling, animation and dismiss callback. Afterwards, show reads the anchor
 * and gravity from the stored builder, and dismiss closes the window.
 */
package com.seltatra.hide.ui.widgets.tooltip;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A small popup shown below (or above) an anchor view.
 */
public class TipsPopup {

    public interface OnDismissListener {
        void onDismiss(TipsPopup popup);
    }

    private final Builder builder;
    private final PopupWindow window;

    private TipsPopup(final Builder builder) {
        this.builder = builder;
        FrameLayout frame = new FrameLayout(builder.context);
        frame.setBackgroundColor(builder.backgroundColor);
        // A view can have only one parent, so the content view is first taken out of its current
        // one. Building twice with the same view moves it into the newer popup.
        if (builder.contentView.getParent() != null) {
            ((ViewGroup) builder.contentView.getParent()).removeView(builder.contentView);
        }
        frame.addView(builder.contentView);
        window = new PopupWindow(frame, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
        // Outside-touch dismissal also makes the window focusable, so it then receives key events.
        // With false, it closes only on an inside tap or a dismiss call.
        window.setOutsideTouchable(builder.dismissOnOutsideTouch);
        window.setFocusable(builder.dismissOnOutsideTouch);
        // Uses the platform dialog animation when showing and hiding.
        if (builder.animated) {
            window.setAnimationStyle(android.R.style.Animation_Dialog);
        }
        if (builder.dismissOnInsideTouch) {
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // Called for every dismissal, whether from dismiss(), an inside tap or an outside touch.
        // It hands this popup to the builder's listener when one is set.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (builder.onDismissListener != null) {
                    builder.onDismissListener.onDismiss(TipsPopup.this);
                }
            }
        });
    }

    public void show() {
        View anchor = builder.anchorView;
        // TOP puts the popup above the anchor. The content is first measured unconstrained, then
        // the drop-down is shifted up by the anchor height plus the popup height. E.g. a 48 px
        // anchor and a 100 px popup give -148, moving it from just below the anchor to just above
        // it. Any other gravity shows it below.
        if (builder.gravity == Gravity.TOP) {
            window.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            window.showAsDropDown(anchor, 0, -(anchor.getHeight() + window.getContentView().getMeasuredHeight()));
        } else {
            window.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        // window.dismiss is called only while the window is showing.
        if (window.isShowing()) {
            window.dismiss();
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Must be set before show, which reads it there.
         */
        private View anchorView;
        /**
         * Defaults: below the anchor, dismissed by touches inside and outside, no animation,
         * background color 0 (fully transparent).
         */
        private int gravity = Gravity.BOTTOM;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;
        /**
         * Must be set before build, because the constructor reads its parent and adds it to the
         * frame.
         */
        private View contentView;
        private boolean animated;
        private int backgroundColor;
        private OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            this.dismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismiss) {
            this.dismissOnInsideTouch = dismiss;
            return this;
        }

        /** No arrow is drawn (callers pass showArrow(false)). */
        public Builder arrowColor(int color) {
            return this;
        }

        /** textViewId: unused (0). */
        public Builder contentView(View contentView, int textViewId) {
            this.contentView = contentView;
            return this;
        }

        public Builder showArrow(boolean show) {
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder onDismissListener(OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public TipsPopup build() {
            return new TipsPopup(this);
        }
    }
}
