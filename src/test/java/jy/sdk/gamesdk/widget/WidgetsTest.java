package jy.sdk.gamesdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.common.ui.NoticeDialog;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.demo.GameTestBase;
import jy.sdk.gamesdk.ui.TestFragment;
import jy.sdk.gamesdk.update.JyProgressDialog;

/**
 * The dialogs and widgets the library offers its callers.
 */
public class WidgetsTest extends GameTestBase {
    private Activity activity;
    private final List<String> clicks = new ArrayList<>();
    private final IDialogListener listener = new IDialogListener() {
        public void clickCancel() {
            clicks.add("cancel");
        }

        public void clickConfirm() {
            clicks.add("confirm");
        }

        public void onDismiss() {
            clicks.add("dismiss");
        }
    };

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private <T extends View> T laidOut(T view) {
        LinearLayout root = new LinearLayout(activity);
        root.addView(view, new LinearLayout.LayoutParams(600, 120));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static void tapRightEdge(View view) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() - 2, 10, 0));
    }

    @Test
    public void noticeDialogsOfEachTypeShowTheirTextAndReportClicks() {
        new NoticeDialog(activity, "标题", "内容", "", listener).show(NoticeDialog.TYPE_NORMAL);
        AlertDialog normal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("内容", ((TextView) normal.findViewById(ResUtils.getInstance().getIdResByName("jy_commonsdk_tv_content"))).getText().toString());
        normal.findViewById(ResUtils.getInstance().getIdResByName("jy_commonsdk_tv_comfi")).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        new NoticeDialog(activity, "注意", "请实名", "", listener).show(NoticeDialog.TYPE_WARNING);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("\t\t请实名", ((TextView) warning.findViewById(ResUtils.getInstance().getIdResByName("tv_msg"))).getText().toString());
        warning.findViewById(ResUtils.getInstance().getIdResByName("rl_confrim")).performClick();

        new NoticeDialog(activity, "确认退出", "继续游戏", "退出游戏", listener).show(NoticeDialog.TYPE_EXIT);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("confirm", "dismiss", "confirm", "dismiss", "cancel", "dismiss"), clicks);
    }

    @Test
    public void popupProgressDialogAndTestFragmentShow() {
        JyNoticePopuwindow popup = new JyNoticePopuwindow(activity);
        popup.show(activity.getWindow().getDecorView());
        popup.setContent("新活动上线");
        assertTrue(popup.isShowing());
        assertEquals("新活动上线", ((TextView) popup.getContentView().findViewById(ResUtils.getInstance().getIdResByName("jy_notice_text"))).getText().toString());
        popup.dimiss();
        assertFalse(popup.isShowing());

        JyProgressDialog progress = new JyProgressDialog(activity);
        progress.show();
        progress.setProgress(40);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ProgressBar bar = findProgressBar(dialog.getWindow().getDecorView());
        assertEquals(40, bar.getProgress());
        progress.disMiss();
        assertFalse(dialog.isShowing());

        TestFragment test = new TestFragment();
        test.show(activity.getFragmentManager(), "test");
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(test.getView().findViewById(ResUtils.getInstance().getIdResByName("user_et")));
        test.getView().findViewById(ResUtils.getInstance().getIdResByName("history_account_iv")).performClick();
    }

    private static ProgressBar findProgressBar(View v) {
        if (v instanceof ProgressBar) {
            return (ProgressBar) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ProgressBar found = findProgressBar(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void passwordEyeShowsAndHidesTheText() {
        EditTextPassword password = laidOut(new EditTextPassword(activity, null));
        boolean[] hidden = new boolean[1];
        password.setEyeChangeListener(isHide -> hidden[0] = isHide);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tapRightEdge(password);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertFalse(hidden[0]);
        tapRightEdge(password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertTrue(hidden[0]);
    }

    @Test
    public void clearFieldShowsItsIconWithTextAndClearsOnTap() {
        EditTextClear clear = laidOut(new EditTextClear(activity, null));
        clear.requestFocus();
        assertNull(clear.getCompoundDrawables()[2]);
        clear.setText("player01");
        assertNotNull(clear.getCompoundDrawables()[2]);
        tapRightEdge(clear);
        assertEquals("", clear.getText().toString());
        assertNull(clear.getCompoundDrawables()[2]);
    }

    @Test
    public void countDownButtonCountsTheMinuteThenOffersAgain() {
        CountDownTimerButton button = laidOut(new CountDownTimerButton(activity));
        String before = button.getText().toString();
        button.startTimeDown();
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("60s 后重新获取", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30s 后重新获取", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", before);
        assertEquals("重新获取", button.getText().toString());
    }

    @Test
    public void verifyViewGivesAFourCharacterCodeAndANewOneOnClick() {
        JyVerifyView verify = laidOut(new JyVerifyView(activity));
        assertTrue(verify.getText().matches("[a-zA-Z0-9]{4}"));
        String first = verify.getText();
        for (int i = 0; i < 20 && verify.getText().equals(first); i++) {
            verify.performClick();
        }
        assertTrue(verify.getText().matches("[a-zA-Z0-9]{4}"));
        assertFalse(first.equals(verify.getText()));
    }
}
