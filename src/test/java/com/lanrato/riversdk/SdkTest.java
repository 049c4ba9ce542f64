package com.lanrato.riversdk;

import android.app.Activity;
import android.app.Application;

import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.gm99.GM99SDKApi;
import com.lanrato.riversdk.gm99.init.InitSDKParamsTask;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubserver.StubServer;

/** What the job tests share: the server stand-in, the SDK as the Application and its init task start it, a game activity. */
public abstract class SdkTest {
    protected Activity activity;

    /** The game's callback: what it heard last. */
    public static class Game extends SDKCallback {
        public Integer code;
        public Map<String, String> data;

        public void onResult(int code, Map<String, String> data) {
            this.data = data;
            this.code = code;
        }
    }

    /** A request's callback: the code with the data (success) or the message. */
    public static class Result<T> implements RequestCallback<T> {
        public Integer code;
        public T data;
        public String msg;

        public void onSuccess(int code, T data) {
            this.data = data;
            this.code = code;
        }

        public void onFailure(int code, String msg) {
            this.msg = msg;
            this.code = code;
        }

        public void onError(int code, String msg) {
            onFailure(code, msg);
        }

        public Result<T> await() throws InterruptedException {
            Await.until(() -> code != null);
            return this;
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        StubServer.useProxy();
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Before
    public void startSdk() {
        Application app = RuntimeEnvironment.getApplication();
        new InitSDKParamsTask(app, new GM99SDKApi()).execute();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }
}
