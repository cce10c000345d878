/*
 * Builds, entirely in code, a non-cancelable AlertDialog holding a title, a horizontal progress
 * bar from 0 to 100 and a status line, and exposes show, setProgress and disMiss for it. The view
 * is created in the constructor, so the other methods can be called at once. show and disMiss
 * check the current state and swallow exceptions, so repeated or late calls do nothing instead of
 * crashing.
 */
package jy.sdk.gamesdk.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class JyProgressDialog {

    private Activity activity;
    private AlertDialog proGressDialog;
    private ProgressBar progressBar;
    private TextView tv_bottom;

    public JyProgressDialog(Activity activity) {
        this.activity = activity;
        initView();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: at density
        // 1.5, 5 dp gives 7.5 + 0.5 = 8, and at density 2.0 it gives 10.5, truncated to 10.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void initView() {
        LinearLayout ll_parent = new LinearLayout(activity);
        ll_parent.setPadding(dip2px(activity, 5), dip2px(activity, 5), dip2px(activity, 5), dip2px(activity, 5));
        ll_parent.setOrientation(LinearLayout.VERTICAL);
        ll_parent.setBackgroundColor(0xffffffff);
        ll_parent.setGravity(Gravity.CENTER);

        //创建一个标题
        TextView text_title = new TextView(activity);
        text_title.setText("请注意");
        text_title.setTextColor(Color.parseColor("#68cbff"));
        text_title.setTextSize(18);
        text_title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER_HORIZONTAL;
        ll_parent.addView(text_title, params1);

        //数字进度条
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // The bar is 2 dp tall, with 5 dp above and below it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(activity, 2));
        params.topMargin = dip2px(activity, 5);
        params.bottomMargin = dip2px(activity, 5);
        // The side margins triple the already rounded 5 dp value, so at density 1.5 they come to 8
        // × 3 = 24 px.
        params.leftMargin = params.rightMargin = dip2px(activity, 5) * 3;
        ll_parent.addView(progressBar, params);

        //下载说明
        tv_bottom = new TextView(activity);
        tv_bottom.setText("正在下载...");
        tv_bottom.setTextColor(Color.parseColor("#61A3D2"));
        tv_bottom.setTextSize(16);
        tv_bottom.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER_HORIZONTAL;
        ll_parent.addView(tv_bottom, params2);

        //对话框
        AlertDialog.Builder dialogBuilder = null;
        //适配5.0，使用 Theme_Material.Light.Dialog.Alert 主题，会是dialog的背景变白，文字变黑
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogBuilder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialogBuilder = new AlertDialog.Builder(activity, android.app.AlertDialog.THEME_HOLO_LIGHT);
        }
        // With cancel turned off, neither the back key nor an outside tap closes the dialog; only
        // disMiss does.
        dialogBuilder.setCancelable(false);
        proGressDialog = dialogBuilder.setView(ll_parent).create();
    }

    /**
     * 取消进度条
     */
    public void disMiss() {
        try {
            if (proGressDialog != null) {
                if (proGressDialog.isShowing()) {
                    proGressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置进度条的数值
     */
    public void setProgress(int progress) {
        // Values outside 0 to 100 are ignored, so the bar and text keep their last accepted value;
        // 42 appears as "(42)%" after the download text.
        if (progress > 100 || progress < 0) {
            return;
        }
        progressBar.setProgress(progress);
        tv_bottom.setText("正在下载...(" + progress + ")%");

    }

    /**
     * 显示进度条
     */
    public void show() {
        try {
            if (proGressDialog != null) {
                if (!proGressDialog.isShowing()) {
                    proGressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
