package jy.sdk.gamesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The input rules of the login and register screens.
 */
@RunWith(RobolectricTestRunner.class)
public class RegMsgUtilTest {

    @Test
    public void phoneAndCodeRules() {
        assertTrue(RegMsgUtil.checkPhone("13800138000"));
        assertFalse(RegMsgUtil.checkPhone("12800138000"));
        assertFalse(RegMsgUtil.checkPhone("1380013800"));
        assertFalse(RegMsgUtil.checkPhone(null));
        assertEquals("", RegMsgUtil.checkPhoneVcode("13800138000", "123456"));
        assertEquals("手机号格式错误!", RegMsgUtil.checkPhoneVcode("138", "123456"));
        assertEquals("请输入验证码", RegMsgUtil.checkPhoneVcode("13800138000", ""));
        assertEquals("验证码格式错误", RegMsgUtil.checkPhoneVcode("13800138000", "12a4"));
    }

    @Test
    public void nameAndPasswordRules() {
        assertEquals("", RegMsgUtil.checkUserNameLogin("13800138000"));
        assertEquals("请输入账号", RegMsgUtil.checkUserNameLogin(""));
        assertEquals("账号长度为4-20位", RegMsgUtil.checkUserNameLogin("abc"));
        assertEquals("", RegMsgUtil.checkUserNameReg("player_01"));
        assertFalse(RegMsgUtil.checkUserNameReg("1player").isEmpty());
        assertFalse(RegMsgUtil.checkUserNameReg("play").isEmpty());
        assertEquals("请输入密码", RegMsgUtil.checkPasswordLogin(""));
        assertEquals("密码长度为6-20位", RegMsgUtil.checkPasswordLogin("12345"));
        assertEquals("", RegMsgUtil.checkPassword("secret1", "secret1"));
        assertEquals("两次输入的密码不一致", RegMsgUtil.checkPassword("secret1", "secret2"));
        assertEquals("密码长度为6-20位", RegMsgUtil.checkPassword("short", "short"));
    }
}
