package dhn.test.com.photosuit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import dhn.test.android.Objetcs.ResponceData;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;

import java.io.File;

/**
 * The editor MainActivity opens with the picked or captured photo (extra "image_uri", a file
 * path). imageArray is the history of pictures as "file://" URIs, newest last, and the newest is
 * the one shown and handed to the pickers; imageArrayRedo holds what Undo took off.
 */
public class DashActivity extends LocalBaseActivity implements View.OnClickListener {
    private static final int TEXT_REQUEST = 301;
    private ImageView img_picture;
    /**
     * The picker that opens once COPYAZIP has unpacked its seed pack. While it is set no other
     * unpacking starts, since COPYAZIP keeps its paths in fields.
     */
    private Intent waitingPicker;

    // StickerEditActivity sends the composed picture after its Save, as a global broadcast.
    private BroadcastReceiver dashReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addPicture(intent.getStringExtra("sticker_path"));
        }
    };

    // MainActivity.sendPost hands on the server's notice once the editor is open.
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String response = intent.getStringExtra(getPackageName() + ".SPLASH_DATA");
            Debug.e(TAG, "UPDATE_ACTION: " + response);
            ResponceData ws = new Gson().fromJson(response, ResponceData.class);
            if (ws.statuscode == 3) {
                alert.showAlertDialog(getActivity(), getString(R.string.no_service_available), false, true);
            } else {
                alert.updateAPKDialog(getActivity(), ws.meta_values.update_app, ws.meta_values.update_url);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash);
        initImageLoader();
        img_picture = (ImageView) findViewById(R.id.img_picture);
        int[] buttons = {R.id.btn_braces, R.id.btn_stickers, R.id.btn_text, R.id.btn_undo, R.id.btn_redo, R.id.btn_save};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        // A recreated editor keeps the static history; a new one starts it with the photo.
        if (imageArray.isEmpty()) {
            addImageArray("file://" + getIntent().getStringExtra("image_uri"));
        }
        showPicture();
        registerReceiver(dashReceiver, new IntentFilter("ACTION_DASH"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver,
                new IntentFilter(getPackageName() + ".UPDATE_ACTION"));
        if (Utils.isInternetConnected(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
    }

    @Override
    public void onClick(View v) {
        String current = imageArray.get(imageArray.size() - 1);
        int id = v.getId();
        if (id == R.id.btn_braces) {
            openPicker(new Intent(getActivity(), PiercingActivity.class), "braces_sticker");
        } else if (id == R.id.btn_stickers) {
            openPicker(new Intent(getActivity(), StickerActivity.class), "stickers");
        } else if (id == R.id.btn_text) {
            startActivityForResult(new Intent(getActivity(), TextActivity.class).putExtra(Constant.image_path, current), TEXT_REQUEST);
        } else if (id == R.id.btn_undo) {
            // The first picture always stays.
            if (imageArray.size() > 1) {
                imageArrayRedo.add(imageArray.remove(imageArray.size() - 1));
                showPicture();
            }
        } else if (id == R.id.btn_redo) {
            if (!imageArrayRedo.isEmpty()) {
                imageArray.add(imageArrayRedo.remove(imageArrayRedo.size() - 1));
                showPicture();
            }
        } else if (id == R.id.btn_save) {
            String path = Utils.savePicture(getActivity(), BitmapFactory.decodeFile(Uri.parse(current).getPath()),
                    "Teeth Braces Photo Booth_" + System.currentTimeMillis(), 100, "jpg");
            startActivity(new Intent(getActivity(), SaveImageActivity.class).putExtra(Constant.image_path, path));
        }
    }

    /**
     * Hands the current picture to a pack picker; when the pack's folder is missing its seed zip
     * is unpacked first and the picker opens after that.
     */
    private void openPicker(Intent picker, String folder) {
        if (waitingPicker != null) {
            return;
        }
        picker.putExtra(Constant.image_path, imageArray.get(imageArray.size() - 1));
        if (new File(Constant.RootDirPath + folder).exists()) {
            startActivity(picker);
        } else {
            waitingPicker = picker;
            setProgress(true, getResources().getColor(R.color.colorPrimary));
            COPYAZIP(folder);
        }
    }

    /**
     * COPYAZIP ends by closing the progress dialog once the pack is unpacked and its zip deleted:
     * then the waiting picker opens.
     */
    @Override
    public void setProgress(boolean flag, int color) {
        super.setProgress(flag, color);
        if (!flag && waitingPicker != null) {
            startActivity(waitingPicker);
            waitingPicker = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TEXT_REQUEST && resultCode == RESULT_OK) {
            addPicture(data.getStringExtra("text_path"));
        }
    }

    /**
     * A new picture ends the redo chain: the pickers name their files by the history's size, so
     * it may have overwritten a picture that Redo would bring back.
     */
    private void addPicture(String path) {
        imageArrayRedo.clear();
        addImageArray(path);
        showPicture();
    }

    private void showPicture() {
        // File names are reused after an Undo, so no older bitmap may come from the caches.
        String uri = imageArray.get(imageArray.size() - 1);
        MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(uri, imageLoader.getDiskCache());
        imageLoader.displayImage(uri, img_picture);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(dashReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        // Leaving the editor drops its pictures; a recreated one keeps them.
        if (isFinishing()) {
            Utils.DeleteTempImageArray();
            imageArray.clear();
            imageArrayRedo.clear();
        }
        super.onDestroy();
    }
}
