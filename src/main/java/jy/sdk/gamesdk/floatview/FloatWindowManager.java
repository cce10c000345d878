/*
 * Keeps one process-wide floating view and a red-dot badge on it, all in static fields shared by
 * every caller. createFloatWindow builds the layout parameters and adds the view directly. show,
 * removeFloatWindowManager and the badge and tips methods post messages to a handler on the main
 * looper, which then calls the window manager or the layout. mHasShown records whether the view is
 * meant to be on screen and guards against adding it twice. createFloatWindow has to run first
 * with an Activity context, since it sets the window manager and layout the other methods use.
 */
package jy.sdk.gamesdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class FloatWindowManager {
	/**
	 * Set only by getWindowManager when given an Activity; any other context leaves the earlier
	 * value in place, which may still be null.
	 */
	private static WindowManager mWindowManager;

	private static WindowManager.LayoutParams wmParams;

	private static FloatLayout mFloatLayout;

	/**
	 * True after a successful add, or as soon as show() posts its add, until hide or
	 * removeFloatWindowManager clears it.
	 */
	private static boolean mHasShown;

	private static final int FLOATWINDOW_HIDE = 0;

	private static final int FLOATWINDOW_SHOW = 1;

	private static final int SHOW_DOT = 2;

	private static final int HIDE_DOT = 3;

	private static final int SET_DOT_NUMBER = 4;

	private static final int FLOATWINDOW_REMOVE = 5;

	private static final int TIPS_STATUS = 6;

	/**
	 * Runs every view change on the main looper, so callers on any thread can post them. Any
	 * exception, such as removing a view that is not attached, is printed and dropped, and the
	 * message is not retried.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case FLOATWINDOW_HIDE:
					mWindowManager.removeViewImmediate(mFloatLayout);
					break;
				case FLOATWINDOW_SHOW:
					mWindowManager.addView(mFloatLayout, wmParams);
					break;
				case SHOW_DOT:
					int userTaskCount = (Integer) msg.obj;
					checkRedDot(userTaskCount);
					break;
				case HIDE_DOT:
					mFloatLayout.setDragFlagViewVisibility(View.GONE);
					FloatWindowManager.checkRedDot(0);
					break;
				case SET_DOT_NUMBER:
					if (mFloatLayout != null) {
						mFloatLayout.setDragFlagViewVisibility(View.VISIBLE);
						// On this path the badge text is set to 1.
						mFloatLayout.setDragFlagViewText(1);

					}
					break;
				case FLOATWINDOW_REMOVE:
					mWindowManager.removeViewImmediate(mFloatLayout);
					break;
				case TIPS_STATUS:
					// showNewsTips encodes its count as 1 or 0, so only 1 opens the tips.
					if ((Integer) msg.obj == 1) {
						mFloatLayout.showNewtips();
					} else {
						mFloatLayout.closeNewtips();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};

	};

	public static void addObtainNumer(Context context, int number) {
		Message message = new Message();
		message.what = SHOW_DOT;
		message.obj = number;
		mHandler.sendMessage(message);
	}

	/**
	 * Shows the dot for a positive count and hides it for zero or a negative count; does nothing
	 * until createFloatWindow has built the layout.
	 */
	public static void checkRedDot(int count) {
		if (null == mFloatLayout) {
			return;
		}
		if (count > 0) {
			mFloatLayout.setDragFlagViewVisibility(View.VISIBLE);
		} else {
			mFloatLayout.setDragFlagViewVisibility(View.GONE);
		}
	}

	/**
	 * Hides the dot unless both values are positive, in which case index becomes the dot text: (5,
	 * 2) shows 2, while (5, 0) or (0, 2) hides it.
	 */
	public static void checkRedDot(int count, int index) {
		if (null == mFloatLayout) {
			return;
		}
		if (index <= 0 || count <= 0) {
			mFloatLayout.setDragFlagViewVisibility(View.GONE);
		} else {
			mFloatLayout.setDragFlagViewVisibility(View.VISIBLE);
			mFloatLayout.setDragFlagViewText(index);
		}
	}

	/**
	 * Returning early while the view is marked as shown keeps repeated calls from adding a second
	 * copy.
	 */
	public static void createFloatWindow(Context context) {
		if (mHasShown) {
			return;
		}
		wmParams = new LayoutParams();

		// Must come before the display lookup below, which reads the static mWindowManager this
		// call sets.
		WindowManager windowManager = getWindowManager(context);

		mFloatLayout = new FloatLayout(context);

		// 设置LayoutParams
		wmParams.type = LayoutParams.TYPE_APPLICATION;
		wmParams.format = PixelFormat.RGBA_8888;

		int flag = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		wmParams.flags = flag;

		wmParams.gravity = Gravity.START | Gravity.TOP;

		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		// With top-start gravity, x and y are offsets from the top-left corner, so the view starts
		// at the left edge, 300 pixels down.
		wmParams.x = 0;
		wmParams.y = 300;

		// 设置悬浮窗的长得宽
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;

		// The layout is handed the same params object that is added with the view.
		mFloatLayout.setParams(wmParams);

		try {
			// A failed add is logged and leaves mHasShown false, so a later call tries again.
			windowManager.addView(mFloatLayout, wmParams);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		mHasShown = true;
	}

	private static WindowManager getWindowManager(Context context) {
		if (context instanceof Activity) {
			mWindowManager = ((Activity) context).getWindowManager();
		}
		return mWindowManager;
	}

	public static boolean hasShowFloatView() {
		return mHasShown;
	}

	/**
	 * Removes the view at once on the calling thread, while removeFloatWindowManager posts its
	 * removal to the handler.
	 */
	public static void hide() {
		if (mHasShown) {
			mWindowManager.removeViewImmediate(mFloatLayout);
		}
		mHasShown = false;
	}

	public static void removeFloatWindowManager() {
		if (mFloatLayout == null) {
			return;
		}
		boolean isAttch = true;
		// isAttachedToWindow exists from API 19; below that the view is taken to be attached.
		if (Build.VERSION.SDK_INT >= 19) {
			isAttch = mFloatLayout.isAttachedToWindow();
		}
		// mHasShown is cleared, so a later show() or createFloatWindow adds the view again.
		if (mHasShown && isAttch && mWindowManager != null) {
			mHandler.sendEmptyMessage(FLOATWINDOW_REMOVE);
		}
		mHasShown = false;
	}

	public static void setObtainNumber(Context context, int number) {
		mHandler.sendEmptyMessage(SET_DOT_NUMBER);
	}

	/**
	 * mHasShown is set before the main thread has added the view, so a second show() straight
	 * after does not post a second add.
	 */
	public static void show() {
		if (!mHasShown) {
			mHandler.sendEmptyMessage(FLOATWINDOW_SHOW);
		}
		mHasShown = true;
	}

	public static void showNewsTips(int count) {
		Message message = new Message();
		message.what = TIPS_STATUS;
		if (count > 0) {
			message.obj = 1;
		} else {
			message.obj = 0;
		}
		mHandler.sendMessage(message);
	}

	public static void updataRedAndDialog(Context context) {
		mHandler.sendEmptyMessage(HIDE_DOT);
	}

}
