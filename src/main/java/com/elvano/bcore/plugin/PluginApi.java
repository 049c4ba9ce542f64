/*
 * Starts plugins. With a non-null context it asks PluLocal to prepare the bundled modules and
 * return their stored records, then hands a non-empty list to PluLoad.start. A null context or an
 * empty list only logs a warning.
 */
package com.elvano.bcore.plugin;

import android.content.Context;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.plugin.load.PluLoad;
import com.elvano.bcore.plugin.local.PluLocal;
import com.elvano.bcore.plugin.model.FileInfo;

import java.util.List;

public class PluginApi {

    public static void launch(Context context) {
        BCoreLog.i("launch");
        if (context == null) {
            BCoreLog.w("plugin exception! context is null");
            return;
        }
        List<FileInfo> list = PluLocal.getDefault().init(context);
        if (list == null || list.isEmpty()) {
            BCoreLog.w("plugin list is empty, plugin is failed");
            return;
        }
        PluLoad.start(context, list);
    }
}
