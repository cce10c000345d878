/*
 * A full-width popup that shows one piece of notice text from the jy_notice layout, which is found
 * by name through ResUtils. The caller sets the text with setContent and places the popup with
 * show or setShowLocation. Both of these give it a transparent background before showing it.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import jy.sdk.common.utils.misc.ResUtils;

public class JyNoticePopuwindow extends PopupWindow  {
    private LayoutInflater mInflater;
    private View mView;
    Context mContext;
    TextView contentTv;
    public JyNoticePopuwindow(Context context) {
        super(context);
        this.mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(ResUtils.getInstance().getLayoutResByName("jy_notice"), null);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setTouchable(true);
        initView();
    }

    private void initListener() {

    }

    private void initView() {
        // setContent relies on this lookup, so the layout must contain a TextView named
        // jy_notice_text.
        contentTv = (TextView) mView.findViewById(ResUtils.getInstance().getIdResByName("jy_notice_text"));

    }

    public void dimiss() {
        this.dismiss();
    }

    public void setCanceledOnTouchOutside(Boolean cancel) {
        // update() applies the change to a popup that is already showing.
        this.setOutsideTouchable(cancel);
        update();
    }

    public void setContent(String msg) {
        contentTv.setText(msg);
        update();
    }
    public void setShowLocation(View rootview, int x, int y) {
        setBackgroundDrawable(new ColorDrawable(0));
        showAtLocation(rootview, Gravity.NO_GRAVITY, x, y);
        update();
    }
    public void show(View parent) {
        setBackgroundDrawable(new ColorDrawable(0));
        // Placed at x 0 and y 20 pixels from the top-left of the parent's window, with no gravity.
        showAtLocation(parent, Gravity.NO_GRAVITY,0, 20);
        update();
    }
}
