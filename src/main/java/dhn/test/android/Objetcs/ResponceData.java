package dhn.test.android.Objetcs;

import java.util.ArrayList;

/**
 * The /awstart answer, as MainActivity.sendPost reads it.
 */
public class ResponceData {
    public int statuscode;
    public int disabled_ad;
    public MetaValues meta_values;

    public static class MetaValues {
        public AdRatio ad_ratio;
        public int rate_us_count;
        public int flickr_img;
        public int blog_data;
        public int progress_delay;
        public int rotate_data;
        public int show_progress;
        public int reload_ad_view;
        public String interstitial_position;
        public String direct_position;
        public String rotate_position;
        public String show_ad_after_days;
        public int update_app;
        public String update_url;
        public int current_version_code;
        public AdIds admob_ad_id;
        public AdIds fb_ad_id;
        public ArrayList<AddData> addDatas;
    }

    public static class AdRatio {
        public int google_ad_ratio;
        public int facebook_ad_ratio;
    }

    public static class AdIds {
        public String banner;
        public String interstitial;
        public String nativefb;
    }
}
