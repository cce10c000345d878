/*
 * Holds the module type code for the user and pay module; its value equals
 * ICommonInterface.MODULE_TYPE.
 */
package jy.sdk.shell.module;

public class ModuleType {
    public static final int TYPE_USER_PAY = 1;
}
