/*
 * Builds a titled message dialog from the arguments that newInstance stores. Keeping the title and
 * message in the arguments Bundle rather than in fields lets the framework recreate the fragment
 * with the same text, for example after a rotation. The OK button gets a null listener, so
 * clicking it only dismisses the dialog.
 */
package com.dranelio.truek.uicomponents;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A dialog with a title, a message and an OK button that closes it.
 */
public class AlertDialogOk extends DialogFragment {

    public static AlertDialogOk newInstance(String title, String message) {
        AlertDialogOk dialog = new AlertDialogOk();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton("OK", null)
                .create();
    }
}
