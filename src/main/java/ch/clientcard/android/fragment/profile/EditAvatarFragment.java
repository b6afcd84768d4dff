/*
 * Serves as the base for profile screens that let the user pick an avatar and send profile data.
 * checkPermissions secures storage read permission and then calls the subclass's
 * showSelectPhotoPopup. Camera and gallery results come back through onActivityResult, are decoded
 * into a bitmap, and are handed to CreateBitmapTask. That task crops, scales and rounds the image
 * off the main thread, then stores it in mAvatar and the image view. initUpdateUser turns mAvatar,
 * the token from the overridable getToken and settings flags into an UpdateUserProfileRequestData.
 */
package ch.clientcard.android.fragment.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.models.Gender;
import ch.clientcard.android.popup.EditPhotoPopup;
import ch.clientcard.android.service.robospice.data.UpdateUserProfileRequestData;
import ch.clientcard.android.utils.AsyncImageLoader;
import ch.clientcard.android.utils.DialogUtil;
import ch.clientcard.android.utils.ImageUtil;
import ch.clientcard.android.utils.PathUtil;
import ch.clientcard.android.utils.PhotoUtil;

import com.crashlytics.android.Crashlytics;

import java.io.File;

public abstract class EditAvatarFragment extends BaseFragment implements View.OnClickListener {

    /**
     * onActivityResult and onRequestPermissionsResult dispatch on these request codes.
     */
    private static final short MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 100;
    private static final int REQUEST_CAMERA = 1888;
    private static final int REQUEST_GALLERY = 2200;
    private static final int REQUEST_GALLERY_KITKAT = 1878;
    /**
     * Side length in pixels of the square avatar every processed image is scaled to.
     */
    private static final int MAX_AVATAR_SIZE = 500;
    /**
     * Processed avatar, or null for none; initUpdateUser sends it base64-encoded.
     */
    protected Bitmap mAvatar;
    protected EditPhotoPopup mEditPhotoPopup;
    protected ImageView mAvatarImageView;
    protected abstract void showSelectPhotoPopup();

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picker results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CAMERA) {
            // The camera picture is read one second later from the path PathUtil last recorded,
            // not from the result intent.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getLastPath(), options);
                    if (bitmap == null) {
                        Toast.makeText(getActivity(), R.string.file_not_exists, Toast.LENGTH_LONG).show();
                        return;
                    }
                    CreateBitmapTask createBitmapTask = new CreateBitmapTask();
                    createBitmapTask.execute(bitmap);
                }
            }, 1000);
        }
        // Both gallery codes go through runLoad, which rejects a null result intent.
        if (requestCode == REQUEST_GALLERY_KITKAT || requestCode == REQUEST_GALLERY) {
            runLoad(requestCode, data);
        }
    }

    private void runLoad(final int requestCode, final Intent data) {
        if (data == null) {
            Toast.makeText(getActivity(), R.string.file_not_exists, Toast.LENGTH_LONG).show();
            return;
        }

        loadLocalImageResult(requestCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the storage request is handled; the popup opens only when the first result is
        // granted, and a denial does nothing.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0) {
                    if (grantResults.length == 0) {
                        return;
                    }
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        showSelectPhotoPopup();
                    }
                }
            }
        }
    }

    protected void checkPermissions() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous; on a grant the popup opens from
            // onRequestPermissionsResult.
            requestPermissions(new String[]
                    {Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            showSelectPhotoPopup();
        }
    }


    protected void loadLocalImageResult(int requestCode, final Intent data) {
        if (data != null) {
            Uri uri = null;
            try {
                // The plain gallery code uses the returned URI as is, while the KitKat code
                // resolves a real path through PhotoUtil and parses it back into a Uri.
                if (requestCode == REQUEST_GALLERY) {
                    uri = data.getData();
                }

                if (requestCode == REQUEST_GALLERY_KITKAT) {
                    uri = Uri.parse(PhotoUtil.getInstance().getRealPath(data));
                }
                initFileAvatar(uri);
            } catch (Exception ex) {
                Log.e(EditAvatarFragment.class.getSimpleName(), ex.getMessage(), ex);
                Toast.makeText(getActivity(), getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void initFileAvatar(Uri uri){
        try {
            String filePath;

            // Before Lollipop the file path is read from the media DATA column; from Lollipop on
            // the URI's path is used directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                String[] wholeID = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(uri, wholeID, null, null, null);
                try {
                    cursor.moveToFirst();
                    filePath = cursor.getString(cursor.getColumnIndex(wholeID[0]));
                } finally {
                    cursor.close();
                }
            } else {
                filePath = uri.getPath();
            }

            File file = new File(filePath);

            if (!file.exists()) {
                Toast.makeText(getActivity(), getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();

            // The existence check above used filePath, but decoding reads the path
            // AsyncImageLoader resolves from the same URI.
            Bitmap bitmap = BitmapFactory.decodeFile(AsyncImageLoader.getInstance(getActivity()).getRealPathFromURI(uri), options);
            if (bitmap == null) {
                Toast.makeText(getActivity(), R.string.file_not_exists, Toast.LENGTH_LONG).show();
                return;
            }
            CreateBitmapTask createBitmapTask = new CreateBitmapTask();
            createBitmapTask.execute(bitmap);

        } catch (Exception ex){
            Log.e(EditAvatarFragment.class.getSimpleName(), ex.getMessage(), ex);
            Toast.makeText(getActivity(), getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
            // On any failure the progress dialog is cancelled and the avatar view cleared.
            DialogUtil.cancelProgressDialog(getChildFragmentManager());
            AsyncImageLoader.getInstance(getActivity()).clearImageView(mAvatarImageView);
        }
    }

    protected String getToken() {
        return mSettings.getUserToken();
    }

    protected UpdateUserProfileRequestData initUpdateUser(String email, String name, String surname,String phoneNumber, Gender gender) {
        String avatar = null;

        if (mAvatar != null) {
            // With no avatar an empty string is sent, for example after the user deleted the
            // picture.
            avatar = ImageUtil.encodeTobase64(mAvatar);
        } else {
            avatar = "";
        }

        UpdateUserProfileRequestData requestData = new UpdateUserProfileRequestData();
        requestData.setEmail(email);
        requestData.setToken(getToken());
        requestData.setFirstName(name);
        requestData.setLastName(surname);
        requestData.setProfileImage(avatar);
        requestData.setPhone(phoneNumber);
        // Gender is left unset when null, such as when no choice was made.
        if (gender != null) {
            requestData.setGender(gender.toString());
        }
        // Push and banner preferences come from settings, not from the form.
        requestData.setSendPush(mSettings.isPushEnabled());
        requestData.setRewardBanner(mSettings.isBannerEnabled());
        return requestData;
    }

    /**
     * Crops, scales and rounds the picked image into the avatar bitmap
     */
    private class CreateBitmapTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // Runs on a background thread; params[0] is the decoded source bitmap.
            return createAvatarBitmap(params[0]);
        }

        private Bitmap createAvatarBitmap(Bitmap bitmap) {
            Bitmap croppedBitmap = null;
            Bitmap prepareBitmap = null;

            Bitmap outputBitmap = null;

            try {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // For a 1200x800 image, size is 800 and the crop starts at x = (1200-800)/2 = 200,
                // y = 0.
                int size = Math.min(w, h);

                // Crop the centered square of the picture
                if (w > h) {
                    croppedBitmap = Bitmap.createBitmap(bitmap, (w - size) / 2, 0, size, size);
                } else {
                    croppedBitmap = Bitmap.createBitmap(bitmap, 0, (h - size) / 2, size, size);
                }

                // The square is scaled to 500x500 regardless of its size, so a 300-pixel square is
                // enlarged.
                prepareBitmap = Bitmap.createScaledBitmap(croppedBitmap, MAX_AVATAR_SIZE, MAX_AVATAR_SIZE, true);

                w = prepareBitmap.getWidth();
                h = prepareBitmap.getHeight();

                // A transparent ARGB_8888 canvas is filled with a black rounded rectangle; SRC_IN
                // then keeps photo pixels only inside that shape, giving corners of radius
                // image_rounded.
                outputBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(outputBitmap);
                final int color = Color.BLACK;
                Paint paint = new Paint();
                paint.setColor(color);
                final Rect rect = new Rect(0, 0, w, h);
                final RectF rectF = new RectF(rect);
                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                canvas.drawRoundRect(rectF, getResources().getDimensionPixelSize(R.dimen.image_rounded), getResources().getDimensionPixelSize(R.dimen.image_rounded), paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(prepareBitmap, 0, 0, paint);

            } catch (Exception ex) {
                Log.e(EditAvatarFragment.class.getName(), ex.getMessage(), ex);
                Crashlytics.logException(ex);
                // On failure outputBitmap may still be null, which onPostExecute skips.
                return outputBitmap;
            } finally {
                // The input and both intermediate bitmaps are recycled, so the caller's bitmap
                // must not be used after the task runs.
                if (prepareBitmap != null) {
                    prepareBitmap.recycle();
                }
                bitmap.recycle();
                if (croppedBitmap != null) {
                    croppedBitmap.recycle();
                }
            }

            return outputBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap avatar) {
            if (avatar != null) {
                mAvatar = avatar;
                mAvatarImageView.setImageBitmap(mAvatar);
            }
            DialogUtil.cancelProgressDialog(getChildFragmentManager());
        }
    }
}
