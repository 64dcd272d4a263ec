/*
 * Shows a list of color swatches, tinting each row's background with the model's color string and
 * marking selected entries, and reports taps by position to a listener. The list passed to the
 * constructor is kept by reference, so the caller edits it in place and then notifies the adapter.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dhn.test.android.Objetcs.ColorModel;
import dhn.test.android.utils.Debug;
import dhn.test.com.photosuit.R;

import java.util.ArrayList;
import java.util.List;

public class StickerColorAdapter extends RecyclerView.Adapter<StickerColorAdapter.MyViewHolder> {
    private static final String TAG = "RecyclerAdapter";
    Activity mcontex;
    private List<ColorModel> colorList;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public StickerColorAdapter(Activity ctx, ArrayList<ColorModel> color_data) {
        this.mcontex = ctx;
        this.colorList = color_data;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_color, parent, false);
        Debug.e(TAG, "onCreateViewHolder: ");
        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // isSelected is only read here; the adapter never sets it.
        if (colorList.get(position).isSelected) {
            holder.iv_selected.setVisibility(View.VISIBLE);
        } else {
            holder.iv_selected.setVisibility(View.GONE);
        }
        // color must be a string that Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB";
        // anything else throws here, and this method does not catch it. SRC_ATOP draws the color
        // only over the background drawable's existing pixels.
        holder.iv_color.getBackground().setColorFilter(Color.parseColor(colorList.get(position).color), PorterDuff.Mode.SRC_ATOP);
        holder.bind(position, onItemClickListener);
    }


    @Override
    public int getItemCount() {
        // Logs the count on every call, and the framework calls this often.
        Debug.e(TAG, "getItemCount: " + colorList.size());
        return colorList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        ImageView iv_color, iv_selected;

        public MyViewHolder(View view) {
            super(view);
            iv_color = view.findViewById(R.id.iv_color);
            iv_selected = view.findViewById(R.id.iv_selected);
        }

        /**
         * Position and listener are captured at bind time, so a listener set later reaches only
         * rows bound after it.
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
