/*
 * A password field with an eye icon on the right that switches between masked and plain text when
 * tapped. init sizes both icons from a measure taken before layout and starts in the masked state.
 * Each tap goes through setEyeClose, which notifies the listener, swaps the transformation method
 * and puts the matching icon in the right drawable slot. isVisible holds the state between taps.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import jy.sdk.common.utils.misc.ResUtils;

/**
 * EditText 一个可以显示或隐藏密码内容的控件
 */
public class EditTextPassword extends EditText {
    private Drawable mEyeDrawableOpen;
    private Drawable mEyeDrawableClose;
    /**
     * Set only after construction, so the masked state applied in init is never reported to it; it
     * hears only taps.
     */
    private EyeChangeListener eyeChangeListener;
    /**
     * True while the text is shown plainly; starts false to match the masked state set in init.
     */
    private  boolean isVisible = false;

    public EditTextPassword(Context context) {
        this(context, null);
    }

    public EditTextPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextPassword(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Measuring with unspecified specs gives a height before layout, so the eye icons can be
        // sized here. A measured text view must have layout params before its transformation
        // changes below; the parent replaces these when the view is added.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        measure(0, 0);
        this.setSingleLine(true);
        // Icons are two thirds of the measured height, so a 90 px field gives 60x60 icons.
        int bound = (int) (getMeasuredHeight() * 0.6666667f);
        if (mEyeDrawableOpen == null) {
            mEyeDrawableOpen = ResUtils.getInstance().getDrawable("jy_eye_open");
            mEyeDrawableOpen.setBounds(0, 0, bound, bound);
        }
        if (this.mEyeDrawableClose == null) {
            this.mEyeDrawableClose = ResUtils.getInstance().getDrawable("jy_eye_close");
            mEyeDrawableClose.setBounds(0, 0, bound, bound);
        }
        setEyeClose(true);
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

    }
    /***
     * 密码可见设置
     */
    private void setEyeClose(boolean close) {
        // The listener is told before the change is applied; true means masked.
        if(eyeChangeListener!=null){
            eyeChangeListener.onEyeChange(close);
        }
        if (close) {
            setTransformationMethod(PasswordTransformationMethod.getInstance());

            setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1], mEyeDrawableClose, getCompoundDrawables()[3]);

        } else {
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());

            setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1], mEyeDrawableOpen, getCompoundDrawables()[3]);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {

                // The hit area starts a further getPaddingRight() pixels left of the icon's left
                // edge and runs to the view's right edge.
                boolean touchable = event.getX() > (getWidth()
                        - getTotalPaddingRight() - getPaddingRight()) && (event.getX() < getWidth());
                if (touchable) {
                    isVisible = !isVisible;
                    if (isVisible) {//点击可见
                        setEyeClose(false);
                    } else {
                        setEyeClose(true);
                    }
                    //把当前光标移动到内容末尾位置
                    this.setSelection(this.getText().length());
                }

            }
        }

        // The event still reaches EditText, so the usual cursor and focus handling runs.
        return super.onTouchEvent(event);
    }

    public void setEyeChangeListener(EyeChangeListener eyeChangeListener) {
        this.eyeChangeListener = eyeChangeListener;
    }

    public interface EyeChangeListener {
        /**
         * isColse is true when the text is masked.
         */
        void onEyeChange(boolean isColse);
    }
}
