/*
 * Asks for the install-unknown-apps permission at runtime and reports the outcome through the
 * static listener. On API 26 and above, onCreate requests REQUEST_INSTALL_PACKAGES. A grant calls
 * permissionSuccess. A denial opens a dialog that can send the user to the system settings screen
 * for this package. That screen's result comes back in onActivityResult under the same request
 * code, which reports success or failure and finishes. Below API 26 the activity finishes at once
 * without calling either callback.
 */
package jy.sdk.gamesdk.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

public class Jy_OPermissionActivity extends Activity {
    /**
     * Used both for the runtime permission request and for launching the settings screen, so
     * onRequestPermissionsResult and onActivityResult each test for this same value.
     */
    public static final int INSTALL_PACKAGES_REQUESTCODE = 1;
    private AlertDialog mAlertDialog;
    /**
     * Static, so callers set it before starting this activity and it outlives any single instance;
     * every callback site checks it for null first.
     */
    public static AndroidOInstallPermissionListener listener;
    public interface AndroidOInstallPermissionListener {
        void permissionSuccess();
        void permissionFail();
    }

    /**
     * The positive button opens settings but does not finish, so the activity stays alive to
     * receive onActivityResult. The negative button reports failure and finishes.
     */
    private void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(this,
                    android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this, 3);
        }
        builder.setTitle("安装提示");
        builder.setMessage("为了正常安装此app,请点击设置按钮,允许安装未知来源应用");
        builder.setPositiveButton("设置",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startInstallPermissionSettingActivity();
                        mAlertDialog.dismiss();
                    }
                });
        // 拒绝, 退出界面
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(listener != null){
                            listener.permissionFail();
                        }
                        mAlertDialog.dismiss();
                        finish();
                    }
                });

        // Kept in a field so both button listeners can dismiss the dialog they belong to.
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //判断是否是8.0新增的安装未知应用权限设置
        if (requestCode == INSTALL_PACKAGES_REQUESTCODE && resultCode == RESULT_OK) {
            if(listener != null){
                listener.permissionSuccess();
            }
        }else{
            if(listener != null){
                listener.permissionFail();
            }
        }
        // Reached on every path, so the activity closes after reporting either result.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //申请安装未知来源应用的权限
        if(Build.VERSION.SDK_INT >= 26){
            requestPermissions(new String[]{android.Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUESTCODE);
        }else{
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case INSTALL_PACKAGES_REQUESTCODE:
                // 成功
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("jy_sdk","动态申请成功");
                    if(listener != null){
                        listener.permissionSuccess();
                        finish();
                    }
                }else {
                    Log.d("jy_sdk","动态申请失败,弹对话框");
                   showDialog();
                }
                break;
        }
    }

    /**
     * 开启设置安装未知来源应用权限界面
     */
    public void startInstallPermissionSettingActivity() {
        // The package URI limits the unknown-sources settings screen to this app's own entry.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                packageURI);
        startActivityForResult(intent, INSTALL_PACKAGES_REQUESTCODE);
    }
}
