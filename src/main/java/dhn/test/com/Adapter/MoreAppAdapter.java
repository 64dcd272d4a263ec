/*
 * Lists AddData entries as an icon loaded with Glide plus a name, and reports taps by position to
 * one listener. addAll swaps in a new list and refreshes every row.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import dhn.test.android.Objetcs.AddData;
import dhn.test.android.utils.Debug;
import dhn.test.com.photosuit.R;

import java.util.ArrayList;

public class MoreAppAdapter extends RecyclerView.Adapter<MoreAppAdapter.Myholder> {
    public static int row_index = 1;
    public OnItemClickListener onItemClickListener;
    private int selected;
    private String TAG = getClass().getSimpleName();
    private ArrayList<AddData> data = new ArrayList<AddData>();
    private Activity mContext;
    private LayoutInflater infalter;

    public MoreAppAdapter(Activity c) {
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
     * Replaces the list contents and redraws all rows. No image cache is cleared here, so Glide
     * may serve earlier icons from its cache. If files is null, the list stays empty and no
     * refresh occurs, because the exception is caught after clear.
     */
    public void addAll(ArrayList<AddData> files) {
        Debug.e(TAG, "addAll: pixel adapter");
        try {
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
            // Glide loads the icon asynchronously, tied to the activity's lifecycle, and replaces
            // whatever a recycled row showed before.
            Glide.with(mContext).load(data.get(position).image).into(holder.iv_moreapp);
            // The row is bound before the name is set, so a failure in setText still leaves it
            // clickable; the catch only logs.
            holder.bind(position, onItemClickListener);
            holder.tvappName.setText(data.get(position).name);

        } catch (Exception e) {
            Debug.PrintException(e);
        }


    }


    @Override
    public Myholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_item_moreapp, null);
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

        ImageView iv_moreapp;
        TextView tvappName;

        public Myholder(View itemView) {
            super(itemView);
            iv_moreapp = (ImageView) itemView.findViewById(R.id.iv_moreapp);
            tvappName = (TextView) itemView.findViewById(R.id.tvappName);
        }

        /**
         * Captures the position and listener at bind time; taps do nothing while no listener is
         * set.
         */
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
