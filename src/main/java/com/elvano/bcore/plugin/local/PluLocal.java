/*
 * Keeps module zip files in local storage. init copies each zip bundled in the assets folder
 * "bcore_plu" into that module's default folder under the root directory when the copy is missing
 * or its version differs. It records each copy through PluDB and returns every stored record.
 * getDownPath picks the path for a new download of a module, alternating between its first and
 * second folders. Asset names follow module_version.zip, e.g. "pay_3.zip" gives module "pay" and
 * version "3".
 */
package com.elvano.bcore.plugin.local;

import android.content.Context;
import android.text.TextUtils;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.plugin.model.FileInfo;
import com.elvano.bcore.plugin.model.PluUtil;
import com.elvano.bcore.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PluLocal {
	
	private String mRootDir;
	
	private PluLocal() {
		
	};
	
	/**
	 * A root given here is kept; the shared instance starts without one, so init fills in the
	 * default.
	 */
	public PluLocal(String root) {
		mRootDir = root;
	}
	
    private static class InstanceImpl {
        private static final PluLocal mInstance = new PluLocal();
    }

    public static PluLocal getDefault() {
        return InstanceImpl.mInstance;
    }

	public List<FileInfo> init(Context context) {
		BCoreLog.d("init");
		if (context.getApplicationContext() != null) {
			context = context.getApplicationContext();
		}
		// The default root is a fixed plugin/module folder below getFilesDir(), set on the first
		// call and reused afterwards.
		if (TextUtils.isEmpty(mRootDir)) {
			File dir = context.getFilesDir();
			mRootDir = dir + "/.supersdk/plugin/module";
		}
		PluUtil.createDir(mRootDir);
		BCoreLog.v("root=" + mRootDir);
		//把assets目录的中模块放入create目录下
		//1.适用于随包升级
		PluDB.getDefault().init(context);
		String[] list = null;
		try {
			list = context.getAssets().list("bcore_plu");
		} catch (IOException e) {
		}
		// With no bundled modules init returns null even if PluDB holds records from earlier runs,
		// so PluginApi then loads nothing.
		if (list == null || list.length <= 0) {
			BCoreLog.w("assets plu is empty");
			return null;
		}
		int len = list.length;
		for (int i=0; i<len; i++) {
			handler(context, list[i]);
		}
		// Returns every stored record, not only the modules handled in this call.
		return PluDB.getDefault().queryAll();
	}
	
	/**
	 * For a module with no record, creates its default, first and second folders and returns
	 * default/name.zip. For a known module, returns the slot the current used path is not in,
	 * deleting any old file there. A used path containing "/second" gives first/name.zip; any
	 * other gives second/name.zip. Returns null for an empty name.
	 */
	public String getDownPath(String name) {
		BCoreLog.d("getDownPath");
		if (TextUtils.isEmpty(name)) {
			BCoreLog.w("down path is empty");
			return null;
		}
		String path = null;
		FileInfo find = PluDB.getDefault().queryFromName(name);
		if (find == null) {
			PluUtil.createDir(StringUtil.assem(mRootDir, "/", name, "/", "/default"));
			PluUtil.createDir(StringUtil.assem(mRootDir, "/", name, "/", "/first"));
			PluUtil.createDir(StringUtil.assem(mRootDir, "/", name, "/", "/second"));
			path = StringUtil.assem(mRootDir, "/", name, "/", "/default", "/", name, ".zip");
		} else {
			File file = null;
			if (find.getUsed().contains("/second")) {
				file = new File(StringUtil.assem(mRootDir, "/", name, "/first", "/", name, ".zip"));
			} else {
				file = new File(StringUtil.assem(mRootDir, "/", name, "/second", "/", name, ".zip"));
			}
			if (file.exists()) {
				file.delete();
			}
			path = file.getAbsolutePath();
		}
		return path;
	}

	/**
	 * A null info returns false without touching the database.
	 */
	public boolean update(FileInfo info) {
		if (info == null) {
			return false;
		}
		return PluDB.getDefault().update(info);
	}
			
	/**
	 * Syncs one bundled asset into root/module/default/module.zip. A missing copy is copied and
	 * recorded. Otherwise the name PluUtil.nameFromFile returns for the copy is split like the
	 * asset name. The copy is replaced and recorded again only when the module matches and the
	 * version differs.
	 */
	private void handler(Context context, String name) {
		BCoreLog.v(StringUtil.assem("handler ", name));
		if (name.contains("_") == false) {
			BCoreLog.w("assets plu name is error");
			return;
		}
		// E.g. "pay_3.zip" becomes ["pay", "3"]. Only the first two parts are used as module and
		// version.
		String[] fold = name.replace(".zip", "").split("_");
		String assetspath = StringUtil.assem("bcore_plu", "/", name);
		String destpath = StringUtil.assem(mRootDir, "/", fold[0], "/default", "/", fold[0], ".zip");
		File file = new File(destpath);
		if (!file.exists()) {
			BCoreLog.d("no data");
			PluUtil.createDir(StringUtil.assem(mRootDir, "/", fold[0], "/", "/default"));
			PluUtil.createDir(StringUtil.assem(mRootDir, "/", fold[0], "/", "/first"));
			PluUtil.createDir(StringUtil.assem(mRootDir, "/", fold[0], "/", "/second"));
			//复制assets中的模块文件到宿主包
			PluUtil.copyFromAssets(context, assetspath, destpath);
			//存数据库
			FileInfo info = new FileInfo();
			info.setName(fold[0]);
			info.setVersion(fold[1]);
			// The record points at the default copy, so that copy is the one later loaded.
			info.setUsed(destpath);
			info.setMd5(PluUtil.getUninstallSign(destpath));
			info.setDate(new File(destpath).lastModified());
			PluDB.getDefault().update(info);
			return;
		}
		String mod = PluUtil.nameFromFile(destpath);
		if (TextUtils.isEmpty(mod) || mod.contains("_") == false) {
			BCoreLog.w(StringUtil.assem("local def plu flag is error-", mod));
			return;
		}
		String[] use = mod.split("_");
		if (!fold[0].equals(use[0])) {
			BCoreLog.w(StringUtil.assem(fold[0], "-", use[0], " module is different"));
			return;
		}
		if (fold[1].equals(use[1])) {
			//没有更新
			BCoreLog.d("updated");
			return;
		}
		// A differing version, higher or lower, overwrites the copy. PluDB.update then replaces
		// the module's row because it reuses the stored id for the same name.
		if (file.exists()) {
			//更新
			BCoreLog.d("updating");
			//复制assets中的模块文件到宿主包,覆盖之前的模块
			PluUtil.copyFromAssets(context, assetspath, destpath);
			//存数据库
			FileInfo info = new FileInfo();
			info.setName(fold[0]);
			info.setVersion(fold[1]);
			info.setUsed(destpath);
			info.setMd5(PluUtil.getUninstallSign(destpath));
			info.setDate(new File(destpath).lastModified());
			PluDB.getDefault().update(info);
		}
	}
}
