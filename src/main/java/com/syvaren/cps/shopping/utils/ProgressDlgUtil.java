/*
 * Keeps at most one spinner progress dialog in a single static field. A show call while a dialog
 * exists is ignored, new message included, until stopProgressDlg dismisses it and clears the
 * field.
 */
package com.syvaren.cps.shopping.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDlgUtil {
	
	static ProgressDialog progressDlg = null;
	
	public static void showProgressDlg(String strMessage, Context ctx) {
		if(progressDlg == null) {
			progressDlg = new ProgressDialog(ctx);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);				
			progressDlg.setMessage(strMessage);
			progressDlg.setIndeterminate(false);
			// The user can cancel the dialog while the field stays set, so later show calls do
			// nothing until stopProgressDlg runs.
			progressDlg.setCancelable(true);
			progressDlg.show();
		}
	}
	
	public static void stopProgressDlg() {
		if(progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

}
