/*
 * Shows a titled message the same way AlertDialogOk does, from the arguments that newInstance
 * sets. On OK it also calls the listener given through setListener and passes it this fragment.
 * The listener lives in a field, not in the arguments, so a fragment the framework recreates has
 * no listener until setListener runs again.
 */
package com.dranelio.truek.uicomponents;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Like AlertDialogOk, but its OK button also tells the listener.
 */
public class AlertDialogOkWHandler extends DialogFragment {

    public interface AlertDialogListener {
        void onClickOkButton(DialogFragment dialog);
    }

    /**
     * Set after newInstance and before the user can click. It is not saved with the fragment's
     * state.
     */
    private AlertDialogListener listener;

    public static AlertDialogOkWHandler newInstance(String title, String message) {
        AlertDialogOkWHandler dialog = new AlertDialogOkWHandler();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(AlertDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // With no listener set, OK still dismisses the dialog without error.
                        if (listener != null) {
                            listener.onClickOkButton(AlertDialogOkWHandler.this);
                        }
                    }
                })
                .create();
    }
}
