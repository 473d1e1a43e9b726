/*
 * Click listener that closes the dialog passed to its constructor each time the view is tapped.
 */
package com.ixlatra.kazakhurdutranslator;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

	public final Dialog dialog;

	public DismissClickListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
