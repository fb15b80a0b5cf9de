/*
 * Runs a barcode scanner screen on a camera viewfinder and a licensed decoding library, and stores
 * codes the user confirms for the active scan zone. When the view is created and both the camera
 * and storage permissions are granted, InitializationTask loads the scanner settings and reads or
 * downloads the decoding license in the background. It then configures the viewfinder on the UI
 * thread while the background thread waits. The bit flags in mState coordinate the lifecycle:
 * onResume defers the real resume through delayed MSG_RESUME messages until initialization clears
 * the starting flag, and the dialog flag keeps decoding off while a dialog is shown. Each decoded
 * code stops live decoding and autofocus, then shows either an already-saved notice or a
 * confirmation dialog, and closing that dialog either restarts decoding or stores the code and
 * goes back.
 */
package com.symetix.main.navitech.activities.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.symetix.main.MainActivityTemplate;
import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.MainActivity;
import com.symetix.main.navitech.activities.readerutils.Settings;
import com.symetix.main.navitech.activities.readerutils.dialog.CodeConfirmationDialog;
import com.symetix.main.navitech.activities.readerutils.dialog.ExceptionDialog;
import com.symetix.neoapplib.barcode.Barcode;
import com.symetix.neoapplib.profile.Profile;

import de.neom.neoreadersdk.Code;
import de.neom.neoreadersdk.InsufficientLicenseException;
import de.neom.neoreadersdk.License;
import de.neom.neoreadersdk.LicenseServerResponse;
import de.neom.neoreadersdk.Resolution;
import de.neom.neoreadersdk.SDK;
import de.neom.neoreadersdk.ViewfinderListener;
import de.neom.neoreadersdk.ViewfinderView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Receives decoding callbacks from the viewfinder, handles MSG_RESUME as the Handler callback,
 * serves as the autofocus Runnable that the same handler reposts, and listens to the code
 * confirmation dialog.
 */
public class ScanFragment extends StackableFragment implements ViewfinderListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener, Handler.Callback, Runnable, CodeConfirmationDialog.OnCodeConfirmationDialogListener {

	private final static String TAG = "ScanFragment";
	public static final int REQUEST_CAMERA = 0;

	static {
		// Loaded once when the class is initialized, before any instance exists; if the native
		// library cannot be found, class initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("lavalib");
	}

	/**
	 * Passed, together with mCustomerKey, to both License.download and the License constructor, so
	 * the downloaded license and the object built from it use the same pair.
	 */
	String mAppID = "YOUR_APP_ID";
	byte[] mCustomerKey = new byte[32];
	/**
	 * current state
	 */
	private int mState;

	/**
	 * Each flag is a distinct bit, so several can be held in mState at once; for example STARTING
	 * plus DIALOG is 17, and unsetState(ACTIVITY_DIALOG) leaves 1.
	 */
	private static final int ACTIVITY_STARTING = 1;
	private static final int ACTIVITY_RUNNING = 2;
	private static final int ACTIVITY_FINISHING = 4;
	private static final int ACTIVITY_PAUSING = 8;
	private static final int ACTIVITY_DIALOG = 16;

	/**
	 * The only message code handleMessage acts on; it is posted by onResume, resume and
	 * handleMessage itself, and onPause removes any pending ones.
	 */
	private static final int MSG_RESUME = 2;

	/**
	 * Current AlertDialog for user interaction
	 */
	private Dialog mDialog;

	/**
	 * Handler for delayed resume messages and the autofocus timer.
	 */
	private Handler mHandler;

	/**
	 * Reference to viewfinder.
	 */
	private ViewfinderView mViewfinder;

	/**
	 * String containing current device ID.
	 */
	private String mDeviceId;

	/**
	 * Opened by InitializationTask; whether it holds a "uuid" entry decides between stored
	 * settings and new defaults.
	 */
	private SharedPreferences mSharedPrefs;
	public final static String PREFS_NAME = "ScanFragmentPrefs";

	/**
	 * Scanner settings
	 */
	private Settings mSettings;

	/**
	 * InitializationTask that prepares settings, license and viewfinder; run each time the view has been created.
	 */
	private class InitializationTask extends AsyncTask<Void, Integer, Exception> {
		/**
		 * Runs the steps in a fixed order: settings, device identifier, stored or downloaded
		 * license, license validity, then viewfinder setup on the UI thread. Checked failures are
		 * returned rather than thrown so that onPostExecute can report them.
		 */
		@Override
		protected Exception doInBackground(Void... params) {
			Thread.currentThread().setName(getClass().getSimpleName());
			Exception lastException		= null;
			// Filled in by License.download; the finally block logs its code whenever it is
			// non-zero, even if the download threw.
			LicenseServerResponse response = new LicenseServerResponse();
			try {
				// The checks between steps let onDestroyView's cancel stop the task at the next
				// step; returning null is harmless here because a cancelled AsyncTask calls
				// onCancelled instead of onPostExecute.
				if (isCancelled()) {
					return lastException;
				}
				// Makes the hardware volume keys adjust the music stream while this activity is in
				// front.
				getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

				/*
				 * retrieve shared preferences and create new ones if none exist
				 */
				mSharedPrefs	= getActivity().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
				// With no stored "uuid", the settings are built from fixed defaults and a fresh
				// random UUID instead of being read back.
				if (mSharedPrefs.getString("uuid", null) == null) {
					mSettings	= new Settings(5, true, true, true, true, true, true, UUID.randomUUID());
				} else {
					/* obtain settings from stored shared preferences */
					mSettings	= new Settings(mSharedPrefs);
				}

				if (isCancelled()) {
					return lastException;
				}

				mDeviceId	= SDK.getDeviceIdentifier(getActivity());

				if (isCancelled()) {
					return lastException;
				}

				byte[] temp	= loadLicense();

				if (isCancelled()) {
					return lastException;
				}
				// loadLicense returns null only when no license file exists yet.
				if (temp == null) {
					/*
					 * no license has ever been loaded, download a new one
					 */
					publishProgress(0);
					// publishProgress(0) runs before the blocking download so that the progress
					// dialog is up during it; the license is saved before progress 1 so a later
					// start can skip the download.
					temp	= License.download(getActivity(), mAppID, mCustomerKey, true, true, true, true, true, true, true, false, response);
					if (isCancelled()) {
						return lastException;
					}
					saveLicense(temp);
					publishProgress(1);
					if (isCancelled()) {
						return lastException;
					}
				}

				mLicense		= new License(getActivity(), mAppID, temp, mCustomerKey);

				if (isCancelled()) {
					return lastException;
				}

				long expire		= mLicense.getExpirationMilis();
				long now		= System.currentTimeMillis();
				SimpleDateFormat sdf	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				Log.v(TAG, "now: " + now);	
				Log.v(TAG, "now: " + sdf.format(new Date(now)));
				Log.v(TAG, "expire: " + sdf.format(new Date(expire)));

				if (isCancelled()) {
					return lastException;
				}

				// For an invalid license, a new one is downloaded, saved and loaded into the same
				// License object; if its expiry is still in the past, the exception thrown here is
				// caught below and returned.
				if (!mLicense.isValid()) {
					/*
					 * the stored license is no longer valid (probably expired), obtain a new one
					 */
					publishProgress(0);
					temp		= License.download(getActivity(), mAppID, mCustomerKey, true, true, true, true, true, true, true, false, response);
					if (isCancelled()) {
						return lastException;
					}
					saveLicense(temp);
					mLicense.refresh(temp);
					publishProgress(1);

					if (isCancelled()) {
						return lastException;
					}

					expire	= mLicense.getExpirationMilis();
					now		= System.currentTimeMillis();
	
					Log.v(TAG, "now: " + now);
					Log.v(TAG, "now: " + sdf.format(new Date(now)));
					Log.v(TAG, "expire: " + sdf.format(new Date(expire)));
					if (now > expire) {
						throw new InsufficientLicenseException("- License expired. -");
					}
				}
				// Reset before posting the Runnable so the wait loop below cannot see a true left
				// from an earlier run.
				initRunned	= false;
				/* exception raised while setting up the viewfinder on the UI thread */
				final Exception[] uiException = {null};
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							mViewfinder.setLicense(mLicense);
							int nTries = 0;
							// Waits for the camera with up to three one-second sleeps: if the
							// camera is still missing after each, nTries reaches 3 and the loop
							// stops. It stops sooner if the camera appears or the sleep is
							// interrupted, and it returns if the task is cancelled.
							while (mViewfinder.getCamera() == null) {
								Log.d(TAG, "InitializationTask: camera is not yet available");
								try {
									Thread.sleep(1000);
									if (isCancelled()) {
										initRunned	= true;
										return;
									}
									nTries++;
									if (nTries == 3) {
										break;
									}
								} catch (InterruptedException e) {
									/* stop waiting for the camera */
									break;
								}
							}

							if (mViewfinder.getCamera() != null) {
								// The focus mode is chosen only while it is still null, so later
								// initializations keep it. AUTO is used only if the camera lists
								// FOCUS_MODE_AUTO; otherwise NA keeps the autofocus timer off.
								if (mFocusMode == null) {
									List<String> supportedFocusModes = mViewfinder.getFocusModes();
									if ((supportedFocusModes != null) && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
										/* Autofocus mode is supported */
										mFocusMode	= FocusMode.AUTO;
										mViewfinder.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
									} else {
										mFocusMode	= FocusMode.NA;
									}
								}
							}

							if (isCancelled()) {
								initRunned	= true;
								return;
							}
							// Each engine is touched only when the license unlocks that symbology,
							// and the stored setting then turns it on or off.
							if (mLicense.is1DUnlocked()) {
								mViewfinder.use1DEngine(mSettings.isOneD());
							}
							if (mLicense.isDataMatrixUnlocked()) {
								mViewfinder.useDMEngine(mSettings.isDm());
							}
							if (mLicense.isQRUnlocked()) {
								mViewfinder.useQREngine(mSettings.isQr());
							}
							if (mLicense.isAztecUnlocked()) {
								mViewfinder.useAztecEngine(mSettings.isAztec());
							}
							if (mLicense.isPDF417Unlocked()) {
								mViewfinder.usePDF417Engine(mSettings.isPDF417());
							}
							if (isCancelled()) {
								initRunned	= true;
								return;
							}

							// Registered only after the engines are configured, so decoding
							// callbacks reach this fragment from then on.
							mViewfinder.addViewfinderListener(ScanFragment.this);

						} catch (InsufficientLicenseException e) {
							uiException[0]	= e;
						}
						// Reached both after a normal finish and after a caught license exception,
						// which releases the waiting background thread.
						initRunned	= true;
					}
				});
				// The background thread polls every 500 ms until the UI Runnable sets the flag; an
				// interrupt is logged and waiting goes on.
				while (!initRunned) {
					try {
						Log.d(TAG, "Scanner init wait");
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Null when setup succeeded, otherwise the license exception raised on the UI
				// thread.
				return uiException[0];
			} catch (UnknownHostException e) {
				// Network, cryptographic, file and license failures are all kept and returned at
				// the end.
				lastException	= e;
			} catch (ConnectException e) {
				lastException	= e;
			} catch (InvalidKeyException e) {
				lastException	= e;
			} catch (NoSuchAlgorithmException e) {
				lastException	= e;
			} catch (NoSuchPaddingException e) {
				lastException	= e;
			} catch (IllegalBlockSizeException e) {
				lastException	= e;
			} catch (BadPaddingException e) {
				lastException	= e;
			} catch (IOException e) {
				lastException	= e;
			} catch (InsufficientLicenseException e) {
				lastException	= e;
			} finally {
				// Runs on every exit, including the early returns after cancellation.
				if (response.getResponseCode() != 0) {
					Log.d(TAG, "LicenseServer returned " + response.getResponseCode() + " " + (response.getResponseMessage() != null ? response.getResponseMessage() : ""));
				}
				// Set only when this fragment requested permissions; the activity is then asked
				// for landscape followed by portrait.
				if (forfisttime)  {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			return lastException;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Progress value 0 means a download is starting, and 1 means it finished.
			if (values[0] == 0) {
				// A progress posted before the task was cancelled can arrive after the view is gone.
				if (isCancelled()) {
					return;
				}
				setState(ACTIVITY_DIALOG);
				// Shows an indeterminate, cancelable progress dialog and keeps it in mDialog so
				// that progress 1 or onPostExecute can dismiss it.
				setDialog(ProgressDialog.show(getActivity(), "", "- Please wait while downloading license... -", true, true, ScanFragment.this));
			} else if (values[0] == 1) {
				if (mDialog != null) {
					mDialog.dismiss();
					setDialog(null);
				}
				unsetState(ACTIVITY_DIALOG);
			}
		}

		@Override
		protected void onPostExecute(Exception result) {
			Log.d(TAG, "InitializationTask.onPostExecute");
			// The type check dismisses only a progress dialog left open, so other dialogs are left
			// alone.
			if ((mDialog != null) && (mDialog instanceof ProgressDialog)) {
				mDialog.dismiss();
				setDialog(null);
				unsetState(ACTIVITY_DIALOG);
			}
			if (result != null) {
				Log.e(TAG, result.getMessage(), result);
				ExceptionDialog ed;
				// Connection failures get a fixed hint about the network, while any other
				// exception is passed whole to the dialog.
				if ((result instanceof UnknownHostException) || (result instanceof ConnectException)) {
					ed	= new ExceptionDialog(getActivity(), ScanFragment.this, result.getClass().getSimpleName(), "- Please check online connection and restart Sample app. -");
				} else {
					ed	= new ExceptionDialog(getActivity(), ScanFragment.this, result);
				}
				setDialog(ed);
				setState(ACTIVITY_DIALOG);
				ed.show();
			}
			// Clearing STARTING lets the next pending MSG_RESUME go on to resume().
			unsetState(ACTIVITY_STARTING);
		}

	}

	/**
	 * Plays the raw resource whose id is passed as the first parameter, off the UI thread.
	 */
	private class AudioTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			Thread.currentThread().setName(getClass().getSimpleName());
			/* create the media player */
			MediaPlayer mp	= MediaPlayer.create(getActivity(), params[0]);
			// MediaPlayer.create returns null when the resource cannot be prepared, and then
			// nothing is played.
			if (mp != null) {
				/* whow! it worked, play */
				mp.start();
				/*
				 * make sure to wait until the player has finished
				 */
				while (mp.isPlaying()) {
					// Polls every 100 ms so the player is released only after playback ends;
					// interrupts are ignored.
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {}
				}
				mp.release();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Only NA and AUTO are assigned in this class, and the autofocus timer runs only for AUTO.
	 */
	private enum FocusMode {
		NA,
		AUTO,
		MACRO,
		CONTINUOUS
	}

	/**
	 * Null until a camera is first found during initialization.
	 */
	private FocusMode mFocusMode;

	private Resolution mScreenRes;

	/**
	 * Volatile because the UI-thread Runnable writes it while the background thread polls it.
	 */
	private volatile boolean initRunned = false;
	private License mLicense;

	@Override
	public void onPermissionNotGranted(int code) {
		Log.d(TAG, "onPermissionNotGranted: " + code);
	}

	@Override
	public void onDecodingRectChanged(Rect rect) {
	}

	@Override
	public void onViewfinderInitialized() {
		Log.d(TAG, "onViewfinderInitialized");
	}

	@Override
	public void onError(int code, String description) {
		Log.d(TAG, "onError : " + code + " " + description);
	}

	@Override
	public void onSnapshotDecodingSucceeded(Code code) {
		Log.d(TAG, "SCANNED: " + code);

	}

	@Override
	public void onSnapshotDecodingFailed() {
		Log.d(TAG, "onSnapshotDecodingFailed");
	}

	/**
	 * Handles each code decoded from the live stream, unless the finishing flag is set.
	 */
	@Override
	public void onLivestreamDecodingSucceeded(Code code) {
		Log.d(TAG, "SCANNED Livestream: "+ code.toString() + " : " + code.getTimestamp());
		if (!issetState(ACTIVITY_FINISHING)) {
			// Decoding and autofocus are stopped first so that no further code arrives while the
			// dialog is shown.
			mViewfinder.stopLivestreamDecoding();
			stopAutoFocussingTimer();
			if (mSettings.isSound()) {
				new AudioTask().execute(R.raw.beep);
			}
			Vibrator vibrator	= (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(150);
			}

			// With DIALOG set, a resume() during the dialog restarts the camera stream but not
			// decoding.
			setState(ACTIVITY_DIALOG);

			// Looks the decoded text up within the active scan zone; a non-null result means the
			// code was already recorded.
			Barcode savedBarcode = Profile.barcodeDbHelper.getByBarcode(code.toString(), Profile.getActiveScanZone());

			Log.d(TAG,"FIND BARCODE: " + savedBarcode +" : "+Profile.getActiveScanZone());
			if (savedBarcode != null) {

				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								//Yes button clicked
								Log.d(TAG, "OPEN CODE");
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								//NO button clicked
								break;
						}
						/* clear all state flags */
						unsetState(-1);
						setState(ACTIVITY_RUNNING);
						startAutoFocussingTimer();
						startLivestreamDecoding();
					}
				};

				// Not cancelable, so only its two buttons close it and run the restart above.
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityTemplate.currentActivity);
				builder.setMessage((String) getResources().getText(R.string.barcode)+" "+savedBarcode.getBarcode()+" "+(String) getResources().getText(R.string.already_saved)).setCancelable(false).setPositiveButton((String) getResources().getText(R.string.open), dialogClickListener).setNegativeButton((String) getResources().getText(R.string.cancel), dialogClickListener).show();
			} else {
				/*
				 * show confirmation dialog to user
				 */
				CodeConfirmationDialog uccd = new CodeConfirmationDialog(getActivity(), code, this, false);
				// The dialog's result comes back through onCodeOpen, onCodeParameters or
				// onCodeCancel.
				setDialog(uccd);
				uccd.getWindow().setBackgroundDrawableResource(R.drawable.list_entry_middle);
				uccd.show();
			}
		}
	}

	@Override
	public void onLivestreamDecodingFailed() {
		Log.d(TAG, "onLivestreamDecodingFailed");
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		Log.d(TAG, "handleMessage " + msg.what + " " + issetState(ACTIVITY_STARTING) + " " + issetState(ACTIVITY_PAUSING));
		switch (msg.what) {
		case MSG_RESUME:
			if (issetState(ACTIVITY_STARTING)) {
				/*
				 * InitializationTask not yet finished, try again
				 */
				Message next	= Message.obtain(msg);
				mHandler.sendMessageDelayed(next, 500);
				break;
			}
			if (issetState(ACTIVITY_FINISHING) || issetState(ACTIVITY_PAUSING)) {
				/*
				 * nothing to do here, user has probably
				 * already pressed back and has moved to a different activity
				 */
				break;
			}

			resume();
			break;
		}

		// Returning false also lets the Handler's own handleMessage run, which does nothing for a
		// plain Handler.
		return false;
	}

	@Override
	public void run() {
		/* autofocus */
		Log.d(TAG, "autofocus()");
		// Each run triggers one autofocus and reposts itself after the period in seconds, for
		// example 5 becomes 5000 ms, until stopAutoFocussingTimer removes it.
		mViewfinder.autofocus();
		mHandler.postDelayed(this, mSettings.getAutofocusPeriod() * 1000);
	}

	@Override
	public void onCodeOpen(Code code) {
		Log.d(TAG, "onCodeOpen: " + code);
		// The stored record combines the active scan zone, the code's timestamp and its text.
		Barcode new_barcode = new Barcode(Profile.getActiveScanZone(), code.getTimestamp(), code.toString());

		Profile.barcodeDbHelper.add(new_barcode);

		// Leaves the scanner through the activity's back handling; decoding is not restarted here.
		getActivity().onBackPressed();

	}

	@Override
	public void onCodeParameters(Code code) {
		Log.d(TAG, "onCodeParameters: " + code); 
	}

	@Override
	public void onCodeCancel(Code code) {
		Log.d(TAG, "onCodeCancel: " + code); 
		/* clear all state flags */
		unsetState(-1);
		setState(ACTIVITY_RUNNING);
		startAutoFocussingTimer();
		startLivestreamDecoding();
	}

	/**
	 * Loads the license stored in internal storage.
	 *
	 * @return the stored license, or {@code null} if none has been saved yet
	 * @throws IOException
	 *             if the license file could not be read completely
	 */
	private byte[] loadLicense() throws IOException {
		byte[] license = null;
		FileInputStream fis = null;
		try {
			File fDir = getActivity().getFilesDir();
			// Reads the file named "temp" in internal storage, the same file saveLicense writes
			// with openFileOutput.
			File fLicense = new File(fDir, "temp");
			if (fLicense.exists()) {
				int len = (int) fLicense.length();
				license = new byte[len];
				fis = new FileInputStream(fLicense);
				int nRead = 0;
				int total = 0;
				// A read may return fewer bytes than asked, so this loops until the buffer is full
				// or the stream ends. For example, with len 100, reads of 60 and then -1 leave
				// total at 60 and throw "40 of 100byte(s)...". An empty file yields a zero-length
				// array, not null.
				while ((nRead != -1) && (total != len)) {
					nRead = fis.read(license, total, license.length - total);
					if (nRead != -1) {
						total += nRead;
					}
				}
				if (total != len) {
					throw new IOException(len - total + " of " + len + "byte(s) of license not loaded");
				}
			}
		} finally {
			// Close failures are ignored so they cannot replace the result or an earlier
			// exception.
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		return license;
	}

	/**
	 * Saves a license in internal storage.
	 *
	 * @param license
	 *            The license to save
	 * @throws IOException
	 */
	private void saveLicense(final byte[] license) throws IOException {
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any previous contents of the file.
			fos = getActivity().openFileOutput("temp", Activity.MODE_PRIVATE);
			fos.write(license);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		stacker.meCurrent(this);

		/*
		 * inflate layout
		 */
		final View v	= inflater.inflate(R.layout.scan_fragment, container, false);

		((MainActivity)getActivity()).setScanningFragment(this);

		// Forces landscape only for that one device model on API 8.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO && Build.MODEL.equals("GT-P1000")) {
			Log.d(TAG, "forced landscape mode");
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		/* clear all state flags */
		unsetState(-1);
		// STARTING stays set until InitializationTask.onPostExecute clears it, and onResume defers
		// resuming until then.
		setState(ACTIVITY_STARTING);
		setDialog(null);

		/*
		 * create a new handler
		 */
		mHandler	= new Handler(this);
		/*
		 * retrieve reference to viewfinder
		 */
		mViewfinder	= (ViewfinderView)v.findViewById(R.id.viewfinderview);
		mViewfinder.onCreate();

		mViewfinder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removed on the first layout pass, so the size and decoding rectangle are logged
				// only once.
				mViewfinder.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				Log.d(TAG, "mViewFinder init wxh: "+mViewfinder.getWidth()+"x"+mViewfinder.getHeight());
				Log.d(TAG,"decoding: "+mViewfinder.getDecodingRect());

			}
		});

		//First Test CAMERA Permissions
		if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) &&(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
			// The task starts here only when both permissions are already granted; otherwise they
			// are requested and no task is started here.
			mIT = (InitializationTask)new InitializationTask().execute();
		} else {
			requestCameraPermission();
		}
		return v;
	}

	/**
	 * Starts a new InitializationTask and stores it in mIT, so onDestroyView cancels the most
	 * recent one.
	 */
	public void init() {
		/*
		 * start async initialization
		 */

		mIT = (InitializationTask)new InitializationTask().execute();
	}

	/**
	 * Both branches request the same two permissions under REQUEST_CAMERA and set forfisttime.
	 */
	private void requestCameraPermission() {
		if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

			forfisttime = true;

			requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
		} else {
			forfisttime = true;
			requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The initialization started with this view ends with it.
		if (mIT != null) {
			// cancel(true) interrupts the worker thread and makes isCancelled true, which the task
			// checks between its steps.
			mIT.cancel(true);
		}

		/*
		 * tell main activity that the scanning fragment is not available anymore
		 */
		((MainActivity)getActivity()).setScanningFragment(null);
	}

	/**
	 * Helper method to enable sensor orientation on API &gt;= 8.
	 */
	@TargetApi(9)
	private void allowOrientationChanges() {
		// ECLAIR_MR1 is API 7 and FROYO is API 8, so API 8 gets SENSOR and API 9 and later get
		// FULL_SENSOR.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			/*
			 * Set the orientation to sensor based again.
			 */
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			} else {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	}

	InitializationTask mIT;
	private boolean forfisttime = false;
	@Override
	public void onPause() {
		Log.d(TAG, "onPause");

		super.onPause();

		// Dropping pending MSG_RESUME messages keeps a delayed resume from starting the camera
		// after the pause.
		mHandler.removeMessages(MSG_RESUME);
		// Only a running scanner moves to PAUSING; a pause during startup leaves the flags as they
		// are.
		if (issetState(ACTIVITY_RUNNING)) {
			unsetState(ACTIVITY_RUNNING);
			setState(ACTIVITY_PAUSING);
		}
		stopAutoFocussingTimer();

		mViewfinder.releaseCamera();
		mViewfinder.onPause();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "ScanFragment onResume: "  + issetState(ACTIVITY_STARTING));
		super.onResume();

		mViewfinder.onResume();
		// While initialization is still running, the resume is deferred by 500 ms through
		// MSG_RESUME, which retries until STARTING is cleared.
		if (issetState(ACTIVITY_STARTING)) {
			Message msg	= Message.obtain();
			msg.what	= MSG_RESUME;
			mHandler.sendMessageDelayed(msg, 500);
		} else {
			resume();
		}
	}

	private void resume() {
		Log.d(TAG, "resume SCANNING");

		if (issetState(ACTIVITY_PAUSING)) {
			unsetState(ACTIVITY_PAUSING);
		}
		setState(ACTIVITY_RUNNING);

		int ret	= mViewfinder.startLivestream();
		// Return codes 4 and 7 schedule another attempt in 500 ms and skip the rest; other
		// non-zero codes are only logged, and the method continues.
		if (ret != 0) {
			Log.d(TAG, "startLivestream returned " + ret);
			/* camera not available yet, retry later */
			if ((ret == 4) || (ret == 7)) {
				Message msg	= Message.obtain();
				msg.what	= MSG_RESUME;
				mHandler.sendMessageDelayed(msg, 500);
				return;
			}
		}
		// While a dialog is open, only the camera stream restarts; decoding waits for the dialog's
		// buttons.
		if (!issetState(ACTIVITY_DIALOG)) {
			Log.d(TAG, "resume: startLivestreamDecoding");
			startAutoFocussingTimer();
			startLivestreamDecoding();
		}
		allowOrientationChanges();
	}

	private void startAutoFocussingTimer() {
		// Acts only for AUTO focus with a positive period. Removing existing callbacks first keeps
		// repeated starts from running two chains, and the first autofocus comes 500 ms later.
		if ((mFocusMode == FocusMode.AUTO) && (mSettings.getAutofocusPeriod() > 0)) {
			Log.d(TAG, "startAutoFocussingTimer");
			mHandler.removeCallbacks(this);
			mHandler.postDelayed(this, 500);
		}
	}

	private void stopAutoFocussingTimer() {
		Log.d(TAG, "stopAutoFocussingTimer");
		mHandler.removeCallbacks(this);
	}

	/**
	 * If the license does not allow decoding, an error dialog is shown and DIALOG is set, so
	 * resume() will not restart decoding.
	 */
	private void startLivestreamDecoding() {
		try {
			Log.e(TAG, "startLivestreamDecoding");
			mViewfinder.startLivestreamDecoding(mLicense);
		} catch (InsufficientLicenseException e) {
			Log.e(TAG, e.getMessage(), e);
			ExceptionDialog ed	= new ExceptionDialog(getActivity(), ScanFragment.this, e);
			setDialog(ed);
			setState(ACTIVITY_DIALOG);
			ed.show();
		}
	}

	private void setState(int state) {
		int old	= mState;
		// Adds bits with OR, leaving all other flags unchanged.
		mState |= state;

		Log.d(TAG, "state: " + getState(old) + " => " + getState(mState));
	}

	private void unsetState(int state) {
		int old	= mState;
		// Clears only the given bits; passing -1 clears all of them.
		mState &= ~state;

		Log.d(TAG, "state: " + getState(old) + " => " + getState(mState));
	}

	private boolean issetState(int state) {
		// True only when every bit of the argument is set, so issetState(0) is always true.
		return ((mState & state) == state);
	}

	private String getState(int state) {
		// Builds the log text in the order STARTING, RUNNING, PAUSING, FINISHING, DIALOG, each
		// name followed by a space; 0 prints as "0".
		String s	= "";
		if (state == 0) {
			s = "0";
		} else {
			if ((state & ACTIVITY_STARTING) == ACTIVITY_STARTING) {
				s += "ACTIVITY_STARTING ";
			}
			if ((state & ACTIVITY_RUNNING) == ACTIVITY_RUNNING) {
				s += "ACTIVITY_RUNNING ";
			}
			if ((state & ACTIVITY_PAUSING) == ACTIVITY_PAUSING) {
				s += "ACTIVITY_PAUSING ";
			}
			if ((state & ACTIVITY_FINISHING) == ACTIVITY_FINISHING) {
				s += "ACTIVITY_FINISHING ";
			}
			if ((state & ACTIVITY_DIALOG) == ACTIVITY_DIALOG) {
				s += "ACTIVITY_DIALOG ";
			}
		}
		return s;
	}

	private void setDialog(Dialog dialog) {
		Log.d(TAG, "dialog: " + (mDialog == null ? "null" : mDialog.getClass().getSimpleName()) + " => " + (dialog == null ? "null" : dialog.getClass().getSimpleName()));
		// Only replaces the reference and does not dismiss the previous dialog, so callers dismiss
		// it first where needed.
		mDialog	= dialog;
	}

}
