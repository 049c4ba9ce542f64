/*
 * Loads a prepared module list into the running app in two steps, code first and then resources.
 * It returns false at the first null argument or failed step. If the resource step fails, the code
 * already added by loadSrc stays in place.
 */
package com.elvano.bcore.plugin.load;

import android.content.Context;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.plugin.model.FileInfo;

import java.util.List;

public class PluLoad {

    public static final boolean start(Context context, List<FileInfo> list) {
        if (context == null) {
            BCoreLog.d("PluLoad|start:context为空");
            return false;
        }
        if (list == null) {
            BCoreLog.d("PluLoad|start:list为空");
            return false;
        }
        if (LoadApk.loadSrc(context, list) == false) {
            BCoreLog.d("PluLoad|start:加载代码失败");
            return false;
        }
        if (LoadApk.loadReSource(context, list) == false) {
            BCoreLog.d("PluLoad|start:加载资源失败");
            return false;
        }
        BCoreLog.d("PluLoad|start:插件加载成功");
        return true;
    }
}
