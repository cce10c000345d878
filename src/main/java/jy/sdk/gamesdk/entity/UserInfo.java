package jy.sdk.gamesdk.entity;

import android.text.TextUtils;

import jy.sdk.shell.proxy.JyUserExtraData;

/**
 * A user of this device: the session id after login, and the account kept in the users db.
 * Two users are the same when their user names are.
 */
public class UserInfo {
    private int id;
    private String sid;
    private String userName;
    private String password;
    private String lastGame;
    private JyUserExtraData extraData;

    public void setId(int id) {
        this.id = id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLastGame() {
        return lastGame;
    }

    public void setLastGame(String lastGame) {
        this.lastGame = lastGame;
    }

    public JyUserExtraData getExtraData() {
        return extraData;
    }

    public void setExtraData(JyUserExtraData extraData) {
        this.extraData = extraData;
    }

    @Override
    public boolean equals(Object o) {
        // Only userName counts; sid, password and id may differ. Two null names are equal.
        return o instanceof UserInfo && TextUtils.equals(userName, ((UserInfo) o).userName);
    }

    @Override
    public int hashCode() {
        // Matches equals: the name's hash, or 0 for null.
        return userName == null ? 0 : userName.hashCode();
    }
}
