/*
 * Shows a scanned Code in a dialog, with its text rendered in a WebView and buttons to save it,
 * cancel or optionally open its parameters. The constructor inflates the layout and fills the
 * title, content and buttons through setStrings. Each button click first dismisses the dialog and
 * then reports the matching choice for the code to the listener, if one was given.
 */
package com.symetix.main.navitech.activities.readerutils.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.readerutils.SoftwareWebView;

import de.neom.neoreadersdk.Code;

public class CodeConfirmationDialog extends TransparentDialog implements
		TransparentDialog.OnButtonClickListener {
	private Code code;
	private OnCodeConfirmationDialogListener listener;
	private boolean showCodeParser;

	private View view;
	private SoftwareWebView wvCode;

	public CodeConfirmationDialog(Context context, Code code, OnCodeConfirmationDialogListener listener, boolean showCodeParser) {
		super(context);
		this.code = code;
		this.listener = listener;
		this.showCodeParser = showCodeParser;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.code_confirmation_dialog, null);
		wvCode = (SoftwareWebView) view.findViewById(R.id.code_confirmation_dialog_WebViewCode);
		wvCode.setBackgroundColor(0x64);
		setView(view);
		setStrings();
		setIcon(R.drawable.ic_launcher);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Falls back to the title "Code" when the code has no title or its title is identical to its
	 * text.
	 */
	private void setStrings() {
		String title = code.getTitle();
		if(title != null) {
			if(title.equals(code.toString())) {
				title = "Code";
			}
		} else {
			title = "Code";
		}
		setTitle(title);
		setButton(BUTTON_POSITIVE, "Save", this);
		// The neutral button exists only when showCodeParser was true, so onNeutralButtonClicked
		// can fire only in that case.
		if(showCodeParser) {
			setButton(BUTTON_NEUTRAL, "Code parameters", this);
		}
		setButton(BUTTON_NEGATIVE, "Cancel", this);
		
		// The code text goes through Html.toHtml so markup characters in it are escaped before it
		// is loaded into the WebView. loadDataWithBaseURL does not read the text as a URL, so a '#'
		// or '%' in it, or in the entities Html.toHtml writes, stays text.
		String html = Html.toHtml(new SpannableString(code.toString()));
		wvCode.loadDataWithBaseURL(null, "<font color=\"black\">" + html + "</font>", "text/html", "utf-8", null);
	}

	/**
	 * Camera and search keys are consumed with no action, and back behaves exactly like pressing
	 * Cancel, so it dismisses the dialog and sends onCodeCancel.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r;
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
			r = true;
			break;
		case KeyEvent.KEYCODE_SEARCH:
			r = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			getButton(BUTTON_NEGATIVE).performClick();
			r = true;
			break;
		default:
			r = super.onKeyDown(keyCode, event);
			break;
		}
		return r;
	}

	@Override
	public void onPositiveButtonClicked() {
		dismiss();
		if (listener != null) {
			listener.onCodeOpen(code);
		}
	}

	@Override
	public void onNegativeButtonClicked() {
		dismiss();
		if (listener != null) {
			listener.onCodeCancel(code);
		}
	}

	@Override
	public void onNeutralButtonClicked() {
		dismiss();
		if(listener != null) {
			listener.onCodeParameters(code);
		}
	}

	public interface OnCodeConfirmationDialogListener {
		void onCodeOpen(Code code);
		void onCodeCancel(Code code);
		void onCodeParameters(Code code);
	}
}
