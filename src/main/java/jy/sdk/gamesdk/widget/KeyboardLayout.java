/*
 * Checks each global layout pass, comparing the root view's height with the bottom of the visible
 * window frame and treating the gap as the keyboard. Only a switch between shown and hidden
 * reaches the listener.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A layout that tells its listener when the soft keyboard shows or hides, from the part of the
 * window the keyboard covers.
 */
public class KeyboardLayout extends FrameLayout {
    private KeyboardLayoutListener mListener;
    private boolean mIsKeyboardActive = false;

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindowVisibleDisplayFrame(r);
                int screenHeight = getRootView().getHeight();
                // With a root height of 2000 px and a visible bottom of 1200, the gap is 800, more
                // than 2000 / 4 = 500, so the keyboard counts as shown with height 800; a hidden
                // keyboard is reported with height 0.
                int keyboardHeight = screenHeight - r.bottom;
                boolean isActive = keyboardHeight > screenHeight / 4;
                if (isActive != mIsKeyboardActive) {
                    mIsKeyboardActive = isActive;
                    // The state is recorded even with no listener set, so a listener added later
                    // hears only the next change.
                    if (mListener != null) {
                        mListener.onKeyboardStateChanged(isActive, isActive ? keyboardHeight : 0);
                    }
                }
            }
        });
    }

    public void setKeyboardListener(KeyboardLayoutListener listener) {
        mListener = listener;
    }

    public interface KeyboardLayoutListener {
        void onKeyboardStateChanged(boolean isShow, int keyboardHeight);
    }
}
