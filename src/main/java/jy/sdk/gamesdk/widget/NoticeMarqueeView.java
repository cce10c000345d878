/*
 * A translucent banner is added to the activity's window near the top, and one message scrolls
 * across it a set number of times before it removes itself. show builds the single instance. Its
 * constructor writes the shared static layoutParams that show then passes to addView, and
 * scrollText prepares the text paint. onDraw moves the text by mStep and calls invalidate on each
 * frame. After circleTimes passes it calls the listener, which calls remove; until then, later
 * show calls are dropped.
 */
package jy.sdk.gamesdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.UIUtil;

/**
 * 顶部跑马灯悬浮窗，可以自定义内容，
 */

public class NoticeMarqueeView extends TextView {

    private static NoticeMarqueeView noticeMarqueeView;
    /**
     * Rebuilt by each constructor in initWindowParams, so the instance must be built before show
     * calls addView.
     */
    private static WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    /**
     * Set by show after a successful addView and cleared by remove; it is public and static, so
     * all callers share it.
     */
    public static boolean isShowing = false;
    public final static int LEFT_TO_RIGHT = 0;
    public final static int RIGHT_TO_LEFT = 1;
    public final static int SCROLL_SLOW = 0;


    public final static String TAG = "NoticeMarqueeView";


    public final static int SCROLL_NORM = 1;
    public final static int SCROLL_FAST = 2;

    public int direction = RIGHT_TO_LEFT;
    /**
     * 当前滚动偏移
     */
    private float offX = 0;
    /**
     * 滚动速度
     */
    private float mStep = 2;

    Paint paint;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float textLength = 0;

    private float viewWidth = 0;
    private float y = 0;

    private float viewAndTextWidth = 0;

    private String text = "";

    /**
     * 完整跑动次数
     */
    private int circleTimes = 3;
    /**
     * Passes completed so far; compared with circleTimes each time the text wraps.
     */
    private int hasCircled = 0;

    private OncompleteListener onCompleteListener;
    private String bg_color = "#000000";

    public interface OncompleteListener {
        public void onComplete();
    }

    private NoticeMarqueeView(Context context) {
        super(context);
        initView();
    }

    private NoticeMarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView();
    }

    private NoticeMarqueeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private GradientDrawable getDrawable(int fillColor, int strokeColor, int border, float corner) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke(border, strokeColor);
        drawable.setCornerRadius(corner);
        drawable.setAlpha(50);
        return drawable;
    }

    private int getStateBar() {
        int result = -1;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        // Falls back to 10 px when the system dimension is missing.
        if (result < 0) {
            result = 10;
        }
        return result;
    }

    private void initView() {
        this.setLines(1);
        this.setEllipsize(TextUtils.TruncateAt.END);
        int padding = UIUtil.dip2px(getContext(), 10);
        this.setBackground(getDrawable(Color.parseColor(bg_color), Color.parseColor(bg_color), 1, padding));
        this.setPadding(padding, padding / 2, padding, padding / 2);
        initWindowParams();
    }

    private void initWindowParams() {

        layoutParams = new WindowManager.LayoutParams();
        int screenWidth = UIUtil.getScreenWidth(this.getContext());
        // The window is seven eighths of the screen width and centred, so a 1080 px screen gives
        // width 945 and x 67.
        int winWidth = screenWidth *7/8;
        layoutParams.format = PixelFormat.RGBA_8888;
        // The banner never takes focus and lets touches outside it reach the activity, so the
        // activity keeps its input.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = winWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.x = (screenWidth-winWidth)/2;
        // Placed 25 dp from the top, plus the status bar height in portrait so it sits below the
        // bar.
        layoutParams.y = UIUtil.dip2px(this.getContext(),25);
        if(UIUtil.isOritationVertical(getContext())){
            layoutParams.y+=getStateBar();
        }
    }


    public static void remove(Activity activity) {
        if (noticeMarqueeView != null) {
            try {
                // removeViewImmediate detaches at once; on failure the reference and isShowing are
                // still cleared.
                activity.getWindowManager().removeViewImmediate(noticeMarqueeView);
                noticeMarqueeView = null;
                NoticeMarqueeView.isShowing = false;
            } catch (Exception e) {
                noticeMarqueeView = null;
                NoticeMarqueeView.isShowing = false;
                e.printStackTrace();
            }
        }
    }

    private void scrollText(String text, OncompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
        this.text = text;
        // Uses the TextView's own paint, so the colour and the 16 sp size set here are also what
        // getTextSize reports in onDraw.
        mPaint = getPaint();
        mPaint.setColor(Color.parseColor("#FFD1A3"));
        mPaint.setTextSize(UIUtil.sp2px(this.getContext(),16));
        // Text width at that size, used in onDraw to tell when the text has left the view.
        textLength = mPaint.measureText(text);
    }

    /**
     * 设置滚动方向
     */
    private void setScrollDirection(int direction) {
        this.direction = direction;
    }

    /**
     * 设置滚动速度
     */
    private void setScrollMode(int mode) {
        if (mode == SCROLL_SLOW) {
            mStep = 1;
        } else if (mode == SCROLL_NORM) {
            mStep = 2;
        } else {
            mStep = 3;
        }
    }

    public static void show(final Activity activity, String msg, View.OnClickListener onClickListener) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // A message sent while a banner is up is logged and dropped, not queued.
        if (NoticeMarqueeView.isShowing) {
            FLogger.w("jy_sdk", "last MARQUEE is still exist");
            return;
        }
        noticeMarqueeView = new NoticeMarqueeView(activity);
        noticeMarqueeView.scrollText(msg, new OncompleteListener() {
            @Override
            public void onComplete() {
                remove(activity);
            }
        });
        try {
            activity.getWindowManager().addView(noticeMarqueeView, layoutParams);
            NoticeMarqueeView.isShowing = true;
        } catch (Exception e) {
            NoticeMarqueeView.isShowing = false;
            noticeMarqueeView = null;
            e.printStackTrace();
        }
        if (noticeMarqueeView != null) {
            noticeMarqueeView.setOnClickListener(onClickListener);
        }
    }

    private boolean isMeasured = false;

    @Override
    protected void onDraw(Canvas canvas) {

        // Sizes are read once, on the first draw, when the view has already been measured.
        if (!isMeasured) {
            viewWidth = getMeasuredWidth();
            viewAndTextWidth = viewWidth + textLength;
            y = getTextSize() + getPaddingTop();
            offX = viewWidth / 3;
            isMeasured = true;
        }
        if (direction == RIGHT_TO_LEFT) {
            // Example with view width 900 and text width 300: the text starts at x 600 and moves
            // left 2 px a frame. Once offX passes 1200 the text is fully off the left edge, so
            // offX resets to 300 and one pass is counted, about 450 frames per pass; the wrapping
            // frame draws nothing.
            if (offX <= viewAndTextWidth) {
                canvas.drawText(text, viewWidth - offX, y, mPaint);
            } else {
                offX = viewWidth/ 3;
                hasCircled++;
                if (hasCircled >= circleTimes && onCompleteListener != null) {
                    onCompleteListener.onComplete();
                }
            }
        } else {
            if (offX <= viewAndTextWidth) {
                // Left to right, the text starts at offX minus its width, so x is 0 for widths 900
                // and 300, and it wraps once it is past the right edge.
                canvas.drawText(text, -textLength + offX, y, mPaint);
            } else {
                offX = viewWidth / 3;
                hasCircled++;
                if (hasCircled >= circleTimes && onCompleteListener != null) {
                    onCompleteListener.onComplete();

                }

            }
        }
        offX += mStep;

        // Requests the next frame at once, which keeps the animation running while the view is
        // attached.
        invalidate();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
