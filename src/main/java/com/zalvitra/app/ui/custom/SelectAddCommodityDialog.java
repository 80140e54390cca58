package com.zalvitra.app.ui.custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import com.zalvitra.app.R;

/**
 * Asks how to add a commodity: pick one from the goods library or publish a new one. Each choice
 * closes the dialog and then runs its listener.
 */
public class SelectAddCommodityDialog {

	public Dialog createDialog(Activity activity, final View.OnClickListener pickListener, final View.OnClickListener publishListener) {
		final Dialog dialog = new Dialog(activity, R.style.my_dialog);
		dialog.setContentView(R.layout.select_add_commodity_dialog);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The dialog is 70% of the screen width.
		lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.7);
		dialog.getWindow().setAttributes(lp);
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed on every button, including cancel, which has no listener
				// of its own.
				dialog.dismiss();
				if (v.getId() == R.id.add_commodity_pick) {
					// Each listener runs only for its own button and must be non-null when that
					// button is used.
					pickListener.onClick(v);
				} else if (v.getId() == R.id.add_commodity_publish) {
					publishListener.onClick(v);
				}
			}
		};
		dialog.findViewById(R.id.add_commodity_pick).setOnClickListener(l);
		dialog.findViewById(R.id.add_commodity_publish).setOnClickListener(l);
		dialog.findViewById(R.id.add_commodity_cancel).setOnClickListener(l);
		dialog.show();
		return dialog;
	}
}
