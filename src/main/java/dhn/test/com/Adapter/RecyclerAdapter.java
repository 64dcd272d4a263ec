/*
 * Shows sticker image paths as a list of thumbnails and, on tap, opens the sticker editor for the
 * chosen path after an ad step handled by the host activity. The host type decides the flow. A
 * StickerActivity host sends isFromTattoo true, a PiercingActivity host sends false, and rows
 * under any other host do nothing on tap. In both handled cases the editor is started for result
 * code 555 and the host then finishes.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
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
import com.wang.avi.AVLoadingIndicatorView;

import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.com.photosuit.LocalBaseActivity;
import dhn.test.com.photosuit.PiercingActivity;
import dhn.test.com.photosuit.R;
import dhn.test.com.photosuit.StickerActivity;
import dhn.test.com.photosuit.StickerEditActivity;

import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {
    private static final String TAG = "RecyclerAdapter";
    /**
     * Path of the image being worked on; it is passed unchanged to the editor under the
     * Constant.image_path key.
     */
    public final String image_path;
    StickerActivity stickerActivity;
    Activity mcontex;
    PiercingActivity piercingActivity;
    private List<String> stickerPaths;

    /**
     * At most one of the two host fields is set, chosen by the runtime type of ctx; the click
     * handler tests them in the same order.
     */
    public RecyclerAdapter(Activity ctx, List<String> stickerPaths, String image_path) {
        if (ctx instanceof StickerActivity) {
            stickerActivity = (StickerActivity) ctx;
        } else if (ctx instanceof PiercingActivity) {
            piercingActivity = (PiercingActivity) ctx;
        }
        this.mcontex = ctx;
        this.stickerPaths = stickerPaths;
        this.image_path = image_path;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_recycler, parent, false);
        return new MyViewHolder(itemView);

    }


    /**
     * Shows the loading indicator when visibility is true and removes it from layout (GONE)
     * otherwise.
     */
    public void progressStatus01(boolean visibility, AVLoadingIndicatorView progressBar01) {
        if (visibility) {
            progressBar01.setVisibility(View.VISIBLE);
        } else {
            progressBar01.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The row title is the path string itself.
        holder.title.setText(stickerPaths.get(position));
        // Each tile is a quarter of the full screen height; for example, a 1920 px screen gives
        // 480 px. requestLayout applies the changed height.
        holder.frmImage01.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().heightPixels / 4;
        holder.frmImage01.requestLayout();
        // Returning false from both callbacks lets Glide still handle the result itself. Only a
        // successful load hides the indicator; after a failure the indicator is left as it was.
        Glide.with(mcontex).load(stickerPaths.get(position)).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressStatus01(false, holder.progressBar01);
                return false;
            }
        }).into(holder.ivthumb);
        holder.frmImage01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The intent is built now but started only from onAdsDismissed, so the editor
                    // opens after the host's ad step ends; the host activity then finishes.
                    if (stickerActivity != null) {
                        final Intent intent = new Intent(mcontex, StickerEditActivity.class);
                        intent.putExtra("sticker_path", stickerPaths.get(position));
                        intent.putExtra(Constant.image_path, image_path);
                        intent.putExtra("isFromTattoo", true);
                        if (stickerActivity != null) {
                            stickerActivity.processDirectAd(mcontex, new LocalBaseActivity.OnAdsListner() {
                                @Override
                                public void onAdsDismissed() {
                                    mcontex.startActivityForResult(intent, 555);
                                    mcontex.finish();
                                }
                            });
                        }
                    } else if (piercingActivity != null) {
                        final Intent intent = new Intent(mcontex, StickerEditActivity.class);
                        intent.putExtra("sticker_path", stickerPaths.get(position));
                        intent.putExtra(Constant.image_path, image_path);
                        intent.putExtra("isFromTattoo", false);
                        if (piercingActivity != null) {
                            piercingActivity.processDirectAd(mcontex, new LocalBaseActivity.OnAdsListner() {
                                @Override
                                public void onAdsDismissed() {
                                    mcontex.startActivityForResult(intent, 555);
                                    mcontex.finish();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Exceptions while building or dispatching the intent are logged, and the tap
                    // is dropped.
                    Debug.PrintException(e);
                }
            }
        });


    }


    @Override
    public int getItemCount() {
        return stickerPaths.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        ImageView ivthumb;
        FrameLayout frmImage01;
        AVLoadingIndicatorView progressBar01;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tvname);
            ivthumb = (ImageView) view.findViewById(R.id.image01);
            frmImage01 = (FrameLayout) itemView.findViewById(R.id.frmImage01);
            progressBar01 = (AVLoadingIndicatorView) itemView.findViewById(R.id.progressBar01);


        }
    }
}
