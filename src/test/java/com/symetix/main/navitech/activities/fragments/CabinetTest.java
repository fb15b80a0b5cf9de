/*
 * Drives the cabinet menu through the Cabinet helper: each test opens a fresh hub, checks which
 * menu rows a guest or a signed-in user sees, and follows login, refused sign-ins, logout and the
 * favourites row. What the app asked for is read from the call list and the session list that
 * expo.server.leads records. The @After hook closes the expo, and Cabinet.open clears the current
 * expo id, so each test starts with no session.
 */
package com.symetix.main.navitech.activities.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.symetix.main.navitech.Expo;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.LoginActivity;
import com.symetix.neoapplib.profile.Profile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CabinetTest {
    /**
     * Runs after every test so that the hub and its session do not carry over into the next test.
     */
    @After
    public void closeExpo() {
        Expo.close();
    }

    @Test
    public void loginFetchesZonesStartsSyncAndShowsLogoutAndLeads() throws Exception {
        Cabinet c = Cabinet.open();
        assertTrue(c.rows().contains("Вход"));
        assertFalse(c.rows().contains("Сканирование посетителей"));

        // The count is taken before login, so get(calls + 1) is the second request this sign-in
        // records. For example, with 5 calls before, index 6 must be the zones request.
        int calls = c.expo.server.leads.calls.size();
        c.login();
        assertTrue(Profile.isAuthenticated(c.expo.activity));
        // Login sets the active scan zone to Cabinet.ZONE, which is 31, the first zone of that
        // user.
        assertEquals(Cabinet.ZONE, Profile.getActiveScanZone());
        assertEquals("/auth/zones", c.expo.server.leads.calls.get(calls + 1));
        assertTrue(c.rows().contains("Выход"));
        assertTrue(c.rows().contains("Сканирование посетителей"));
        // The login is remembered for the form, the password is not.
        SharedPreferences prefs = c.expo.activity.getSharedPreferences(LoginActivity.PREFS_NAME, 0);
        // The email is read back from LoginActivity.PREFS_NAME under the key "login".
        assertEquals(Cabinet.EMAIL, prefs.getString("login", null));
        assertFalse(prefs.contains("password"));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        Cabinet c = Cabinet.open();
        LoginActivity login = c.startLogin();
        EditText password = login.findViewById(R.id.password);
        String refused = login.getString(R.string.login_error_incorrect_password);

        // signIn returns once the form is visible again, not when the activity finishes. The
        // refusal shows as an error on the password field.
        c.signIn(login, Cabinet.EMAIL, "stand-43");
        assertEquals(refused, String.valueOf(password.getError()));
        // The error is cleared so that the next check proves the empty-email attempt set it again.
        password.setError(null);
        c.signIn(login, "", Cabinet.PASS);
        assertEquals(refused, String.valueOf(password.getError()));
        assertFalse(login.isFinishing());
        assertFalse(Profile.isAuthenticated(login));
    }

    @Test
    public void logoutEndsTheSessionAndOffersLoginAgain() throws Exception {
        Cabinet c = Cabinet.open();
        c.login();
        // The session count is taken after login. Logout must remove exactly one session.
        int sessions = c.expo.server.leads.sessions.size();

        c.tap("Выход");
        // Polls the rows until the login row returns, so the checks below see the menu as it is
        // after logout.
        Expo.waitFor(() -> c.rows().contains("Вход"));
        assertTrue(c.expo.server.leads.calls.contains("/auth/logout"));
        assertEquals(sessions - 1, c.expo.server.leads.sessions.size());
        assertFalse(c.rows().contains("Сканирование посетителей"));
    }

    @Test
    public void favouritesRowOpensTheFavouritesTabs() throws Exception {
        Cabinet c = Cabinet.open();
        c.tap("Избранные");
        // The favourites row replaces the content with a FavoritesFragment.
        assertTrue(c.expo.content() instanceof FavoritesFragment);
    }
}
