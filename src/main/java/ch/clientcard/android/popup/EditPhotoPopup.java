/*
 * Shows a popup at the bottom of the screen offering gallery pick, camera capture, cancel and,
 * optionally, remove, and dismisses itself after any choice. Gallery and camera choices start an
 * external activity with startActivityForResult, so the result arrives in the host's
 * onActivityResult and must be matched against the request codes below. The context passed in must
 * be an Activity, because show and the gallery path cast it; the camera path starts through the
 * fragment's activity instead.
 */
package ch.clientcard.android.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import ch.clientcard.android.R;
import ch.clientcard.android.utils.PathUtil;

import java.io.File;

/**
 * <p>Shows menu with photo options: take a photo, pick an image from the gallery, remove the photo. </p>
 */
public class EditPhotoPopup {

    /**
     * Request codes the host's onActivityResult must check: camera capture, gallery pick below
     * Lollipop, and gallery pick on Lollipop and later.
     */
    public static final int REQUEST_PHOTO_IMAGE = 1888;
    public static final int REQUEST_PICK_IMAGE = 2200;
    public static final int GALLERY_KITKAT_INTENT_CALLED = 1878;

    private PopupWindow mPopupWindow;
    private Context mContext;
    private final Fragment mFragment;

    /**
     * Creates the window once; each call to show replaces its content with a freshly inflated
     * layout.
     */
    public EditPhotoPopup(Context context, Fragment fragment) {
        mPopupWindow = new PopupWindow(context);
        mContext = context;
        mFragment = fragment;
    }

    /**
     * Passing null for removeOnClickListener keeps the remove entry hidden; otherwise the listener
     * runs first and the popup is dismissed after it.
     */
    public void show(final View.OnClickListener removeOnClickListener) {
        // get the screen size
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        Point pos = new Point();
        pos.x = size.x;
        pos.y = size.y;

        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.fragment_edit_photo_popup, null);
        mPopupWindow.setContentView(layout);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Closes the popup window when touch outside of it - when looses focus
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setFocusable(true);

        TextView txtGaler = layout.findViewById(R.id.txtGaler);
        txtGaler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImageAlbum();
                mPopupWindow.dismiss();
            }
        });

        TextView txtPhoto = layout.findViewById(R.id.txtPhoto);
        txtPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadImagePhoto();
                mPopupWindow.dismiss();
            }
        });

        // Shared by the cancel entry and the root view, so a tap anywhere on the popup's root view
        // that no child consumes also closes it.
        View.OnClickListener canselListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        };
        View popupRootView = layout.findViewById(R.id.popupRootView);

        TextView txtCancel = layout.findViewById(R.id.txtCancel);
        txtCancel.setOnClickListener(canselListener);
        popupRootView.setOnClickListener(canselListener);

        TextView txtRemove = layout.findViewById(R.id.txtRemove);
        // Hidden by default, so the option only appears when a remove action is supplied.
        txtRemove.setVisibility(View.GONE);


        if (null != removeOnClickListener) {
            txtRemove.setVisibility(View.VISIBLE);
            txtRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeOnClickListener.onClick(view);
                    mPopupWindow.dismiss();
                }
            });
        }

        // Display the popup at the bottom
        mPopupWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
    }

    private void loadImageAlbum() {
        // Both branches send the same ACTION_PICK intent for external images; only the request
        // code differs by platform level, e.g. API 19 gets REQUEST_PICK_IMAGE (2200) and API 21
        // gets GALLERY_KITKAT_INTENT_CALLED (1878).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ((Activity) mContext).startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ((Activity) mContext).startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
        }
    }

    /**
     * Asks a camera app to write the full image into a new png file obtained from PathUtil; the
     * file reference stays local to this method and is not kept by the class.
     */
    private void loadImagePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File f = PathUtil.createNewFile(mContext, "png");
        // Before Android N a plain file Uri is passed; from N on, a content Uri is built through
        // the FileProvider whose authority is the package name plus ".provider", which must be
        // declared in the manifest.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(mContext.getApplicationContext(),
                            mContext.getApplicationContext().getPackageName() + ".provider", f));
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Starts the camera only when some activity handles image capture; otherwise the tap does
        // nothing beyond dismissing the popup.
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            mFragment.getActivity().startActivityForResult(intent, REQUEST_PHOTO_IMAGE);
        }

    }
}
