/*
 * Base for the SDK's dialog screens: onCreateView looks up the layout named by getLayoutName,
 * inflates it, then calls initView and initData in that order before styling the dialog window.
 * Subclasses pick a close type with dismiss(int). onDismiss hands that type to the registered
 * OnFragmentDismissListener and then resets it to TYPE_CLOSE_NORMAL, so a later plain dismiss()
 * reports -1. One flag, set through setCancelable or setCanceledOnTouchOutside, controls both
 * back-key cancel and outside-touch cancel, and it is read only when the view is created.
 * Exceptions thrown by show and dismiss are logged instead of propagated.
 */
package jy.sdk.gamesdk.ui;

import android.animation.Animator;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;

public abstract class BaseDialogFragment extends DialogFragment {

    protected static final float ALPHA = 1.0F;
    protected static String TAG = "jy_sdk";

    public Activity mActivity;

    /**
     * Defaults to false, so dialogs stay open on back key and outside touch unless the flag is
     * enabled before the view is built.
     */
    private boolean canceledOnTouchOutside = false;

    private OnFragmentDismissListener iFragmentDismissListener;


    /**
     * iFragmenDismissListener close 的类型
     */
    public static final int TYPE_CLOSE_NORMAL = -1; //正常关闭
    public static final int TYPE_CLOSE_CURRENT = -2;
    /**
     * Set by dismiss(int) and read once in onDismiss. Any int is accepted, so subclasses can
     * define their own codes alongside the two negative constants.
     */
    private int type_close = TYPE_CLOSE_NORMAL; //关闭的类型


    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            Log.e("jy_sdk", "Fragment dismiss error");
            e.printStackTrace();
        }
    }

    public void dismiss(int type) {
        this.type_close = type;
        dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            Log.e("jy_sdk", "Fragment show error");
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    public abstract String getLayoutName();

    public abstract void initView(View rootView);

    protected void initData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FLogger.d("jy_sdk", "onCreate " + getClass().getSimpleName());
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is resolved by name at runtime, so getLayoutName must match a layout in the
        // host package. initView runs before initData, so fields it assigns already exist when
        // initData uses them.
        int resId = ResUtils.getInstance().getLayoutResByName(getLayoutName());
        View view = inflater.inflate(resId, container, false);
        this.initView(view);
        this.initData();

        try {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Both calls use the same flag. The super call bypasses this class's setCancelable
            // override, which only stores the value.
            super.setCancelable(canceledOnTouchOutside);
            getDialog().setCanceledOnTouchOutside(this.canceledOnTouchOutside);
        } catch (Exception e) {
            Log.e(TAG, e == null ? "." : "" + e.getMessage());
        }

        return view;
    }

    public void onDismiss(DialogInterface dialog) {
        FLogger.i(TAG, this + "on dismiss");
        if (iFragmentDismissListener != null) {
            iFragmentDismissListener.onFragmentDismiss(type_close);
        }

        // The listener fires before super.onDismiss and the reset comes after it, so the listener
        // sees the type passed to the last dismiss(int).
        super.onDismiss(dialog);
        type_close = TYPE_CLOSE_NORMAL;  //默认恢复这个值
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (getDialog() != null) {
            final Window window = getDialog().getWindow();
        }
    }

    /**
     * Only records the flag, which takes effect at the next onCreateView, so call it before show.
     */
    public void setCancelable(boolean canceled) {
        this.setCanceledOnTouchOutside(canceled);
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setFragmentDismissListener(OnFragmentDismissListener iFragmentDismissListener) {
        this.iFragmentDismissListener = iFragmentDismissListener;
    }

}
