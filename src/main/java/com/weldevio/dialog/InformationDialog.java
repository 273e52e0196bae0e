/*
 * Shows an alert dialog fragment whose text is stored in its arguments Bundle, so the text
 * survives re-creation. Each newInstance stores either resource ids or plain strings, and
 * onCreateDialog resolves them when the dialog is built.
 */
package com.weldevio.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shows a message with one button that closes the dialog. A title of 0 or null shows none.
 */
public class InformationDialog extends DialogFragment {

    /**
     * Keys of the arguments Bundle; a dialog uses either the two resource keys or the two string
     * keys.
     */
    private static final String TITLE_KEY = "com.weldevio.dialog.InformationDialog.TITLE_KEY";
    private static final String MESSAGE_KEY = "com.weldevio.dialog.InformationDialog.MESSAGE_KEY";
    private static final String TITLE_RES_KEY = "com.weldevio.dialog.InformationDialog.TITLE_RES_KEY";
    private static final String MESSAGE_RES_KEY = "com.weldevio.dialog.InformationDialog.MESSAGE_RES_KEY";

    public static InformationDialog newInstance(int titleRes, int messageRes) {
        Bundle args = new Bundle();
        args.putInt(TITLE_RES_KEY, titleRes);
        args.putInt(MESSAGE_RES_KEY, messageRes);
        InformationDialog dialog = new InformationDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public static InformationDialog newInstance(String title, String message) {
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putString(MESSAGE_KEY, message);
        InformationDialog dialog = new InformationDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // An absent int reads as 0, so a non-zero resource id wins and otherwise the string is
        // used. For example, newInstance("Error", "Failed") stores no TITLE_RES_KEY, getInt gives
        // 0 and the title becomes "Error". A title resource of 0 falls back to a TITLE_KEY that
        // was never set, giving null.
        String title = args.getInt(TITLE_RES_KEY) != 0 ? getString(args.getInt(TITLE_RES_KEY)) : args.getString(TITLE_KEY);
        String message = args.getInt(MESSAGE_RES_KEY) != 0 ? getString(args.getInt(MESSAGE_RES_KEY)) : args.getString(MESSAGE_KEY);
        // A button without a listener closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        // Skipping setTitle on null leaves the dialog with no title area.
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.create();
    }
}
