/*
 * Shows an AlertDialog whose two buttons each close it before signalling. Because the listener is
 * a Handler on the main looper, its callback gets the code as a later message, not inside the
 * click itself.
 */
package com.ut.client.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirm dialogs. buttons[0] cancels (message 8001), buttons[1] confirms (message 8002); the
 * message goes to the listener.
 */
public class DialogUtils {

    public static final int MSG_CANCEL = 8001;
    public static final int MSG_CONFIRM = 8002;

    /**
     * buttons must hold at least two labels: index 0 labels the negative button and index 1 the
     * positive. With a null listener the dialog still closes, but no message is sent.
     */
    public static void showTwoButtonDialog(Context context, String[] buttons, String message, final ButtonClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(buttons[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.sendEmptyMessage(MSG_CANCEL);
                        }
                    }
                })
                .setPositiveButton(buttons[1], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.sendEmptyMessage(MSG_CONFIRM);
                        }
                    }
                })
                .show();
    }
}
