/*
 * DialogFragment base whose onCreateDialog calls initDialog, which runs mapView then initView, and
 * returns whatever mDialog then holds. Subclasses share the argument keys, the title, message and
 * button fields, and two listeners: listenerClose dismisses and listenerConfirm calls
 * processClick.
 */
package ch.clientcard.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ch.clientcard.android.utils.Settings;

/**
 * Base for the simple dialogs. Subclasses must set mDialog in mapView, because
 * onCreateDialog returns it as is.
 */
public abstract class NRDialog extends DialogFragment {

    /**
     * Two of these keys end with a space, so writers and readers must both use the constants; a
     * literal without the space will not match.
     */
    public static final String TAG = "MASSGE_DIALOG_TAG ";
    public static final String TITLE_KEY = "TITLE_KEY";
    public static final String MESSAGE_KEY = "MESSAGE_KEY ";

    protected Settings mSettings = Settings.getInstance();

    protected Dialog mDialog;
    protected TextView mTitle;
    protected TextView mMessage;

    protected View mCloseBtn;
    protected View mConfirmBtn;
    protected int positionScreen = 2;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        initDialog();

        return mDialog;
    }

    protected void initDialog(){
        mapView();
        initView();
    }

    protected abstract void mapView();

    protected abstract void initView();

    /**
     * Requires mDialog to exist already, so subclasses call it at the end of mapView.
     */
    protected void initSizeDialog() {
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
    }

    protected abstract void processClick();

    protected final View.OnClickListener listenerClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    protected final View.OnClickListener listenerConfirm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            processClick();
        }
    };

    /**
     * Requires both mCloseBtn and mConfirmBtn to be non-null, so it only fits subclasses that map
     * both buttons.
     */
    protected void initListener() {
        mCloseBtn.setOnClickListener(listenerClose);
        mConfirmBtn.setOnClickListener(listenerConfirm);
    }
}
