/*
 * Shows saved FrameData items in a RecyclerView. Glide loads each cell's image from
 * DataUrls.getImageUrl into a frame one quarter of the screen height tall, and the cell's spinner
 * is hidden once that load succeeds. Tapping a cell runs the host's ad calls and then, after the
 * direct ad is dismissed, starts ImageDetailWork for a result with the tapped position, the item
 * count and the item as JSON. The detail screen is started only from that ad callback, so it opens
 * only when the host is a MyworkActivity.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wang.avi.AVLoadingIndicatorView;

import dhn.test.android.Objetcs.DataUrls;
import dhn.test.android.Objetcs.FrameData;
import dhn.test.android.utils.Debug;
import dhn.test.com.mywork.ImageDetailWork;
import dhn.test.com.mywork.MyworkActivity;
import dhn.test.com.photosuit.LocalBaseActivity;
import dhn.test.com.photosuit.R;

import java.util.ArrayList;

public class WorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "RecyclerAdapter";

    /**
     * Replaced as a whole by addAll. The positions bound in onBindViewHolder index into this list.
     */
    ArrayList<FrameData> imageData = new ArrayList<>();
    Activity mcontex;
    /**
     * Stays null unless the host activity is a MyworkActivity. The click handler checks it before
     * each ad call.
     */
    MyworkActivity myworkActivity;

    public WorkAdapter(Activity activity) {
        mcontex = activity;

        if (mcontex instanceof MyworkActivity) {
            myworkActivity = (MyworkActivity) mcontex;
        }
    }

    /**
     * The list passed in is copied into the adapter's own list, so later changes to the caller's
     * list do not reach the adapter until addAll is called again.
     */
    public void addAll(ArrayList<FrameData> mPostsList) {
        imageData.clear();
        imageData.addAll(mPostsList);
        Debug.e(TAG, "addAll: "+imageData.size());
        notifyDataSetChanged();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        RoundedImageView ivthumb;
        FrameLayout frmImage01;

        AVLoadingIndicatorView progressBar01;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tvname);
            ivthumb = (RoundedImageView) view.findViewById(R.id.image01);

            // itemView is the same view passed to super, so both lookups search the same row
            // layout.
            frmImage01 = (FrameLayout) itemView.findViewById(R.id.frmImage01);

            progressBar01 = (AVLoadingIndicatorView) itemView.findViewById(R.id.progressBar01);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_recycler, parent, false);
        return new MyViewHolder(itemView);
    }


    /**
     * true shows the indicator, and false removes it from layout with GONE.
     */
    public void progressStatus01(boolean bool, AVLoadingIndicatorView progressBar01) {
        if (bool) {
            progressBar01.setVisibility(View.VISIBLE);
        } else {
            progressBar01.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {

        // onCreateViewHolder always builds a MyViewHolder, so this check only guards the cast.
        if (holder1 instanceof MyViewHolder) {
            final MyViewHolder holder = (MyViewHolder) holder1;

            // System display metrics are used, so on a screen 1920 px tall each frame is 480 px.
            // requestLayout applies the changed height.
            holder.frmImage01.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().heightPixels / 4;
            holder.frmImage01.requestLayout();
            holder.ivthumb.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Both callbacks return false, so Glide still puts the drawable or its error handling
            // on ivthumb itself.
            Glide.with(mcontex).load(DataUrls.getImageUrl(mcontex, imageData.get(position)))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {

                            // The indicator is hidden only on success. After a failed load it
                            // keeps whatever visibility the row layout gave it.
                            progressStatus01(false, holder.progressBar01);
                            return false;
                        }

                    }).into(holder.ivthumb);


            holder.frmImage01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any exception from the ad calls or from building the intent is logged, and
                    // the tap then does nothing more.
                    try {
                        if (myworkActivity != null) {
                            myworkActivity.processAd();
                            myworkActivity.rotateAd();
                        }

                        final Intent intent = new Intent(mcontex, ImageDetailWork.class);
                        Bundle bundle = new Bundle();
                        Debug.e(TAG, "onClick: start position :" + position);
                        // Numbers travel as strings. Tapping the third of ten items sends start
                        // "2" and total "10".
                        bundle.putString("start", "" + position);
                        bundle.putString("total", "" + imageData.size());
                        Gson gson = new Gson();
                        // The whole FrameData is serialized with Gson under the key "Category" so
                        // the detail screen can rebuild it.
                        String cate = gson.toJson(imageData.get(position));
                        bundle.putString("Category", cate);
                        intent.putExtras(bundle);
                        if (myworkActivity != null) {

                            // The intent is started only once the ad is dismissed. Request code
                            // 9876 lets the host's onActivityResult recognise the return from the
                            // detail screen.
                            myworkActivity.processDirectAd(mcontex, new LocalBaseActivity.OnAdsListner() {
                                @Override
                                public void onAdsDismissed() {
                                    Debug.e(TAG, "onClick: ----- IdeaAdapter.... ");
                                    mcontex.startActivityForResult(intent, 9876);
                                }
                            });

                        }
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Logs on every call, and RecyclerView calls this often during layout.
        Debug.e(TAG, "getItemCount: "+imageData.size());
        return imageData.size();
    }
}
