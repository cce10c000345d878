/*
 * A tappable captcha view that shows four distinct random characters, each in a different colour,
 * over random lines and dots. init picks the text, colours it with spans and installs a click
 * listener that picks new text. onDraw paints the noise behind the text on every redraw. getText
 * returns the code without spaces so it can be compared with user input.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class JyVerifyView extends TextView {

    private int mLineNum = 6;
    private int mPointNum = 15;
    private Paint mPaint;

    /**
     * Pool of 45 characters from which four distinct ones are drawn.
     */
    private String[] strings = {"a", "b", "c", "d", "e", "f", "h", "k", "m",
            "n", "p", "q", "r", "s", "t", "w", "x", "y", "z", "1", "2", "3",
            "4", "5", "6", "7", "8", "9", "0", "A", "B", "C", "D", "E", "F",
            "G", "H", "K", "L", "N", "Q", "R", "T", "Y", "Z"};
    /**
     * The shown code with a space after each character, for example "a 3 K x ".
     */
    private String text;
    private Random random;
    Paint mTempPaint = new Paint();

    public JyVerifyView(Context context) {
        super(context);
        random = new Random();
        init();
    }

    public JyVerifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JyVerifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by every instance. getLine and getPoint both return this same array, so a caller must
     * read its values before the next call.
     */
    static int[] tempCheckNum = new int[]{0, 0, 0, 0};

    public static int[] getLine(int height, int width) {
        // Fills slots 0 and 2 with x values and slots 1 and 3 with y values, giving the two ends
        // of a line inside width by height.
        for (int i = 0; i < 4; i = i + 2) {
            tempCheckNum[i] = (int) (Math.random() * width);
            tempCheckNum[i + 1] = (int) (Math.random() * height);
        }
        return tempCheckNum;
    }

    public static int[] getPoint(int height, int width) {
        tempCheckNum[0] = (int) (Math.random() * width);
        tempCheckNum[1] = (int) (Math.random() * height);
        return tempCheckNum;
    }

    private void init() {
        random = new Random();
        text = randomText();
        setGravity(Gravity.CENTER);
        setColorText(text);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                text = randomText();
                setColorText(text);
                postInvalidate();
            }
        });
    }

    private int randomColor() {
        return randomColor(1);
    }

    /**
     * Each channel is divided by rate. Rate 1 gives the full 0-255 range, while rate 2 keeps
     * channels at 0-127 for darker colours.
     */
    private int randomColor(int rate) {
        int red = random.nextInt(256) / rate;
        int green = random.nextInt(256) / rate;
        int blue = random.nextInt(256) / rate;
        return Color.rgb(red, green, blue);
    }

    private String randomText() {

        // The set rejects repeats, so the loop runs until four different entries are held; the
        // output order follows set iteration, not the order they were drawn.
        Set<String> set = new HashSet<String>();
        mPaint = new Paint();
        while (set.size() < 4) {
            int index = random.nextInt(strings.length);
            set.add(strings[index] + " ");
        }
        StringBuffer str = new StringBuffer();
        for (String s : set) {
            str.append(s);
        }
        return str.toString();
    }

    private void randomTextStyle(Paint paint) {
        int color = randomColor();
        paint.setColor(color);
        paint.setFakeBoldText(random.nextBoolean()); // true为粗体，false为非粗体
        float skewX = random.nextInt(11) / 10;
        skewX = random.nextBoolean() ? skewX : -skewX;
    }

    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
    ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);
    ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
    ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.GREEN);

    private void setColorText(String text) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text);
        // Colours land on indices 0, 2, 4 and 6 of the spaced text: the four characters.
        spanBuilder.setSpan(redSpan, 0, 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(whiteSpan, 2, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanBuilder.setSpan(blueSpan, 4, 5, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(greenSpan, 6, 7, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spanBuilder);
    }
    @Override
    public String getText() {
        String str = text.replace(" ", "");
        return str;
    }
    @Override
    protected void onDraw(Canvas canvas) {

        // New random positions are drawn on each call, so the noise moves whenever the view
        // redraws.
        int height = getHeight();
        int width = getWidth();

        for (int i = 0; i < mLineNum; i++) {
            int[] position = getLine(height, width);
            canvas.drawLine(position[0], position[1], position[2], position[3],
                    mTempPaint);
        }

        for (int i = 0; i < mPointNum; i++) {
            int[] position = getPoint(height, width);
            canvas.drawCircle(position[0], position[1], 1, mTempPaint);
        }
        // Drawn last so the characters sit on top of the lines and dots, which use the default
        // black paint of mTempPaint.
        super.onDraw(canvas);
    }


    /**
     * Picks new text as a click does, but sets it without the colour spans.
     */
    public void setOnclick() {
        text = randomText();
        this.setText(text);
        postInvalidate();
    }
}
