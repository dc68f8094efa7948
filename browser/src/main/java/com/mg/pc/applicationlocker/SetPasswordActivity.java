/*
 * Shows a dialog, built for id 1, where the user enters and confirms a password of at least six
 * characters; a matching pair is saved through LockerPreferences and the dialog is cancelled. If
 * cancelListener is set when the dialog is prepared, cancelling reports id 1 to it.
 */
package com.mg.pc.applicationlocker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

public class SetPasswordActivity extends Activity {
	/**
	 * Must be set before the dialog is prepared, or cancelling notifies no one.
	 */
	PasswordDialogListener cancelListener;
	public interface PasswordDialogListener{
		public void onCancelled(int dialogId);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(LayoutIds.dialog_set_password);
			dialog.setTitle(StringResources.setup_pass);
			View btn_set = dialog.findViewById(ViewIds.btn_set_pass);
			btn_set.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					EditText editTextnew = (EditText) dialog
							.findViewById(ViewIds.pass);
					String pass = editTextnew.getText().toString();

					EditText editConfirmPass = (EditText) dialog
							.findViewById(ViewIds.confirm_pass);
					String confirm_pass = editConfirmPass.getText().toString();

					// Length is checked before equality, so short input shows the minimum-length
					// message even when the two entries differ.
					if (pass.length() < 6 || confirm_pass.length() < 6) {
						Toast.makeText(SetPasswordActivity.this, StringResources.pass_min_6,
								Toast.LENGTH_LONG).show();
						return;
					}

					if (!pass.equals(confirm_pass)) {
						Toast.makeText(SetPasswordActivity.this, StringResources.pass_no_matched,
								Toast.LENGTH_LONG).show();
						return;
					}

					LockerPreferences.getInstance(SetPasswordActivity.this.getApplicationContext()).setPasswordSet(pass);
					// Cancelling fires the cancel listener, so a successful save also reaches
					// onCancelled(1).
					dialog.cancel();

				}
			});

			return dialog;

		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if(cancelListener != null){
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelListener.onCancelled(1);
					
				}
			});
		}else
			cancelListener = null;
	}
	
}
