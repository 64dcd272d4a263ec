package dhn.test.com.async;

import android.content.Context;

import dhn.test.android.utils.ChangeConstants;

/**
 * StickerActivity's add-on pack download: DownloadPiercFromServerAsync for the "stickers" folder
 * and the Sticker_* arrays.
 */
public class DownloadStickerFromServerAsync extends DownloadPiercFromServerAsync {

    public DownloadStickerFromServerAsync(Context context, boolean dialogShow, int pos,
                                          OnTaskStateListner onTaskStateListner) {
        super(context, dialogShow, pos, onTaskStateListner, "stickers", ChangeConstants.Sticker_zipUrl, ChangeConstants.Sticker_zipName);
    }
}
