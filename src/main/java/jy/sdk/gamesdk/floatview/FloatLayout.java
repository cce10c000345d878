/*
 * The view inflates the float layout by resource name and handles all touches itself. Every event
 * is intercepted from the children. Movement past the touch slop drags the window by changing the
 * shared WindowManager.LayoutParams. A release without dragging counts as a click that opens
 * AccountActivity with the buoy centre url. setParams must receive the window's layout params
 * before any drag can move it.
 */
package jy.sdk.gamesdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.api.ApiClient;

/**
 * The float window's view: a button that can be dragged and opens the user centre when tapped,
 * with a red dot for unread notices and a "new" tip.
 */
public class FloatLayout extends FrameLayout {
    private final TextView mDragFlagView;
    private final View mNewTips;
    private WindowManager.LayoutParams mParams;
    private float mDownX, mDownY;
    private int mStartX, mStartY;
    private boolean mDragging;

    public FloatLayout(final Context context) {
        super(context);
        // ResUtils.init must have run; otherwise getInstance is null and this throws.
        LayoutInflater.from(context).inflate(ResUtils.getInstance().getLayoutResByName("jy_float_layout"), this);
        mDragFlagView = findViewById(ResUtils.getInstance().getIdResByName("jy_float_dot"));
        mNewTips = findViewById(ResUtils.getInstance().getIdResByName("jy_float_tips"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view must be built with an Activity context, or a tap throws
                // ClassCastException.
                Activity activity = (Activity) context;
                AccountActivity.showAccountActivity(activity,
                        ApiClient.getInstance().sdkGetBuoyCenterUrl(activity, 0, null));
            }
        });
    }

    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    public void setDragFlagViewVisibility(int visibility) {
        mDragFlagView.setVisibility(visibility);
    }

    public void setDragFlagViewText(int count) {
        mDragFlagView.setText(String.valueOf(count));
    }

    public void showNewtips() {
        mNewTips.setVisibility(View.VISIBLE);
    }

    public void closeNewtips() {
        mNewTips.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true routes every gesture to onTouchEvent, so the dot and tips views get no
        // touches.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                // The start position is saved for the whole gesture. Without params it is 0, and
                // the move step skips the update anyway.
                mStartX = mParams == null ? 0 : mParams.x;
                mStartY = mParams == null ? 0 : mParams.y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Once either axis passes the slop, mDragging stays true until the next down. With
                // a slop of 24 px, dx 10 and dy 30 counts as a drag.
                if (Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    mDragging = true;
                }
                // updateViewLayout throws for a view that is not attached to the window manager,
                // so the update runs only while this view is attached.
                if (mDragging && mParams != null && isAttachedToWindow()) {
                    // Offsets are measured from the down point, not the last move, so truncation
                    // does not build up. Start x 100 with dx 40.7 gives x 140.
                    mParams.x = mStartX + (int) dx;
                    mParams.y = mStartY + (int) dy;
                    ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, mParams);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    // This fires the click listener set in the constructor.
                    performClick();
                }
                break;
        }
        // ACTION_CANCEL and other actions change nothing; returning true keeps the rest of the
        // gesture coming here.
        return true;
    }
}
