/*
 * Shows a list of filter models as drawable thumbnails with a selected-marker overlay, and reports
 * taps by position to a single listener. Callers load the list through addAll, which replaces it
 * wholesale and refreshes every row. Selection is read from each model's isSelected flag, which
 * this adapter never changes, so the caller updates the flags and notifies the adapter.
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

import dhn.test.android.Objetcs.FilterModel;
import dhn.test.android.utils.Debug;
import dhn.test.com.photosuit.R;

import java.util.ArrayList;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.Myholder> {
    public static int row_index = 1;
    public OnItemClickListener onItemClickListener;
    private String TAG = getClass().getSimpleName();
    private ArrayList<FilterModel> data = new ArrayList<FilterModel>();
    private Activity mContext;
    private LayoutInflater infalter;

    public EffectAdapter(Activity c) {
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
     * Replaces the whole list after clearing the image loader's disk and memory caches. If files
     * is null, the exception is caught after data.clear(), so the list stays empty and no refresh
     * is sent.
     */
    public void addAll(ArrayList<FilterModel> files) {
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
            // Blanks the recycled view first so a row never briefly shows the previous item's
            // thumbnail.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);

            // The model's Filter string is looked up as a drawable name in this package; an
            // unknown name resolves to 0, which leaves the image empty.
            holder.image.setImageResource(mContext.getResources().getIdentifier(data.get(position).Filter, "drawable", mContext.getPackageName()));
            if (data.get(position).isSelected) {
                holder.iv_selected.setVisibility(View.VISIBLE);
            } else {
                holder.iv_selected.setVisibility(View.GONE);
            }

            // The listener is captured at bind time, so setting a new listener affects only rows
            // bound afterwards; with no listener, taps do nothing.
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
