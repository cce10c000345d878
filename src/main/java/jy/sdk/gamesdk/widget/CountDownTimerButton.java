/*
 * Button that shows an underlined prompt and, on startTimeDown, disables itself and counts down
 * once per second. init sets a rounded pressed/unpressed background and the first text. Each
 * Handler message rewrites the text, takes one second off the remaining time and posts the next
 * message. Once the time goes negative, stopTimer re-enables the button, shows the after-countdown
 * text and clears the pending messages.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * @Package: jy.sdk.gamesdk.widget
 * @ClassName: CountDownTimerButton
 * @Description: CountDownTimerButton
 */
public class CountDownTimerButton extends Button {

    /**
     * Countdown length in milliseconds; current_duration starts from it and drops by 1000 on each
     * tick.
     */
    private long duration = 60* 1000;//计时默认时长 毫秒单位
    private long current_duration;
    private String befforTimeDown="获取验证码";
    private String startTimeDown="后重新获取";
    private String afterTimeDown="重新获取";
    private String unpressColor="#fff8f8f8";
    private String pressColor="#ff32c3e9";
    private String startTimeDownColor="#00ffffff";
    public CountDownTimerButton(Context context) {
        super(context);
        init();
    }

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public CountDownTimerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CountDownTimerButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        StateListDrawable backgroundSelect = new StateListDrawable();// 背景的效果选择器
        GradientDrawable btnNormal = new GradientDrawable();//按下状态时的shape
        float[] radii = {5, 5, 5, 5, 5, 5, 5, 5};//圆角半径
        btnNormal.setCornerRadii(radii);
        // The shape called btnNormal gets pressColor and is registered for the pressed state;
        // btnPress gets unpressColor and is used when the button is not pressed.
        btnNormal.setColor(Color.parseColor(pressColor));

        GradientDrawable btnPress = new GradientDrawable();//未按下状态时的shape
        btnPress.setCornerRadii(radii);
        btnPress.setColor(Color.parseColor(unpressColor));
        //点击背景
        backgroundSelect.addState(new int[]{android.R.attr.state_pressed}, btnNormal);
        //未点击时背景
        backgroundSelect.addState(new int[]{-android.R.attr.state_pressed}, btnPress);

        setBackground(backgroundSelect);
        setTextI(befforTimeDown);
        setClickable(true);
    }

    private void setTextI(String text) {
        // Html.fromHtml with flags exists from API 24, hence the version split. The text is parsed
        // as HTML, so any markup inside it is interpreted too.
        if(Build.VERSION.SDK_INT > 23){
            setText(Html.fromHtml("<u>" + text + "</u>",android.text.Html.FROM_HTML_MODE_LEGACY));
        }else{
            setText(Html.fromHtml("<u>" + text + "</u>"));
        }

    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // With the 60000 ms default, the first tick, one second after start, shows "60s" and
            // the 61st shows "0s". current_duration then becomes -1000 and the timer stops,
            // replacing that text at once. Until the first tick, the button keeps its previous
            // text.
            setTextI((current_duration / 1000) + "s "+startTimeDown);
            current_duration-=1000;
            if(current_duration<0){
                stopTimeDown();
                return;
            }
            mHandler.sendEmptyMessageDelayed(1,1000);
        }
    };

    /**
     * 设置倒计时结束后的文字
     * @param afterTimeDown
     */
    public void setAfterTimeDownText(String afterTimeDown) {
        this.afterTimeDown = afterTimeDown;
    }

    /**
     * 设置倒计时开始前的文字
     * @param befforTimeDown
     */
    public void setBefforTimeDownText(String befforTimeDown) {
        this.befforTimeDown = befforTimeDown;
    }

    /**
     * 设置倒计时中秒数后面的文字
     * @param startTimeDown
     */
    public void setStartTimeDownText(String startTimeDown) {
        this.startTimeDown = startTimeDown;
    }

    public void startTimeDown(){
        startTimer();
    }

    /**
     * 开始计时
     */
    private void startTimer() {
        current_duration = duration;
        setEnabled(false);
        // Replaces the state-list background with a flat color; stopTimer sets another flat color,
        // so after the countdown the button keeps a flat background.
        setBackgroundColor(Color.parseColor(startTimeDownColor));
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * 结束计时操作
     */
    private void stopTimeDown() {
        stopTimer();
    }

    /**
     * 停止计时 刷新UI
     */
    private void stopTimer() {
        setEnabled(true);
        setBackgroundColor(Color.parseColor(unpressColor));
        setTextI(afterTimeDown);
        //停止倒计时
        mHandler.removeCallbacksAndMessages(null);
    }

}
