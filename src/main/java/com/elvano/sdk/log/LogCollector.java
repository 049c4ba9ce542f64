/*
 * Static front for one shared LogHandler. init creates it once and installs it as the default
 * uncaught-exception handler, keeping the previous handler for chaining. The other methods forward
 * to it and do nothing until init has run.
 */
package com.elvano.sdk.log;

import android.content.Context;

import com.elvano.android.framework.util.LogUtils;

public final class LogCollector {

	private static LogHandler mLogHandler;
	public static final String VERSION = "1.2.4";

	public static void init(Context context) {
		init(context, false);
	}

	public static void init(Context context, boolean isForeign) {
		// Runs on every init call, not only the first.
		LogUtils.allowE = false;
		if (null == mLogHandler) {
			Thread.setDefaultUncaughtExceptionHandler(mLogHandler = new LogHandler(context, Thread.getDefaultUncaughtExceptionHandler(), isForeign));
		}
	}

	public static void changeUrl(String url) {
		if (null != mLogHandler) {
			mLogHandler.setUrl(url);
		}
	}

	public static void setUploadLevel(int level) {
		if (null != mLogHandler) {
			mLogHandler.setUploadLevel(level);
		}
	}

	public static void save(LogInfo info) {
		if (null != mLogHandler) {
			mLogHandler.save(info);
		}
	}

	public static void flush() {
		if (null != mLogHandler) {
			mLogHandler.flush();
		}
	}

}
