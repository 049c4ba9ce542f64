/*
 * Stores log records in a local database and uploads them one by one from a background
 * HandlerThread; it also records crashes before handing them to the previous uncaught-exception
 * handler. save posts a record to that thread, which filters it by the upload-level bitmask,
 * stores it and starts a send pass. flush starts a send pass on its own. A pass repeatedly takes
 * the first stored row, deletes it if it is two days old or more, and uploads it to an endpoint
 * chosen by its event type. A row is removed on success or after five failed tries, and passes
 * stop when the network is down, the table is empty or a daily cap is reached.
 */
package com.elvano.sdk.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.elvano.android.framework.DbUtils;
import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.exception.DbException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.android.framework.util.LogUtils;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LogHandler implements Thread.UncaughtExceptionHandler {
	private final int MESSAGE_SAVE_AND_SEND = 0;
	private final int MESSAGE_SEND = 1;

	private final String URL_CHINA = "https://sdkstat.gamevendor.example/report";
	private final String URL_FOREIGN = "https://stat.gameportal.example/report";
	private final String URL_CMD = "https://sdkstat.gamevendor.example/cmdReport";
	private final String URL_BA_DXECOS = "https://dxecosdk.gamevendor.example/log";
	private final String URL_BA_WEB = "https://websdk.gamevendor.example/log";

	/**
	 * Default endpoint, set by the constructor and by setUrl; CMD and the two BA event types
	 * ignore it and use their own constants.
	 */
	private String mUrl = URL_CHINA;

	private Context mContext;
	private DbUtils mDbUtils;
	private HttpUtils mHttpUtils;
	private Handler mHandler;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * Bitmask of accepted LogType values; 1023 sets the low ten bits, and 0 drops every saved
	 * record.
	 */
	private int mUploadLevel = 1023;

	private static final String DB_NAME = "LogCollector";
	private static final int DB_VERSION = 2;

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public void setUploadLevel(int level) {
		this.mUploadLevel = level;
	}

	public LogHandler(Context context, final Thread.UncaughtExceptionHandler defaultHandler, final boolean isForeign) {
		mUrl = isForeign ? URL_FOREIGN : URL_CHINA;
		mContext = context.getApplicationContext();
		mDbUtils = DbUtils.create(context, DB_NAME, DB_VERSION, null);
		mHttpUtils = new HttpUtils();
		mDefaultHandler = defaultHandler;
		// Creates mHandler, which flush and save post to, so it has to run before either can be
		// called.
		init();
	}

	private void init() {
		HandlerThread ht = new HandlerThread("LogHandler");
		ht.start();
		mHandler = new Handler(ht.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MESSAGE_SAVE_AND_SEND:
					LogInfo info = (LogInfo) msg.obj;
					if (info == null) {
						return;
					}

					LogType type = info.getType();
					// Example: a type value of 4 with level 1023 gives 4, so the record is kept;
					// with level 3 the result is 0, and the record is dropped without a send pass.
					if (type == null || (type.getValue() & mUploadLevel) == 0) {
						return;
					}
					saveLog(info);
					// after saving, fall through to send
				case MESSAGE_SEND:
					send();
					break;
				}
			}

		};
		// Queues a first send pass so that rows left from earlier runs are uploaded.
		flush();
	}

	public void flush() {
		// Skips posting while a send pass is already waiting, so repeated flushes collapse into
		// one.
		if (!mHandler.hasMessages(MESSAGE_SEND)) {
			Message.obtain(mHandler, MESSAGE_SEND).sendToTarget();
		}
	}

	public void save(LogInfo info) {
		Message.obtain(mHandler, MESSAGE_SAVE_AND_SEND, info).sendToTarget();
	}

	private void saveLog(LogInfo info) {
		try {
			UploadInfo ui;
			// Once 100 rows are stored, no new row is created: the first stored row is loaded and
			// its device fields and timestamp are refreshed.
			if (mDbUtils.count(UploadInfo.class) >= 100) {
				ui = mDbUtils.findFirst(UploadInfo.class);
			} else {
				ui = UploadInfo.create(info);
			}
			ui.setDeviceId(Tools.getDeviceId(mContext));
			ui.setDeviceCookie(Tools.getDeviceCookie(mContext));
			ui.setNetworkType(Tools.getNetworkType(mContext));
			ui.setOs(Tools.getAndroidVerion());
			ui.setPackageName(Tools.getPackageName(mContext));
			ui.setVersion(Tools.getVersionName(mContext));
			ui.setPhoneModel(Tools.getBrand());
			// Reset to now on every save; isMoreThanTwoDays measures age from this value.
			ui.setTs(System.currentTimeMillis());
			ui.setDeviceName(Tools.getDeviceUser(mContext));
			ui.setChannelId(Tools.getChannelId(mContext));
			ui.setNetOperator(Tools.getNetOperator(mContext));
			ui.setLanguage(Tools.getLanguage());
			ui.setPhoneNumber(Tools.getPhoneNumber(mContext));
			String configId = info.getConfigId();
			if (TextUtils.isEmpty(configId)) {
				configId = Tools.getConfigId(mContext);
				if (TextUtils.isEmpty(configId)) {
					configId = "-1";
				}
			}
			ui.setConfigId(configId);
			mDbUtils.saveOrUpdate(ui);

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	private void send() {
		UploadInfo info = findFirst();

		if (!allowSend(info)) {
			return;
		}

		// A stale row is deleted and the pass goes on with the next first row.
		if (isMoreThanTwoDays(info)) {
			try {
				mDbUtils.delete(info);
				LogUtils.e("MoreThanTwoDays");
				send();
			} catch (DbException e) {
				e.printStackTrace();
			}
			return;
		}

		try {
			sendData(info);
			// Pauses two seconds on the worker thread between uploads. A failed row is still first
			// in the table, so it is retried after each pause until its fifth failure removes it.
			Thread.sleep(2000);
			send();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	private void sendData(UploadInfo info) {
		RequestParams params = getParams(info);

		mHttpUtils.configTimeout(5000);
		try {
			String url = mUrl;
			// CMD events go to URL_CMD, the two BA types to their own URLs with body fields taken
			// from extras, and all other types to mUrl.
			if (LogType.CMD.getName().equals(info.getEventType())) {
				url = URL_CMD;
			}

			if (LogType.EXTERNAL_BA_DXECOS.getName().equals(info.getEventType()) ||

			LogType.EXTERNAL_BA_WEB.getName().equals(info.getEventType())) {

				if (LogType.EXTERNAL_BA_DXECOS.getName().equals(info.getEventType())) {
					url = URL_BA_DXECOS;
				} else {
					url = URL_BA_WEB;
				}
				boolean success = false;
				params = getBaParams(info);
				String resp = mHttpUtils.sendSync(HttpRequest.HttpMethod.POST, url, params, String.class);
				// Success means the text before the first | is 0, e.g. 0|ok; a null response
				// throws, and the outer catch then counts the upload as failed.
				if ("0".equals(resp.split("\\|")[0])) {
					success = true;
				}

				if (success) {
					try {
						mDbUtils.delete(info);
						LogUtils.e("http:success");
						return;
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}

			else {
				UploadResponse resp = mHttpUtils.sendSync(HttpRequest.HttpMethod.POST, url,
						params, UploadResponse.class);

				if (resp != null && resp.isSuccess()) {
					try {
						mDbUtils.delete(info);
						LogUtils.e("http:success");
						return;
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached after a failed upload, an exception, or a success whose delete failed. Example:
		// uploadTimes 4 gives times 5, and the row is deleted; uploadTimes 2 is saved back as 3.
		int times = info.getUploadTimes() + 1;
		if (times >= 5) {
			try {
				mDbUtils.delete(info);
				LogUtils.e("delete:" + times);
			} catch (DbException e) {
				e.printStackTrace();
			}
			return;
		}

		try {
			info.setUploadTimes(times);
			mDbUtils.update(info);
			LogUtils.e("update");
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	private RequestParams getBaParams(UploadInfo info) {
		RequestParams params = new RequestParams();

		String extras = info.getExtras();
		// Empty extras give an empty body; JSON that fails to parse gives no fields either,
		// because the constructor throws before any key is read.
		if (TextUtils.isEmpty(extras)) {
			return params;
		}
		JSONObject json;
		try {
			json = new JSONObject(extras);
			Iterator<String> itr = json.keys();
			while (itr.hasNext()) {
				String key = itr.next();
				String value = json.getString(key);
				params.addBodyParameter(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return params;
	}

	private boolean isMoreThanTwoDays(UploadInfo info) {
		long ts = info.getTs();
		long now = System.currentTimeMillis();
		// Counts whole days by integer division: 47 hours gives 1 and the row is kept, 48 hours
		// gives 2 and it is discarded.
		long days = (now - ts) / (24 * 60 * 60 * 1000);
		return days >= 2;
	}

	private RequestParams getParams(UploadInfo info) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("event_id", info.getEvent());
		params.addBodyParameter("event_type", info.getEventType());
		params.addBodyParameter("package_name", info.getPackageName());
		if (!TextUtils.isEmpty(info.getDescription())) {
			params.addBodyParameter("description", info.getDescription());
		}
		if (!TextUtils.isEmpty(info.getDetail())) {
			params.addBodyParameter("stack", info.getDetail());
		}
		if (!TextUtils.isEmpty(info.getServer())) {
			params.addBodyParameter("server", info.getServer());
		}

		if (!TextUtils.isEmpty(info.getAccount())) {
			params.addBodyParameter("account", info.getAccount());
		}
		if (!TextUtils.isEmpty(info.getRoleName())) {
			params.addBodyParameter("rolename", info.getRoleName());
		}
		if (!TextUtils.isEmpty(info.getVersion())) {
			params.addBodyParameter("version", info.getVersion());
		}
		params.addBodyParameter("extras", info.getExtras());

		params.addBodyParameter("device_id", info.getDeviceId());

		params.addBodyParameter("device_cookie", info.getDeviceCookie());
		params.addBodyParameter("network_type", info.getNetworkType());
		params.addBodyParameter("phone_model", info.getPhoneModel());
		params.addBodyParameter("os", info.getOs());
		params.addBodyParameter("ts", String.valueOf(info.getTs()));
		params.addBodyParameter("device_name", info.getDeviceName());

		params.addBodyParameter("channel_id", info.getChannelId());
		params.addBodyParameter("net_op", info.getNetOperator());

		params.addBodyParameter("os_language", info.getLanguage());
		params.addBodyParameter("phone_number", info.getPhoneNumber());
		if (!TextUtils.isEmpty(info.getRoleId())) {
			params.addBodyParameter("role_id", info.getRoleId());
		}
		params.addBodyParameter("os_type", info.getOsType());
		params.addBodyParameter("os_config_id", info.getConfigId());

		return params;
	}

	private boolean allowSend(UploadInfo info) {
		if (!Tools.isNetworkConnected(mContext)) {
			return false;
		}

		if (info == null) {
			return false;
		}

		if (LogType.INTERNAL_NORMAL.getName().equals(info.getEventType())
				|| LogType.EXTERNAL_NORMAL.getName().equals(
						info.getEventType())) {
			return true;
		}

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		int max = sp.getInt("max_send_count", 0);
		// With no stored date the default is now, so the first check counts as the same day and
		// starts from 0.
		long prevDateLong = sp.getLong("send_date", System.currentTimeMillis());
		Date prevDate = new Date(prevDateLong);
		Date currentDate = new Date();

		// Compares calendar days in local time. Example: on the same day a count of 999 becomes
		// 1000 and the send goes ahead; at 1000 sends are refused until the day changes, when the
		// count restarts at 1. A check counts even if the upload then fails.
		if (prevDate.getYear() == currentDate.getYear()
				&& prevDate.getMonth() == currentDate.getMonth()
				&& prevDate.getDate() == currentDate.getDate()) {
			if (max < 1000) {
				sp.edit().putInt("max_send_count", max + 1).putLong("send_date", prevDateLong).commit();
			} else {
				return false;
			}
		} else {
			sp.edit().putInt("max_send_count", 1)
					.putLong("send_date", System.currentTimeMillis()).commit();
		}

		return true;
	}

	private UploadInfo findFirst() {
		UploadInfo info = null;
		try {
			// Returns null for an empty table or a database error; allowSend treats both as
			// nothing to send.
			info = mDbUtils.findFirst(UploadInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return info;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		LogInfo li = LogInfo.crash();
		li.setDescription("crash");
		li.setDetail(getCrashReport(ex));
		li.setEvent("crash");

		// Written on the crashing thread rather than through mHandler, so the row is stored before
		// the previous handler runs; a later send pass uploads it.
		saveLog(li);

		mDefaultHandler.uncaughtException(thread, ex);

	}

	private String getCrashReport(Throwable excp) {
		StringBuffer sb = new StringBuffer();

		// The exception line comes first, then one line per stack frame; causes are not included.
		sb.append("Exception: " + excp.toString() + "\n");
		StackTraceElement[] arr = excp.getStackTrace();
		for (int i = 0; i < arr.length; i++) {
			sb.append(arr[i].toString() + "\n");
		}
		return sb.toString();
	}

}
