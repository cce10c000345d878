/*
 * Carries one payment request from the game to the channel module: product, price, quantity,
 * server, role and order details, plus a free-form spare map and an attached JyOrder. Most fields
 * are plain get/set pairs. Two getters fill in defaults on read and write them back to the field.
 * The constructor starts most strings as empty rather than null.
 */
package jy.sdk.shell.proxy;

import java.util.HashMap;

import jy.sdk.common.bean.JyOrder;

public class JyPayParams {
    private int buyNum;
    private String callBackUrl;
    private String extension;
    private String giftId;
    private JyOrder jyOrder;
    private String jyUid;
    private String orderId;
    private String partyName;
    private int per_price;
    private String productDesc;
    private String productId;
    private String productName;
    private int ratio;
    private int remainCoinNum;
    private String roleId;
    private int roleLevel;
    private String roleName;
    private String serverId;
    private String serverName;
    private HashMap<String, String> spare;
    private long time;
    private int totalPrice;
    private String vip;

    /**
     * Strings set to "" here read back empty instead of null; serverId, spare and jyOrder stay
     * null, and the numeric fields stay zero.
     */
    public JyPayParams() {
        this.jyUid = "";
        this.productId = "";
        this.giftId = "";
        this.productName = "";
        this.productDesc = "";
        this.serverName = "";
        this.roleId = "";
        this.roleName = "";
        this.vip = "";
        this.extension = "";
        this.orderId = "";
        this.partyName = "";
        this.callBackUrl = "";
    }

    /**
     * Treats an unset quantity of 0 as 1 and stores it, so toString shows buyNum=1 only after this
     * getter has run; negative values are returned unchanged.
     */
    public int getBuyNum() {
        if (this.buyNum == 0) {
            this.buyNum = 1;
        }
        return this.buyNum;
    }

    public String getCallBackUrl() {
        return this.callBackUrl;
    }

    public String getExtension() {
        return this.extension;
    }

    public String getGiftId() {
        return this.giftId;
    }

    public JyOrder getJyOrder() {
        return this.jyOrder;
    }

    public String getJyUid() {
        return this.jyUid;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getPartyName() {
        return this.partyName;
    }

    /**
     * When unset (0), the unit price falls back to totalPrice and is stored. With totalPrice 600
     * and no per_price this returns 600 and keeps it, so a later setTotalPrice(1200) still leaves
     * per_price at 600 until setPer_price is called.
     */
    public int getPer_price() {
        if (this.per_price == 0) {
            this.per_price = this.totalPrice;
        }
        return this.per_price;
    }

    public String getProductDesc() {
        return this.productDesc;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getProductName() {
        return this.productName;
    }

    public int getRatio() {
        return this.ratio;
    }

    public int getRemainCoinNum() {
        return this.remainCoinNum;
    }

    public String getRoleId() {
        return this.roleId;
    }

    public int getRoleLevel() {
        return this.roleLevel;
    }

    public String getRoleName() {
        return this.roleName;
    }

    public String getServerId() {
        return this.serverId;
    }

    public String getServerName() {
        return this.serverName;
    }

    /**
     * Returns the stored map itself, so changes a caller makes to it alter this object; it is null
     * unless setSpare was called.
     */
    public HashMap<String, String> getSpare() {
        return this.spare;
    }

    public long getTime() {
        return this.time;
    }

    public int getTotalPrice() {
        return this.totalPrice;
    }

    public String getVip() {
        return this.vip;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public void setJyOrder(JyOrder jyOrder) {
        this.jyOrder = jyOrder;
    }

    public void setJyUid(String jyUid) {
        this.jyUid = jyUid;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setPer_price(int per_price) {
        this.per_price = per_price;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setRemainCoinNum(int remainCoinNum) {
        this.remainCoinNum = remainCoinNum;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setSpare(HashMap<String, String> spare) {
        this.spare = spare;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    /**
     * Prints the raw fields without the getter defaults, so an unset buyNum and per_price show as
     * 0; serverId, spare and JyOrder print as null when never set.
     */
    public String toString() {
        return "PayParams [jyUid=" + this.jyUid + ", productId=" + this.productId + ", giftId=" + this.giftId + ", productName=" + this.productName + ", productDesc=" + this.productDesc + ", totalPrice=" + this.totalPrice + ", per_price=" + this.per_price + ", ratio=" + this.ratio + ", buyNum=" + this.buyNum + ", remainCoinNum=" + this.remainCoinNum + ", serverId=" + this.serverId + ", serverName=" + this.serverName + ", roleId=" + this.roleId + ", roleName=" + this.roleName + ", roleLevel=" + this.roleLevel + ", vip=" + this.vip + ", extension=" + this.extension + ", orderId=" + this.orderId + ", partyName=" + this.partyName + ", time=" + this.time + ", callBackUrl=" + this.callBackUrl + ", spare=" + this.spare + ", JyOrder=" + this.jyOrder + "]";
    }
}
