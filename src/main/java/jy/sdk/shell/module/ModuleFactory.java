/*
 * Resolves and caches the single channel module. On first request it reads a class name from the
 * manifest meta-data key jy_userlmp into a type-to-class map, then builds that class by reflection
 * through its no-argument constructor. getChannelModule drives both steps and keeps the result in
 * a static field, so later calls return the same instance. Failures at any step are logged and
 * yield null rather than an exception.
 */
package jy.sdk.shell.module;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ManifestUtil;

public class ModuleFactory {
    private static volatile ModuleFactory instance = null;
    /**
     * Static and shared; stays null after a failed load, so each later getChannelModule call tries
     * loading again.
     */
    static ICommonInterface channelModule = null;
    /**
     * Maps a module type to a fully qualified class name; in this code only type 1 is ever filled,
     * by loadModuleInfo. The private constructor creates it.
     */
    private static Map<Integer, String> supportedModules = null;

    private String getModuleName(int moduleType) {
        if (supportedModules.containsKey(moduleType)) {
            return supportedModules.get(moduleType);
        }
        return null;
    }

    private boolean isSupportModule(int moduleType) {
        return supportedModules.containsKey(moduleType);
    }

    private ModuleFactory() {
        supportedModules = new HashMap<>();
    }

    public static ModuleFactory getInstance() {
        if (instance == null) {
            synchronized (ModuleFactory.class) {
                if (instance == null) {
                    instance = new ModuleFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the instance typed as Object; getChannelModule casts it to ICommonInterface, so a
     * class that is an IModule but not an ICommonInterface fails at that cast rather than in this
     * catch.
     */
    private <T extends IModule> Object loadModule(int moduleType) {
        FLogger.e("jy_sdk", "rf new Module");
        try {
            if (!isSupportModule(moduleType)) {
                FLogger.e("jy_sdk", "The config of the sdk is not support module typeCode:" + moduleType);
                return null;
            }
            String moduleName = getModuleName(moduleType);
            if (TextUtils.isEmpty(moduleName)) {
                FLogger.e("jy_sdk", "the module type is exist ,but the name is not find in list");
                return null;
            }
            // Needs an accessible no-argument constructor; a missing class, a failing constructor
            // or a class that is not an IModule all end in the catch and return null.
            IModule iModule = (IModule) Class.forName(moduleName).getDeclaredConstructor().newInstance();
            iModule.setModuleName(moduleName);
            return iModule;
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
            return null;
        }
    }

    private void loadModuleInfo(Context context) {
        String metaString = ManifestUtil.getMetaString(context, "jy_userlmp");
        if (!TextUtils.isEmpty(metaString)) {
            supportedModules.put(ICommonInterface.MODULE_TYPE, metaString);
            FLogger.d("jy_sdk", "Cur Supported Module type: 1, name:" + metaString);
            return;
        }
        FLogger.w("jy_sdk", "meta jy_userlmp has not declare in manifest ? ");
    }

    /**
     * Reads the manifest only while the map is empty, so a missing jy_userlmp entry is looked up
     * again on each call.
     */
    public ICommonInterface getChannelModule(Context context) {
        if (supportedModules.isEmpty()) {
            loadModuleInfo(context);
        }
        if (channelModule == null) {
            channelModule = (ICommonInterface) getInstance().loadModule(ICommonInterface.MODULE_TYPE);
        }
        return channelModule;
    }
}
