package com.pelratix.aifeng.mehooh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelratix.aifeng.mehooh.utils.Tool;

import org.robolectric.shadows.ShadowAlertDialog;
import org.xutils.x;

/** Steps the t-people tests share: what a person sees and does beyond Phone's basics. */
final class PeopleKit {
    private PeopleKit() {
    }

    static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : "";
    }

    /** Taps OK (or Cancel) on the showing alert dialog. */
    static void answer(boolean ok) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.idle();
    }

    /** The next screen the activity asked for (not opened), passing over permission prompts. */
    static Intent started(Activity a) {
        Intent[] i = new Intent[1];
        Phone.waitFor(() -> {
            do {
                i[0] = shadowOf(a).getNextStartedActivity();
            } while (i[0] != null && i[0].getComponent() == null);
            return i[0] != null;
        }, 5000);
        return i[0];
    }

    static String screenOf(Intent i) {
        return i == null ? "none" : i.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    static View frag(Activity main, String tag) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** A signed request to the backend, as the app sends it, answered synchronously. */
    static JsonObject post(String api, String json) throws Throwable {
        Phone.startServer();
        String r = x.http().postSync(Tool.getParams(json, Phone.app(), "https://api.example/rest/" + api), String.class);
        return JsonParser.parseString(r).getAsJsonObject();
    }

    static int gold(String id) throws Throwable {
        return post("user/getUserinfo.cs", "{\"id\":\"" + id + "\"}").getAsJsonObject("data").get("amount").getAsInt();
    }

    /** Drags a finger over the view: positive dy pulls down, negative pulls up. */
    static void drag(View v, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x0 = v.getWidth() / 2f, y0 = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, x0 + dx * i / 4, y0 + dy * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x0 + dx, y0 + dy, 0));
        Phone.idle();
    }

    static void click(View v) {
        Phone.press(v);
        Phone.idle();
    }

    /** The view showing exactly this text inside root, or null. */
    static View text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = text(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The list row (direct child of the list) that shows the text. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
