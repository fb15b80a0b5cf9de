package com.symetix.main.navitech.activities.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.symetix.main.navitech.Expo;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.LoginActivity;
import com.symetix.neoapplib.controls.list.ListUniAdapter;
import com.symetix.neoapplib.profile.Profile;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Test support: the cabinet opened from the hub by a new user, its menu rows, signing in with
 * LoginActivity as the cabinet starts it, and the leads screen with its sync.
 */
public class Cabinet {
    public static final String EMAIL = "manager@navitech.test";
    public static final String PASS = "stand-42";
    /** The first scan zone of that user for the expo (stubs/server/data/leads.json). */
    public static final long ZONE = 31;

    public final Expo expo;

    private Cabinet(Expo expo) {
        this.expo = expo;
    }

    /** Opens the expo (the previous test's session closed, as when the app is closed) and taps Cabinet. */
    public static Cabinet open() throws Exception {
        Profile.setCurrentExpoId(null);
        Expo.waitFor(() -> !Profile.synchRunning.get());
        Cabinet c = new Cabinet(new Expo().open("ru"));
        c.expo.activity.findViewById(R.id.text_cabinet).performClick();
        Expo.waitFor(() -> c.expo.content() instanceof CabinetFragment && c.rows().size() > 0);
        return c;
    }

    private ListView list() {
        return (ListView) expo.content().getView().findViewById(R.id.list);
    }

    /** The texts of the cabinet menu's rows, as the list's adapter shows them. */
    public List<String> rows() {
        List<String> rows = new ArrayList<String>();
        ListView list = list();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            rows.addAll(Expo.texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    public void tap(String title) {
        ListView list = list();
        ListUniAdapter adapter = (ListUniAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (Expo.texts(row).contains(title)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                Expo.settle(300);
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + rows());
    }

    /** Taps the login row: the LoginActivity the cabinet starts for a result, the hub paused behind it. */
    public LoginActivity startLogin() {
        tap("Вход");
        ShadowActivity.IntentForResult next = shadowOf(expo.activity).getNextStartedActivityForResult();
        assertTrue(next.intent.getComponent().getClassName().endsWith("LoginActivity"));
        expo.controller.pause();
        return Robolectric.buildActivity(LoginActivity.class, next.intent).setup().get();
    }

    /** Fills the form and signs in; once the activity finishes, its result goes back to the hub. */
    public void signIn(LoginActivity login, String email, String pass) {
        ((EditText) login.findViewById(R.id.login)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(pass);
        login.findViewById(R.id.sign_in_button).performClick();
        Expo.waitFor(() -> login.isFinishing() || login.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
        if (login.isFinishing()) {
            shadowOf(expo.activity).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
            expo.controller.resume();
            Expo.settle(300);
        }
    }

    /** Signs in as the known user and waits for the first sync pass that login starts. */
    public void login() {
        int before = tracks();
        signIn(startLogin(), EMAIL, PASS);
        syncDone(before);
    }

    /** How many times the server was asked for the zone's badges. */
    public int tracks() {
        int n = 0;
        synchronized (expo.server.leads.calls) {
            for (String call : expo.server.leads.calls)
                if (call.equals("/tracked/ScanUserRef"))
                    n++;
        }
        return n;
    }

    /** Waits until a sync pass begun after `before` requests has ended. */
    public void syncDone(int before) {
        Expo.waitFor(() -> tracks() > before && !Profile.synchRunning.get());
        Expo.settle(200);
    }

    /** Taps the leads row and waits for the sync the leads screen starts on opening. */
    public UsersFragment openLeads() {
        int before = tracks();
        tap("Сканирование посетителей");
        syncDone(before);
        return (UsersFragment) expo.content();
    }

    /** The rows of one section of the leads screen (synched_users_list or non_synched_users_list). */
    public List<String> leads(int section) {
        LinearLayout list = (LinearLayout) expo.content().getView().findViewById(section);
        return ((View) list.getParent()).getVisibility() == View.VISIBLE ? Expo.texts(list) : new ArrayList<String>();
    }
}
