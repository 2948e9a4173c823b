/*
 * Provides two helpers for the EPUB reader. getPathToc resolves the table-of-contents file against
 * the extracted book folder. setResizeImage builds a JavaScript URL that shrinks over-wide images
 * and installs a MyWebViewClient that runs it after each page finishes loading, which replaces any
 * client already set on that WebView.
 */
package br.com.pelranix.leitorEpub;

import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

public class BacalhauManager {
    /**
     * Falls back to "toc.ncx" when namespace + toc is not on disk; namespace must end with a
     * separator because the two strings are joined directly.
     */
    public static String getPathToc(String namespace, String toc) {
        File f = new File(namespace + toc);
        if (!f.exists()) {
            return "toc.ncx";
        }
        return toc;
    }

    public static class MyWebViewClient extends WebViewClient {
        String js;

        public MyWebViewClient(String js) {
            this.js = js;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.loadUrl(js);
        }
    }

    public static void setResizeImage(WebView webView, DisplayMetrics metrics) {
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Target width in CSS pixels, e.g. 1080 px wide at density 3 gives (1080 - 40) / 3 = 346
        // after the int cast truncates.
        int imgwidth = (int) ((metrics.widthPixels - 40) / metrics.density);
        String javascript = "javascript:(function() { " +
                "var w = " + imgwidth + ";" +
                "for( var i = 0; i < document.images.length; i++ ) {" +
                "var img = document.images[i];" +
                "if( img.width > w ) {" +
                "img.height = Math.round( img.height * ( w / img.width ) );" +
                "img.width = w;" +
                "img.style.display='block';" +
                "}" +
                "}" +
                "})()";
        webView.setWebViewClient(new MyWebViewClient(javascript));
    }
}
