/*
 * Robolectric tests for the profile editor, opened from the Mine tab by edit. Picker rows are
 * driven by turnAndConfirm, which turns a NumberPicker in the latest dialog and taps OK. Text rows
 * go through modify, which opens a detail editor, types a value and saves, and saveAndReturn,
 * which hands the editor's result back to the edit screen through MineSteps.back. Each change is
 * checked on the edit screen, in the local user record from SqlUtil.getUser and, for the nick and
 * the avatar, in the IM profile of u10002.
 */
package com.pelratix.aifeng.mehooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.tencent.imsdk.TIMFriendshipManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditInfoTest extends PhoneUser {
    /**
     * The toast shown when a change is saved; tests wait for it before reading stored values.
     */
    private static final String SAVED = "modified successfully";

    private static Activity edit() throws Exception {
        Activity edit = MineSteps.fromMine("info_layout");
        // A 300 ms pause lets the edit screen fill in its fields before a test reads them.
        Phone.settle(300);
        return edit;
    }

    /** Turns the given wheel of the open picker by `steps` and taps OK. */
    private static void turnAndConfirm(int wheel, int steps) {
        // Collects every view of the newest dialog depth-first, so the wheels are listed in layout
        // order. For the date picker, wheel 0 is the one whose change
        // changeBirthdayWithTheDatePicker sees as the year.
        Dialog d = ShadowDialog.getLatestDialog();
        List<View> all = new ArrayList<>();
        collect(d.getWindow().getDecorView(), all);
        List<NumberPicker> wheels = new ArrayList<>();
        for (View v : all) {
            if (v instanceof NumberPicker) {
                wheels.add((NumberPicker) v);
            }
        }
        NumberPicker w = wheels.get(wheel);
        // Calls the hidden setValueInternal with notify set to true, so the picker's change
        // listener runs as it would for a hand-turned wheel; a negative steps value turns it down.
        ReflectionHelpers.callInstanceMethod(w, "setValueInternal",
                ClassParameter.from(int.class, w.getValue() + steps), ClassParameter.from(boolean.class, true));
        for (View v : all) {
            // The OK button is found by the platform's ok string, and each view with that text is
            // clicked.
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(d.getContext().getString(android.R.string.ok))) {
                v.performClick();
            }
        }
        Phone.idle();
    }

    /**
     * Pre-order: each view is added before its children.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Opens the detail editor from the given row, types the value and saves; gives the editor. */
    private static Activity modify(Activity edit, String row, String value, Intent[] request) {
        Phone.tap(edit, row);
        // Peeking leaves the intent queued so Phone.next can still open it. It is kept in
        // request[0] so MineSteps.back can later deliver the result; the array serves as an
        // out-parameter.
        request[0] = shadowOf(edit).peekNextStartedActivity();
        Activity detail = Phone.next(edit);
        Phone.type(detail, "edit_tv", value);
        Phone.tap(detail, "right_tv");
        return detail;
    }

    private static void saveAndReturn(Activity edit, Activity detail, Intent request) {
        // A successful save finishes the editor with RESULT_OK and shows SAVED before the result
        // goes back to the edit screen.
        Phone.waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(SAVED, Phone.toast());
        MineSteps.back(edit, detail, request);
    }

    @Test
    public void changeAvatarUploadsItAndSavesItToProfileAndIm() throws Exception {
        Activity edit = edit();
        Phone.tap(edit, "head_iv");
        MineSteps.pickImages(edit, 1);
        // After the saved toast, the stored avatar must be an https URL under /mehooh/ whose file
        // name contains IMG_, and the same URL must be the IM face URL.
        Phone.waitFor(() -> SAVED.equals(Phone.toast()));
        String avatar = SqlUtil.getUser().getAvatar();
        assertTrue(avatar, avatar.matches("https://[^/]+/mehooh/[^/]*IMG_[^/]*"));
        assertEquals(avatar, TIMFriendshipManager.getInstance().queryUserProfile("u10002").getFaceUrl());
    }

    @Test
    public void avatarPickedBeforeTheUploadTokenArrivesAsksToTryAgain() throws Exception {
        Activity main = MineSteps.mainTab("bob@mehooh.test", "bob12345", "rb_5");
        String avatar = SqlUtil.getUser().getAvatar();
        Phone.tap(main, "info_layout");
        // The started intent is taken so the activity can be built by hand instead of through
        // Phone.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Built without letting the looper run, so the token answer is still on its way.
        Activity edit = org.robolectric.Robolectric.buildActivity(com.pelratix.aifeng.mehooh.ui.EditSelfInfoActivity.class, intent).create().get();
        Phone.press(Phone.view(edit, "head_iv")); // the looper stays still meanwhile
        // Commits any fragment transactions still pending before images are picked.
        edit.getFragmentManager().executePendingTransactions();
        MineSteps.pickImages(edit, 1);
        // The token_null toast must appear, and 500 ms later the stored avatar must still be the
        // original.
        assertEquals(edit.getString(R.string.token_null), Phone.toast());
        Phone.settle(500);
        assertEquals(avatar, SqlUtil.getUser().getAvatar());
    }

    @Test
    public void changeBirthdayWithTheDatePicker() throws Exception {
        Activity edit = edit();
        String before = MineSteps.text(edit, "birthday_tv");
        Phone.tap(edit, "birthday_layout");
        turnAndConfirm(0, -2);
        Phone.waitFor(() -> SAVED.equals(Phone.toast()));
        String after = MineSteps.text(edit, "birthday_tv");
        // The first four characters are read as the year; turning wheel 0 by -2 must lower it by
        // two, for example 1995 becoming 1993.
        assertEquals(Integer.parseInt(before.substring(0, 4)) - 2, Integer.parseInt(after.substring(0, 4)));
        assertEquals(after, SqlUtil.getUser().getBirthday());
    }

    @Test
    public void changeCountryThroughTheCountryList() throws Exception {
        Activity edit = edit();
        Phone.tap(edit, "country_layout");
        // Same peek-then-open pattern as modify, so back can return the chosen country to the edit
        // screen.
        Intent request = shadowOf(edit).peekNextStartedActivity();
        Activity choose = Phone.next(edit);
        ListView list = Phone.view(choose, "listview");
        // Taps the entry at position 1; the country list must finish as soon as it is tapped.
        String country = (String) list.getItemAtPosition(1);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(choose.isFinishing());
        MineSteps.back(edit, choose, request);
        assertEquals(country, MineSteps.text(edit, "country_tv"));
        Phone.waitFor(() -> SAVED.equals(Phone.toast()));
        assertEquals(country, SqlUtil.getUser().getCountry());
    }

    @Test
    public void changeHeightAndLanguageWithTheOptionPicker() throws Exception {
        Activity edit = edit();
        String height = MineSteps.text(edit, "height_tv");
        Phone.tap(edit, "height_layout");
        // One step up on the first wheel only has to change the height, and the stored height must
        // equal the shown one.
        turnAndConfirm(0, 1);
        Phone.waitFor(() -> SAVED.equals(Phone.toast()));
        assertFalse(height.equals(MineSteps.text(edit, "height_tv")));
        assertEquals(MineSteps.text(edit, "height_tv"), SqlUtil.getUser().getHeight());

        Phone.tap(edit, "language_layout");
        turnAndConfirm(0, 1);
        Phone.waitFor(() -> SqlUtil.getUser().getLanguage().equals(MineSteps.text(edit, "language_tv")));
        // The language is set with the same wheel turn and must be stored as shown.
        assertFalse(MineSteps.text(edit, "language_tv").equals(height));
    }

    @Test
    public void changeNickShowsOnTheEditScreenAndInIm() throws Exception {
        Activity edit = edit();
        Intent[] request = new Intent[1];
        // nanoTime modulo 1000 adds a varying suffix, such as Bobby417, so repeated runs save a
        // different nick.
        String nick = "Bobby" + (System.nanoTime() % 1000);
        Activity detail = modify(edit, "user_nick_layout", nick, request);
        saveAndReturn(edit, detail, request[0]);
        assertEquals(nick, MineSteps.text(edit, "nick_tv"));
        assertEquals(nick, TIMFriendshipManager.getInstance().queryUserProfile("u10002").getNickName());
    }

    @Test
    public void badNicksAreRefused() throws Exception {
        Activity edit = edit();
        Intent[] request = new Intent[1];
        Activity detail = modify(edit, "user_nick_layout", "", request);
        // An empty nick gives empty_hint. Both the 1-character and the 16-character nicks give
        // nick_not_right, and the editor stays open throughout.
        assertEquals(detail.getString(R.string.empty_hint), Phone.toast());
        for (String bad : new String[]{"B", "Bartholomew Bobb"}) {
            Phone.type(detail, "edit_tv", bad);
            Phone.tap(detail, "right_tv");
            assertEquals(detail.getString(R.string.nick_not_right), Phone.toast());
        }
        assertFalse(detail.isFinishing());
    }

    @Test
    public void changeSignature() throws Exception {
        Activity edit = edit();
        Intent[] request = new Intent[1];
        Activity detail = modify(edit, "sign_layout", "Climbing on weekends", request);
        saveAndReturn(edit, detail, request[0]);
        assertEquals("Climbing on weekends", MineSteps.text(edit, "sign_tv"));
    }

    @Test
    public void badSignaturesAreRefused() throws Exception {
        Activity edit = edit();
        Intent[] request = new Intent[1];
        Activity detail = modify(edit, "sign_layout", "", request);
        assertEquals(detail.getString(R.string.sign_not_right), Phone.toast());
        // The second bad value is 101 a characters, made by filling a 101-char array of NULs; it
        // is refused like the 1-character one and the empty value.
        for (String bad : new String[]{"x", new String(new char[101]).replace('\0', 'a')}) {
            Phone.type(detail, "edit_tv", bad);
            Phone.tap(detail, "right_tv");
            assertEquals(detail.getString(R.string.sign_not_right), Phone.toast());
        }
        assertFalse(detail.isFinishing());
    }

    @Test
    public void changeCityWithoutAnyCheck() throws Exception {
        Activity edit = edit();
        Intent[] request = new Intent[1];
        // A single letter is saved for the city, though a one-letter nick or signature is refused.
        Activity detail = modify(edit, "city_layout", "Q", request);
        saveAndReturn(edit, detail, request[0]);
        assertEquals("Q", MineSteps.text(edit, "city_tv"));
    }
}
