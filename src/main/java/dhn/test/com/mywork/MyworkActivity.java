/*
 * Lists the user's saved works from storage in a three-column grid and shows a message when there
 * are none. Each onResume rebuilds the views with a fresh adapter and posts a reload, so pictures
 * deleted elsewhere are gone when the user returns. The reload clears frameData, refills it only
 * when read/write permission is held, hands it to the adapter and then shows or hides the empty
 * message.
 */
package dhn.test.com.mywork;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dhn.test.android.Objetcs.FrameData;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;
import dhn.test.com.Adapter.WorkAdapter;
import dhn.test.com.photosuit.LocalBaseActivity;
import dhn.test.com.photosuit.R;

import java.util.ArrayList;

public class MyworkActivity extends LocalBaseActivity {

    private LinearLayout ll_imgNoMedia;
    private TextView imgNoMedia;
    private TextView tvTitle;
    private RecyclerView rv_mywork;
    private GridLayoutManager mLayoutManager;
    private WorkAdapter workAdapter;
    private ArrayList<FrameData> frameData = new ArrayList<FrameData>();
    private Handler handler = new Handler();
    private int count = 9;
    private int page = 0;
    private int total = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywork);
        if (Utils.isInternetConnected(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
    }

    private void initView() {
        imgNoMedia = (TextView) findViewById(R.id.imgNoMedia);
        ll_imgNoMedia = (LinearLayout) findViewById(R.id.ll_imgNoMedia);
        ll_imgNoMedia.setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        rv_mywork = (RecyclerView) findViewById(R.id.rv_mywork);
        // A new adapter each time starts empty, so the later addAll does not stack onto an earlier
        // load.
        workAdapter = new WorkAdapter(getActivity());
        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        rv_mywork.setLayoutManager(mLayoutManager);
        rv_mywork.setItemAnimator(new DefaultItemAnimator());
        rv_mywork.setAdapter(workAdapter);
        setcontent();
    }

    private void setcontent() {
        imgNoMedia.setText(R.string.no_download_work);
        tvTitle.setText(R.string.mywork);
    }


    public void GetImagesFromSdcard() {
        // Posted to the main-thread handler, so storage is read after onResume has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                frameData.clear();
                // Without permission frameData stays empty, and checkImageStatus shows the empty
                // message.
                if (canReadWritePermission()) {

                    Log.e(TAG, "run: ----- "+Utils.getMyWorksFromSdcard().size() );
                    frameData.addAll(Utils.getMyWorksFromSdcard());
                    getImages();
                }
                checkImageStatus();

            }
        });
    }

    /**
     * Shows the empty message only for an empty list and hides it otherwise, changing visibility
     * only when it differs from the current state.
     */
    private void checkImageStatus() {
        if (frameData != null && frameData.isEmpty()) {
            if (ll_imgNoMedia.getVisibility() == View.GONE) {
                ll_imgNoMedia.setVisibility(View.VISIBLE);
            }
        } else {
            if (ll_imgNoMedia.getVisibility() == View.VISIBLE) {
                ll_imgNoMedia.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Passes a non-empty list to the adapter and otherwise shows the empty message; any exception
     * is logged, not thrown.
     */
    public void getImages() {
        try {
            Log.e(TAG, "getImages: "+frameData.size() );
            if (frameData.size() > 0) {
                Debug.e(TAG, "frameData.size():" + frameData.size());
                Debug.e(TAG, "start:0");
                if (frameData.size() > 0)
                    Debug.e(TAG, "No Need previous click");
                else
                    Debug.e(TAG, "Need previous click");
                displayImages();
            } else {
                ll_imgNoMedia.setVisibility(View.VISIBLE);
            }
            Log.e(TAG, "getImages: ----"+frameData.get(0).sdcardPath );
        } catch (Exception e) {
            Debug.PrintException(e);
        }

    }


    private void displayImages() {
        workAdapter.addAll(frameData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initView();
        GetImagesFromSdcard();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setProgress(false,
                getResources().getColor(R.color.colorPrimary));
    }
}
