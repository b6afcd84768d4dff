/*
 * Shows a one-button message dialog whose title and message come from the arguments; tapping the
 * button dismisses it and then calls the listener given through setOnClickListener, if any.
 * Outside taps also dismiss it.
 */
package ch.clientcard.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ch.clientcard.android.R;

public class DialogMessage extends NRDialog {

    /**
     * A plain field, not kept in the arguments, so it belongs to this fragment instance only and
     * stays null until setOnClickListener is called.
     */
    private View.OnClickListener mOnClickListener;

    @Override
    protected void mapView() {
        Bundle args = getArguments();
        String title = args.getString(TITLE_KEY);
        String message = args.getString(MESSAGE_KEY);

        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_message, null);

        mDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.getWindow().setContentView(dialogLayout);
        mDialog.setCanceledOnTouchOutside(true);

        mTitle = (TextView) dialogLayout.findViewById(R.id.title);
        mMessage = (TextView) dialogLayout.findViewById(R.id.message);
        mCloseBtn = dialogLayout.findViewById(R.id.okBtn);

        mTitle.setText(title);
        mMessage.setText(message);

        initSizeDialog();
    }

    @Override
    protected void initView() {
        // The dialog is dismissed before the optional listener runs; with no listener set, the
        // button only closes the dialog.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();

                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
            }
        });
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    public void cancel() {
        this.dismiss();
    }

    @Override
    protected void processClick() {}
}
