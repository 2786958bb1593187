/*
 * Lets subclass screens show an indeterminate progress dialog with a message and dismiss it;
 * hiding clears the held dialog, so a second hide does nothing.
 */
package com.alvafen.businessnotes;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

/**
 * Activity with a progress dialog for work that keeps the user waiting.
 */
public class BaseActivity extends FragmentActivity {

	private ProgressDialog progressDialog;

	public void showProgressDialog(String message) {
		progressDialog = ProgressDialog.show(this, null, message, true);
	}

	public void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
