/*
 * Single-line text field for an account name that can drop down a list of saved accounts.
 * setHistoryUsers copies the given users into an ArrayAdapter behind a ListView, and shows a down
 * arrow at the right edge when there are two or more. A tap in that arrow area turns the arrow up
 * and opens a PopupWindow holding the list. Picking a row dismisses the popup and reports the user
 * to CheckHistoryUserListener. A row's delete button reports the user to DeleteHistoryUserListener
 * and removes the row. On dismissal, focus is restored and the arrow is reset according to how
 * many entries remain.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.gamesdk.entity.UserInfo;

/**
 * @Package: jy.sdk.gamesdk.widget
 * @ClassName: EditTextAccount
 * @Description: EditTextAccount
 */
public class EditTextAccount extends EditText implements PopupWindow.OnDismissListener, AdapterView
        .OnItemClickListener {
    private String TAG = "jy_sdk";
    /**
     * Right-hand icons; initImage sets their bounds by hand because setCompoundDrawables uses
     * bounds exactly as given.
     */
    private Drawable mArrowDown, mArrowUp;
    private PopupWindow mPopupWindow;
    private ListView listView;
    private UserInfo curUserInfo;

    /**
     * UP while the popup is open, DOWN when the list can be opened, NONE when no arrow is shown;
     * only the right compound drawable shows it.
     */
    enum ArrowState {
        UP, DOWN, NONE
    }

    private ArrowState arrowState = ArrowState.NONE;
    private ListAdapter adapter;

    public EditTextAccount(Context context) {
        this(context, null);
    }

    public EditTextAccount(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextAccount(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void addPopWindow() {
        //有历史数据才会弹出
        mPopupWindow = new PopupWindow(listView, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // onDismiss below undoes the focus changes made at the end of this method.
        mPopupWindow.setOnDismissListener(this);
        if (!mPopupWindow.isShowing() && adapter.getCount() > 0) {
            FLogger.v(TAG, "pop");
            mPopupWindow.showAsDropDown(this, 2, 1);
        } else {
            FLogger.w(TAG, "no pop ");
        }
        //让当前界面不可编辑，避免键盘跳出
        setFocusable(false);
        setFocusableInTouchMode(false);
        //在弹出pop时，强制关闭输入法
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, giving a measured height from text size and padding
     * before any layout. initImage sizes the icons from that height, so the measure has to come
     * first.
     */
    private void init() {
        //测量控件的高度
        measure(0, 0);
        //设置editText为单行输入
        setSingleLine();
        // 横屏时不使用全屏输入界面
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        initImage();

        setArrowAndPopState(ArrowState.NONE);
    }

    /**
     * Icons are two thirds of the measured height, so a 60 px field gives 40×40 bounds; drawables
     * already loaded are kept.
     */
    private void initImage() {
        //使画得到的图片和editText的高度比一样
        int size = (int) (getMeasuredHeight() * 0.66666666666f);

        if (mArrowDown == null) {
            mArrowDown = ResUtils.getInstance().getDrawable("jy_arrow_down");
            mArrowDown.setBounds(0, 0, size, size);
        }

        if (mArrowUp == null) {
            mArrowUp = ResUtils.getInstance().getDrawable("jy_arrow_up");
            mArrowUp.setBounds(0, 0, size, size);
        }
    }

    /**
     * The ListView is inflated once, from a layout whose root must be a ListView. Later calls
     * reuse the adapter and swap its contents, so the item click listener is attached only once.
     */
    private void refListData(List<UserInfo> userInfoList) {
        if (listView == null) {
            // 创建listView加载布局
            listView = (ListView) View.inflate(getContext(), ResUtils.getInstance().getLayoutResByName
                    ("jy_history_account_layout"), null);
        }
        if (adapter != null) {
            //换数据源
            adapter.clear();
            adapter.addAll(userInfoList);
            // 刷新
            adapter.notifyDataSetChanged();
        } else {
            // 显示所有的用户
            adapter = new ListAdapter(getContext(), ResUtils.getInstance().getLayoutResByName("jy_login_history_list_item"),
                    userInfoList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
    }

    /**
     * Changes only the right slot (index 2) of the compound drawables and keeps the left, top and
     * bottom ones.
     */
    private void setArrowAndPopState(ArrowState value) {
        arrowState = value;

        switch (value) {
            case UP:
                //显示向上的图片
                setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1],
                        mArrowUp, this.getCompoundDrawables()[3]);
                break;
            case DOWN:
                //显示向下的图片
                setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1],
                        mArrowDown, this.getCompoundDrawables()[3]);
                break;
            case NONE:
                setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1],
                        null, this.getCompoundDrawables()[3]);
                break;
            default:
                break;
        }
    }

    /**
     * popupwindow消失的时候调用此方法
     */
    @Override
    public void onDismiss() {
        FLogger.v(TAG, "pop  onDismiss");
        // Restores the focusability turned off in addPopWindow. Then zero or one entry hides the
        // arrow, and two or more show it pointing down, so with one entry left the list cannot be
        // opened again.
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.requestFocus();
        if (adapter.getCount() == 0) {
            setArrowAndPopState(ArrowState.NONE);
        } else if (adapter.getCount() == 1) {
            setArrowAndPopState(ArrowState.NONE);
        } else {
            setArrowAndPopState(ArrowState.DOWN);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            //在用户点击下拉列表item的时候,将popupWindow销毁,并通知选中的账号
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            curUserInfo = adapter.getItem(position);
            if (checkHistoryUserListener != null) {
                checkHistoryUserListener.onCheckUser(curUserInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHistoryUsers(List<UserInfo> userInfoList) {
        // A null or empty list returns early and leaves the current list and arrow untouched.
        if (userInfoList == null || userInfoList.size() == 0) {
            return;
        }
        // One saved account gets no arrow, so its list cannot be opened; two or more get the down
        // arrow.
        if (userInfoList.size() == 1) {
            setArrowAndPopState(ArrowState.NONE);
        } else {
            setArrowAndPopState(ArrowState.DOWN);
        }
        // Builds new UserInfo objects holding only name, password and last game, so removals in
        // the adapter leave the caller's list and objects unchanged.
        List<UserInfo> userinfo = new ArrayList<>();
        for (UserInfo info : userInfoList) {
            UserInfo tempUser = new UserInfo();
            tempUser.setUserName(info.getUserName());
            tempUser.setPassword(info.getPassword());
            tempUser.setLastGame(info.getLastGame());
            userinfo.add(tempUser);
        }
        refListData(userinfo);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {//触摸了该控件，MotionEvent.ACTION_UP表示手指松开
            //getCompoundDrawables 返回四个数组值 drawableLeft, drawableTop, drawableRight,
            // drawableBottom
            if (getCompoundDrawables()[2] != null) {
                //判断点击位置是否落在右侧图标区域
                boolean eventX = event.getX() > (getWidth() - getTotalPaddingRight() - getPaddingRight())
                        && event.getX() < (getWidth());
                // getTotalPaddingRight already includes paddingRight and the icon, and
                // paddingRight is subtracted once more. Example: width 300, paddingRight 16, a 40
                // px icon and no drawable padding give a total of 56, so taps with x in (228, 300)
                // count.
                if (eventX) {
                    // While UP the popup is already showing, so a repeated tap does nothing.
                    if (arrowState == ArrowState.UP) {
                        //已经是向上状态,不处理
                    } else {
                        //向上并弹出列表
                        setArrowAndPopState(ArrowState.UP);
                        addPopWindow();
                    }
                }
            }
        }

        // The event is always passed on to EditText afterwards.
        return super.onTouchEvent(event);
    }

    /**
     * Adapter for the drop-down rows; its backing list is the one handed over on creation, which
     * later refreshes clear and refill.
     */
    class ListAdapter extends ArrayAdapter<UserInfo> {

        public ListAdapter(Context context, int resource, List<UserInfo> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(getContext(), ResUtils.getInstance().getLayoutResByName
                        ("jy_login_history_list_item"), null);
                holder = new ViewHolder();
                holder.iv_list_dot = convertView.findViewById(ResUtils.getInstance().getIdResByName("iv_list_dot"));
                holder.tv_list_userid = (TextView) convertView.findViewById( ResUtils.getInstance().getIdResByName("tv_list_userid"));
                holder.fl_delete_user = convertView.findViewById( ResUtils.getInstance().getIdResByName("fl_list_delete_user"));
                holder.tv_list_user_lastgame = (TextView) convertView.findViewById( ResUtils.getInstance().getIdResByName("tv_list_user_lastgame"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final UserInfo user = getItem(position);
            // The dot marks a row when getPosition finds a probe UserInfo holding only the field's
            // trimmed text and that probe equals this row's user. Both checks rely on
            // UserInfo.equals. This local curUserInfo hides the field of the same name.
            String data = getText().toString().trim();
            UserInfo curUserInfo = new UserInfo();
            curUserInfo.setUserName(data);
            int index = getPosition(curUserInfo);

            if (index != -1 && curUserInfo.equals(user)) {
                //显示点
                holder.iv_list_dot.setVisibility(View.VISIBLE);
            } else {
                //隐藏点
                holder.iv_list_dot.setVisibility(View.INVISIBLE);
            }
            holder.tv_list_userid.setText(user.getUserName());
            holder.tv_list_user_lastgame.setText(user.getLastGame());

            holder.fl_delete_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the user up again at click time, from the position captured for this
                    // row.
                    final UserInfo user = getItem(position);
                    if (user == null) {
                        return;
                    }
                    //通知外部删除该账号
                    if (deleteHistoryUserListener != null) {
                        deleteHistoryUserListener.onDeleteUser(user);
                    }
                    // The outside listener is told first, then the row is dropped. When the last
                    // row goes, the popup is dismissed, and onDismiss finds zero entries and hides
                    // the arrow.
                    ListAdapter.this.remove(user);
                    final int count = ListAdapter.this.getCount();
                    if (count == 0) {
                        //弹框消失
                        mPopupWindow.dismiss();
                    }
                    ListAdapter.this.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tv_list_userid;
            View fl_delete_user;                //删除按钮布局
            TextView tv_list_user_lastgame;
            View iv_list_dot;
        }

    }


    /**
     * Optional; when null, a picked row is only stored in curUserInfo.
     */
    private CheckHistoryUserListener checkHistoryUserListener;

    public void setCheckHistoryUserListener(CheckHistoryUserListener checkHistoryUserListener) {
        this.checkHistoryUserListener = checkHistoryUserListener;
    }

    public interface CheckHistoryUserListener {
        /**
         * 选中历史账号时回调
         *
         * @param user
         */
        void onCheckUser(UserInfo user);
    }

    /**
     * Optional; when null, a deleted row still leaves the list but nothing outside is told.
     */
    private DeleteHistoryUserListener deleteHistoryUserListener;

    public void setDeleteHistoryUserListener(DeleteHistoryUserListener listener) {
        this.deleteHistoryUserListener = listener;
    }

    public interface DeleteHistoryUserListener {
        /**
         * 删除历史账号时回调
         *
         * @param user
         */
        void onDeleteUser(UserInfo user);
    }
}
