/*
 * Sets the calls a game makes into the SDK, each given the game's activity. Results come back
 * through the nested init, login and pay listeners.
 */
package jy.sdk.gamesdk;

import android.app.Activity;
import android.app.Application;

import java.util.Map;

import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

public interface ISdkApi {

    void initInApplication(Application cpApplication);
    void initSdk(Activity cpActivity, IJyInitListener listener);
    void login(Activity cpActivity, IJyLoginListener listener);
    void logout(Activity cpActivity, boolean force);
    void submitData(Activity cpActivity, JyUserExtraData userExtraData);
    void exit(Activity cpActivity, IDialogListener dialogListener);
    void pay(Activity cpActivity, JyPayParams payParams, IJyPayListener listener);






    /**
     * In GameService, initFailed receives the status and msg text or a fixed error text, and
     * initSuc is skipped while an update dialog is shown.
     */
    public interface IJyInitListener{
        public void initSuc(Map<String,String> customParams);
        public void initFailed(String msg);
    }


    public interface IJyLoginListener{


        /**
         * Values for the registration type string that onReg takes.
         */
        String TYPE_FAST_REG = "fast";
        String TYPE_PHONE_REG = "phone";
        String TYPE_USERNAME_REG = "account";
        String TYPE_APP_TOKEN = "游戏中心App";


        void onLoginSuc(String sid);
        void onLoginFailed(String msg);
        void onLogout(boolean auto);
        void onReg(String regType);
    }


    public interface IJyPayListener{

        void onPaySuc(String orderInfo);
        void onPayFail(String msg);
        void onPayQuery(String serOrder,String msg);
    }

}
