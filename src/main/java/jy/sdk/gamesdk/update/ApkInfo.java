/*
 * Serializable record of one remote APK, passed between the update dialogs under the "apkInfo" key
 * and read by DownloadManager and InstallUtil for the URL, file path and error-report fields.
 */
package jy.sdk.gamesdk.update;

import java.io.Serializable;

public class ApkInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    //远程APK路径
    public String url;
    //远程APk的版本号
    public int versionCode;

    //APK安装包名
    public String packageName;

    //安装后应用名字（使用该字段作为apk保存到本地得名称）
    public String appName;
    //安装包在本地路径
    public String appPath;
    //上传记录时，资源名称
    public String resTag;
    //调起方法
    public String callMethod;
    //更新时附带的更新提示信息
    public String upTrip;
}
