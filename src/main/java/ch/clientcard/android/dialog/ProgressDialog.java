/*
 * Shows a full-screen overlay built from the fragment_progress_dialog layout on a translucent,
 * title-less Dialog, which stays up until cancel() dismisses it.
 */
package ch.clientcard.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import ch.clientcard.android.R;

public class ProgressDialog extends DialogFragment {

    public static final String TAG_KEY = "no_connection_dialog";
    public final static String TAG = "PROGRESS_DIALOG_TAG";

    private Dialog mDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mapView();
        return  mDialog;
    }

    private void mapView(){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_progress_dialog, null);
        this.mDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.getWindow().setContentView(dialogView);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        // Both the Dialog and the fragment are marked non-cancelable, so back presses and outside
        // touches leave it open; only cancel() or dismiss() closes it.
        mDialog.setCancelable(false);
        this.setCancelable(false);
    }

    /**
     * Plain alias for dismiss().
     */
    public  void cancel() {
        this.dismiss();
    }
}
