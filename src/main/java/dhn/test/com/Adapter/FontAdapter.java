/*
 * Works like ColorAdapter, but each row shows a font file's name without its folder or extension.
 * The name is drawn in that font, loaded from the app's assets using the model's font path. Loaded
 * typefaces are cached in faces under that path, so each font file is read at most once per
 * adapter. The cache is never cleared and lasts as long as the adapter.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dhn.test.android.Objetcs.FontModel;
import dhn.test.android.utils.Debug;
import dhn.test.com.photosuit.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Font names for a Gallery, each written in its own face, with a bar under the selected one.
 */
public class FontAdapter extends BaseAdapter {
    private ArrayList<FontModel> data = new ArrayList<FontModel>();
    /**
     * Keyed by the asset path exactly as the model gives it.
     */
    private HashMap<String, Typeface> faces = new HashMap<String, Typeface>();
    private Activity mContext;
    private LayoutInflater infalter;

    public FontAdapter(Activity c) {
        mContext = c;
        infalter = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Copies the items into its own list, so the caller's list can be changed and given again.
     */
    public void addAll(ArrayList<FontModel> files) {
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
    public FontModel getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = infalter.inflate(R.layout.sticker_row_font, parent, false);
        }
        String font = data.get(i).font;
        TextView name = (TextView) view.findViewById(R.id.sticker_row_font_name);
        // "fonts/Ubuntu-Medium.ttf" is shown as "Ubuntu-Medium".
        String title = new File(font).getName();
        // lastIndexOf trims only the final extension, so "a.b.ttf" becomes "a.b". A name with no
        // dot is shown whole.
        name.setText(title.contains(".") ? title.substring(0, title.lastIndexOf('.')) : title);
        try {
            Typeface face = faces.get(font);
            if (face == null) {
                // A missing or unreadable asset throws here, so nothing is cached and the next
                // call for the same row tries again.
                face = Typeface.createFromAsset(mContext.getAssets(), font);
                faces.put(font, face);
            }
            name.setTypeface(face);
        } catch (Exception e) {
            // Because setTypeface was skipped, a recycled row keeps the face of whichever font it
            // last showed.
            Debug.PrintException(e);
        }
        // This is set on every call, since a recycled row may still show the previous item's mark.
        view.findViewById(R.id.sticker_row_mark).setVisibility(data.get(i).isSelected ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
