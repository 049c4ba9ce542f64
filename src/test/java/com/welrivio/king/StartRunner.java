package com.welrivio.king;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * The start: runs MainActivity as Unity hosts it, with the server stand-in, and does Unity's part
 * from a calls file (-Dcalls=..., default src/test/start/calls.txt), one call a line:
 * {@code <MainActivity method> <args...>} ('' for an empty text, quotes around text with spaces,
 * ${dir} for the calls file's folder),
 * or {@code ui <view id name> [text]} to type into (or, without text, click) a view of the screen
 * in front. It prints every UnitySendMessage and each activity, dialog and toast that opened.
 * Run: mvn -B -q test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false [-Dcalls=file]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
    private final List<Activity> screens = new ArrayList<>();
    private int dialogs, toasts;

    @Test
    public void run() throws Exception {
        StubServer.useProxy();
        // the device's battery, as the system keeps it
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        screens.add(game);
        settle();
        Path calls = Paths.get(System.getProperty("calls", "src/test/start/calls.txt")).toAbsolutePath();
        for (String line : Files.readAllLines(calls)) {
            line = line.replace("${dir}", calls.getParent().toString());
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            System.out.println("> " + line.trim());
            List<String> args = new ArrayList<>();
            Matcher m = Pattern.compile("'([^']*)'|(\\S+)").matcher(line);
            while (m.find()) args.add(m.group(1) != null ? m.group(1) : m.group(2));
            String name = args.remove(0);
            if (name.equals("ui")) ui(args); else call(game, name, args);
            settle();
        }
        StubServer.stop();
    }

    private void call(MainActivity game, String name, List<String> args) throws Exception {
        for (Method method : MainActivity.class.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.size()) continue;
            Object[] values = new Object[args.size()];
            for (int i = 0; i < values.length; i++) {
                Class<?> type = method.getParameterTypes()[i];
                String a = args.get(i);
                values[i] = type == int.class ? Integer.valueOf(a) : type == long.class ? Long.valueOf(a)
                        : type == float.class ? Float.valueOf(a) : type == boolean.class ? Boolean.valueOf(a) : a;
            }
            Object result;
            try {
                result = method.invoke(game, values);
            } catch (InvocationTargetException e) {
                System.out.println("error " + e.getCause());
                return;
            }
            if (method.getReturnType() != void.class) {
                System.out.println("-> " + (result instanceof byte[] ? "byte[" + ((byte[]) result).length + "]" : result));
            }
            return;
        }
        System.out.println("no method " + name + " with " + args.size() + " arguments");
    }

    /** Types into, or clicks, the view of that id name in the dialog or screen in front. */
    private void ui(List<String> args) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Activity screen = screens.get(0);
        for (Activity a : screens) if (!a.isFinishing()) screen = a;
        int id = screen.getResources().getIdentifier(args.get(0), "id", screen.getPackageName());
        View view = dialog != null && dialog.isShowing() && dialog.findViewById(id) != null
                ? dialog.findViewById(id) : screen.findViewById(id);
        if (view == null) {
            System.out.println("no view " + args.get(0));
        } else if (args.size() > 1) {
            ((TextView) view).setText(args.get(1));
        } else {
            view.performClick();
        }
    }

    /** Runs the posted and background work, then prints what opened; an SDK screen opened is shown. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
            Intent intent;
            while ((intent = shadowOf(screens.get(0)).getNextStartedActivity()) != null) {
                System.out.println("activity " + (intent.getComponent() != null ? intent.getComponent().getClassName()
                        : intent.getAction() + " " + intent.getData()));
                if (intent.getComponent() != null && !intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                    open(intent);
                }
            }
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            Dialog d = shown.get(dialogs);
            System.out.println("dialog " + d.getClass().getName() + (d instanceof AlertDialog
                    ? " " + ((ShadowAlertDialog) shadowOf(d)).getTitle() + ": " + ((ShadowAlertDialog) shadowOf(d)).getMessage() : ""));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            String text = ShadowToast.getTextOfLatestToast();
            View view = ShadowToast.getLatestToast().getView();
            System.out.println("toast " + (text == null && view != null ? texts(view) : text));
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
        }
        return out.toString().trim();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            screens.add(Robolectric.buildActivity(type, intent).setup().get());
        } catch (ClassNotFoundException e) {
            System.out.println("no activity " + intent.getComponent().getClassName());
        }
    }
}
