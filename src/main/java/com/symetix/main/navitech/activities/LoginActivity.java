/*
 * Signs the user in with a login and password and reports the outcome to the activity that started
 * it through setResult extras. A tap on sign-in starts UserLoginTask, which authenticates on a
 * background thread, then fetches the user's scan zones with the returned token and makes the
 * first zone active. Success marks the profile authenticated, restarts barcode synchronisation,
 * remembers the login in shared preferences and drops any stored password before the screen
 * returns "LOGGEDIN". Any failure restores the form and flags the password field; Back returns
 * "EXIT" instead.
 */
package com.symetix.main.navitech.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.symetix.main.navitech.R;
import com.symetix.neoapplib.data.DataSettings;
import com.symetix.neoapplib.profile.Profile;
import com.symetix.neoapplib.profile.ProfileLoginResponse;
import com.symetix.neoapplib.utils.HttpReqType;
import com.symetix.neoapplib.utils.JSONGetter;
import com.symetix.neoapplib.utils.Pair;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via login/password.
 */
public class LoginActivity extends Activity {

    /**
     * Remember the account name; the password is not kept
     */
    public static final String PREFS_NAME = "LoginPrefsFile";
    // UI references.
    private AutoCompleteTextView mLoginView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;
    /**
     * Holds the running login task; reset to null when the task completes or is cancelled.
     */
    private UserLoginTask mAuthTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Widens the window to the full screen width while keeping the rest of the layout's window
        // attributes.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);

        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);
        mPasswordView = (EditText) findViewById(R.id.password);
        mLoginView = (AutoCompleteTextView) findViewById(R.id.login);

        String login,password;

        // Prefills the fields from private preferences; a missing key gives an empty field.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
        login = settings.getString("login","");
        password = settings.getString("password","");

        mLoginView.setText(login);
        mPasswordView.setText(password);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mLogin = mLoginView.getText().toString();
                String mPassword = mPasswordView.getText().toString();
                // A new task is created per tap, since an AsyncTask instance can be executed only
                // once.
                mAuthTask = new UserLoginTask(mLogin,mPassword,LoginActivity.this);
                mAuthTask.execute((Void) null);
                showProgress(true);
            }
        });
    }
    /**
     * Shows the progress UI and hides the login form.
     */
    public void showProgress(boolean show) {
        // Progress and form visibilities are always opposite, so exactly one of them is shown.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Reuses the launching intent with "EXIT" so the caller can tell an abandoned login from a
        // successful one, though both return RESULT_OK.
        Intent intent = getIntent();
        intent.putExtra("EXIT", true);
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String mLogin,mPassword;
        private final Context mContext;
        /**
         * Status code shared from doInBackground to onPostExecute: 0 is success, 3 is set here
         * when the zone lookup fails, other values come from the server response.
         */
        private int result;

        UserLoginTask(String login,String password,Context ctx) {
            mLogin = login;
            mPassword = password;
            mContext = ctx;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Runs on the background thread; the network calls below must not run on the UI
            // thread.
            ProfileLoginResponse plResp = Profile.loginToServer(mLogin,mPassword);

            result = plResp.getStatus();
            Log.d("MY","LOGIN RESULT: "+result);
            if (result == 0)
            {
                try {
                    JSONObject jsonObject;
                    // The zone request carries the session token, the URL-encoded login as the
                    // email parameter and the current expo id as uid.
                    Pair<?,String> response = JSONGetter.getJSON(DataSettings.getServerZones()+
                                    "?ak-fivesec-token=" + plResp.getToken() + "&ak-fivesec-token-email=" + URLEncoder.encode(mLogin, "UTF-8") + "&uid=" + Profile.getCurrentExpoId(),
                            HttpReqType.GET, null, -1, -1, true);
                    JSONArray zones = (JSONArray) response.key;
                    // Only the first zone is used; an empty array throws JSONException and turns
                    // the attempt into status 3.
                    jsonObject = (JSONObject) zones.get(0);

                    long zoneId = jsonObject.getLong("id");

                    Profile.setActiveScanZone(jsonObject.getLong("id"));
                    // Authentication state is set only after a zone was found, so a failed zone
                    // lookup leaves the user signed out.
                    Profile.setAuthenticated(mContext,true);
                    Profile.restartSynch(Profile.barcodeDbHelper);

                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("login",mLogin);
                    // Only the login survives in preferences; the password is removed on each
                    // successful sign-in.
                    editor.remove("password");
 // Commit the edits!
                    editor.commit();
                    Log.d("MY","got zones: "+zones);
                }
                catch(IOException e) {
                    result = 3;
                    e.printStackTrace();
                }
                catch(JSONException e) {
                    result = 3;
                    e.printStackTrace();
                }

            }
            // Success requires both a server status of 0 and a parsed zone list.
            return (result==0);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;

            // Runs on the UI thread after doInBackground, so views can be updated here.
            if (success) {
                Intent intent = getIntent();
                intent.putExtra("LOGGEDIN", true);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                showProgress(false);

                // Each failure code, including 3, shows the incorrect-password error on the
                // password field.
                switch (result)
                {
                    case 1:
                        mPasswordView.setError(getString(R.string.login_error_incorrect_password));
                        mPasswordView.requestFocus();
                        break;
                    default:
                        mPasswordView.setError(getString(R.string.login_error_incorrect_password));
                        mPasswordView.requestFocus();
                }
            }
        }
        @Override
        protected void onCancelled() {
            mAuthTask = null;
            showProgress(false);
        }
    }
}
