/*
 * Hosts the Unity player and bridges calls from Unity script to the RiverSDKApi account, payment
 * and share services, the LebianSdk resource downloader, Firebase instance IDs and device queries
 * such as storage, battery, brightness, visible frame and emulator checks. Most asynchronous
 * results go back through UnityPlayer.UnitySendMessage as a JSON envelope built by
 * getCallBackJson, addressed to the gameObjectName and methodName that Unity supplies through
 * setGameObject. The SDK init result can arrive before setGameObject, so it is held in initCode
 * and initMsg and sent when setGameObject runs. onCreate must run first, because it assigns
 * riverSDKApi and the brightness observer that the lifecycle overrides dereference.
 */
package com.welrivio.king;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.galtenor.assetsonly.IDownloadProportionCallback;
import com.galtenor.assetsonly.LebianSdk;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.share.SocialType;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.tencent.bugly.agent.GameAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    public static final String TAG = "RiverSDKActivity";

    /**
     * Singleton assigned in onCreate; every later lifecycle override and Unity-called SDK method
     * dereferences it without a null check.
     */
    private RiverSDKApi riverSDKApi;
    /**
     * Created and registered in onCreate and unregistered in onDestroy; RegisterUnityCall hands it
     * its own Unity target, separate from gameObjectName.
     */
    BrightnessObserver m_brightnessObserver;
    /**
     * Stays null until registerBatteryReceiver runs; being non-null both blocks a second
     * registration and tells onDestroy there is something to unregister.
     */
    private BroadcastReceiver mBatteryReceiver;
    /**
     * Unity target for SDK results, paired with methodName; both are null until setGameObject, and
     * only the init result is held back for that case.
     */
    String gameObjectName;
    String methodName;
    private String appkey = "YOUR_APP_KEY";
    /**
     * Buffered init result: initMsg being non-empty means a result is waiting for setGameObject,
     * which sends it once and then clears initMsg.
     */
    private int initCode;
    private String initMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "----------onCreate-------------");
        super.onCreate(savedInstanceState);

        // Turns on logging in GameAgent before the SDK init below.
        GameAgent.setLogEnable(true);

        m_brightnessObserver = new BrightnessObserver(new Handler());
        m_brightnessObserver.Init(this);
        m_brightnessObserver.register();

        riverSDKApi = RiverSDKApi.getInstance();
        // The init callback either sends at once, when Unity has already named its target, or
        // stores code and message so setGameObject can send them later; TextUtils.isEmpty treats
        // both null and "" as not set.
        riverSDKApi.sqSDKInit(this, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> map) {
                Log.d(TAG, "----------sqSDKInit-------------" + map.get("packageName") + "  :" + map.get("gid") + "  :" + map.get("pid") + " :" + map.get("ptCode") + " :" + map.get("device"));
                // Builds the init JSON from the five map values; getInitMsg stores the device
                // value under "DEV".
                String msg = getInitMsg(map.get("packageName"), map.get("gid"), map.get("pid"), map.get("ptCode"), map.get("device"));
                if (!TextUtils.isEmpty(gameObjectName)) {
                    UnityPlayer.UnitySendMessage(gameObjectName, methodName, getCallBackJson("init", statusCode, msg));
                } else {
                    initCode = statusCode;
                    initMsg = msg;
                }
                Log.i(TAG, "初始化成功");
            }
        });
        // Runs after sqSDKInit has been called with its callback.
        riverSDKApi.onCreate(this);

        // Registered once per onCreate; status 1 turns the map into login JSON that carries
        // isLogout from the SDK, and any other status sends code -1 with the map's "msg" and shows
        // a toast.
        riverSDKApi.sqSDKSetSwitchAccountCallback(new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> map) {
                if (1 == statusCode) {
                    String isLogout = map.get("isLogout");
                    String userType = map.get("userType");
                    String userId = map.get("userId");
                    String sign = map.get("sign");
                    String timeStamp = map.get("timeStamp");
                    String dev = map.get("device");
                    String gameCode = map.get("gameCode");
                    String channelId = map.get("channelId");
                    // The sign value is masked as "***" in the log, while the real value still
                    // goes into the JSON sent to Unity.
                    Log.i(TAG, "userType:    \n"
                            + "userId" + ":" + userId + "    \n"
                            + "sign" + ":" + "***" + "    \n"
                            + "timeStamp" + ":" + timeStamp + "    \n"
                            + "dev" + ":" + dev + "    \n"
                            + "gameCode" + ":" + gameCode + "    \n"
                            + "channelId" + ":" + channelId);


                    Log.e("37 sdk MainActivity", "悬浮窗切换账号成功");
                    final String msg = getLoginMsg(userType, userId, sign, timeStamp, dev, gameCode, channelId, isLogout);
                    // Sent under event name "switchaccount" so Unity can tell it apart from a
                    // "login" result, which always carries an empty isLogout.
                    UnityPlayer.UnitySendMessage(gameObjectName, methodName, getCallBackJson("switchaccount", 1, msg));

                } else {
                    String msg = map.get("msg");

                    UnityPlayer.UnitySendMessage(gameObjectName, methodName, getCallBackJson("switchaccount", -1, msg));
                    Log.e("37 sdk MainActivity", "悬浮窗切换账号失败 " + msg);
                    Toast.makeText(MainActivity.this, "悬浮窗切换账号失败:\n msg=" + msg, Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    @Override
    protected void attachBaseContext(final Context base) {
        // MultiDex.install has to run in attachBaseContext, before super and before any class from
        // a secondary dex is loaded.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    /**
     * Each lifecycle override below calls super first and then forwards the same event, with this
     * activity, to riverSDKApi.
     */
    @Override
    protected void onStop() {
        Log.d(TAG, "----------onStop-------------");
        super.onStop();
        riverSDKApi.onStop(this);
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "----------onStart-------------");
        super.onStart();
        riverSDKApi.onStart(this);
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "----------onRestart-------------");
        super.onRestart();
        riverSDKApi.onRestart(this);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "----------onResume-------------");
        super.onResume();
        riverSDKApi.onResume(this);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "----------onDestroy-------------");
        super.onDestroy();
        // Unregisters the observer created in onCreate before the SDK is told the activity is
        // being destroyed.
        m_brightnessObserver.unregister();
        if (mBatteryReceiver != null) {
            // Uses the application context because registerBatteryReceiver registered there; one
            // unregisterReceiver call removes both of its filter registrations.
            getApplicationContext().unregisterReceiver(mBatteryReceiver);
        }
        riverSDKApi.onDestroy(this);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "----------onPause-------------");
        super.onPause();
        riverSDKApi.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "----------onNewIntent-------------");
        super.onNewIntent(intent);
        // Passes the new intent to the SDK unchanged after super has handled it.
        riverSDKApi.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "----------onActivityResult-------------");
        super.onActivityResult(requestCode, resultCode, data);
        // Request code, result code and data go to the SDK unchanged.
        riverSDKApi.onActivityResult(this, requestCode, resultCode, data);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        Log.e("supersdk", "pressed exit");
        super.onBackPressed();
    }

    /**
     * Fixed Unity target UGameManager.DeviceCallUnity, unlike the SDK results that go to
     * gameObjectName; msg is passed through as is.
     */
    public static void androidCallUnity(String msg) {
        Log.d("tsjy", "java androidCallUnity msg = " + msg);
        UnityPlayer.UnitySendMessage("UGameManager", "DeviceCallUnity", msg);
    }


    /**
     * Parses msg as JSON with a required "function" key; "set_photo_size" is the only recognized
     * value and only its local_path is logged. Malformed JSON or a missing key is caught and
     * printed, and the method returns null on every path.
     */
    public String unityCallAndroid(String msg) {
        Log.d("tsjy", "java unityCallAndroid msg = " + msg);
        try {
            JSONObject jsonObj = new JSONObject(msg);
            String func = jsonObj.getString("function");
            if (func.equals("set_photo_size")) {
                Log.d("tsjy", "set_photo_size  local_path msg = " + jsonObj.getString("local_path"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Uri getImageContentUri(Context context, String filePath) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"},
                "_data=? ",
                new String[]{filePath},
                null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            return Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
        }
        if (cursor != null) {
            cursor.close();
        }
        // 图库中没有该文件时插入一条新记录
        ContentValues values = new ContentValues();
        values.put("_data", filePath);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Copies the file into a "sun" folder on external storage under a millisecond-timestamp name,
     * then adds that copy to MediaStore. Unity gets a failure on PhotoProcess when insertImage
     * throws; otherwise the outcome depends on whether the source path still exists.
     */
    public void ShowImageInAlbum(final String path) {
        Log.i("ShowImageInAlbum  111 ", "ShowImageInAlbum");
        Log.i("ShowImageInAlbum  222", path);
        File appDir = new File(Environment.getExternalStorageDirectory(), "sun");
        if (!appDir.exists()) {
            // mkdir creates only the last folder level, and its result is not checked.
            appDir.mkdir();
        }
        // The name is the current time in milliseconds plus ".png", for example <millis>.png.
        String fileName = System.currentTimeMillis() + ".png";
        File srcFile = new File(path);
        File DICM = new File(appDir, fileName);
        // copyFile returns without writing when the source is missing or unreadable, and it
        // reports no error.
        MainActivity.copyFile(srcFile, DICM);

        try {
            // insertImage is the only call in this block declared to throw FileNotFoundException,
            // which selects the failure callback.
            MediaStore.Images.Media.insertImage(
                    this.getApplicationContext().getContentResolver(),
                    DICM.getAbsolutePath(),
                    fileName,
                    null);
            this.getApplicationContext().sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + path)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            UnityPlayer.UnitySendMessage("PhotoProcess", "SaveImageToPhotosAlbumCallBackFailure", "failure");
            return;
        }
        // The check is on the source path, not on the copy in the "sun" folder.
        if (new File(path).exists()) {
            // Posted through UnityPlayer.currentActivity so the broadcast and the success message
            // run on the UI thread.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(Uri.fromFile(new File(path)));
                    UnityPlayer.currentActivity.sendBroadcast(scanIntent);
                    UnityPlayer.UnitySendMessage("PhotoProcess", "SaveImageToPhotosAlbumCallBackSucess", "sucess");
                    Log.w("MainActivity", "SaveImageToPhotosAlbumCallBackSucess");
                }
            });
        } else {
            UnityPlayer.UnitySendMessage("PhotoProcess", "SaveImageToPhotosAlbumCallBackFailure", "failure");
            Log.w("MainActivity", "SaveImageToPhotosAlbumCallBackFailure");
        }
    }

    /**
     * Copies only when src exists, is a regular file and is readable; otherwise it does nothing.
     * I/O errors are printed and never thrown, so callers cannot tell whether the copy worked.
     */
    public static void copyFile(File src, File dst) {
        if (src.exists() && src.isFile() && src.canRead()) {
            if (!dst.exists()) {
                dst.delete();
            }
            Log.i("ShowImageInAlbum  333 ", "copyFile");
            // try-with-resources closes both streams even when read or write throws.
            try (FileInputStream fis = new FileInputStream(src);
                 FileOutputStream fos = new FileOutputStream(dst)) {
                int len = 0;
                // 1024-byte chunks; each write uses only the len bytes that the read returned.
                byte[] b = new byte[1024];
                while ((len = fis.read(b)) > 0) {
                    fos.write(b, 0, len);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    public void QuitGame() {
        Log.i("Unity", "QuitGame");
        // finish() only requests that the activity close; System.exit(0) then ends the whole
        // process at once.
        finish();
        System.exit(0);
    }

    /**
     * Streams an asset, by its path inside the APK assets, into a file at dstFilePath, using a
     * buffer sized from bufferLengthKbString. A non-numeric size makes Integer.valueOf throw
     * NumberFormatException, which these catch blocks do not handle.
     */
    public void CopyAssetsFile(String srcFilePath, String dstFilePath, String bufferLengthKbString) {
        try {
            int bufferLengthkb = Integer.valueOf(bufferLengthKbString);
            Log.e("tsjy", "java CopyFile fromFile = " + srcFilePath);
            Log.e("tsjy", "java CopyFile toFile = " + dstFilePath);
            Log.e("tsjy", "java CopyFile lengthEachTime = " + bufferLengthKbString);
            InputStream inputstream = this.getResources().getAssets().open(srcFilePath);
            BufferedInputStream inputbuffer = new BufferedInputStream(inputstream);
            // FileOutputStream creates the destination file or truncates an existing one.
            BufferedOutputStream outputbuffer = new BufferedOutputStream(new FileOutputStream(new File(dstFilePath)));
            Log.e("tsjy", "java CopyFile init stream ");
            byte[] buffer = null;
            // 0 selects a 1024-byte buffer. Any other value is a count of kilobytes, so "64" gives
            // a 64 KB buffer. A negative value throws.
            if (bufferLengthkb == 0) {
                buffer = new byte[1024];
            } else {
                buffer = new byte[bufferLengthkb * 1024];
            }
            // Loops until read returns -1 at end of stream; a read of 0 bytes writes nothing and
            // goes round again.
            while (true) {
                int lengthRead = inputbuffer.read(buffer);
                if (lengthRead == -1) {
                    break;
                }
                outputbuffer.write(buffer, 0, lengthRead);
            }
            Log.e("tsjy", "java CopyFile copy stream ");
            // Closing the buffered output flushes its remaining bytes to the file, so the copy is
            // complete only after this line.
            outputbuffer.close();
            inputbuffer.close();
            Log.e("tsjy", "java CopyFile end ");
        } catch (FileNotFoundException e) {
            Log.e("tsjy", "java CopyFile FileNotFoundException " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("tsjy", "java CopyFile IOException " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Overrides brightness for this window only; screenBrightness takes 0 to 1, and a negative
     * value hands control back to the system setting.
     */
    public void SetBrightness(float value) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = value;
        getWindow().setAttributes(lp);
    }

    /**
     * Returns the window override, which stays at the negative "no override" default until
     * SetBrightness sets it.
     */
    public float GetBrightness() {
        return getWindow().getAttributes().screenBrightness;
    }

    /**
     * Reports in pixels the part of the window not covered by system decorations, for example
     * {"x":0,"y":63,"width":1080,"height":2277}; a JSONException leaves the keys written so far.
     */
    public String getWindowVisibleDisplayFrame() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        JSONObject json = new JSONObject();
        try {
            json.put("x", frame.left);
            json.put("y", frame.top);
            json.put("width", frame.width());
            json.put("height", frame.height());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    //获取Sd卡总容量
    public long getSDTotalSize() {
        // Total bytes are block size times block count, e.g. 4096 × 1,000,000 = 4,096,000,000. The
        // product is taken in long, so it does not overflow int.
        File dir = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(dir.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return blockSize * totalBlocks;
    }

    //获取Sd卡可用容量
    public long getSDAvailableSize() {
        // getAvailableBlocks counts only blocks an app may use, so this can be less than the raw
        // free space.
        File dir = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(dir.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    //获取系统内存总容量
    public long getSysTotalSize() {
        // Measures the partition returned by Environment.getRootDirectory(), not RAM, with the
        // same block arithmetic as getSDTotalSize.
        File dir = Environment.getRootDirectory();
        StatFs stat = new StatFs(dir.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return blockSize * totalBlocks;
    }

    //获取系统内存可用容量
    public long getSysAvailableSize() {
        // Bytes free to apps on the root-directory partition: block size times available blocks.
        File dir = Environment.getRootDirectory();
        StatFs stat = new StatFs(dir.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return blockSize * availableBlocks;
    }


    public byte[] getFromAssets(String fileName) {
        try {
            // Opens the asset by its path inside the APK assets.
            InputStream inputStream = getAssets().open(fileName);
            int length = inputStream.available();
            // The buffer is sized from available() and filled by a single read call.
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            inputStream.close();
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Registers one receiver on the application context, on the first call; onDestroy removes it.
     * It sends "sucess" on connect and "failure" on disconnect to UGameManager.DevicePowerConnect.
     */
    public void registerBatteryReceiver() {
        if (mBatteryReceiver != null) {
            return;
        }
        mBatteryReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                    UnityPlayer.UnitySendMessage("UGameManager", "DevicePowerConnect", "sucess");
                } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                    UnityPlayer.UnitySendMessage("UGameManager", "DevicePowerConnect", "failure");
                }
            }
        };
        // The same receiver is registered once per action, so one onReceive handles both
        // power-connected and power-disconnected.
        this.getApplicationContext().registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        this.getApplicationContext().registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
    }

    //获取充电状态
    public int getBatteryState() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver registers nothing; it returns the last sticky
        // ACTION_BATTERY_CHANGED intent, from which EXTRA_STATUS gives a BatteryManager status
        // constant, or 0 when absent.
        Intent batteryStatus = this.getApplicationContext().registerReceiver(null, ifilter);

        // Are we charging / charged?
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
    }

    //获取当前电量
    public int getBatteryLevel() {
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Raw battery level from the same sticky intent; the percentage is level divided by scale,
        // so 45 with scale 100 is 45%.
        Intent batteryStatus = this.getApplicationContext().registerReceiver(null, batteryFilter);
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    }

    //获取电池总电量
    public int getBatteryTotalLevel() {
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = this.getApplicationContext().registerReceiver(null, batteryFilter);
        // Scale of the level value, defaulting to 100 when the extra is missing, so
        // getBatteryLevel() / getBatteryTotalLevel() gives the charge fraction.
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    //获取默认屏幕亮度
    public float GetSystemBrightnessMax() {
        float defvalue = 255;
        Resources system = Resources.getSystem();
        // Looks up the framework integer by name; getIdentifier returns 0 when it does not exist,
        // which keeps the 255 default.
        int resId = system.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");

        if (resId != 0) {
            defvalue = system.getInteger(resId);
        }

        return defvalue;
    }

    //获取Activity亮度
    public float GetActivityBrightness() {
        // Same value as GetBrightness: the window override, not the system setting.
        return getWindow().getAttributes().screenBrightness;
    }


    //获取当前系统屏幕亮度
    public float GetSystemBrightness() {
        float brightnessValue = 1;
        try {
            // Raw system brightness setting on the device's own scale; when the setting cannot be
            // read, the method keeps the default 1.
            brightnessValue = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (android.provider.Settings.SettingNotFoundException err) {
            // 读取失败时返回默认值 1
        }
        return brightnessValue;
    }

    //获取当前系统屏幕亮度(0-1)
    public float GetSystemBrightnessNormalize() {
        // Float division of the raw setting by the maximum, so 128 with a maximum of 255 gives
        // about 0.502.
        return GetSystemBrightness() / GetSystemBrightnessMax();
    }

    //注册Unity回调
    public void RegisterUnityCall(String objectName, String functionName) {
        // Forwards to the brightness observer; this target is separate from the one set by
        // setGameObject.
        m_brightnessObserver.RegisterUnityCall(objectName, functionName);
    }

    //是否为模拟器
    public boolean isSimulator() {
        // Checks whether any installed activity handles a dial intent; intentResolved is computed
        // before the build checks, so this lookup always runs.
        Intent tryCallIntent = new Intent();
        tryCallIntent.setData(Uri.parse("tel:123456"));
        tryCallIntent.setAction(Intent.ACTION_DIAL);
        ComponentName cn = tryCallIntent.resolveActivity(getApplicationContext().getPackageManager());
        boolean intentResolved = (cn != null);

        // True when any build-property heuristic matches, when the network operator name equals
        // "android" ignoring case, or when no dialer resolved. The || chain short-circuits, so the
        // TelephonyManager call runs only when every earlier check is false.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("MuMu")
                || Build.MODEL.contains("virtual")
                || Build.SERIAL.equalsIgnoreCase("android")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || ((TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase().equals("android")
                || !intentResolved;
    }

    //接受Unity Call
    public void UnitySDKCallAndroid(String value) {
        Log.d(TAG, "UnityCallAndroid= " + value);
    }

    //    invoke，unity 3d计算引擎的接口方法，这边是由unity 3d调用的接口
    public void invoke(final String obj, final String methodName, String data) throws JSONException {
        Log.d(TAG, "invoke = " + methodName);
        if (methodName.equals("login")) {
            // Status 1 sends login JSON with an empty isLogout under event "login"; any other
            // status sends code -1 with the map's "msg" and shows a toast.
            riverSDKApi.sqSDKAutoLogin(this, new SDKCallback() {
                @Override
                public void onResult(int statusCode, Map<String, String> map) {
                    if (1 == statusCode) {
                        String userType = map.get("userType");
                        String userId = map.get("userId");
                        String sign = map.get("sign");
                        String timeStamp = map.get("timeStamp");
                        String dev = map.get("device");
                        String gameCode = map.get("gameCode");
                        String channelId = map.get("channelId");

                        Log.i(TAG, "userType:    \n"
                                + "userId" + ":" + userId + "    \n"
                                + "sign" + ":" + "***" + "    \n"
                                + "timeStamp" + ":" + timeStamp + "    \n"
                                + "dev" + ":" + dev + "    \n"
                                + "gameCode" + ":" + gameCode + "    \n"
                                + "channelId" + ":" + channelId);
                        final String msg = getLoginMsg(userType, userId, sign, timeStamp, dev, gameCode, channelId, "");

                        // MainActivity.this.methodName is needed here because the parameter
                        // methodName shadows the field; the bare name would send the result to a
                        // Unity method called "login".
                        UnityPlayer.UnitySendMessage(gameObjectName, MainActivity.this.methodName, getCallBackJson("login", 1, msg));
                    } else {
                        String msg = map.get("msg");

                        UnityPlayer.UnitySendMessage(gameObjectName, MainActivity.this.methodName, getCallBackJson("login", -1, msg));
                        Toast.makeText(MainActivity.this, "登录失败回调：" + msg, Toast.LENGTH_LONG).show();
                    }

                }
            });
        } else if (methodName.equals("centre")) {
            riverSDKApi.sqSDKPresentUserCenterView(this, new ShowViewCallback() {
                @Override
                public void onViewShow() {
                    Log.i(TAG, "userCenter: onViewShow");
                }

                @Override
                public void onViewDismiss() {
                    Log.i(TAG, "userCenter: onViewDismiss");
                }
            });
        } else if (methodName.equals("faq")) {
            riverSDKApi.sqSDKPresentFAQView(this, new ShowViewCallback() {
                @Override
                public void onViewShow() {
                    Log.i(TAG, "faq: onViewShow");
                }

                @Override
                public void onViewDismiss() {
                    Log.i(TAG, "faq: onViewDismiss");
                }
            });
        } else if (methodName.equals("link")) {
            //打开网页需要url的地址
            if (data != null && !"".equals(data)) {
                HashMap<String, String> map = getMap(data);
                String url = map.get("url");
                Log.i(TAG, "open webview url: " + url);
                riverSDKApi.sqSDKOpenLink(this, url, new ShowViewCallback() {
                    @Override
                    public void onViewShow() {
                        Log.i(TAG, "webview: onViewShow");
                    }

                    @Override
                    public void onViewDismiss() {
                        Log.i(TAG, "webview: onViewDismiss");
                    }
                });
            } else {
                Log.e(TAG, "report 参数为空 ");
            }
        } else if (methodName.equals("report")) {
            if (data != null && !"".equals(data)) {
                HashMap<String, String> map = getMap(data);
                // Keys missing from data go into the bundle as null; castleLevel is always "0",
                // whatever data holds.
                Bundle extraInfo = new Bundle();
                extraInfo.putString("serverCode", map.get("serverCode"));
                extraInfo.putString("roleId", map.get("roleId"));
                extraInfo.putString("roleName", map.get("roleName"));
                extraInfo.putString("roleLevel", map.get("roleLevel"));
                extraInfo.putString("vipLevel", map.get("vipLevel"));
                extraInfo.putString("diamonds", map.get("diamonds"));
                extraInfo.putString("castleLevel", "0");
                riverSDKApi.sqSDKReportServerCode(this, extraInfo);
            } else {
                Log.e(TAG, "report 参数为空 ");
            }
        } else if (methodName.equals("event")) {
            HashMap<String, String> map = getMap(data);
            final String eventName = map.get("eventName");
            final String eventKey = map.get("eventKey");
            final String eventValue = map.get("eventValue");
            // The three event values come from the data JSON; missing keys are passed on as null.
            riverSDKApi.sqSDKTrackGameEvent(eventName, eventKey, eventValue);
        } else if (methodName.equals("firebase")) {
            // The result arrives later through getInstanceId's listener as event "firebaseback".
            getInstanceId(this);
        }
    }

    //    pay方法，unity 3d调用的充值接口方法
    public void pay(final String cpOrderId, final String roleId, final String roleName, final String roleLevel, final String serverId, final String productId, final String cpProductId, final String tagCurrency, final String tagMoney, final String productDesc, final String remark) {
        Bundle extraInfo = new Bundle();
        extraInfo.putInt("purchaseType", 1);
        extraInfo.putString("roleId", roleId);
        extraInfo.putString("roleName", roleName);
        extraInfo.putString("roleLevel", roleLevel);
        extraInfo.putString("serverId", serverId);
        extraInfo.putString("productId", productId);
        extraInfo.putString("cpOrderId", cpOrderId);
        extraInfo.putString("cpProductId", cpProductId);
        extraInfo.putString("tagCurrency", tagCurrency);
        extraInfo.putString("tagMoney", tagMoney);
        extraInfo.putString("productDesc", productDesc);
        extraInfo.putString("remark", remark);
        riverSDKApi.sqSDKInAppPurchase(this, extraInfo, new SDKCallback() {

            @Override
            public void onResult(int statusCode, Map<String, String> map) {
                if (1 == statusCode) {
                    String productId = map.get("productId");
                    Log.i(TAG, "成功发起充值请求(充值结果以服务端为准)");

                    // There is no parameter called methodName in pay, so this uses the field set
                    // by setGameObject.
                    UnityPlayer.UnitySendMessage(gameObjectName, methodName, getCallBackJson("pay", 1, ""));
                } else {
                    String msg = map.get("msg");
                    Log.i(TAG, "充值失败，message: " + msg);
                    String errorCode = map.get("errorCode");
                    Log.i(TAG, "充值失败，errorCode: " + errorCode);
                    String errorMsg = map.get("errorMsg");
                    Log.i(TAG, "充值失败，errorMessage: " + errorMsg);

                    UnityPlayer.UnitySendMessage(gameObjectName, methodName, getCallBackJson("pay", -1, msg));
                }
            }
        });
    }

    //    谷歌内购商品信息
    public void sqRequestGoogleSkuDetail(String productIdList) {
        Log.i(TAG, "sqRequestGoogleSkuDetail: " + productIdList);
        // Splits on commas with no trimming, so "gem_1,gem_2" gives ["gem_1","gem_2"] while "a, b"
        // keeps the leading space in " b".
        String[] skuArr = productIdList.split(",");
        List<String> sIdList = Arrays.asList(skuArr);
        // Arrays.asList returns a fixed-size view, so its contents are copied into the ArrayList
        // that is passed to the SDK.
        ArrayList<String> skuIdList = new ArrayList<>(sIdList);
        riverSDKApi.sqSDKRequestGoogleSkuDetail(this, 1, skuIdList, new SDKCallback() {

            @Override
            public void onResult(int statusCode, Map<String, String> map) {
                if (1 == statusCode) {
                    Log.i(TAG, "谷歌商品价格查询成功");
                    List<String> array = new ArrayList<>();
                    // Map keys are ignored; each value is parsed as a product JSON, and entries
                    // that fail to parse are printed and skipped.
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            String productId = jsonObject.optString("productId");
                            String description = jsonObject.optString("description");
                            String title = jsonObject.optString("title");
                            String price = jsonObject.optString("price");
                            String currencyCode = jsonObject.optString("currencyCode");
                            String priceMicros = jsonObject.optString("priceMicros");
                            String msg = getGoogleSkuDetailMsg(productId, description, title, price, currencyCode, priceMicros);
                            Log.i(TAG, "sqRequestGoogleSkuDetail Success msg " + msg);
                            array.add(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // List.toString joins the JSON strings as "[{...}, {...}]", or "[]" when
                    // nothing parsed, and sends that text as the msg string of the envelope.
                    UnityPlayer.UnitySendMessage(gameObjectName, methodName, getCallBackJson("googleSkuDetail", 1, array.toString()));
                } else {
                    Log.i(TAG, "谷歌商品价格查询失败");
                    UnityPlayer.UnitySendMessage(gameObjectName, methodName, getCallBackJson("googleSkuDetail", -1, ""));
                }
            }
        });
    }

    public void getInstanceId(Context context) {
        // Asynchronous; the listener sends "firebaseback" with the token and code 1, or code -1
        // and an empty msg when the task failed.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.i(TAG, "Firebase token 获取失败");
                            UnityPlayer.UnitySendMessage(gameObjectName, methodName, getCallBackJson("firebaseback", -1, ""));
                            return;
                        }
                        Log.i(TAG, "Firebase token 获取成功");
                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        UnityPlayer.UnitySendMessage(gameObjectName, methodName, getCallBackJson("firebaseback", 1, token));
                    }
                });
    }

    //    登出账号，结果回调给游戏
    public void exit() {
        // Status 1 sends "exit" with code 1 and an empty msg; any other status sends code -1 with
        // the map's "msg".
        riverSDKApi.sqSDKLogout(this, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> map) {
                if (statusCode == 1) {
                    Log.i(TAG, "退出登录完成");
                    UnityPlayer.UnitySendMessage(gameObjectName, methodName, getCallBackJson("exit", 1, ""));
                } else {
                    Log.i(TAG, "取消登出，则不做退出处理，继续游戏");
                    String msg = map.get("msg");
                    UnityPlayer.UnitySendMessage(gameObjectName, methodName, getCallBackJson("exit", -1, msg));
                }
            }
        });
    }

    // 社交分享接口，unity 3d调用的分享方法 facebook line twitter
    public void sqShareImg(final String socialType, final String title, final String imgPath) {
        Log.i(TAG, "sqShareImg: " + socialType + " imgPath: " + imgPath);
        // The SDK call is posted to the UI thread, so this method returns before the share starts.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Starts as FACEBOOK_TYPE, so any unrecognized socialType string shares to that
                // type.
                SocialType type = SocialType.FACEBOOK_TYPE;
                if (socialType.equals("FACEBOOK_TYPE")) {
                    type = SocialType.FACEBOOK_TYPE;
                } else if (socialType.equals("LINE_TYPE")) {
                    type = SocialType.LINE_TYPE;
                } else if (socialType.equals("TWITTER_TYPE")) {
                    type = SocialType.TWITTER_TYPE;
                }

                // uri stays null when imgPath does not exist, and the share is still attempted
                // with a null image.
                Uri uri = null;
                File f = new File(imgPath);
                if (f.exists()) {
                    uri = Uri.fromFile(f);
                }
                Log.i(TAG, "sqShareImg: " + socialType + " handle uri img: " + uri);
                // The title goes as the text argument and the fourth argument is always null.
                riverSDKApi.sqSDKShareToSocialAPP(MainActivity.this, type, title, null, uri, new SDKCallback() {

                    @Override
                    public void onResult(int statusCode, Map<String, String> map) {
                        String msg = map.get("msg");
                        Log.i(TAG, "sqSDKShareToSocialAPP onResult statusCode=" + statusCode + " msg=" + msg);
                        if (1 == statusCode) {
                            UnityPlayer.UnitySendMessage(gameObjectName, methodName, getCallBackJson("share", 1, ""));
                        } else {
                            UnityPlayer.UnitySendMessage(gameObjectName, methodName, getCallBackJson("share", -1, msg));
                        }
                    }
                });
            }
        });
    }

    /**
     * @param gameObjectName unity对象（完整路径名）
     * @param methodName     调用unity的Android的方法名
     */
    public void setGameObject(String gameObjectName, String methodName) {
        this.gameObjectName = gameObjectName;
        this.methodName = methodName;
        Log.i(TAG, "setGameObject ");
        // Sends a buffered init result once and clears initMsg so a later setGameObject call does
        // not resend it. A result stored with an empty message is never sent, and init results
        // that come after this call go straight to the new target.
        if (!TextUtils.isEmpty(initMsg)) {
            Log.i(TAG, "setGameObject UnitySendMessage init");
            UnityPlayer.UnitySendMessage(this.gameObjectName, this.methodName, getCallBackJson("init", initCode, initMsg));
            initMsg = null;
        }
    }

    /**
     * 商品信息
     *
     * @param productId    商品 id
     * @param description  商品描述
     * @param title        商品标题
     * @param price        商品价格，以当地货币显示
     * @param currencyCode 货币代码
     * @param priceMicros  商品定价以微单位表示的数量（实际价格乘以一百万）
     * @return 商品信息 Json
     */
    public String getGoogleSkuDetailMsg(String productId, String description, String title, String price, String currencyCode, String priceMicros) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("productId", productId);
            obj.put("description", description);
            obj.put("title", title);
            obj.put("price", price);
            obj.put("currencyCode", currencyCode);
            obj.put("priceMicros", priceMicros);
            return obj.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * sdk 初始化返回信息
     *
     * @param packageName 游戏包名，标识游戏
     * @param gid         游戏cp id，标识游戏
     * @param pid         游戏产品id，标识当前的游戏包
     * @param ptCode      推广渠道，标识打包渠道
     * @param device      运行环境标识
     * @return sdk 初始化返回信息 Json
     */
    public String getInitMsg(String packageName, String gid, String pid, String ptCode, String device) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("packageName", packageName);
            obj.put("gid", gid);
            obj.put("pid", pid);
            obj.put("ptCode", ptCode);
            obj.put("DEV", device);
            return obj.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Three-field JSON with the same "" fallback on JSONException.
     */
    public String getConfigMsg(String gid, String pid, String refer) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("gid", gid);
            obj.put("pid", pid);
            obj.put("refer", refer);
            return obj.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * 登录信息
     *
     * @param userType  用户类型
     * @param userId    用户id
     * @param sign      令牌,登录认证成功后由SDK返回给游戏端
     * @param timeStamp 时间戳
     * @param dev       当前运行环境标识
     * @param gameCode  当前产品的Gid
     * @param channelId 当前产品的渠道id
     * @param isLogout  区分登录 还是第一次登录
     * @return 登录信息 Json
     */
    public String getLoginMsg(String userType, String userId, String sign, String timeStamp, String dev, String gameCode, String channelId, String isLogout) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("userType", userType);
            obj.put("userId", userId);
            obj.put("sign", sign);
            obj.put("timeStamp", timeStamp);
            obj.put("dev", dev);
            obj.put("gameCode", gameCode);
            obj.put("channelId", channelId);
            obj.put("isLogout", isLogout);
            return obj.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * @param name 事件名字
     * @param code 事件code
     * @param msg  事件消息内容
     * @return 返回Json
     */
    public String getCallBackJson(String name, int code, String msg) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("eventname", name);
            obj.put("code", code);
            obj.put("msg", msg);
            return obj.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Throws JSONException for malformed or empty input instead of returning an empty map.
     */
    public HashMap<String, String> getMap(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        return JsonObjectToHashMap(jsonObject);
    }

    /**
     * Each value is stored through toString, so 5 becomes "5", a nested object becomes its JSON
     * text and JSONObject.NULL becomes "null". The whole map is logged at error level.
     */
    public static HashMap<String, String> JsonObjectToHashMap(JSONObject jsonObject) throws JSONException {
        HashMap<String, String> data = new HashMap<String, String>();
        Iterator it = jsonObject.keys();
        // 遍历jsonObject数据，添加到Map对象
        while (it.hasNext()) {
            String key = it.next().toString();
            String value = jsonObject.get(key).toString();
            data.put(key, value);
        }
        Log.e(TAG, String.valueOf(data));
        return data;
    }

    /**
     * This method and the LebianSdk wrappers after it, up to isSmallPkg, pass this activity to the
     * matching LebianSdk static and return its result unchanged, adding only a debug log; here the
     * second argument is always false.
     */
    public void downloadFullRes() {
        Log.d("MainActivity", "downloadFullRes");
        LebianSdk.downloadFullRes(this, false);
    }

    public void twiceLoad() {
        Log.d("MainActivity", "twiceLoad");
        LebianSdk.twiceLoad(this);
    }

    public void setResExtracting(boolean isExtracting) {

        Log.d("MainActivity", "setResExtracting" + isExtracting);
        LebianSdk.setResExtracting(this, isExtracting);
    }

    public String getResCachePath() {
        Log.d("MainActivity", "getResCachePath");
        return LebianSdk.getResCachePath(this);
    }

    public boolean isDownloadFinished() {
        Log.d("MainActivity", "isDownloadFinished");
        return LebianSdk.isDownloadFinished(this);
    }

    public long getTotalSize(boolean isGameSize) {
        Log.d("MainActivity", "getTotalSize" + isGameSize);
        return LebianSdk.getTotalSize(this, isGameSize);
    }

    public long getCurrentDlSize() {
        Log.d("MainActivity", "getCurrentDlSize");
        return LebianSdk.getCurrentDlSize(this);
    }

    public void openDownload() {
        Log.d("MainActivity", "openDownload");
        LebianSdk.openDownload(this);
    }

    public void closeDownload() {
        Log.d("MainActivity", "closeDownload");
        LebianSdk.closeDownload(this);
    }

    public int singleFileDownload(String fileName) {
        Log.d("MainActivity", "singleFileDownload" + fileName);
        return LebianSdk.singleFileDownload(this, fileName);
    }

    public void getDownloadProportion() {
        // Each progress value goes to the fixed target LbSDKManager.DownloadProportionCallback as
        // a decimal string, so 37 becomes "37", not to gameObjectName.
        LebianSdk.getDownloadProportion(this, new IDownloadProportionCallback() {
            @Override
            public void onDownloadProportion(int i) {
                Log.d("MainActivity", "progress=" + i);
                UnityPlayer.UnitySendMessage("LbSDKManager", "DownloadProportionCallback", "" + i);

            }
        });
    }

    public boolean isSmallPkg() {
        Log.d("MainActivity", "isSmallPkg");
        return LebianSdk.isSmallPkg(this);
    }

    /**
     * InitUPush and the role methods below have empty bodies; checkLocal always returns false and
     * getLocalRoles always returns "", whatever the arguments.
     */
    public void InitUPush(String appId) {
    }

    public boolean checkLocal(String curAIType) {
        return false;
    }

    public void createRole(String roleId, String roleName, String level, String serverId, String serverName, String vipLevel, String userId, String castleLevel) {
    }

    public void updateRole(String roleId, String roleName, String level, String serverId, String serverName, String vipLevel, String userId, String castleLevel) {
    }

    public void enterGame(String roleId, String serverId, String userId) {
    }

    public void getRemoteRoles(String serverId, String userId) {
    }

    public String getLocalRoles(String userId) {
        return "";
    }

    public void deleteRole(String serverId, String userId, String resCode, String roleId) {
    }
}
