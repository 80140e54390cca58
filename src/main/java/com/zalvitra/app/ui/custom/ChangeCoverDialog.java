/*
 * Shows a dialog built from the coverbutton layout whose ok view closes it by default; create_2
 * must run before setOkOnClickListener, since create_2 is where the ok view is found.
 */
package com.zalvitra.app.ui.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zalvitra.app.R;

public class ChangeCoverDialog extends Dialog {
    private Activity mContext;
    private View ok;

    public ChangeCoverDialog(Activity context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public ChangeCoverDialog(Activity context) {
        this(context, R.style.my_dialog);
        mContext = context;
    }

    public ChangeCoverDialog create_2() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.coverbutton, null);
        setContentView(layout);
        ok = layout.findViewById(R.id.ok);
        ok.setOnClickListener(mOnClickListener);
        return this;
    }

    /**
     * Every click reaches the default branch, so any view using this listener just dismisses the
     * dialog.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * A listener set here replaces the default one, so it must call dismiss itself if the dialog
     * should close.
     */
    public void setOkOnClickListener(
            android.view.View.OnClickListener pOnClickListener) {
        ok.setOnClickListener(pOnClickListener);
    }
}
