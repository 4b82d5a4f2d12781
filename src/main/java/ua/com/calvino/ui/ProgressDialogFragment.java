/*
 * Wraps an indeterminate spinner dialog that the user cannot cancel in a DialogFragment, with its
 * message carried in the arguments bundle.
 */
package ua.com.calvino.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

public class ProgressDialogFragment extends DialogFragment {
    public static ProgressDialogFragment newInstance(String msg) {
        ProgressDialogFragment f = new ProgressDialogFragment();
        Bundle args = new Bundle(1);
        args.putString("msg", msg);
        f.setArguments(args);
        // Cancelling is turned off here on the fragment and again on the dialog, so neither back
        // nor an outside tap dismisses it.
        f.setCancelable(false);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ProgressDialog dlg = new ProgressDialog(getActivity(), getTheme());
        Bundle args = getArguments();

        // Without arguments no message is set; a missing msg key gives an empty string.
        if (null != args)
            dlg.setMessage(args.getString("msg", ""));

        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setIndeterminate(true);
        dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return dlg;
    }
}
