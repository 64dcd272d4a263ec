/*
 * Backs a colour list with its own copy of ColorModel items and draws each row as a swatch filled
 * from the model's colour string. A mark shows when the model's isSelected is set. Selection lives
 * in the models, so after changing it the caller must call addAll again, or notifyDataSetChanged,
 * before the rows redraw.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import dhn.test.android.Objetcs.ColorModel;
import dhn.test.android.utils.Debug;
import dhn.test.com.photosuit.R;

import java.util.ArrayList;

/**
 * Colour swatches for a Gallery, with a bar under the selected one.
 */
public class ColorAdapter extends BaseAdapter {
    private ArrayList<ColorModel> data = new ArrayList<ColorModel>();
    private LayoutInflater infalter;

    public ColorAdapter(Activity c) {
        infalter = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Copies the items into its own list, so the caller's list can be changed and given again.
     */
    public void addAll(ArrayList<ColorModel> files) {
        // If files is null, the clear has already run and addAll throws. The adapter is then left
        // empty without a change notice, and the error is logged.
        try {
            data.clear();
            data.addAll(files);
            notifyDataSetChanged();
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ColorModel getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across addAll calls.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            // Recycled rows keep their old swatch and mark, so both are set again below on every
            // call.
            view = infalter.inflate(R.layout.sticker_row_color, parent, false);
        }
        // Color.parseColor accepts forms such as "#RRGGBB". Any other string throws
        // IllegalArgumentException, which is not caught here.
        view.findViewById(R.id.sticker_row_swatch).setBackgroundColor(Color.parseColor(data.get(i).color));
        view.findViewById(R.id.sticker_row_mark).setVisibility(data.get(i).isSelected ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
