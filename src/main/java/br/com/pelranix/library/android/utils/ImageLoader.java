package br.com.pelranix.library.android.utils;

import android.content.Context;

/**
 * Per-adapter image loader settings: whether images are resized, whether they go to the view's
 * background, and the listener to tell. The shelf adapters that create it (MinhaEstanteAdapter,
 * TesteRevistaAdapter) only configure it; their images are drawn by the adapters themselves.
 */
public class ImageLoader {

    private boolean resizeImageOn = true;
    private boolean settingBackgroundImage;
    private ImageLoaderListener listener;

    public ImageLoader(Context context) {
        // settings only: nothing is kept from the context
    }

    public void setResizeImageOn(boolean resizeImageOn) {
        this.resizeImageOn = resizeImageOn;
    }

    public void setSettingBackgroundImage(boolean settingBackgroundImage) {
        this.settingBackgroundImage = settingBackgroundImage;
    }

    public void setListener(ImageLoaderListener listener) {
        this.listener = listener;
    }
}
