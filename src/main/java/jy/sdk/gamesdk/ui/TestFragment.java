/*
 * Inflates the "jy_test" layout, keeps the "user_et" field in a package-visible field, and
 * registers itself as the click listener for the "history_account_iv" view, whose ID it checks in
 * onClick.
 */
package jy.sdk.gamesdk.ui;

import android.view.View;
import android.widget.EditText;

import jy.sdk.common.utils.misc.ResUtils;

public class TestFragment extends BaseDialogFragment implements View.OnClickListener {

    EditText texss;

    @Override
    public String getLayoutName() {
        return "jy_test";
    }

    @Override
    public void initView(View view) {
        texss= (EditText) view.findViewById(ResUtils.getInstance().getIdResByName("user_et"));
        view.findViewById(ResUtils.getInstance().getIdResByName("history_account_iv")).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id==ResUtils.getInstance().getIdResByName("history_account_iv")){

        }
    }
}
