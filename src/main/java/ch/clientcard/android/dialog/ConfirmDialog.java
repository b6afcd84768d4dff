/*
 * Builds a confirm dialog from the title and message in its arguments, with a cancel button that
 * only dismisses and an OK button that reports a positive result to the host activity before
 * dismissing. Outside taps also dismiss it.
 */
package ch.clientcard.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ch.clientcard.android.MainActivity;
import ch.clientcard.android.R;

public class ConfirmDialog extends NRDialog {

    @Override
    protected void initDialog() {
        mapView();
        initView();
    }

    @Override
    protected void mapView() {
        // Arguments must be set before the dialog is created or this throws; a missing key only
        // yields null text.
        Bundle args = getArguments();
        String title = args.getString(TITLE_KEY);
        String message = args.getString(MESSAGE_KEY);

        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm, null);

        mDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.getWindow().setContentView(dialogLayout);
        mDialog.setCanceledOnTouchOutside(true);

        mTitle = (TextView) dialogLayout.findViewById(R.id.title);
        mMessage = (TextView) dialogLayout.findViewById(R.id.message);
        mCloseBtn = dialogLayout.findViewById(R.id.cancelBtn);
        mConfirmBtn = dialogLayout.findViewById(R.id.okBtn);

        mTitle.setText(title);
        mMessage.setText(message);

        initSizeDialog();
    }

    @Override
    protected void initView() {
        mCloseBtn.setOnClickListener(listenerClose);

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is sent only when a target fragment was set, yet it goes to the
                // activity, which must be a MainActivity; the original arguments return as extras
                // beside the target request code.
                if (getTargetFragment() != null) {
                    Intent intent = new Intent();
                    intent.putExtras(getArguments());
                    ((MainActivity) getActivity()).onConfirmDialogResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                }
                // Dismisses whether or not a result was sent.
                ConfirmDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void processClick() {}

    public interface ConfirmDialogListener {

        void onConfirmDialogResult(int requestCode, int resultCode, Intent data);
    }
}
