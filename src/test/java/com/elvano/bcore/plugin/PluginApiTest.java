/*
 * Tests PluginApi.launch against assets built at run time. module makes a zip holding classes.dex
 * and stores a name as the zip comment. appWith packs that zip into an APK under assets/bcore_plu/
 * and serves it through a context whose asset manager reads only that APK. The tests check three
 * things: the module is copied to a fixed per-name path and recorded in PluDB, it is replaced when
 * its version changes, and a null context or an empty asset folder only produce warnings.
 */
package com.elvano.bcore.plugin;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.util.Log;

import com.elvano.bcore.plugin.local.PluDB;
import com.elvano.bcore.plugin.model.PluUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginApiTest {

    static byte[] module(String comment) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
            // PluUtil.nameFromFile reads this comment back, which is how the tests tell one copy
            // from another.
            zip.setComment(comment);
        }
        return bytes.toByteArray();
    }

    /** An app whose assets are bcore_plu/<asset> holding a module with the given comment. */
    static Context appWith(String asset, String comment) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), asset + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/bcore_plu/" + asset));
            zip.write(module(comment));
        }
        // AssetManager offers no public constructor or addAssetPath, so reflection builds one that
        // sees just the generated APK.
        AssetManager am = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, apk.getPath());
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return am;
            }

            @Override
            public Context getApplicationContext() {
                // Returning this means that code switching to the application context still lands
                // on the wrapper and its replacement assets.
                return this;
            }
        };
    }

    @Test
    public void bundledModuleIsCopiedRecordedAndReplacedWhenItsVersionChanges() throws Exception {
        PluginApi.launch(appWith("pay_1.0.zip", "pay_1.0"));
        String used = RuntimeEnvironment.getApplication().getFilesDir() + "/.supersdk/plugin/module/pay/default/pay.zip";
        assertEquals(used, PluDB.getDefault().queryFromName("pay").getUsed());
        assertEquals("pay_1.0", PluUtil.nameFromFile(used));
        PluginApi.launch(appWith("pay_1.1.zip", "pay_1.1"));
        // The path is the same but the comment is new, so the second launch overwrote the file
        // instead of adding a row, as the count of one confirms.
        assertEquals("pay_1.1", PluUtil.nameFromFile(used));
        assertEquals(1, PluDB.getDefault().queryAll().size());
    }

    @Test
    public void missingContextOrNoModulesIsOnlyLogged() throws Exception {
        PluginApi.launch(null);
        PluginApi.launch(RuntimeEnvironment.getApplication());
        List<String> warnings = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("bcore")) if (item.type == Log.WARN) warnings.add(item.msg);
        // The plain application has no bcore_plu assets, which produces the second and third
        // warnings in that order.
        assertEquals(List.of("plugin exception! context is null", "assets plu is empty", "plugin list is empty, plugin is failed"), warnings);
    }
}
