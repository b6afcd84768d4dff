/*
 * Binds one Location into a list row that shows its name, its address and, when present, its first
 * image, and offers hideHolder to swap that row for an alternate top layout. onUpdate restores the
 * main layout and hides the top one each time it runs, so a holder that was hidden before shows
 * its content again after rebinding.
 */
package ch.clientcard.android.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.clientcard.android.R;
import ch.clientcard.android.dao.db.models.Location;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PlaceHolder extends RecyclerView.ViewHolder {
    private Context mContext;
    private ProgressBar mProgressBar;
    private ViewGroup mTopWrapper;

    private ImageView imgPlace;
    private TextView txtName;
    private TextView txtAddress;
    private RelativeLayout rlMain;
    private RelativeLayout rlTop;

    public PlaceHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mTopWrapper = (ViewGroup) itemView.findViewById(R.id.topWrapper);
        mProgressBar =  itemView.findViewById(R.id.progressBar);
        imgPlace =  itemView.findViewById(R.id.imgPlace);
        txtName =  itemView.findViewById(R.id.txtName);
        txtAddress =  itemView.findViewById(R.id.txtAddress);
        rlMain =  itemView.findViewById(R.id.rlMain);
        rlTop =  itemView.findViewById(R.id.rlTop);
    }

    /**
     * The image area is shown only for a non-empty image1 URL; Picasso loads it into imgPlace, and
     * the progress bar is hidden whether the load succeeds or fails.
     */
    public void onUpdate(Location location) {
        rlMain.setVisibility(View.VISIBLE);
        rlTop.setVisibility(View.GONE);
        if(location.getImage1() != null && !location.getImage1().isEmpty()) {
            mTopWrapper.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(location.getImage1()).into(imgPlace, new Callback() {
                @Override
                public void onSuccess() {
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                }
            });
        } else {
            mTopWrapper.setVisibility(View.GONE);
        }
        txtName.setText(location.getName());
        txtAddress.setText(location.getAddress());
    }

    /**
     * Reverses onUpdate's first two steps: the main content is hidden and the top layout is shown.
     */
    public void hideHolder() {
        rlMain.setVisibility(View.GONE);
        rlTop.setVisibility(View.VISIBLE);
    }

}
