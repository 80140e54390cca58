/*
 * Shows a non-cancelable dialog from the wallet_allowance_window layout whose four buttons each
 * forward their click to a separate caller-supplied DialogInterface.OnClickListener. The
 * four-listener constructor chains to the theme constructor, which inflates the layout and wires
 * the buttons, and only afterwards stores the listeners. Each button's handler reads its listener
 * field at click time. The dialog never dismisses itself, and each listener receives the dialog so
 * it can close it.
 */
package com.zalvitra.app.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.zalvitra.app.R;

public class WalletAllowanceDialog extends Dialog {

	/**
	 * The four listeners match the constructor arguments in order, one per button.
	 */
	private DialogInterface.OnClickListener withdraw_userListener;

	private DialogInterface.OnClickListener withdraw_recordListener;

	private DialogInterface.OnClickListener withdraw_pswListener;

	private DialogInterface.OnClickListener wallet_allowanceListener;

	private Button withdraw_user;

	private Button withdraw_record;

	private Button withdraw_psw;

	private Button wallet_allowance;

	public WalletAllowanceDialog(android.content.Context context,
			android.content.DialogInterface.OnClickListener cancleListener,
			android.content.DialogInterface.OnClickListener submitListener,
			android.content.DialogInterface.OnClickListener msubmitListener,
			android.content.DialogInterface.OnClickListener mmsubmitListener) {

		// This runs initDialog before the assignments below, so the buttons are wired while these
		// fields are still null.
		this(context, R.style.custom_dialog_2);
		this.withdraw_userListener = cancleListener;
		this.withdraw_recordListener = submitListener;
		this.withdraw_pswListener = msubmitListener;
		this.wallet_allowanceListener = mmsubmitListener;
	}

	/**
	 * Creates a non-cancelable dialog with the given theme.
	 * 
	 * @param context
	 * @param theme
	 */
	public WalletAllowanceDialog(Context context, int theme) {
		super(context, theme);
		// The back key and outside touches cannot close the dialog, so the caller or a listener
		// has to dismiss it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		initDialog(context);
	}

	private void initDialog(Context context) {
		this.setContentView(R.layout.wallet_allowance_window);
		this.withdraw_user = (Button) this.findViewById(R.id.withdraw_user);
		this.withdraw_user.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This passes 1 as which, while the other three buttons all pass 2.
				withdraw_userListener.onClick(
						WalletAllowanceDialog.this, 1);
			}
		});
		this.withdraw_record = (Button) this.findViewById(R.id.withdraw_record);
		this.withdraw_record
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						withdraw_recordListener.onClick(
								WalletAllowanceDialog.this, 2);
					}
				});
		this.withdraw_psw = (Button) this.findViewById(R.id.withdraw_psw);
		this.withdraw_psw.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				withdraw_pswListener.onClick(WalletAllowanceDialog.this,
						2);
			}
		});
		this.wallet_allowance = (Button) this.findViewById(R.id.wallet_allowance);
		this.wallet_allowance
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						wallet_allowanceListener.onClick(WalletAllowanceDialog.this,
								2);
					}
				});
	}

}
