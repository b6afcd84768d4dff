/*
 * Shows one step of a guided tour as a full-screen, non-cancellable dialog: a HintView circle over
 * a view of the host activity, a text panel above or below it, step dots, and next and skip
 * buttons. IntroDialogBuilder packs one ItemData into the arguments; onCreateDialog reads it back,
 * maps the views, copies the item into fields and wires every tap to the target fragment, which
 * must implement IntroDialogListener. Placement needs the target centre, the root origin and the
 * content height; each is measured at once and, if not laid out yet, again after the next layout
 * pass.
 */
package ch.clientcard.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ch.clientcard.android.R;
import ch.clientcard.android.view.HintView;

public class IntroDialog extends DialogFragment {

    /**
     * Argument key for the step's ItemData, written in build() and read in fillData().
     */
    private static final String TAG_ITEM_DATA = "TAG_ITEM_DATA";
    private static final String TAG_POSITION = "TAG_POSITION";

    /**
     * Used both for mArrowPosition and for mGravity; GRAVITY_NONE matches neither test, so it
     * hides both arrows and places the panel above the circle.
     */
    public static final int GRAVITY_TOP = 0;
    public static final int GRAVITY_BOTTOM = 1;
    public static final int GRAVITY_NONE = 2;

    /**
     * -1 means not measured yet; updateViewPosition does nothing while any of these is still -1.
     */
    private int mPositionY = -1;
    private int mPositionX = -1;
    private int mContentHeight = -1;
    private int mRootTop = -1;
    private int mRootLeft = -1;

    private ItemData mItemData;
    private View mContentLayout;
    private View mRootView;
    private View mTopArrow;
    private View mBottomArrow;
    private LinearLayout mCounterLayout;
    private TextView mText;
    private TextView mNextButton;
    private HintView mHintView;
    private TextView mSkipBtn;

    private int mTarget;
    private int mRadius;
    private int mArrowPosition;
    private String mTextString;
    private String mTextButton;
    private int mGravity;
    private int mTotalCount;
    private int mCurrentPosition;
    private int mNextIntro;
    private boolean mShowSkip;
    private boolean mShowSkipBottom;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(savedInstanceState);
    }

    /**
     * setStyle must come before super.onCreateDialog, which builds the dialog with that theme, and
     * mapView must follow setContentView because it looks the views up in that content.
     */
    private Dialog createDialog(Bundle savedInstanceState) {
        fillData();

        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back presses and outside taps cannot close the tour; it ends only through the listener
        // callbacks or a dismiss call.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setContentView(getLayoutId());

        mapView(dialog);
        updateView();

        return dialog;
    }

    private void fillData() {
        // Needs arguments set by IntroDialogBuilder.build(); a builder built without addItem
        // stores null here and the dialog asks to be dismissed.
        mItemData = getArguments().getParcelable(TAG_ITEM_DATA);
        if (mItemData == null) {
            dismiss();
        }
    }

    private void updateView() {
        mTarget = mItemData.targetView;
        mRadius = mItemData.radius;
        // Resource ids become strings here, so an id that is not a string resource throws while
        // the dialog is created.
        mTextString = getResources().getString(mItemData.textResource);
        mTextButton = getResources().getString(mItemData.buttonResource);
        mArrowPosition = mItemData.arrowPosition;
        mGravity = mItemData.gravity;
        mTotalCount = mItemData.totalCount;
        mCurrentPosition = mItemData.position;
        mNextIntro = mItemData.nextIntro;
        mShowSkip = mItemData.showSkip;
        mShowSkipBottom = mItemData.mShowSkipBottom;

        fillView();
    }

    private void fillView() {
        // INVISIBLE keeps the hidden arrow's space; only the arrow matching mArrowPosition shows.
        mTopArrow.setVisibility(mArrowPosition == IntroDialog.GRAVITY_TOP ? View.VISIBLE : View.INVISIBLE);
        mBottomArrow.setVisibility(mArrowPosition == IntroDialog.GRAVITY_BOTTOM ? View.VISIBLE : View.INVISIBLE);

        fillCounters();

        mText.setText(mTextString);
        mNextButton.setText(mTextButton);
        // Every tap handler casts the target fragment to IntroDialogListener and passes mNextIntro
        // with this dialog; a missing target, or one that does not implement the interface, fails
        // when tapped.
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((IntroDialogListener) getTargetFragment()).onNextClick(mNextIntro, IntroDialog.this);
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Pins the skip button to the end edge, at the bottom when mShowSkipBottom is set and at
        // the top otherwise, replacing its layout params with FrameLayout ones.
        params.gravity = (mShowSkipBottom?Gravity.BOTTOM:Gravity.TOP)| Gravity.END;
        mSkipBtn.setLayoutParams(params);
        mSkipBtn.setVisibility(mShowSkip? View.VISIBLE:View.GONE);

        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((IntroDialogListener) getTargetFragment()).onSkipClick(mNextIntro, IntroDialog.this);
            }
        });


        mHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((IntroDialogListener) getTargetFragment()).onCircleClick(mNextIntro, IntroDialog.this);
            }
        });

        registerObservers();
    }

    private void fillCounters() {
        // A one-step tour gets no dots and the dialog requests its own dismissal.
        if(mTotalCount == 1) {
            dismiss();
            return;
        }

        // One dot per step, enabled only at the current step so the background drawable can mark
        // it; for totalCount 3 and position 1 the dots are disabled, enabled, disabled. The
        // counter size dimension sets width, height and both side margins.
        for (int i = 0; i < mTotalCount; i++) {
            View counter = new View(getActivity());
            counter.setBackgroundResource(R.drawable.background_intro_counter);
            counter.setEnabled(i == mCurrentPosition);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.intro_counter_size), getResources().getDimensionPixelOffset(R.dimen.intro_counter_size));
            params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.intro_counter_size);
            params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.intro_counter_size);
            params.weight = 1;
            counter.setLayoutParams(params);

            mCounterLayout.setWeightSum(mTotalCount);
            mCounterLayout.addView(counter);
        }
    }

    /**
     * The content height and root origin are read now; a height of 0 means layout has not run, so
     * a one-shot global layout listener reads them again and reapplies the position.
     */
    private void registerObservers() {
        ViewTreeObserver viewTreeObserver = mContentLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            mContentHeight =  mContentLayout.getHeight();
            int[] pos = new int[2];
            mRootView.getLocationOnScreen(pos);
            mRootLeft = pos[0];
            mRootTop = pos[1];

            updateViewPosition();

            if (mContentHeight == 0) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mContentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        mContentHeight = mContentLayout.getHeight();

                        int[] pos = new int[2];
                        mRootView.getLocationOnScreen(pos);
                        mRootLeft = pos[0];
                        mRootTop = pos[1];

                        updateViewPosition();
                    }
                });
            }
        }

        // The target is looked up in the activity, not the dialog; if absent, the centre stays -1
        // and nothing is placed. Its centre is screen left plus half the width, so a target at
        // (100, 400) sized 80 by 60 gives (140, 430).
        final View target = getActivity().findViewById(mTarget);
        if (target != null) {
            int[] pos = new int[2];
            target.getLocationOnScreen(pos);

            mPositionX = pos[0] + target.getWidth() / 2;
            mPositionY = pos[1] + target.getHeight() / 2;

            updateViewPosition();

            // A centre of exactly (0, 0) is taken to mean the target is not laid out yet, so it is
            // measured once more after the next layout pass.
            if ((mPositionX == 0) && (mPositionY == 0)) {
                ViewTreeObserver viewTreeObserver1 = target.getViewTreeObserver();
                if (viewTreeObserver1.isAlive()) {
                    viewTreeObserver1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            target.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            int[] pos = new int[2];
                            target.getLocationOnScreen(pos);

                            mPositionX = pos[0] + target.getWidth() / 2;
                            mPositionY = pos[1] + target.getHeight() / 2;

                            updateViewPosition();
                        }
                    });
                }
            }
        }
    }

    public void updateViewPosition() {
        // Called from up to four places; each call applies the latest values and returns early
        // until every value is measured and the content height is non-zero.
        if ((mPositionX == -1) || (mPositionY == -1) || (mContentHeight == -1) || (mContentHeight == 0) || (mRootTop == -1) || (mRootLeft == -1)) {
            return;
        }

        mHintView.setPosition(mPositionX - mRootLeft, mPositionY - mRootTop);
        mHintView.setRadius(mRadius);

        // The cast needs the content layout to sit in a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContentLayout.getLayoutParams();
        int inset = getResources().getDimensionPixelOffset(R.dimen.intro_dialog_inset);
        // For bottom gravity the panel starts below the circle, otherwise it ends above it. With
        // centre y 430, root top 50, radius 60, inset 16 and content height 200, the top margin is
        // 430+60-50+16 = 456 below, or 430-200-50-60-16 = 104 above.
        layoutParams.topMargin = mGravity == GRAVITY_BOTTOM ? (mPositionY + mRadius - mRootTop + inset) : (mPositionY - mContentHeight - mRootTop - mRadius - inset);

        mContentLayout.setLayoutParams(layoutParams);
    }

    private void mapView(Dialog dialog) {
        mContentLayout = dialog.findViewById(R.id.contentLayout);
        mRootView = dialog.findViewById(R.id.rootView);
        mTopArrow = dialog.findViewById(R.id.topArrow);
        mBottomArrow = dialog.findViewById(R.id.bottomArrow);
        mCounterLayout = (LinearLayout) dialog.findViewById(R.id.counterLayout);
        mText = (TextView) dialog.findViewById(R.id.text);
        mNextButton = (TextView) dialog.findViewById(R.id.nextBtn);
        mHintView = (HintView) dialog.findViewById(R.id.hintView);
        mSkipBtn = (TextView) dialog.findViewById(R.id.skipBtn);
    }

    private int getLayoutId() {
        return R.layout.dialog_hint;
    }

    /**
     * {@link IntroDialog} builder class.
     */
    public static class IntroDialogBuilder {

        /**
         * One dialog is created up front, so repeated build calls return that same instance with
         * fresh arguments.
         */
        private final IntroDialog mDialog;
        /**
         * Only one item is kept; a second addItem call replaces the first.
         */
        ItemData mItemData;

        public IntroDialogBuilder() {
            mDialog = new IntroDialog();

            mDialog.setCancelable(false);
        }

        public IntroDialogBuilder addItem(int buttonResource, int textResource, int target, int radius, int arrowPosition, int gravity, int totalCount, int position, int nextIntro, boolean showSkip, boolean showSkipBottom) {
            mItemData = new ItemData(buttonResource, textResource, target, radius, arrowPosition, gravity, totalCount, position, nextIntro, showSkip,showSkipBottom);

            return this;
        }

        /**
         * Build method.
         *
         * @return dialog with given params.
         */
        public IntroDialog build() {
            Bundle args = new Bundle();

            args.putParcelable(TAG_ITEM_DATA, mItemData);

            mDialog.setArguments(args);
            return mDialog;
        }

        /**
         * The fragment given here receives every tap through IntroDialogListener, so it must
         * implement that interface.
         */
        public IntroDialogBuilder setTargetFragment(Fragment fragment, int requestCode) {
            mDialog.setTargetFragment(fragment, requestCode);
            return this;
        }
    }

    /**
     * Carries one tour step through the fragment arguments as a Parcelable.
     */
    public static class ItemData implements Parcelable {

        private int buttonResource;
        private int textResource;
        private int targetView;
        private int radius;
        private int arrowPosition;
        private int gravity;
        private int totalCount;
        private int position;
        private int nextIntro;
        private boolean showSkip;
        private boolean mShowSkipBottom = false;

        public ItemData(int buttonResource, int textResource, int targetView, int radius, int arrowPosition, int gravity, int totalCount, int position, int nextIntro, boolean showSkip, boolean showSkipBottom) {
            this.buttonResource = buttonResource;
            this.textResource = textResource;
            this.targetView = targetView;
            this.radius = radius;
            this.arrowPosition = arrowPosition;
            this.gravity = gravity;
            this.totalCount = totalCount;
            this.position = position;
            this.nextIntro = nextIntro;
            this.showSkip = showSkip;
            this.mShowSkipBottom = showSkipBottom;
        }

        /**
         * Reads must follow the exact order of writeToParcel, text resource before button
         * resource; changing one order without the other swaps fields.
         */
        private ItemData(Parcel in) {
            textResource = in.readInt();
            buttonResource = in.readInt();
            targetView = in.readInt();
            radius = in.readInt();
            arrowPosition = in.readInt();
            gravity = in.readInt();
            totalCount = in.readInt();
            position = in.readInt();
            nextIntro = in.readInt();
            // Booleans travel as ints, 1 for true and 0 for false; any other value reads as false.
            showSkip = in.readInt() == 1;
            mShowSkipBottom = in.readInt() == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(textResource);
            dest.writeInt(buttonResource);
            dest.writeInt(targetView);
            dest.writeInt(radius);
            dest.writeInt(arrowPosition);
            dest.writeInt(gravity);
            dest.writeInt(totalCount);
            dest.writeInt(position);
            dest.writeInt(nextIntro);
            dest.writeInt(showSkip?1:0);
            dest.writeInt(mShowSkipBottom?1:0);
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public ItemData createFromParcel(Parcel in) {
                return new ItemData(in);
            }

            @Override
            public ItemData[] newArray(int size) {
                return new ItemData[size];
            }
        };

    }
}
