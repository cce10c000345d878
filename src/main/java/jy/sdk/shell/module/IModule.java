/*
 * Names a module instance; ModuleFactory sets the name to the class name it loaded.
 */
package jy.sdk.shell.module;

public interface IModule {
    String getModuleName();

    void setModuleName(String name);
}
