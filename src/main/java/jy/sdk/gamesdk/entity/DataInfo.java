/*
 * One upload record with numeric module and operation codes and ten optional string slots. id is
 * set only through setId and stays 0 otherwise.
 */
package jy.sdk.gamesdk.entity;

/**
 * One record of the SDK's data upload (common/dms): a module, an operation code and up to ten
 * extra values.
 */
public class DataInfo {
    private int id;
    private int moduleId;
    private int optCode;
    private String extend1;
    private String extend2;
    private String extend3;
    private String extend4;
    private String extend5;
    private String extend6;
    private String extend7;
    private String extend8;
    private String extend9;
    private String extend10;

    /**
     * Leaves every code at 0 and every extend at null.
     */
    public DataInfo() {
    }

    /**
     * The extra values fill extend1, extend2 ... in order.
     */
    public DataInfo(int moduleId, int optCode, String... extends_) {
        // The varargs fill the slots positionally; slots without a value stay null.
        this.moduleId = moduleId;
        this.optCode = optCode;
        // A fixed ten-slot array leaves unfilled slots null: three values fill extend1 to extend3,
        // and extend4 to extend10 stay null.
        String[] values = new String[10];
        // Values after the tenth are dropped, so twelve values keep only the first ten. An
        // explicit null array throws at extends_.length.
        System.arraycopy(extends_, 0, values, 0, Math.min(extends_.length, 10));
        extend1 = values[0];
        extend2 = values[1];
        extend3 = values[2];
        extend4 = values[3];
        extend5 = values[4];
        extend6 = values[5];
        extend7 = values[6];
        extend8 = values[7];
        extend9 = values[8];
        extend10 = values[9];
    }

    /**
     * The constructors never set id, so it reads 0 until setId is called.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getOptCode() {
        return optCode;
    }

    public void setOptCode(int optCode) {
        this.optCode = optCode;
    }

    public String getExtend1() {
        return extend1;
    }

    public void setExtend1(String extend1) {
        this.extend1 = extend1;
    }

    public String getExtend2() {
        return extend2;
    }

    public void setExtend2(String extend2) {
        this.extend2 = extend2;
    }

    public String getExtend3() {
        return extend3;
    }

    public void setExtend3(String extend3) {
        this.extend3 = extend3;
    }

    public String getExtend4() {
        return extend4;
    }

    public void setExtend4(String extend4) {
        this.extend4 = extend4;
    }

    public String getExtend5() {
        return extend5;
    }

    public void setExtend5(String extend5) {
        this.extend5 = extend5;
    }

    public String getExtend6() {
        return extend6;
    }

    public void setExtend6(String extend6) {
        this.extend6 = extend6;
    }

    public String getExtend7() {
        return extend7;
    }

    public void setExtend7(String extend7) {
        this.extend7 = extend7;
    }

    public String getExtend8() {
        return extend8;
    }

    public void setExtend8(String extend8) {
        this.extend8 = extend8;
    }

    public String getExtend9() {
        return extend9;
    }

    public void setExtend9(String extend9) {
        this.extend9 = extend9;
    }

    public String getExtend10() {
        return extend10;
    }

    public void setExtend10(String extend10) {
        this.extend10 = extend10;
    }
}
