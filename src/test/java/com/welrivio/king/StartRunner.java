package com.welrivio.king;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.gm99.floatview.view.FloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * The start: runs MainActivity as Unity hosts it, with the server stand-in, and does Unity's part
 * from a calls file (-Dcalls=..., default src/test/start/calls.txt), one call a line:
 * {@code <MainActivity method> <args...>} ('' for an empty text, quotes around text with spaces,
 * ${dir} for the calls file's folder),
 * or {@code ui <view id name or alert button text> [text]} to type into (or, without text, click) a
 * view of the dialog in front, else of the screen in front. It does the host's part as Android
 * does: opens the screens any screen starts (pausing and stopping the one below) and takes a
 * finishing one through pause/stop/destroy, resuming the one below. It prints every
 * UnitySendMessage and each activity, dialog, toast and float view that opened.
 * Run: mvn -B -q test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false [-Dcalls=file]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Set<View> floats = new HashSet<>();
    private int dialogs, toasts;

    @Test
    public void run() throws Exception {
        StubServer.useProxy();
        // the device's battery, as the system keeps it
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
        MainActivity game = (MainActivity) screens.get(0).get();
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

    /** Types into, or clicks, the view (by id name, or an alert's button by text) of the dialog, else the screen, in front. */
    private void ui(List<String> args) {
        Activity screen = screens.get(screens.size() - 1).get();
        Dialog dialog = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context owner = d.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (d.isShowing() && (owner == screen || !(owner instanceof Activity))) dialog = d;
        }
        String name = args.get(0);
        View view = null;
        for (Button button : dialog instanceof AlertDialog ? buttons((AlertDialog) dialog) : new ArrayList<Button>()) {
            if (button.getText().toString().equals(name)) view = button;
        }
        int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
        if (view == null && id != 0) view = dialog != null ? dialog.findViewById(id) : screen.findViewById(id);
        if (view == null) {
            System.out.println("no view " + name + (dialog != null ? " in " + dialog.getClass().getName() : ""));
        } else if (!view.isEnabled() || !view.isShown()) {
            System.out.println("can't use " + name + (view.isEnabled() ? ": hidden" : ": disabled"));
        } else if (args.size() > 1) {
            ((TextView) view).setText(args.get(1));
        } else {
            view.performClick();
        }
    }

    private static List<Button> buttons(AlertDialog dialog) {
        List<Button> out = new ArrayList<>();
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE) out.add(button);
        }
        return out;
    }

    /** Runs the posted and background work, opens and closes screens as Android does, then prints what opened. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("activity " + (intent.getComponent() != null ? intent.getComponent().getClassName()
                        + (intent.hasExtra("URL") ? " " + page(intent.getStringExtra("URL")) : "") : intent.getAction() + " " + intent.getData()));
                if (intent.getComponent() != null && !intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                    open(intent);
                }
            }
            close();
        }
        for (ActivityController<? extends Activity> screen : screens) floats(screen.get().getWindow().getDecorView(), screen.get());
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            Dialog d = shown.get(dialogs);
            System.out.println("dialog " + d.getClass().getName() + (d instanceof AlertDialog
                    ? " " + ((ShadowAlertDialog) shadowOf(d)).getTitle() + ": " + ((ShadowAlertDialog) shadowOf(d)).getMessage()
                    + " " + buttons((AlertDialog) d).stream().map(Button::getText).toList() : ""));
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

    /** A web page's address without its query; a login pass-through names the page it forwards to. */
    private static String page(String url) {
        String forward = Uri.parse(url).getQueryParameter("forward");
        return forward != null ? page(forward) : url.replaceFirst("\\?.*", "");
    }

    /** Opens the started screen over the one in front, which pauses, then stops. */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> below = screens.get(screens.size() - 1).pause();
            screens.add(Robolectric.buildActivity(type, intent).setup());
            below.stop();
        } catch (ClassNotFoundException e) {
            System.out.println("no activity " + intent.getComponent().getClassName());
        }
    }

    /** Takes each finishing screen through pause (if in front), stop and destroy; the one below a front one resumes. */
    private void close() {
        for (int i = screens.size() - 1; i > 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (!screen.get().isFinishing()) continue;
            screens.remove(i);
            if (i == screens.size()) {
                screen.pause();
                screens.get(i - 1).restart().resume();
                screen.stop();
            }
            screen.destroy();
            System.out.println("closed " + screen.get().getClass().getName());
        }
    }

    /** Prints a float view the SDK shows on a screen (added to its window), once each time it shows. */
    private void floats(View view, Activity screen) {
        if (view instanceof FloatView && view.getVisibility() != View.VISIBLE) floats.remove(view);
        else if (view instanceof FloatView && floats.add(view)) System.out.println("float view on " + screen.getClass().getName());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            floats(((ViewGroup) view).getChildAt(i), screen);
        }
    }
}
