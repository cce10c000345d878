package jy.sdk.common.bean;

/**
 * The SDK's order for one payment: msg is the SDK order id, extend the server's extra data.
 */
public class JyOrder {
    /**
     * ChUtil sends this as orderId and extend as extend to the pay page.
     */
    private String msg;
    private String extend;

    public JyOrder(String msg, String extend) {
        this.msg = msg;
        this.extend = extend;
    }

    public String getMsg() {
        return msg;
    }

    public String getExtend() {
        return extend;
    }

    @Override
    public String toString() {
        return "JyOrder [msg=" + msg + ", extend=" + extend + "]";
    }
}
