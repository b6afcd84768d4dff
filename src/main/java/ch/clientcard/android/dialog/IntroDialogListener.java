/*
 * Callbacks that IntroDialog sends to its target fragment for next, circle and skip taps.
 */
package ch.clientcard.android.dialog;

import androidx.fragment.app.DialogFragment;

public interface IntroDialogListener {

    void onNextClick(int nextIntro, DialogFragment dialog);

    void onCircleClick(int nextIntro, DialogFragment dialog);

    void onSkipClick(int nextIntro, DialogFragment dialog);
}
