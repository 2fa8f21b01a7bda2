/*
 * An AlertDialog whose title, message (taken from a string resource id) and positive button are
 * set through setters before it is shown.
 */
package com.dawei.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DonateDialog extends AlertDialog {

	public DonateDialog(Context context) {
		super(context);
	}

	public void initDialog(String title, int messageId) {
		setTitle(title);
		setMessage(getContext().getString(messageId));
	}

	public void setOnPositiveListener(String text, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_POSITIVE, text, listener);
	}
}
