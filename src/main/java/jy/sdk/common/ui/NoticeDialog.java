/*
 * Builds and shows one of three styled alert dialogs over an activity, chosen by a type constant,
 * and reports button clicks and dismissal to an optional IDialogListener. show creates the dialog
 * lazily through one of the three init methods and reuses it while it exists. Each dialog's
 * dismiss listener clears mDialog, so the next show builds a fresh dialog, possibly of another
 * type. Layouts and view ids for the custom dialogs are looked up by name through ResUtils. Every
 * builder picks a Material light alert theme on API 21 and later, and Holo light before that.
 */
package jy.sdk.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;

public class NoticeDialog {

    /**
     * Type codes accepted by show; any other value builds no dialog.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_WARNING = 2;
    public static final int TYPE_EXIT = 3;

    private Activity mActivity;
    /**
     * These defaults are always replaced by the constructor's arguments, even when those arguments
     * are null.
     */
    private String title = "你瞅啥?";
    private String msg = "瞅你咋的!";
    private String msg2 = "你再瞅试试?";
    /**
     * May be null; every callback checks it before use.
     */
    private IDialogListener listener;
    /**
     * Holds the dialog currently built; it is null before the first show and after each dismissal.
     */
    private AlertDialog mDialog;

    public NoticeDialog(Activity activity, String title, String msg, String msg2, IDialogListener listener) {
        this.title = title;
        this.msg = msg;
        this.msg2 = msg2;
        this.mActivity = activity;
        this.listener = listener;
    }

    /**
     * Does nothing when no dialog exists or it is hidden. A real dismissal fires the dismiss
     * listener, which notifies listener and clears mDialog.
     */
    public void disMiss() {

        if (mDialog != null && mDialog.isShowing()) {
            FLogger.v("jy_sdk", "disMiss");
            mDialog.dismiss();
        }
    }

    public void show(int type) {

        // The type only matters when no dialog exists; while one is alive, show re-shows it
        // whatever type is passed.
        if (mDialog == null) {
            if (type == TYPE_NORMAL) {
                mDialog = initNormalDialog();
            } else if (type == TYPE_WARNING) {
                mDialog = initWainningDialog();
            } else if (type == TYPE_EXIT) {
                mDialog = initExitDialog();
            }
        }
        // With an unknown type mDialog stays null, so the isShowing call throws. The catch logs
        // that exception and no dialog appears; it also logs any failure thrown by show itself.
        try {
            if (!mDialog.isShowing()) {
                mDialog.show();
            } else {
                FLogger.d("jy_sdk", "dialog is showing...");
            }
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
        }
    }

    private AlertDialog initExitDialog() {

        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
        }
        // The exit dialog has no title: the title text is used as its message.
        builder.setMessage(title);
        builder.setCancelable(true);
        // The positive button shows msg but reports clickCancel, while the neutral button below
        // shows msg2 and reports clickConfirm.
        builder.setPositiveButton(msg, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null)
                    listener.clickCancel();
                mDialog.dismiss();
            }
        });
        builder.setNeutralButton(msg2, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null)
                    listener.clickConfirm();
                mDialog.dismiss();

            }
        });
        // Clearing mDialog here makes the next show rebuild the dialog instead of reusing a
        // dismissed one.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null)
                    listener.onDismiss();
                mDialog = null;
            }
        });

        return builder.create();
    }

    private AlertDialog initNormalDialog() {
        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
        }
        // The custom layout carries its own confirm view, so this dialog sets no builder buttons,
        // and confirm is the only click it handles.
        View view = View.inflate(mActivity, ResUtils.getInstance().getLayoutResByName("jy_commonsdk_ndialog"), null);
        ((TextView) view.findViewById(ResUtils.getInstance().getIdResByName("jy_commonsdk_tv_title"))).setText(title);
        ((TextView) view.findViewById(ResUtils.getInstance().getIdResByName("jy_commonsdk_tv_content"))).setText(msg);
        ((TextView) view.findViewById(ResUtils.getInstance().getIdResByName("jy_commonsdk_tv_comfi"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.clickConfirm();
                mDialog.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null)
                    listener.onDismiss();
                mDialog = null;
            }
        });
        builder.setView(view);
        return builder.create();
    }

    private AlertDialog initWainningDialog() {

        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
        }
        View v = View.inflate(mActivity, ResUtils.getInstance().getLayoutResByName("jy_commonsdk_wdialog"), null);
        TextView tv_title = (TextView) v.findViewById(ResUtils.getInstance().getIdResByName("tv_title"));
        tv_title.getPaint().setFakeBoldText(true);
        tv_title.setText(title);
        TextView tv_msg = (TextView) v.findViewById(ResUtils.getInstance().getIdResByName("tv_msg"));
        // The two tab characters indent the start of the message.
        tv_msg.setText("\t\t" + msg);
        TextView tv_cof = (TextView) v.findViewById(ResUtils.getInstance().getIdResByName("confi"));
        tv_cof.getPaint().setFakeBoldText(true);
        tv_cof.setText("确定");
        RelativeLayout rl_confi = (RelativeLayout) v.findViewById(ResUtils.getInstance().getIdResByName("rl_confrim"));
        builder.setView(v);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null)
                    listener.onDismiss();
                mDialog = null;
            }
        });
        // The click is attached to the surrounding layout rather than the label, so a tap anywhere
        // in the confirm area counts as confirm.
        rl_confi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.clickConfirm();
                mDialog.dismiss();
            }
        });
        return builder.create();
    }
}
