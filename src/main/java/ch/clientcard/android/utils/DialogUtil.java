/*
 * Shows and dismisses the app's dialog fragments through a FragmentManager and finds earlier ones
 * by fragment tag. Message and progress dialogs are replaced: each show first cancels any dialog
 * still under the same tag. News and reward dialogs share the push tag and are shown without that
 * step. The synchronized methods lock on the class, so their show and cancel steps don't
 * interleave across threads.
 */
package ch.clientcard.android.utils;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ch.clientcard.android.dialog.ConfirmDialog;
import ch.clientcard.android.dialog.DialogMessage;
import ch.clientcard.android.dialog.IntroDialog;
import ch.clientcard.android.dialog.NewsDialog;
import ch.clientcard.android.dialog.ProgressDialog;
import ch.clientcard.android.dialog.RewardDialog;

public class DialogUtil {

    private DialogUtil(){

    }

    /**
     * The tag and the message argument key keep their trailing spaces; cancelDialogMessage and any
     * reader of the message argument must use exactly the same strings.
     */
    public synchronized static void showDialogMessage(String title, String text, final FragmentManager fragmentManager,
                                                      View.OnClickListener listener) {
        cancelDialogMessage(fragmentManager);
        Bundle bundle = new Bundle();
        bundle.putString(Constants.TITLE_KEY, title);
        bundle.putString("MESSAGE_KEY ", text);

        DialogMessage dialog = new DialogMessage();
        dialog.setArguments(bundle);
        if (listener != null) {
            dialog.setOnClickListener(listener);
        }
        dialog.show(fragmentManager, "MASSGE_DIALOG_TAG ");
    }

    /**
     * The target fragment and request code let the dialog report back to the given fragment. It is
     * shown on that fragment's manager under the same tag as message dialogs.
     */
    public static void showDialogConfirm(final Bundle bundle, final Fragment fragment, final int requestCode) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(bundle);
        dialog.setTargetFragment(fragment, requestCode);
        dialog.show(fragment.getFragmentManager(), "MASSGE_DIALOG_TAG ");
    }

    public synchronized static void cancelDialogMessage(final FragmentManager fragmentManager) {
        // The cast requires the fragment found under this tag to be a DialogMessage.
        DialogMessage oldDialog = (DialogMessage) fragmentManager.findFragmentByTag("MASSGE_DIALOG_TAG ");
        // Close dialog
        if (oldDialog != null) {
            oldDialog.cancel();
        }
    }

    public synchronized static void showProgressDialog(final FragmentManager fragmentManager) {
        // Cancelling before showing means repeated calls leave a single progress dialog under
        // PROGRESS_DIALOG_TAG.
        cancelProgressDialog(fragmentManager);
        ProgressDialog dialog = new ProgressDialog();
        dialog.show(fragmentManager, "PROGRESS_DIALOG_TAG");
    }

    public synchronized static void cancelProgressDialog(final FragmentManager fragmentManager) {
        ProgressDialog oldDialog = (ProgressDialog) fragmentManager.findFragmentByTag("PROGRESS_DIALOG_TAG");
        // Close dialog
        if (oldDialog != null) {
            oldDialog.cancel();
        }
    }

    /**
     * No earlier dialog is cancelled here, so two calls can leave two dialogs under
     * PUSH_DIALOG_TAG.
     */
    public static void openNewsDialog(Bundle bundle, FragmentManager fragmentManager) {
        NewsDialog dialog = new NewsDialog();
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, Constants.PUSH_DIALOG_TAG);
    }

    public static void openRewardDialog(Bundle bundle, FragmentManager fragmentManager) {
        RewardDialog dialog = new RewardDialog();
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, Constants.PUSH_DIALOG_TAG);
    }

    public static void openIntroScreen(DialogFragment introDialog, FragmentManager fragmentManager){
        // The tag is always the IntroDialog class name, whatever concrete DialogFragment is passed
        // in.
        introDialog.show(fragmentManager, IntroDialog.class.getSimpleName());
    }
}
