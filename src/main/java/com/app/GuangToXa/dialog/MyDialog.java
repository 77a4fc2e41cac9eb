/*
 * Shows an alert right away from the constructor with the message and two buttons that call onOk
 * or onNo; the object itself keeps no state.
 */
package com.app.GuangToXa.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class MyDialog {

    public interface OnDialogListener {
        void onOk();

        void onNo();
    }

    public MyDialog(Context context, String message, String okText, String noText, OnDialogListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(okText, (dialog, which) -> listener.onOk())
                .setNegativeButton(noText, (dialog, which) -> listener.onNo())
                .show();
    }
}
