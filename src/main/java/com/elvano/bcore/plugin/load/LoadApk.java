/*
 * Makes module zip files usable by the running app through reflection on platform internals.
 * loadSrc builds one dex path element per module and places the new elements after the class
 * loader's existing ones, so classes already on the app's path are found first. loadReSource then
 * adds each zip to the context's asset manager. Both return true only if every step succeeds, and
 * false after logging any exception. PluLoad calls them in that order with the same list.
 */
package com.elvano.bcore.plugin.load;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.plugin.model.FileInfo;

import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class LoadApk {

    public static boolean loadSrc(Context context, List<FileInfo> infos) {
        try {
            ClassLoader loader = context.getClassLoader();
            // pathList is looked up on the superclass of DexClassLoader, so the app's loader must
            // share that superclass; if the field is absent, NoSuchFieldException makes the method
            // return false.
            Field pathList = DexClassLoader.class.getSuperclass().getDeclaredField("pathList");
            pathList.setAccessible(true);
            Object raw = pathList.get(loader);

            Field dexElements = raw.getClass().getDeclaredField("dexElements");
            dexElements.setAccessible(true);
            Object value = dexElements.get(raw);

            // The element type comes from the existing array, so the new elements and the merged
            // array match it; if no (File, boolean, File, DexFile) constructor exists, the method
            // returns false.
            Class<?> clazz = value.getClass().getComponentType();
            Constructor<?> constructor = clazz.getConstructor(File.class, boolean.class, File.class, DexFile.class);

            // Any invalid entry returns false before dexElements is replaced, so a partial list is
            // never installed.
            Object[] array = new Object[infos.size()];
            // 生成新的数据
            for (int i = 0; i < infos.size(); i++) {
                FileInfo info = infos.get(i);
                if (info == null) {
                    BCoreLog.d("LoadApk|for循环：info为空");
                    return false;
                }
                if (TextUtils.isEmpty(info.getUsed())) {
                    BCoreLog.d("LoadApk|for循环：info.getUsed为空");
                    return false;
                }
                if (TextUtils.isEmpty(info.getName())) {
                    BCoreLog.d("LoadApk|for循环：info.getName()为空");
                    return false;
                }
                if (!info.getUsed().endsWith(".zip")) {
                    BCoreLog.d("LoadApk|for循环：info.getUsed()后缀不是zip，认为是bug，直接return");
                    return false;
                }
                File file = new File(info.getUsed());
                if (!file.exists() || !file.isFile()) {
                    BCoreLog.d("LoadApk|for循环：info.getUsed转化为file后，不存在或者不是文件");
                    return false;
                }
                // The optimized dex goes next to the zip under the module name, e.g. used
                // ".../app/default/app.zip" with name "app" gives ".../app/default/app.dex".
                String path = file.getParent() + "/" + info.getName() + ".dex";
                DexFile dex = DexFile.loadDex(file.getCanonicalPath(), path, 0);
                constructor.setAccessible(true);
                // Each element is built from the zip file, the boolean false, the same zip file
                // and the loaded DexFile.
                array[i] = constructor.newInstance(file, false, file, dex);
                BCoreLog.d("LoadApk|for循环:" + info.getName() + "模块生产dex成功");
            }

            // 获取需要合并的数据
            int len1 = Array.getLength(value);
            int len2 = array.length;
            // Existing elements keep indices 0 to len1-1 and the new ones follow, e.g. 3 existing
            // and 2 modules give length 5 with the modules at 3 and 4.
            Object arr = Array.newInstance(clazz, len1 + len2);
            for (int i = 0; i < len1 + len2; i++) {
                if (i < len1) Array.set(arr, i, Array.get(value, i));
                else Array.set(arr, i, Array.get(array, i - len1));
            }

            // 反射修改对象属性
            dexElements.set(raw, arr);
            return true;
        } catch (NoSuchFieldException e) {
            // Every failure is only logged at debug level and falls through to return false.
            BCoreLog.d("LoadApk|loadSrc" + e.getMessage());
        } catch (IllegalAccessException e) {
            BCoreLog.d("LoadApk|loadSrc" + e.getMessage());
        } catch (NoSuchMethodException e) {
            BCoreLog.d("LoadApk|loadSrc" + e.getMessage());
        } catch (IOException e) {
            BCoreLog.d("LoadApk|loadSrc" + e.getMessage());
        } catch (InvocationTargetException e) {
            BCoreLog.d("LoadApk|loadSrc" + e.getMessage());
        } catch (InstantiationException e) {
            BCoreLog.d("LoadApk|loadSrc" + e.getMessage());
        } catch (Exception e) {
            BCoreLog.d("LoadApk|loadSrc" + e.getMessage());
        }
        return false;
    }

    /**
     * Adds each module's zip path to the context's AssetManager through the hidden addAssetPath
     * method. Unlike loadSrc it checks no entries: a null element throws, which is caught and
     * returns false. Paths added before the failure are not undone.
     */
    public static boolean loadReSource(Context context, List<FileInfo> infos) {
        try {
            AssetManager asset = context.getAssets();
            Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            addAssetPath.setAccessible(true);
            // 在for循环中调用addAssetPath
            for (int i = 0; i < infos.size(); i++) {
                // The value addAssetPath returns is ignored, so a path it rejects does not make
                // this method fail.
                addAssetPath.invoke(asset, infos.get(i).getUsed());
            }
            return true;
        } catch (IllegalAccessException e) {
            BCoreLog.d("LoadApk|loadReSource" + e.getMessage());
        } catch (NoSuchMethodException e) {
            BCoreLog.d("LoadApk|loadReSource" + e.getMessage());
        } catch (InvocationTargetException e) {
            BCoreLog.d("LoadApk|loadReSource" + e.getMessage());
        } catch (Exception e) {
            BCoreLog.d("LoadApk|loadReSource" + e.getMessage());
        }
        return false;
    }
}
