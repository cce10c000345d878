/*
 * A text field that shows a clear icon in its right compound-drawable slot only while it has focus
 * and holds text, and empties itself when a finger is released over that icon. Focus changes and
 * text changes both feed setDrawableVisible, which swaps only the right slot. The touch handler
 * checks that slot before clearing, so a hidden icon cannot be tapped.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;

/**
 * EditText 一个可以根据输入内容显示或隐藏删除图标，并在按下时清空EditText内容的控件。 不直接使用EditText,可以在后期方便扩展。
 */

public class EditTextClear extends EditText implements View.OnFocusChangeListener {

    /**
     * The clear icon. It is the right drawable given in XML, or it is loaded on the first focus
     * change when none was given.
     */
    private Drawable mClearDrawable;
    private boolean hasFocus;

    public EditTextClear(Context context) {
        this(context, null);
    }

    public EditTextClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextClear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Read before setDrawableVisible(false) empties the right slot, because after that call
        // the slot no longer holds the icon.
        mClearDrawable = getCompoundDrawables()[2];
        setOnFocusChangeListener(this);
        setDrawableVisible(false);
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (mClearDrawable == null) {
            mClearDrawable = ResUtils.getInstance().getDrawable("test_edit_clear2");
            // Sized to a square of half the measured height, so a 96 px tall field gives a 48x48
            // icon.
            mClearDrawable.setBounds(0, 0, getMeasuredHeight() / 2,
                    getMeasuredHeight() / 2);
        }

        this.hasFocus = hasFocus;
        if (hasFocus) {
            if (getText().length() > 0) {
                setDrawableVisible(true);
            } else {
                setDrawableVisible(false);
            }
        } else {
            setDrawableVisible(false);
        }

    }

    /**
     * 当输入框内的内容改变时触发该方法
     * 满足输入框获取焦点且输入框中内容长度大于0时显示清除按钮
     *
     * 不满足条件隐藏清除按钮
     ***/
    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (hasFocus) { // 该方法内获取了输入长度，需要输入框有焦点
            setDrawableVisible(text.length() > 0);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        FLogger.d("jy_utils", "onTouchEvent");
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {

                // A release counts as a clear tap only when its x lies right of width minus total
                // right padding (where the clear icon starts), up to the view width.
                boolean touchable = event.getX() > (getWidth()
                        - getTotalPaddingRight()) && (event.getX() < getWidth());
                if (touchable) {
                    // Clearing fires onTextChanged with empty text, which hides the icon while the
                    // field is focused.
                    this.setText("");
                }
            }
        }

        return super.onTouchEvent(event);
    }


    /**
     * Keeps the left, top and bottom drawables and puts either the clear icon or null in the right
     * slot.
     */
    protected void setDrawableVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }
}
