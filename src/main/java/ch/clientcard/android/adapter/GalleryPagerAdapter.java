/*
 * Pager adapter that shows one page per image URL, inflating a gallery item for each page and
 * starting an asynchronous load of the URL into its image view, with the page's progress bar. The
 * inflated view itself is the page key, so isViewFromObject compares by identity and destroyItem
 * removes that same view.
 */
package ch.clientcard.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import ch.clientcard.android.R;
import ch.clientcard.android.utils.AsyncImageLoader;

import java.util.List;

public class GalleryPagerAdapter extends PagerAdapter {

    private final Context mContext;
    /**
     * Keeps the list reference the caller passed; getCount and instantiateItem read it directly.
     */
    private final List<String> mImages;

    public GalleryPagerAdapter(List<String> images, Context context) {
        mContext = context;
        mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.galery_item, container, false);

        ProgressBar progressBar = layout.findViewById(R.id.progressBar);
        ImageView imageView = layout.findViewById(R.id.image);

        String imageUrl = mImages.get(position);
        // The loader gets the progress bar together with the image view; the last argument is
        // null.
        AsyncImageLoader.getInstance(mContext).loadImage(imageUrl, imageView, progressBar, null);

        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
