/*
 * Shows locally stored sticker packs as tabbed pages and manages downloading further packs.
 * onCreate scans the stickers folder under Constant.RootDirPath. It builds one image list per
 * subdirectory in catList and one title per underscore-named subdirectory in txt_Category_List,
 * then hands both to ViewPagerAdapter. CheckForNextDownloadLink compares the current subdirectory
 * count with per-pack counts stored in preferences to choose pos, the pack index used by the size
 * query and the download. Selecting the "More" page fetches the pack size with RetrieveFeedTask; a
 * finished download stores the new folder count under that pack's key and recreates the activity,
 * which reruns the whole scan.
 */
package dhn.test.com.photosuit;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dhn.test.android.utils.ChangeConstants;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;
import dhn.test.com.Adapter.ViewPagerAdapter;
import dhn.test.com.async.DownloadStickerFromServerAsync;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StickerActivity extends LocalBaseActivity {
    private static final String TAG = "StickerActivity";
    /**
     * Set to true when the "More" page is selected; being static, it keeps its value across
     * instances of this activity within the process.
     */
    public static boolean isFromMore = false;
    /**
     * Number of immediate subdirectories of the stickers folder, taken by CheckDownloandBUtton and
     * compared against the stored per-pack counts.
     */
    int   DirectorySize;
    LinearLayout adLayout;
    ViewPagerAdapter adapter;
    /**
     * One image-path list per page, in directoryName order, plus one extra entry for the "More"
     * page when that tab is added.
     */
    ArrayList<ArrayList<String>>catList;
    DownloadStickerFromServerAsync downloadStickerFronServerAsync;
    RetrieveFeedTask retrieveFeedTask;
    private String image_path;
    private String Rootfolder = "stickers/";
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String rootPath ;
    private File rootPathDirectory;
    /**
     * Index into the ChangeConstants pack arrays of the pack to size and download; chosen by
     * CheckForNextDownloadLink and read by RetrieveFeedTask and DownloadSticker.
     */
    private int pos = 0;
    TextView tvfilesize;
    /**
     * When 1, a finished size query opens the download dialog; otherwise the size is only compared
     * with the stored value and logged.
     */
    int flagMB = 0;

    /**
     * Shared result list of getImageOfCategory; it is cleared at the start of every call, so a
     * caller must copy it to keep its contents.
     */
    ArrayList<String> txt_Category_list_thumb = new ArrayList<String>();
    private ArrayList<String> txt_Category_List = new ArrayList<>();

    /**
     * After onCreate this refers to the same list object as fileList, because getfile returns that
     * field.
     */
    private ArrayList<String> allImageList = new ArrayList<>();
    private ArrayList<File> fileListsticker = new ArrayList<File>();


    /**
     * Names of the subdirectories found by the latest getDirectorySize call; cleared on each call.
     */
    private ArrayList<String> TempDirList = new ArrayList<>();


    /**
     * Filled by getfile with every directory it meets, nested ones included, in listing order;
     * pages and titles are both built from it.
     */
    ArrayList<String> directoryName = new ArrayList<String>();
    ArrayList<String> fileList = new ArrayList<String>();
    ArrayList<String> thumbList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        catList = new ArrayList<ArrayList<String>>();
        adLayout = (LinearLayout) findViewById(R.id.adLayout);
        Intent intent = getIntent();
        if (intent.hasExtra(Constant.image_path)) {
            image_path = intent.getStringExtra(Constant.image_path);
        }
        Utils.initImageLoader(getApplicationContext());

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        adapter = new ViewPagerAdapter(this, image_path);
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        rootPath = Constant.RootDirPath + Rootfolder;
        Debug.e(TAG, "onCreate: rootpath - "+rootPath );

        rootPathDirectory = new File(rootPath);
        // Must run before the loop below and setTextforCategory, because getfile is what fills
        // directoryName, fileList and thumbList.
        allImageList = getfile(rootPathDirectory);
        Utils.initImageLoader(getActivity());

        for (int i = 0; i < directoryName.size(); i++) {
            ArrayList<String> first = new ArrayList<>();
            // The copy matters: getImageOfCategory returns its shared list, which the next
            // iteration clears.
            first.addAll(getImageOfCategory(allImageList.toArray(new String[allImageList.size()]), directoryName.get(i)));
            catList.add(first);
        }

        // Titles come only from directory names containing an underscore, so a directory without
        // one still gets a page in catList but no title.
        setTextforCategory();


        // The empty check keeps get(size-1) from failing when no titled directory exists; the
        // extra page reuses the first directory's images.
        if(!(txt_Category_List.size()==0) && ! txt_Category_List.get(txt_Category_List.size()-1).equals("More")) {
            txt_Category_List.add("More");
            // Unlike the loop above, this adds the shared list itself, so a later
            // getImageOfCategory call changes this page's contents.
            catList.add(getImageOfCategory(allImageList.toArray(new String[allImageList.size()]), directoryName.get(0)));
        }


        setupViewPager(viewPager);

        // Runs after the "More" tab is added, because CheckForNextDownloadLink may remove that tab
        // again once every pack is present.
        CheckDownloandBUtton();


        adapter.setOnItemClickListener(new ViewPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int item) {
                Debug.e(TAG, "onItemClick: "+item);
            }
        });

        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debug.e(TAG, "onClick: ");
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Debug.e(TAG, "onPageSelected: "+position);
                // Static field of the adapter, so the value is shared by every adapter instance.
                ViewPagerAdapter.curPos = position;
                // Only the exact title "More" opens the download view; the lowercase "more" added
                // by CheckForNextDownloadLink does not match here.
                if (txt_Category_List.get(position).equals("More")) {
                    isFromMore = true;
                    Debug.e(TAG, "onPageSelected: More :: ");
                    // findViewWithTag returns null when no child carries this tag, so the page
                    // must be tagged "View"+position for the following lines to work.
                    final View view = viewPager.findViewWithTag("View" + position);
                    final ImageView tv1 = (ImageView) view.findViewById(R.id.tv1);
                    final LinearLayout lnmoreDownload = (LinearLayout) view.findViewById(R.id.lnmoreDownload);
                    // Kept in a field so RetrieveFeedTask.onPostExecute can write the size into
                    // it; it is assigned before the task starts.
                    tvfilesize = (TextView) view.findViewById(R.id.tvfilesize);
                    lnmoreDownload.setVisibility(View.VISIBLE);
                    Debug.e(TAG, "onPageSelected: ------- ");
                    // Offline, no size is fetched and the label keeps whatever text it already
                    // has.
                    if (Utils.isInternetConnected(getActivity())) {
                        retrieveFeedTask = new RetrieveFeedTask();
                        retrieveFeedTask.execute();
                    }



                    tv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           DownloadSticker();
                        }
                    });
                }else {
                    adLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Ads are only requested while online.
        if (Utils.isInternetConnected(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
    }

    /**
     * Counts the sticker subdirectories once, then walks the pack list from index 0.
     */
    private void CheckDownloandBUtton() {
        rootPath = Constant.RootDirPath + Rootfolder;
        File StickerAlllist = new File(rootPath);
        fileListsticker.clear();
        DirectorySize = getDirectorySize(StickerAlllist);
        CheckForNextDownloadLink(0);
    }

    /**
     * Turns each directory name into a title by keeping the text after the first underscore and
     * upper-casing its first letter, so "3_animals" becomes "Animals". Only the first 50 entries
     * of directoryName are examined.
     */
    private void setTextforCategory() {
        txt_Category_List.clear();
        for (int i = 0; i < 50; i++) {
            if(directoryName.size()>i && directoryName.get(i).contains("_")) {
                String text= directoryName.get(i).substring(directoryName.get(i).indexOf("_") + 1);
                text = text.substring(0, 1).toUpperCase() + text.substring(1);
                txt_Category_List.add(text);
                Debug.e(TAG, "setTextforCategory: text:::"+text);
            }
        }
    }

    // Compares the local sticker folder count with the stored count of each pack to pick the next pack to download
    private void CheckForNextDownloadLink(int i) {
        // Reached once the recursion has passed every pack without stopping; the noMoreDown
        // preference records whether this happened.
        if(i>=ChangeConstants.STICKER_COUNT.length){
            if (txt_Category_List.get(txt_Category_List.size() - 1).equals("More")) {
                // The "More" page is catList's last entry. It is removed with its title, so both
                // lists stay the same length for the adapter.
                catList.remove(catList.size()-1);
                txt_Category_List.remove("More");
                setupViewPager(viewPager);
            }
            Utils.setPref(getActivity(), "noMoreDown", true);
        }else {
            Utils.setPref(getActivity(),"noMoreDown" , false);
        }
        if(i<ChangeConstants.STICKER_COUNT.length) {
            Debug.e(TAG, "Link Number ==>> " + i);
            Debug.e(TAG, "FileCount==>" + i +" - "+ Utils.getPref(getActivity(), ChangeConstants.STICKER_COUNT[i], 0));



            // Case 1: the folder holds at least as many subdirectories as were counted after pack
            // i was downloaded, and a stored count of 0 would mean it never was. With 6 stored and
            // 6 present, the walk moves on to i + 1.
            if (DirectorySize >= Utils.getPref(getActivity(), ChangeConstants.STICKER_COUNT[i], 0)  && Utils.getPref(getActivity(), ChangeConstants.STICKER_COUNT[i], 0)!=0) {
                Debug.e(TAG, "--==stickerSizeINN==--" + DirectorySize);
                Debug.e(TAG, "--==PrefDirSize==--" + Utils.getPref(getActivity(), ChangeConstants.STICKER_COUNT[i], 0));
                if (txt_Category_List.get(txt_Category_List.size() - 1).equals("more")) {
                    txt_Category_List.remove("more");
                }
                CheckForNextDownloadLink(i + 1);
            } else if (DirectorySize < Utils.getPref(getActivity(), ChangeConstants.STICKER_COUNT[i], 0)) {
                Debug.e(TAG, "--==PrefDirSize==--" + Utils.getPref(getActivity(), ChangeConstants.STICKER_COUNT[i], 0));
                Debug.e(TAG, "--==stickerSizeOUT=<<<=--" + DirectorySize);
                // Fewer folders than recorded. At most half the recorded count plus one, for
                // example 6 or fewer when 10 were recorded (10/2+1 in integer division), counts as
                // lost content: every stored count is reset and pos restarts at 0.
                if (DirectorySize <= Utils.getPref(getActivity(), ChangeConstants.STICKER_COUNT[i], 0)/2+1) {
                    // The "More" tab that onCreate added is already the download tab.
                    if (!(txt_Category_List.size() == 0) && !txt_Category_List.get(txt_Category_List.size() - 1).equalsIgnoreCase("more")) {
                        txt_Category_List.add("more");
                    }
                    pos = 0;
                    for (int j = 0; j < ChangeConstants.STICKER_COUNT.length; j++)
                        Utils.setPref(getActivity(), ChangeConstants.STICKER_COUNT[j], 0);

                } else {
                    // More than half remain, for example 8 of 10: pack i becomes pos for now and
                    // later packs are still checked, which may move pos further.
                    if (txt_Category_List.get(txt_Category_List.size() - 1).equals("more")) {
                        txt_Category_List.remove("more");
                    }
                    pos = i;
                    CheckForNextDownloadLink(i + 1);
                }
            } else {
                // Reached only when the stored count for pack i is 0, meaning it was never
                // downloaded; it becomes the next pack and the walk stops here.
                pos = i;
                Debug.e(TAG, "--==stickerSizeOUT==--" + DirectorySize);
                Debug.e(TAG, "--==PrefDirSize==--" + Utils.getPref(getActivity(), ChangeConstants.STICKER_COUNT[i], 0));
                if (!(txt_Category_List.size() == 0) && !txt_Category_List.get(txt_Category_List.size() - 1).equalsIgnoreCase("more")) {
                    txt_Category_List.add("more");
                }

            }

            Debug.e(TAG, "CheckForNextDownloadLink: "+txt_Category_List.size()+" "+catList.size());
            // Runs at every recursion level as the calls return, so the adapter is refreshed once
            // per pack checked, with the outermost call last.
            adapter.addAll(catList,txt_Category_List);
        }
    }

    /**
     * Counts only immediate subdirectories, not files; a missing or unreadable folder gives 0
     * because listFiles then returns null.
     */
    public int getDirectorySize(File dir) {
        TempDirList.clear();
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory())
                    TempDirList.add(files[i].getName());
            }
        }
        return TempDirList.size();
    }

    /**
     * Hands the current pages and titles to the adapter and redraws; both lists must already be
     * updated when this is called.
     */
    private void setupViewPager(ViewPager viewPager) {

        Debug.e(TAG, "setupViewPager: ----"+catList.size()+" "+txt_Category_List.size() );
        adapter.addAll(catList,txt_Category_List);
        adapter.notifyDataSetChanged();



    }

    public ArrayList<String> getfile(File dir) {

        File[] listFile = dir.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {

                if (listFile[i].isDirectory()) {
                    directoryName.add(listFile[i].getName());

                    getfile(listFile[i]);

                } else {
                    if (listFile[i].getName().endsWith(".data")) {
                        if (listFile[i].getName().endsWith("thumb.data")) {
                            thumbList.add("file://" + listFile[i].getAbsolutePath());
                            Collections.sort(thumbList, new Comparator<String>() {
                                public int compare(String s1, String s2) {
                                    return s1.compareToIgnoreCase(s2);
                                }
                            });
                        } else {
                            fileList.add("file://" + listFile[i].getAbsolutePath());
                        }
                    }
                }
            }
        }
        Debug.e(TAG, "getfile: file List : " + fileList.size());

        return fileList;
    }

    /**
     * Keeps every path that contains the folder name anywhere, so folder "1_a" also matches paths
     * under "11_a". Returns the shared field rather than a new list.
     */
    public ArrayList<String> getImageOfCategory(String[] imageList, String folder) {
        txt_Category_list_thumb.clear();
        String[] temp = new String[imageList.length];
        int index = 0;
        for (int i = 0; i < imageList.length; i++) {
            if (imageList[i].contains(folder)) {
                txt_Category_list_thumb.add(imageList[i]);
                temp[index] = imageList[i];
                index++;
            }
        }

        return txt_Category_list_thumb;
    }

    /**
     * Rounds to the given number of decimals with HALF_EVEN. The BigDecimal is built from the
     * float's exact binary value, so 0.125f, which is exact, gives 0.12 at two decimals.
     */
    public static float Redondear(float pNumero, int pCantidadDecimales) {
        BigDecimal value = new BigDecimal(pNumero);
        return value.setScale(pCantidadDecimales, RoundingMode.HALF_EVEN)
                .floatValue();
    }


    class RetrieveFeedTask extends AsyncTask<Void, Void, Float> {

        @Override
        protected void onPreExecute () {
            super.onPreExecute();
            // Shows the progress indicator while the connection is open; onPostExecute hides it
            // again on both its null and success paths.
            setProgress(true,getResources().getColor(R.color.white));

        }

        /**
         * Returns the server's Content-Length for the pack at pos. It gives null when the request
         * fails and -1 when the server sends no length.
         */
        protected Float doInBackground(Void... urls) {

            Float lenghtOfFile = null;
            try {
                URL url = null;
                try {
                    // pos is read when the task runs, so the query uses whichever pack
                    // CheckForNextDownloadLink chose last.
                    url = new URL(ChangeConstants.Sticker_zipUrl[pos]);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return null;
                }

                URLConnection conexion = null;
                try {
                    conexion = url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                try {
                    conexion.connect();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                // Only the headers are needed: the body is not read here and the connection is
                // closed right after.
                lenghtOfFile = (float) conexion.getContentLength();
                if (conexion instanceof HttpURLConnection) {
                    ((HttpURLConnection) conexion).disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return lenghtOfFile;
        }

        protected void onPostExecute(Float feed) {
            try {
                // A failed request (null) shows no size: the label keeps its old text.
                if (feed == null) {
                    setProgress(false,getResources().getColor(R.color.colorPrimary));
                    return;
                }

                // Converts bytes to MB with two divisions by 1024, then keeps two decimals:
                // 5,242,880 bytes gives 5.0. A missing length (-1) becomes about -0.00000095,
                // which rounds to 0.0.
                float size = feed / 1024;
                size = size / 1024;

                size = Redondear(size, 2);

               tvfilesize.setText(getResources().getString(R.string.download_sub_mb_msg) + " " + size + " MB");
                if(flagMB == 1) {
                    DownloadStickDialog(size+"");
                }else {
                   // The stored size for this pack is only compared and logged; no preference is
                   // updated here.
                   if (!Utils.getPref(getActivity(),ChangeConstants.STICKER_ZIP_SIZE[pos],"0").equals(size+"")){
                       Debug.e(TAG,"MMMMBBBB"+size);
                   }else{
                       Debug.e(TAG,"ELSE MMMMBBBB"+size);
                   }
                }
                setProgress(false,getResources().getColor(R.color.colorPrimary));

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a title-less dialog with a transparent background that offers the pack download with
     * its size. Both "now" and "later" run the ad steps before closing, and only "now" starts
     * DownloadSticker. Nothing is built or shown when the dialog has no window.
     */
    private void DownloadStickDialog(final String filesize) {
        final Dialog dialogspinner = new Dialog(getActivity(),  R.style.DialogTheme );
        dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialogspinner.getWindow() != null) {
            dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialogspinner.getWindow();
            dialogspinner.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.copyFrom(window.getAttributes());
            window.setAttributes(lp);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_download_sticker, null);
            TextView tv_title = (TextView) view.findViewById(R.id.tvTitleText);
            tv_title.setTypeface(Utils.getBold(getActivity()));
            ImageView iv_close_dialog = (ImageView) view.findViewById(R.id.iv_close_dialog);
            TextView txt_now = (TextView) view.findViewById(R.id.txt_now);
            TextView txt_later = (TextView) view.findViewById(R.id.txt_later);
            TextView txt_msg_mb = (TextView) view.findViewById(R.id.txt_msg_mb);
            try {
                Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Medium.ttf");
                txt_now.setTypeface(myTypeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty size hides the size line instead of showing a bare " MB".
            if (filesize.isEmpty()) {
                txt_msg_mb.setVisibility(View.GONE);
            } else {
                txt_msg_mb.setText(getString(R.string.download_sub_mb_msg) + " " + filesize + " MB");
            }
            dialogspinner.setContentView(view);
            // Showing a dialog over a finishing activity would fail, so it is skipped then; the
            // listeners below are still attached.
            if (!getActivity().isFinishing()) {
                dialogspinner.show();
            }
            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogspinner.dismiss();
                }
            });
            txt_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processAd();
                    rotateAd();
                    dialogspinner.dismiss();
                    DownloadSticker();

                }
            });
            txt_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processAd();
                    rotateAd();
                    dialogspinner.dismiss();

                }
            });
        }
    }


    /**
     * Starts the download of pack pos when online, otherwise shows the no-internet dialog.
     */
    private void DownloadSticker() {
        if (Utils.isInternetConnected(getActivity())) {
            Debug.e(TAG, "DownloadSticker:------------------ "+pos);


            downloadStickerFronServerAsync = new DownloadStickerFromServerAsync(getActivity(), true,pos, new DownloadStickerFromServerAsync.OnTaskStateListner() {
                @Override
                public void onTaskStarted() {

                }

                @Override
                public void onTaskRunning() {

                }

                @Override
                public void onTaskCompleted() {
                    // The callback reads pos when the download completes, not when it starts.
                    rootPath = Constant.RootDirPath + Rootfolder;
                    File stickerAlllist = new File(rootPath);
                    fileListsticker.clear();
                    try {
                        // The downloaded zip is deleted once unpacked content is in place; the
                        // remaining subdirectories are then counted.
                        File file = new File(Constant.RootDirPath + Rootfolder + ChangeConstants.Sticker_zipName[pos]);
                        file.delete();
                        int directorySize = getDirectorySize(stickerAlllist);
                        Debug.e(TAG, "--==stickerSizeAfterDownload==--" + directorySize);
                        // Stores the folder's total subdirectory count, not just this pack's,
                        // under this pack's key; CheckForNextDownloadLink compares against it on
                        // the next start. For example, if 6 folders exist afterwards,
                        // STICKER_COUNT[pos] becomes 6.
                        Utils.setPref(getActivity(), ChangeConstants.STICKER_COUNT[pos], directorySize);
                        // recreate reruns onCreate, which rescans the folder so the new pack's
                        // pages and titles appear.
                        getActivity().recreate();
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiskCache();
                    } catch (Exception e) {
                        Debug.e(TAG, "onTaskCompleted: ---"+e.getMessage());

                        Debug.PrintException(e);
                    }
                }

                @Override
                public void onTaskFail() {

                }
            });
            downloadStickerFronServerAsync.execute();
        } else {
            alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
    }


}
