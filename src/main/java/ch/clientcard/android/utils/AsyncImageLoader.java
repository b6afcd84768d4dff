/*
 * Loads remote images into views through one shared Picasso instance, which has an OkHttp
 * downloader, an LRU memory cache and a listener that logs each failed load. getInstance must run
 * before any load method, because it builds that Picasso instance and reads the corner radius the
 * transformations use. Most loads go through endLoad, which hides an optional progress bar and
 * passes the outcome to an optional Callback. Avatar loads that take a callback use a Target kept
 * in the view's tag instead. The class also masks bitmaps to rounded rectangles and resolves
 * content URIs to file paths.
 */
package ch.clientcard.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ch.clientcard.android.R;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

public class AsyncImageLoader {

	/**
	 * Singleton made by the first getInstance call; it keeps the context from that call for its
	 * whole life, and contexts passed later are ignored.
	 */
	private static AsyncImageLoader loader;
	private static Picasso mPicasso;
	/**
	 * Corner radius in pixels, read once from R.dimen.image_rounded on the first getInstance and
	 * shared by both transformations.
	 */
	private static int radiusPixels;

	private Context mContext;

	private AsyncImageLoader(Context context) {
		mContext = context;
	}

	/**
	 * Builds the singleton and its Picasso lazily on the first call. Synchronization stops two
	 * threads from both seeing loader as null and building two Picasso instances.
	 */
	public synchronized static AsyncImageLoader getInstance(Context context) {
		if (loader == null) {
			loader = new AsyncImageLoader(context);
			radiusPixels = context.getResources().getDimensionPixelSize(R.dimen.image_rounded);
			LruCache lruCache = new LruCache(context);
			OkHttpClient client = new OkHttpClient();

			mPicasso = new Picasso.Builder(context).listener(new Picasso.Listener() {
				@Override
				public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
					// Only logs; the per-request callbacks are still told about the failure.
					Log.e(AsyncImageLoader.class.getName(), e.getMessage(), e);
				}
			}).downloader(new OkHttpDownloader(client)).memoryCache(lruCache).build();
		}
		return loader;
	}

	public synchronized void loadImage(final String url, final ImageView imageView, final ProgressBar progressBar) {
		// Delegates with no callback and an aspect ratio of 1.
		loadImage(url, imageView, progressBar, null, 1f);
	}

	public synchronized void loadImage(final String url, final ImageView imageView, final ProgressBar progressBar,
									   final Float aspectRatio) {
		loadImage(url, imageView, progressBar, null, aspectRatio);
	}

	public synchronized void loadImage(final String url, final ImageView imageView, final ProgressBar progressBar,
									   final Callback callback, final Float aspectRatio) {
		endLoad(mPicasso.load(url), imageView, progressBar, callback, aspectRatio);
	}

	/**
	 * The progress bar is hidden on both success and error; aspectRatio is accepted but not used in this
	 * path.
	 */
	private void endLoad(final RequestCreator res, final ImageView imageView, final ProgressBar progressBar,
						 final Callback callback, final Float aspectRatio) {
		// Picasso calls these on the main thread after the image is set on the view or the load
		// has failed.
		res.into(imageView, new com.squareup.picasso.Callback() {

			@Override
			public void onSuccess() {
				onSuc(progressBar, callback);
			}

			@Override
			public void onError() {
				onErr(progressBar, callback);
			}
		});
	}

	private void onSuc(ProgressBar progressBar, Callback callback) {
		// Either argument may be null. The spinner is hidden before the caller is notified, so the
		// callback sees the final view state.
		if (progressBar != null){
			progressBar.setVisibility(View.GONE);
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	private void onErr(ProgressBar progressBar, Callback callback) {
		if (progressBar != null){
			progressBar.setVisibility(View.GONE);
		}

		if (callback != null) {
			callback.onFailure();
		}
	}

	public synchronized void loadAvatarImage(final String url, final ImageView imageView, Callback callback) {
		// Cancels any earlier target stored in the view's tag first, so a slow response for a
		// previous URL can't overwrite the newer image when a view is reused.
		if (imageView.getTag() != null &&
				imageView.getTag() instanceof Target) {
			Target target = (Target) imageView.getTag();
			mPicasso.cancelRequest(target);
		}
		Target target = initTarget(imageView, callback);
		// Keeping the target in the tag holds a strong reference to it; Picasso only keeps targets
		// weakly, so without this the load could be dropped before it finishes.
		imageView.setTag(target);
		mPicasso.load(url).into(target);
	}

	public synchronized void loadAvatarImage(final String url, final ImageView imageView) {
		// Has no target or callback, so it neither cancels a target left in the tag nor reports
		// the result.
		mPicasso.load(url).into(imageView);
	}

	/**
	 * Builds a target bound to this view and callback. On failure it shows the drawable Picasso
	 * supplies and calls onFailure; on success it goes through bmpLoad.
	 */
	private Target initTarget(final ImageView imageView, final Callback callback) {
		return new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				bmpLoad(imageView, callback, bitmap);
			}

			@Override
			public void onBitmapFailed(Drawable drawable) {
				imageView.setImageDrawable(drawable);
				if (callback != null) {
					callback.onFailure();
				}
			}

			@Override
			public void onPrepareLoad(Drawable drawable) {

			}
		};
	}

	public void bmpLoad(ImageView imageView, Callback callback, Bitmap bitmap) {
		// Calls the bitmap overload of onSuccess, not the no-argument one, so a Callback that only
		// implements onSuccess() gets no notice from avatar loads.
		imageView.setImageBitmap(bitmap);

		if (callback != null) {
			callback.onSuccess(bitmap);
		}
	}

	/**
	 * Callers must implement the no-argument onSuccess and onFailure. onSuccess(Bitmap) is
	 * optional and is only called by target-based avatar loads.
	 */
	public static abstract class Callback {
		public void onSuccess(Bitmap bitmap) {
		}

		public abstract void onSuccess();

		public abstract void onFailure();
	}

	/**
	 * Falls back to the raw URI path when the resolver returns no cursor, an empty one or one
	 * without the data column.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		// A null projection asks for every column; the data column is then looked up by name.
		Cursor cursor = mContext.getContentResolver().query(contentUri, null, null, null, null);
		if (cursor == null) {
			return contentUri.getPath();
		} else {
			try {
				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				// moveToFirst is false for an empty cursor, and idx is -1 when the column is
				// absent; both cases fall back to the URI path. The finally block closes the
				// cursor on every path, including a getString that throws.
				return cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : contentUri.getPath();
			} finally {
				cursor.close();
			}
		}
	}

	public synchronized void loadTransformImage(final String url, final ImageView imageView, final ProgressBar progressBar,
												final Callback callback, final Float aspectRatio) {
		// Delegates with isDot false, so no transformation is added and the call behaves like
		// loadImage.
		loadTransformImage(url, imageView, progressBar, callback, aspectRatio, false);
	}

	public synchronized void loadTransformImage(final String url, final ImageView imageView, final ProgressBar progressBar,
												final Callback callback, final Float aspectRatio, final boolean isDot) {
		RequestCreator req = mPicasso.load(url);

		// The rounded mask is applied only when isDot is set; otherwise the image loads unchanged.
		if (isDot) {
			req.transform(new DotTransformation());
		}
		endLoad(req, imageView, progressBar, callback, aspectRatio);
	}

	public void clearImageView(ImageView imageView) {
		// Replaces the current image with the transparent color resource.
		imageView.setImageResource(android.R.color.transparent);
	}

	/**
	 * Masks a bitmap to a rounded rectangle of the same size, with corner radius radiusPixels;
	 * subclasses change the drawing by overriding endTransform.
	 */
	public class YourTransformation implements Transformation {

		@Override
		public Bitmap transform(final Bitmap source) {
			if (source == null) {
				return null;
			}
			final int targetWidth = source.getWidth();
			final int targetHeight = source.getHeight();

			// ARGB_8888 keeps an alpha channel, so pixels outside the rounded corners stay
			// transparent. For example, a 600x400 source gives a 600x400 output with each corner
			// cut to a radiusPixels arc.
			Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(output);

			final Paint paint = new Paint();
			// The color only marks the mask area; it does not appear in the result.
			paint.setColor(Color.BLACK);
			paint.setAntiAlias(true);

			final Rect srcRect = new Rect(0, 0, targetWidth, targetHeight);
			final RectF rect = new RectF(srcRect);

			endTransform(source, output, canvas, rect, paint);
			return output;
		}

		protected void endTransform(final Bitmap source, Bitmap output, final Canvas canvas, final RectF rect,
									final Paint paint) {
			// Clears the canvas to fully transparent before the mask is drawn.
			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawRoundRect(rect, radiusPixels, radiusPixels, paint);

			// SRC_IN draws the source only over pixels the rounded rectangle covered, so the
			// source's own colors replace the black mask.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(source, 0, 0, paint);

			// Picasso expects the input bitmap to be recycled when a transformation returns a
			// different one; the check skips this when they are the same object.
			if (source != output) {
				source.recycle();
			}
		}

		@Override
		public String key() {
			// Picasso includes this key in the cache key for transformed images, so it must change
			// whenever the transformation's output changes.
			return "customTransformationqqwq11";
		}
	}

	/**
	 * Repeats the parent's clear, rounded mask, SRC_IN draw and recycle steps, so its output
	 * matches YourTransformation, and it inherits the parent's key.
	 */
	public class DotTransformation extends YourTransformation implements Transformation {

		@Override
		protected void endTransform(final Bitmap source, Bitmap output, final Canvas canvas, final RectF rect,
									final Paint paint) {
			Paint defaultPaint = new Paint();
			defaultPaint.setAntiAlias(true);

			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawRoundRect(rect, radiusPixels, radiusPixels, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			canvas.drawBitmap(source, 0, 0, paint);

			if (source != output) {
				source.recycle();
			}
		}
	}

}
