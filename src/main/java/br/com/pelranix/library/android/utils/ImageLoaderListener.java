package br.com.pelranix.library.android.utils;

import android.widget.ImageView;

/**
 * Listener set on an ImageLoader (ImageLoader.setListener).
 */
public interface ImageLoaderListener {

    void onLoad(ImageView imageView, int valor1, int valor2);
}
