/*
 * Supplies the ViewPager with one page per category. Each page is a three-column grid RecyclerView
 * backed by a RecyclerAdapter over that category's images and image_path, except a page titled
 * "More", which shows the tv1 image view instead. addAll replaces both lists and notifies the
 * pager, and getItemPosition makes the pager rebuild every page after each such change.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dhn.test.com.photosuit.R;
import dhn.test.com.photosuit.StickerActivity;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    private static final String TAG = "ViewPager";

    public static int isRefresh = 0, curPos = 0;
    private OnItemClickListener onItemClickListener;
    /**
     * Outer index is the page index and must line up with txt_Category_List, because both are read
     * with the same position.
     */
    ArrayList<ArrayList<String>> imageList = new ArrayList<>();
    ArrayList<String> txt_Category_List = new ArrayList<>();

    RecyclerAdapter recyclerAdapter;
    StickerActivity stickerActivity;

    Activity ctx;
    public String image_path;

    public ViewPagerAdapter(Activity activity, String img_root) {
        this.ctx = activity;
        this.image_path = img_root;
    }


    /**
     * The page count comes only from imageList, so the titles list needs at least as many entries
     * or getPageTitle and instantiateItem throw IndexOutOfBoundsException.
     */
    public int getCount() {
        return imageList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Clearing first makes this a replacement, so calling it twice with the same data still gives
     * one set of pages.
     */
    public void addAll(ArrayList<ArrayList<String>> imagesByCategory, ArrayList<String> categoryTitles) {
        imageList.clear();
        txt_Category_List.clear();
        imageList.addAll(imagesByCategory);
        txt_Category_List.addAll(categoryTitles);
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // instantiateItem returns the inflated view itself as the page key, so an identity check
        // is enough.
        return v == obj;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return txt_Category_List.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup con, final int pos) {
        LayoutInflater mLayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item_view = mLayoutInflater.inflate(R.layout.row_item_viewpager, con, false);

        RecyclerView recycler_view = (RecyclerView) item_view.findViewById(R.id.recycler_view);
        ImageView tv1 = (ImageView) item_view.findViewById(R.id.tv1);
        LinearLayout adLayout = (LinearLayout) item_view.findViewById(R.id.adLayout);

        // The match is exact and case-sensitive, so "more" would get a grid page.
        if (txt_Category_List.get(pos).equals("More")) {
            tv1.setVisibility(View.VISIBLE);
            recycler_view.setVisibility(View.GONE);
        } else {
            // The field is overwritten on every page built, so it refers to the most recently
            // instantiated page, which need not be the visible one.
            recyclerAdapter = new RecyclerAdapter(ctx, imageList.get(pos), image_path);
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(ctx, 3);
            recycler_view.setLayoutManager(mLayoutManager);
            recycler_view.setHasFixedSize(true);
            recycler_view.setItemAnimator(new DefaultItemAnimator());
            recycler_view.setAdapter(recyclerAdapter);
        }


        // The tag, e.g. "View2" for the third page, lets a page be looked up with findViewWithTag.
        item_view.setTag("View" + pos);
        con.addView(item_view);
        return item_view;
    }

    @Override
    public void destroyItem(ViewGroup con, int pos, Object obj) {
        ((ViewPager) con).removeView((View) obj);
    }


    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and recreate all pages,
        // so the lists set by addAll show up at once.
        return POSITION_NONE;
    }


    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

}
