/*
 * Builds a tabbed sticker picker from the folders under braces_sticker. Each folder becomes a page
 * of its .data image files, titled from the part of its name after the first underscore, and a
 * trailing "More" page offers the next downloadable pack. onCreate scans the disk with getfile,
 * groups files per folder with getImageOfCategory and titles them with setTextforCategory.
 * CheckForNextDownloadLink then compares the stored per-pack counts with the number of subfolders
 * to choose pos, the pack to fetch, and to decide whether the More page stays. Opening the More
 * page runs RetrieveFeedTask to show the pack size; a finished download stores the new folder
 * count for pos and recreates the activity, so the scan starts over.
 */
package dhn.test.com.photosuit;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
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
import dhn.test.com.async.DownloadPiercFromServerAsync;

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

public class PiercingActivity extends LocalBaseActivity {
    private static final String TAG = "PiercingActivity";
    int DirectorySize;
    /**
     * Set to true once the More page is selected; being static, it outlives this activity
     * instance, including the recreate after a download.
     */
    public static boolean isFromMore=false;
    private String Rootfolder = "braces_sticker/";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Path passed in the launching intent under Constant.image_path and handed to the adapter; it
     * stays null when the extra is absent.
     */
    private String image_path;
    ViewPagerAdapter adapter;
    private String rootPath;
    RetrieveFeedTask retrieveFeedTask;
    /**
     * Index into the ChangeConstants braces arrays of the pack to size and download.
     * CheckForNextDownloadLink sets it, and RetrieveFeedTask and DownloadSticker read it.
     */
    private int pos = 0;
    int flagMB=0;
    TextView tvfilesize;
    /**
     * Image lists per page, kept index-aligned with txt_Category_List: entry i holds the file URLs
     * shown under title i.
     */
    ArrayList<ArrayList<String>> catList;
    /**
     * Reused result buffer of getImageOfCategory; each call clears it, so a caller must copy it
     * before the next call.
     */
    ArrayList<String> txt_Category_list_thumb = new ArrayList<>();
    private ArrayList<String> txt_Category_List = new ArrayList<>();
    private ArrayList<String> allImageList = new ArrayList<>();
    private ArrayList<File> fileListsticker = new ArrayList<>();
    private ArrayList<String> TempDirList = new ArrayList<>();
    DownloadPiercFromServerAsync downloadStickerFronServerAsync;
    private File rootPathDirectory;
    LinearLayout adLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);

        catList = new ArrayList<>();
        adLayout=(LinearLayout)findViewById(R.id.adLayout);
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
        Debug.e(TAG, "onCreate: rootpath - " + rootPath);
        rootPathDirectory = new File(rootPath);

        // getfile also fills directoryName, which the loop below walks, so this call must run
        // before the loop.
        allImageList = getfile(rootPathDirectory);
        Utils.initImageLoader(getActivity());

        for (int i = 0; i < directoryName.size(); i++) {

            ArrayList<String> first=new ArrayList<>();

            // The copy into a fresh list is needed because getImageOfCategory returns the shared
            // buffer, which its next call clears.
            first.addAll ( getImageOfCategory(allImageList.toArray(new String[allImageList.size()]), directoryName.get(i)));
            catList.add(first);
        }

        setTextforCategory();
        // The extra page added for "More" is filled with the first folder's images, so catList and
        // the titles keep the same length.
        if (txt_Category_List.size()!= 0 && !txt_Category_List.get(txt_Category_List.size()-1).equals("More")){
            txt_Category_List.add("More");
            catList.add ( getImageOfCategory(allImageList.toArray(new String[allImageList.size()]), directoryName.get(0)));
        }

        setupViewPager(viewPager);

        // Must run after the pages are built, because it reads and edits the last title and sends
        // both lists to the adapter again.
        CheckDownloandBUtton();

        adapter.setOnItemClickListener(new ViewPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int item) {
                Debug.e(TAG, "onItemClick: "+item );
            }
        });



        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Debug.e(TAG, "onClick: " );
            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Debug.e(TAG, "onPageSelected: "+position );
                // Publishes the selected page index through a static field of the adapter.
                ViewPagerAdapter.curPos = position;
                if (txt_Category_List.get(position).equals("More")) {
                    isFromMore=true;
                    Debug.e(TAG, "onPageSelected: More :: ");
                    // The page view is found by the tag "View" plus its index. tvfilesize is kept
                    // in a field so that RetrieveFeedTask can later write the size into this page.
                    final View view = viewPager.findViewWithTag("View" + position);
                    ImageView tv1 = (ImageView) view.findViewById(R.id.tv1);
                    LinearLayout lnmoreDownload =(LinearLayout)view.findViewById(R.id.lnmoreDownload);
                    tvfilesize=(TextView)view.findViewById(R.id.tvfilesize);
                    lnmoreDownload.setVisibility(View.VISIBLE);
                    Debug.e(TAG, "onPageSelected: ------- " );
                    // When offline, the download panel shows without a size; tapping tv1 then
                    // reaches the no-connection dialog in DownloadSticker.
                    if (Utils.isInternetConnected(getActivity()))
                    {
                        retrieveFeedTask = new RetrieveFeedTask();
                        retrieveFeedTask.execute();
                    }

                    // Tapping tv1 on the More page starts the download of pack pos at once, with
                    // no confirmation dialog.
                    tv1.setOnClickListener( new View.OnClickListener() {
                        public void onClick(View v) {
                            DownloadSticker();
                        }
                    });

                }else {
                    // Any page other than More shows the ad layout again.
                    adLayout.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Ads are requested only when a connection is present.
        if(Utils.isInternetConnected(getActivity()))
        {
            startLoadAdd(R.id.adLayout);
        }
    }

    /**
     * Counts the current subfolders, then walks the pack list starting from the first link.
     */
    private void CheckDownloandBUtton() {
        rootPath = Constant.RootDirPath + Rootfolder;
        File StickerAlllist = new File(rootPath);
        fileListsticker.clear();
        DirectorySize = getDirectorySize(StickerAlllist);
        CheckForNextDownloadLink(0);
    }

    private void setTextforCategory() {
        txt_Category_List.clear();
        // Only the first 50 folder names are read, and names without an underscore give no title.
        // Example: "02_nose" becomes "Nose".
        for (int i = 0; i < 50; i++) {
            if (directoryName.size() > i && directoryName.get(i).contains("_")) {
                String txt = directoryName.get(i).substring(directoryName.get(i).indexOf("_") + 1);

                txt = txt.substring(0, 1).toUpperCase() + txt.substring(1);
                txt_Category_List.add(txt);

                Debug.e(TAG, "setTextforCategory: text:::" + txt);
            }
        }
    }

    // Walks the download links, comparing the stored sticker counts with the local folder count
    // to decide which pack comes next and whether the "more" tab is shown.
    private void CheckForNextDownloadLink(int i){

        // All links are passed, meaning every pack's stored count was reached. The More page and
        // its title are dropped, and the noMoreDown flag is saved as true.
        if(i>=ChangeConstants.braces_COUNT.length)
        {
            // Assumes txt_Category_List is non-empty. The "More" page is catList's last entry and
            // goes with its title.
            if(txt_Category_List.get(txt_Category_List.size()-1).equals("More"))
            {
                catList.remove(catList.size()-1);
               txt_Category_List.remove("More");
                setupViewPager(viewPager);
            }

            Utils.setPref(getActivity(),"noMoreDown",true);
        }

        else {
            Utils.setPref(getActivity(),"noMoreDown",false);
        }

        if(i< ChangeConstants.braces_COUNT.length){
            Debug.e(TAG,"Link Number ==>> "+ i);
            Debug.e(TAG,"FileCount==>"+i+" - "+Utils.getPref(getActivity(),ChangeConstants.braces_COUNT[i],0));
            // Pack i counts as downloaded when a nonzero count was stored for it and the folder
            // count has reached that count; the walk then moves on to pack i+1.
            if (DirectorySize >= Utils.getPref(getActivity(), ChangeConstants.braces_COUNT[i], 0) &&
                    Utils.getPref(getActivity(), ChangeConstants.braces_COUNT[i], 0) != 0) {
                Debug.e(TAG, "--==stickerSizeINN==--" + DirectorySize);
                Debug.e(TAG, "--==PrefDirSize==--" + Utils.getPref(getActivity(), ChangeConstants.braces_COUNT[i], 0));

                if (txt_Category_List.get(txt_Category_List.size() - 1).equals("more")) {
                    txt_Category_List.remove("more");
                }
                CheckForNextDownloadLink(i + 1);
            }
            else if (DirectorySize < Utils.getPref(getActivity(),ChangeConstants.braces_COUNT[i],0))
            {
                Debug.e(TAG, "--==PrefDirSize==--" + Utils.getPref(getActivity(), ChangeConstants.braces_COUNT[i],0));
                Debug.e(TAG, "--==stickerSizeOUT=<<<=--" + DirectorySize);
                // Example with a stored count of 10: 6 folders or fewer (10/2+1 = 6) clears every
                // stored count and restarts at pack 0. With 7 to 9 folders, pos is set to i and
                // the next pack is checked.
                if (DirectorySize <= Utils.getPref(getActivity(), ChangeConstants.braces_COUNT[i], 0) / 2 + 1) {

                    // The "More" tab that onCreate added is already the download tab.
                    if (txt_Category_List.size() != 0 && !txt_Category_List.get(txt_Category_List.size() - 1).equalsIgnoreCase("more")) {
                        txt_Category_List.add("more");
                    }
                    pos = 0;
                    for (int j = 0; j < ChangeConstants.braces_COUNT.length; j++) {
                        Utils.setPref(getActivity(), ChangeConstants.braces_COUNT[j], 0);
                    }
                } else {
                    if(txt_Category_List.get(txt_Category_List.size()-1).equals("more")){
                        txt_Category_List.remove("more");
                    }
                    pos = i;
                    CheckForNextDownloadLink(i+1);
                }
            }else {
                // No count has been stored for pack i yet (0), so pack i is the next download and
                // the "more" title is kept or added.
                pos= i;
                Debug.e(TAG, "--==stickerSizeOUT==--" + DirectorySize);
                Debug.e(TAG, "--==PrefDirSize==--" + Utils.getPref(getActivity(), ChangeConstants.braces_COUNT[i],0));
                if (txt_Category_List.size() != 0) {
                    if (!txt_Category_List.get(txt_Category_List.size() - 1).equalsIgnoreCase("more")) {
                        txt_Category_List.add("more");
                    }
                }
            }

            Debug.e(TAG, "CheckForNextDownloadLink: "+txt_Category_List.size()+" "+catList.size());
            // Runs at every recursion level after the deeper calls return, so the adapter ends up
            // with the lists as this outermost call leaves them.
            adapter.addAll(catList,txt_Category_List);
        }
    }

    /**
     * Counts only the direct subfolders of dir, one per installed pack; a missing or empty folder
     * gives 0. TempDirList is cleared first, so each call counts afresh.
     */
    public int getDirectorySize(File dir) {
        TempDirList.clear();
        File listFiles[] = dir.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].isDirectory()) {
                TempDirList.add(listFiles[i].getName());
                }
            }
        }
        return TempDirList.size();
    }
    private void setupViewPager(ViewPager viewPager) {

        Debug.e(TAG, "setupViewPager: ----"+ catList.size()+" "+txt_Category_List.size());
        adapter.addAll(catList,txt_Category_List);
        adapter.notifyDataSetChanged();
    }

    /**
     * Filled by getfile and never cleared here. Folder names appear in the order the depth-first
     * walk meets them, nested ones included.
     */
    ArrayList<String> directoryName = new ArrayList<>();
    ArrayList<String> fileList = new ArrayList<>();
    ArrayList<String> thumbList = new ArrayList<>();


    public ArrayList<String> getfile(File dir) {

        File listFile[] = dir.listFiles();

        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    directoryName.add(listFile[i].getName());
                    getfile(listFile[i]);
                } else {
                    if (listFile[i].getName().endsWith(".data")) {

                        if (listFile[i].getName().endsWith("thumb.data")) {
                            thumbList.add("file://" + listFile[i].getAbsolutePath());
                            // thumbList is sorted again, case-insensitively, after each insert, so
                            // it stays ordered as it grows.
                            Collections.sort(thumbList, new Comparator<String>() {
                                @Override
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
     * Picks, in input order, every path that contains dirname anywhere as a substring. The result
     * is the shared txt_Category_list_thumb, which the next call clears.
     */
    public ArrayList<String> getImageOfCategory(String[] imageList, String dirname) {
        txt_Category_list_thumb.clear();
        String temp[] = new String[imageList.length];
        int count = 0;
        for (int i = 0; i < imageList.length; i++) {
            if (imageList[i].contains(dirname)) {
                txt_Category_list_thumb.add(imageList[i]);
                temp[count] = imageList[i];
                count++;
            }
        }
        return txt_Category_list_thumb;
    }
    // Rounds to the given number of decimal places (half-even).
    public static float Redondear ( float pNumero, int pCantidadDecimales) {
        // The float is turned into its exact decimal value before rounding; for example, 3.14159f
        // with 2 places gives 3.14.
        BigDecimal value = new BigDecimal(pNumero);
        return value.setScale(pCantidadDecimales, RoundingMode.HALF_EVEN).floatValue();
    }

    /**
     * Shows the download prompt. An empty size hides the size line; otherwise the line reads the
     * download message, then the size, then "MB".
     */
    private void DownloadStickDialog(String fileSizeInMB) {
        final Dialog dialogspinner = new Dialog(getActivity(), R.style.DialogTheme);
            dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialogspinner.getWindow() != null) {
                dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialogspinner.getWindow();

                dialogspinner.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                lp.copyFrom(window.getAttributes());
                window.setAttributes(lp);

                LayoutInflater li = getActivity().getLayoutInflater();
                View view = li.inflate(R.layout.dialog_download_sticker, null);

                TextView tv_title = (TextView) view.findViewById(R.id.tvTitleText);
                tv_title.setTypeface(Utils.getBold(getActivity()));

                final ImageView iv_close_dialog = (ImageView) view.findViewById(R.id.iv_close_dialog);

                final TextView txt_now = (TextView) view.findViewById(R.id.txt_now);
                final TextView txt_later = (TextView) view.findViewById(R.id.txt_later);
                TextView txt_msg_mb = (TextView) view.findViewById(R.id.txt_msg_mb);


                // A missing font asset only prints the stack trace, and the dialog still opens
                // with the default typeface.
                try {
                    AssetManager am = getAssets();
                    Typeface ub_med = Typeface.createFromAsset(am, "fonts/Ubuntu-Medium.ttf");
                    txt_now.setTypeface(ub_med);
                }catch (Exception e){
                    e.printStackTrace();
                }

                if(fileSizeInMB.isEmpty())
                {
                    txt_msg_mb.setVisibility(View.GONE);
                }else {
                    txt_msg_mb.setText(getString(R.string.download_sub_mb_msg)+" "+fileSizeInMB+" MB");
                }

                dialogspinner.setContentView(view);
                // Showing is skipped while the activity is finishing, so the dialog is never
                // attached to a window that is being torn down.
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
                        // Both buttons run the ad hooks before dismissing, but only this one then
                        // starts the download.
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
     * Downloads pack pos in the background when online; otherwise it shows the no-connection
     * dialog.
     */
    private void DownloadSticker() {
        if (Utils.isInternetConnected(getActivity())) {
            Debug.e(TAG, "DownloadSticker:------------------ " + pos);

            downloadStickerFronServerAsync = new DownloadPiercFromServerAsync(getActivity(), true, pos, new DownloadPiercFromServerAsync.OnTaskStateListner() {

                @Override
                public void onTaskStarted() {
                }

                @Override
                public void onTaskRunning() {
                }

                @Override
                public void onTaskCompleted() {
                    // Runs after the pack is fetched. It deletes the pack's zip, counts the
                    // subfolders again and stores that count under the pack's key, so the next
                    // CheckForNextDownloadLink treats pack pos as done.
                    rootPath = Constant.RootDirPath + Rootfolder;
                    File stickerAlllist = new File(rootPath);
                    fileListsticker.clear();
                    try{
                        File fdelete = new File(Constant.RootDirPath + Rootfolder + ChangeConstants.braces_zipName[pos]);
                            fdelete.delete();
                        int directorySize=getDirectorySize(stickerAlllist);
                        Debug.e(TAG, "--==stickerSizeAfterDownload==--" + directorySize );


                        Utils.setPref(getActivity(), ChangeConstants.braces_COUNT[pos], directorySize);

                        // recreate rebuilds the activity, so onCreate rescans the folders and the
                        // new pack appears. The image caches are cleared so that stale images are
                        // not shown.
                        getActivity().recreate();

                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiskCache();

                    }catch (Exception e){
                        Debug.e(TAG, "onTaskCompleted: ---"+e.getMessage() );
                        Debug.PrintException(e);
                    }
                }

                @Override
                public void onTaskFail() {
                }
            });

            downloadStickerFronServerAsync.execute();
        }
        else {
            alert.showNointernetSettingDialog(getActivity(),getString(R.string.connection_title),getString(R.string.connection_not_available));
        }
    }


    // Fetches the size of the next sticker pack to show it to the user.
    class RetrieveFeedTask extends AsyncTask<Void, Void, Float> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true,getResources().getColor(R.color.white));
        }

        @Override
        protected Float doInBackground(Void... urls) {
            // Connects only to read the Content-Length of the pack's zip URL; any failing step
            // returns null.
            URL url = null;
            try {
                url = new URL(ChangeConstants.braces_zipUrl[pos]);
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
            // getContentLength gives -1 when the server sends no length.
            float fileSizeInBytes = conexion.getContentLength();
            if (conexion instanceof HttpURLConnection) {
                ((HttpURLConnection) conexion).disconnect();
            }

            return fileSizeInBytes;
        }

        @Override
        protected void onPostExecute(Float feed) {
            // A failed request (null) shows no size: the label keeps its old text.
            if (feed == null) {
                setProgress(false,getResources().getColor(R.color.colorPrimary));
                return;
            }

            // Converts bytes to MB in two steps of 1024, then rounds to two places. For example,
            // 5,242,880 bytes gives 5120 KB and then 5.0 MB.
            float fileSizeInKB = feed / 1024;
            float fileSizeInMB = Redondear(fileSizeInKB /1024,2);

            tvfilesize.setText(getResources().getString(R.string.download_sub_mb_msg)+" "+fileSizeInMB+" MB");

            // When flagMB is 1, the size is passed on to the download dialog. Otherwise it is only
            // compared with the size stored under braces_ZIP_SIZE[pos], and the result is logged.
            if(flagMB==1)
            {
                DownloadStickDialog(""+fileSizeInMB);
            }
            else {


                String tempMB= Utils.getPref(getActivity(),ChangeConstants.braces_ZIP_SIZE[pos],"0");
                if(!tempMB.equals(""+fileSizeInMB)){
                    Debug.e(TAG, "MMMMBBBB"+fileSizeInMB);
                }else {
                    Debug.e(TAG, "ELSE MMMMBBBB"+fileSizeInMB);
                }
            }

            setProgress(false,getResources().getColor(R.color.colorPrimary));
        }

    }

}
