/*
 * Wraps an AlertDialog whose fixed message and single positive button are set in the constructor;
 * the click handler reads the listener field at click time, so whichever listener was set last
 * before the click is the one called.
 */
package com.syrivex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The retry dialog: a short message and an OK button. OK closes it and calls
 * DialogListener.onOk().
 */
public class GdDialogView extends AlertDialog {
    private DialogListener dialogListener;

    public GdDialogView(Activity activity) {
        super(activity);
        setMessage("Could not connect to the game. Please try again.");
        setButton(BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener set, OK only closes the dialog.
                if (dialogListener != null) {
                    dialogListener.onOk();
                }
            }
        });
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public interface DialogListener {
        void onOk();
    }
}
