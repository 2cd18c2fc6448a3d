/*
 * Resolves the channel's IJZAdManager implementation by class name, either from the app's own
 * class loader or from a dex file shipped under assets and copied into the files directory. All
 * work runs in the constructor: it derives the asset path, file name and class name from
 * adChannel, then loadDexClass picks a source by loadType. getAdManager returns null when the
 * class, the asset or instantiation fails.
 */
package com.zensatra.statistics.ad;

import android.content.Context;
import android.content.res.AssetManager;

import com.zensatra.statistics.sdk.util.Utils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JZAdLoadService {
    public final Context context;
    public final String className;
    public IJZAdManager adManager;
    public final String pluginFile;
    public final String channelDex;

    /**
     * loadType true copies and loads the dex; false looks the class up in the app's class loader.
     * adChannel goes unchecked into both the asset path and the class name.
     */
    public JZAdLoadService(Context context, String adChannel, boolean loadType) {
        this.context = context;
        // For channel "x": the asset is ad_plugin/x/jzyx_ad_x.dex and the class is
        // com.zensatra.ad.x.helper.JZAdManager.
        String adStr = "jzyx_ad_" + adChannel;
        this.channelDex = adStr + ".dex";
        this.pluginFile = "ad_plugin/" + adChannel + "/" + this.channelDex;
        this.className = "com.zensatra.ad." + adChannel + ".helper.JZAdManager";
        this.loadDexClass(loadType);
    }


    /**
     * 将渠道组件从 assets/ad_plugin/{adChannel}/ 复制到应用 files 目录
     *
     * @return 组件文件路径，assets 中不存在时返回空字符串; "" as well when the copy fails
     */
    private String copyFile() {
        // A file already in the files directory is reused as is, without comparing it to the
        // asset, so later launches skip the copy.
        File outputFile = new File(context.getFilesDir(), channelDex);
        String returnFilePath = outputFile.getAbsolutePath();
        if (outputFile.exists()) {
            Utils.logD("渠道组件已加载");
            return returnFilePath;
        }

        // Opening the asset is the only existence test; a missing one makes AssetManager.open
        // throw.
        if (!isAssetFileExists(context, pluginFile)) {
            Utils.logD("渠道组件，文件不存在");
            return "";
        }

        try (InputStream input = context.getAssets().open(pluginFile);
             FileOutputStream fileOutputStream = new FileOutputStream(returnFilePath)) {
//            file stream pipe
            byte[] buffer = new byte[4096];
            int readBytes = -1;
            // Writes only the bytes actually read, so the last short chunk is not padded to 4096.
            while ((readBytes = input.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, readBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A partial copy would be kept and loaded on every later launch.
            outputFile.delete();
            returnFilePath = "";
        } finally {
            // Logged on both success and failure.
            Utils.logD("组件加载完毕");
        }

        return returnFilePath;
    }

    private boolean isAssetFileExists(Context context, String fileName) {
        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = am.open(fileName);
            if (is != null) {
                return true;
            } else {
                return false;
            }
        } catch (IOException ignored) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }

        return false;
    }

    private IJZAdManager loadAdDex(Context context, String jarDexFilePath) {
        String optimizedDirectory = context.getFilesDir().getAbsolutePath();
        String dexOutputPath = context.getApplicationInfo().dataDir;
        // Uses the app class loader as parent, so the plugin sees the same IJZAdManager interface
        // and the cast below can succeed.
        DexClassLoader classLoader = new DexClassLoader(jarDexFilePath, dexOutputPath, optimizedDirectory, context.getClassLoader());
        Class<?> clazz = null;
        try {
            clazz = classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (clazz != null) {
            try {
                // Needs an accessible no-argument constructor. A class that does not implement
                // IJZAdManager throws ClassCastException here, which is not caught.
                return (IJZAdManager) clazz.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    private void loadDexClass(boolean loadType) {
        IJZAdManager adManager;
        if (loadType) {
            String jarDexFilePath = copyFile();
            // A failed or missing copy returns before setAdManager, leaving adManager null.
            if (Utils.isBlank(jarDexFilePath)) {
                return;
            }

            adManager = loadAdDex(context, jarDexFilePath);
        } else {
            adManager = loadSysClass(context);
        }

        setAdManager(adManager);
    }


    private IJZAdManager loadSysClass(Context context) {
        Class<?> clazz = null;
        try {
            // Finds the class only when it is compiled into the app itself.
            clazz = context.getClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            Utils.logD("ad-plugin not exist");
        }

        if (clazz != null) {
            Utils.logD("ad-plugin exist");
            try {
                return (IJZAdManager) clazz.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public IJZAdManager getAdManager() {
        return adManager;
    }

    public void setAdManager(IJZAdManager adManager) {
        this.adManager = adManager;
    }

}
