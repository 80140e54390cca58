/*
 * Shows a cancelable dialog, built from the add_cart_success_dialog layout, with a title, a
 * message and a submit button. The views are bound during construction, but the title and message
 * text are applied whenever the window focus changes. The submit button forwards to the caller's
 * listener with the value 0.
 */
package com.zalvitra.app.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvitra.app.R;

public class AddCartSuccessDialog extends Dialog {

    private String mTitle;
    private String mMessage;

    private TextView mtvTitle;
    private Button mbtnSubmit;
    private TextView mtvMessage;

    private DialogInterface.OnClickListener mSubmitListener;

    public AddCartSuccessDialog(Context context, String title, String message, DialogInterface.OnClickListener submit) {
        // The two-argument constructor builds the views before the text is stored, which is why
        // the text reaches the views only in onWindowFocusChanged.
        this(context, R.style.custom_dialog_2);
        this.mTitle = title;
        this.mMessage = message;
        this.mSubmitListener = submit;
    }

    public AddCartSuccessDialog(Context context, int custom_dialog) {
        super(context, custom_dialog);
        setCancelable(true);
        // Both the back button and a touch outside the dialog close it.
        setCanceledOnTouchOutside(true);
        initDialog(context);
    }

    private void initDialog(Context context) {
        setContentView(R.layout.add_cart_success_dialog);

        mtvTitle = (TextView) findViewById(R.id.title);
        mtvMessage = (TextView) findViewById(R.id.message);
        mbtnSubmit = (Button) findViewById(R.id.submit);
        mbtnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is called only when one is set, and the dialog is not dismissed
                // here. Closing it is left to the listener.
                if (mSubmitListener != null) {
                    mSubmitListener.onClick(AddCartSuccessDialog.this, 0);
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The text is reapplied on every focus gain or loss, using whatever title and message are
        // stored at that moment.
        mtvTitle.setText(mTitle);
        mtvMessage.setText(mMessage);
    }
}
