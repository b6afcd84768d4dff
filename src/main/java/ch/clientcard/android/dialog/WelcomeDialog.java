/*
 * Presents a full-screen, non-cancelable welcome screen showing the user's name and a company team
 * line. Builder stores both strings in the fragment arguments, and onCreateDialog reads them back
 * in fillData. It then creates a Dialog with the FullScreenDialog style, sets the dialog_welcome
 * content, looks up its views and binds the texts. The Next button hands control to the target
 * fragment, which must implement IntroDialogListener.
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
import androidx.fragment.app.Fragment;

import ch.clientcard.android.R;
import ch.clientcard.android.fragment.MainFragment;

public class WelcomeDialog extends DialogFragment {

    private static final String TAG_NAME = "TAG_NAME";
    private static final String TAG_COMPANY_NAME = "TAG_COMPANY_NAME";

    private String mNameText;
    private String mCompanyNameText;
    private TextView mName;
    private TextView mCompanyTeam;
    private View mNextButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(savedInstanceState);
    }

    private Dialog createDialog(Bundle savedInstanceState) {
        // build dialog
        fillData();

        // setStyle must come before super.onCreateDialog, which builds the Dialog with the theme
        // chosen here.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);


        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;

        // set specific values
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The content must be set before mapView, since findViewById searches this content view.
        dialog.getWindow().setContentView(getLayoutId());

        // map
        mapView(dialog);
        updateView();

        return dialog;
    }

    private void fillData() {
        Bundle arguments = getArguments();
        mNameText = arguments.getString(TAG_NAME);
        mCompanyNameText = arguments.getString(TAG_COMPANY_NAME);
    }

    private void updateView() {
        mName.setText(mNameText);
        // The company name fills the placeholder of the company_team string.
        mCompanyTeam.setText(getResources().getString(R.string.company_team, mCompanyNameText));
        // A click passes MainFragment.INTRO_TWO and this dialog to the target fragment; a target
        // that is not an IntroDialogListener fails with ClassCastException.
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IntroDialogListener)getTargetFragment()).onNextClick(MainFragment.INTRO_TWO,WelcomeDialog.this);
            }
        });
    }

    private void mapView(Dialog dialog) {
        mNextButton = dialog.findViewById(R.id.nextBtn);
        mName = (TextView) dialog.findViewById(R.id.userName);
        mCompanyTeam = (TextView) dialog.findViewById(R.id.companyTeam);
    }

    private int getLayoutId() {
        return  R.layout.dialog_welcome;
    }

    public static class Builder {

        /**
         * There is one instance per Builder: every build() call returns the same dialog with
         * freshly replaced arguments.
         */
        private final WelcomeDialog mDialog = new WelcomeDialog();

        private String name;
        private String company;

        public Builder () {
            mDialog.setCancelable(false);
        }

        public WelcomeDialog build() {
            Bundle arguments = new Bundle();
            arguments.putString(TAG_NAME, name);
            arguments.putString(TAG_COMPANY_NAME, company);
            // A name or company that was never set is stored as null.
            mDialog.setArguments(arguments);
            return mDialog;
        }

        public Builder setNameText(String name) {
            this.name = name;
            return this;
        }

        public Builder setCompanyText(String company) {
            this.company = company;
            return this;
        }


        public Builder setTargetFragment(Fragment fragment, int requestCode) {
            mDialog.setTargetFragment(fragment, requestCode);
            return this;
        }
    }
}
