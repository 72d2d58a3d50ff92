package com.pelratix.aifeng.mehooh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratix.aifeng.mehooh.bean.UserBean;
import com.pelratix.aifeng.mehooh.ui.LoginActivity;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a person does with the phone: start the app, allow, tap, type, wait, read and photograph the screen. */
public final class Phone {
    public static String server;

    private Phone() {
    }

    /** Starts the backend replacement once per run and points the app at it. */
    public static synchronized void startServer() throws Exception {
        if (server == null) {
            server = "http://127.0.0.1:" + mehooh.server.BackendServer.start(0);
            System.setProperty("mehooh.server", server);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in on the login screen as a person does, from a fresh install; gives the screen that follows. */
    public static Activity signIn(String email, String password) throws Exception {
        startServer();
        SqlUtil.db.dropTable(UserBean.class);
        Activity login = open(new Intent(app(), LoginActivity.class));
        type(login, "email_et", email);
        type(login, "pwd_et", password);
        tap(login, "login_btn");
        return next(login);
    }

    /** Opens the launcher activity that the manifest names, as the home screen does. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        intent.setClassName(app(), app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return open(intent);
    }

    public static <T extends Activity> T open(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) classOf(intent);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers each system permission prompt the activity opens with "Allow", as a person taps it. */
    public static void allowAll(Activity activity) {
        Intent prompt;
        while ((prompt = shadowOf(activity).getNextStartedActivity()) != null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(prompt.getAction())) {
            String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            System.out.println("  allow " + String.join(", ", names));
            shadowOf(app()).grantPermissions(names);
            int[] results = new int[names.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
            idle();
        }
    }

    /** Runs what is due on the main looper, then lets time pass so delayed work and HTTP answers arrive. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier done) {
        waitFor(done, 15000);
    }

    /** Lets the given time pass on the phone, so answers from the network arrive and delayed work runs. */
    public static void settle(long ms) {
        waitFor(() -> false, ms);
    }

    public static void waitFor(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
    }

    /** Waits until the app's HTTP requests have all been answered and their answers handled. */
    public static void quiet() throws ReflectiveOperationException {
        java.lang.reflect.Field field = org.xutils.http.HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
        field.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor pool = ((org.xutils.common.task.PriorityExecutor) field.get(null)).getThreadPoolExecutor();
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** Waits for the activity to start another one and opens it; null when none starts. */
    public static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = startedScreen(from)) != null);
        return started[0] == null ? null : open(started[0]);
    }

    /** The next screen the activity started, passing over the system's permission prompts. */
    private static Intent startedScreen(Activity from) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null && intent.getComponent() == null) {
            System.out.println("  system: " + intent.getAction());
        }
        return intent;
    }

    public static int id(String name) {
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V view(Activity a, String name) {
        return (V) a.findViewById(id(name));
    }

    public static void tap(Activity a, String name) {
        press(view(a, name));
        idle();
    }

    /**
     * Clicks the view as a person's tap long after the previous one: xUtils drops a tap that comes within
     * 300 ms of the last on any screen, and tests tap far faster than a person.
     */
    public static void press(View v) {
        try {
            java.lang.reflect.Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        v.performClick();
    }

    public static void type(Activity a, String name, String text) {
        ((TextView) view(a, name)).setText(text);
    }

    /** The text of the latest toast, "" when none has shown. */
    public static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        return text == null ? "" : text;
    }

    /** The texts a person sees: the activity's, and the latest dialog's when one is showing. */
    public static String screen(Activity a) {
        List<String> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("| dialog:");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return a.getClass().getSimpleName() + ": " + String.join(" | ", texts);
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0) {
                t = ((TextView) v).getHint();
            }
            if (t != null && t.toString().trim().length() > 0) {
                texts.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** Saves a PNG of the activity's window under the given folder. */
    public static File photo(Activity a, File dir, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
