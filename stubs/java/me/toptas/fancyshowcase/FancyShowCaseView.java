// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase): a small overlay over the activity's content that
// frames the focused view and shows the title beside it; a touch closes it when closeOnTouch is set.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FancyShowCaseView extends FrameLayout {
    private final Activity activity;
    private final View focusView;
    private final View frame;
    private final TextView titleView;
    Runnable onClosed;

    private FancyShowCaseView(Activity activity, String title, View focusView, boolean closeOnTouch) {
        super(activity);
        this.activity = activity;
        this.focusView = focusView;
        setBackgroundColor(0xB3000000);
        setClickable(true);
        setOnClickListener(v -> {
            if (closeOnTouch) {
                hide();
            }
        });
        int px = Math.round(2 * getResources().getDisplayMetrics().density);
        // This stub draws a rounded rectangle round the focused view. By default the library cuts
        // a circle out of the dimmed background.
        GradientDrawable ring = new GradientDrawable();
        ring.setStroke(px, Color.WHITE);
        ring.setCornerRadius(4 * px);
        frame = new View(activity);
        frame.setBackground(ring);
        frame.setVisibility(focusView == null ? GONE : VISIBLE);
        addView(frame, new LayoutParams(0, 0));
        titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(8 * px, 8 * px, 8 * px, 8 * px);
        titleView.setVisibility(title == null ? GONE : VISIBLE);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * show is package-private in this stub, so only FancyShowCaseQueue can put a showcase on
     * screen. The library's show is public.
     */
    void show() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            if (onClosed != null) {
                onClosed.run();
            }
        }
    }

    // Places the frame round the focused view, and the title below it, or above it when it sits low.
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (focusView == null) {
            return;
        }
        int[] self = new int[2];
        int[] target = new int[2];
        getLocationInWindow(self);
        focusView.getLocationInWindow(target);
        int margin = Math.round(6 * getResources().getDisplayMetrics().density);
        int l = target[0] - self[0] - margin;
        int t = target[1] - self[1] - margin;
        int r = l + focusView.getWidth() + 2 * margin;
        int b = t + focusView.getHeight() + 2 * margin;
        frame.layout(l, t, r, b);
        int h = titleView.getMeasuredHeight();
        int titleTop = b + h <= getHeight() && (t + b) / 2 < getHeight() / 2 ? b : Math.max(0, t - h);
        titleView.layout(0, titleTop, getWidth(), titleTop + h);
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private View focusView;
        /**
         * This flag defaults to false here, so a showcase ignores touches unless
         * closeOnTouch(true) is called. The library's builder defaults it to true.
         */
        private boolean closeOnTouch;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder focusOn(View view) {
            focusView = view;
            return this;
        }

        public Builder closeOnTouch(boolean closeOnTouch) {
            this.closeOnTouch = closeOnTouch;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(activity, title, focusView, closeOnTouch);
        }
    }
}
