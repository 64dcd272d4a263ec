/*
 * Shows a list of frame models as thumbnails loaded through Universal Image Loader, with a
 * selected-marker overlay, and reports taps by position to one listener. addAll replaces the list
 * wholesale. Selection comes from each model's isSelected flag, which this adapter only reads, so
 * the caller must update the flags and notify the adapter.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import dhn.test.android.Objetcs.FrameModel;
import dhn.test.android.utils.Debug;
import dhn.test.com.photosuit.R;

import java.util.ArrayList;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.Myholder> {
    public static int row_index = 1;
    public OnItemClickListener onItemClickListener;
    private int selected;
    private String TAG = getClass().getSimpleName();
    private ArrayList<FrameModel> data = new ArrayList<FrameModel>();
    private Activity mContext;
    private LayoutInflater infalter;

    public FrameAdapter(Activity c) {
        mContext = c;
        infalter = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Clears the image loader's disk and memory caches before swapping the list, so frame images
     * are fetched again from their source rather than from cached copies. Any exception is logged;
     * a null argument leaves the list empty and sends no refresh.
     */
    public void addAll(ArrayList<FrameModel> files) {
        Debug.e(TAG, "addAll: pixel adapter");
        try {
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            data.clear();
            data.addAll(files);
            notifyDataSetChanged();
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    @Override
    public void onBindViewHolder(Myholder holder, final int position) {
        try {
            // Resets the recycled view so an old frame is not shown while the new one loads.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);

            Debug.e(TAG, "getView: ------" + data.get(position).Frame);
            // Frame is passed as the image URI; loading is asynchronous, and the loader places the
            // result into this view.
            ImageLoader.getInstance().displayImage(data.get(position).Frame, holder.image);

            if (data.get(position).isSelected) {
                holder.iv_selected.setVisibility(View.VISIBLE);
            } else {
                holder.iv_selected.setVisibility(View.GONE);
            }

            // Position and listener are fixed when the row is bound, so a listener set later
            // reaches only rows bound after that. Taps with no listener do nothing.
            holder.bind(position, onItemClickListener);
        } catch (Exception e) {
            Debug.PrintException(e);
        }


    }


    @Override
    public Myholder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.row_item_frames, null);

        Myholder viewHolder = new Myholder(view);

        return viewHolder;
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class Myholder extends RecyclerView.ViewHolder {

        ImageView image, iv_selected;


        public Myholder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_main_gallery);
            iv_selected = (ImageView) itemView.findViewById(R.id.iv_selected);
        }

        public void bind(final int item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });

        }
    }
}
