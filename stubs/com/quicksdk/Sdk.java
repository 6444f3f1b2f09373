package com.quicksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Stand-in for the channel SDK (a sign-in/billing SDK, not rebuilt here): only its privacy
 * dialog, where agree calls onSuccess and decline calls onFailed.
 */
public class Sdk {

    private static final Sdk INSTANCE = new Sdk();

    public static Sdk getInstance() {
        return INSTANCE;
    }

    public void showPrivace(Activity activity, final BaseCallBack callBack) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) callBack.onSuccess();
                else callBack.onFailed();
            }
        };
        new AlertDialog.Builder(activity)
                .setMessage("This game collects device and usage data to run its services.")
                .setCancelable(false)
                .setPositiveButton("Agree", listener)
                .setNegativeButton("Decline", listener)
                .show();
    }
}
