/*
 * Shows one book page in a WebView inside a pager fragment. For encrypted books onCreateView
 * decrypts the page, copies paging script and style assets next to the page file, injects them
 * with the reading preferences into the markup and loads it with a JavaScript bridge named
 * Android, whose anterior and proximo calls turn the page in PageViewActivity. Other books load
 * the page file directly. Every touch on the background goes to the WebView as well, and a short
 * tap in the middle half of the width shows the activity's bar.
 */
package br.com.pelranix.leitorEpub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jornaleiro.leitor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint({"ValidFragment", "SetJavaScriptEnabled"})
public class MyFragment extends Fragment {
    private EpubData.Pag pag;
    private boolean decrypt = false;
    private float mDownPosX = 0, mDownPosY = 0;
    private float MOVE_THRESHOLD_DP;
    private boolean mMoveOccured;
    private WebView webView;
    private int fontSize;

    float width, height, totalWidth;


    // The page lives only in this field, so a fragment rebuilt through the empty constructor has
    // pag null and shows an empty view.
    public MyFragment(EpubData.Pag inc) {
        pag = inc;
    }

    public MyFragment() {

    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View view) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        webView = (WebView) view.findViewById(R.id.leitor_web_view);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDefaultFontSize(fontSize);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Returning false keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return false;
            }
        });
    }
    // Safe to call before the view exists; the stored size is applied in initWebView.
    public void setFontSize(int value) {
        fontSize = value;
        if (webView != null) {
            webView.getSettings().setDefaultFontSize(fontSize);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_fragment_layout, container, false);
        initWebView(view);

        // The host must be a PageViewActivity; this cast and those in the listeners depend on it.
        decrypt = ((PageViewActivity) getActivity()).getDecrypt();

        final float scale = getResources().getDisplayMetrics().density;
        // 20 dp in pixels, e.g. 60 px at density 3.
        MOVE_THRESHOLD_DP = (float) (20 * scale);

        RelativeLayout background = (RelativeLayout) view.findViewById(R.id.rlFragment);
        background.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forwarded first so the WebView can still scroll and follow links while this
                // listener tracks taps.
                webView.onTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        mMoveOccured = false;
                        mDownPosX = event.getX();
                        mDownPosY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Moving past the threshold on either axis marks a drag, so ACTION_UP will
                        // not treat it as a tap.
                        if (Math.abs(event.getX() - mDownPosX) > MOVE_THRESHOLD_DP ||
                                Math.abs(event.getY() - mDownPosY) > MOVE_THRESHOLD_DP) {
                            mMoveOccured = true;
                        }

                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // a tap in the middle half of the screen shows the bar
                        if (!mMoveOccured) {
                            // E.g. with totalWidth 1080, the press must start between x 270 and
                            // 810.
                            if (mDownPosX > (totalWidth * 0.25) && mDownPosX < (totalWidth * 0.75)) {
                                ((PageViewActivity) getActivity()).showBarra();
                            }
                        }
                        break;
                    }
                    // Other actions, such as cancel, clear the drag flag.
                    default: {
                        mMoveOccured = false;
                        break;
                    }
                }
                return true;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Set before the pag check so the tap listener works on an empty page too.
        totalWidth = metrics.widthPixels;
        if (pag == null) {
            return view;
        }
        if(decrypt){
            // Sizes in scaled pixels: 1920 px high at 3 gives 640, minus 75 is 565, and imgHeight
            // minus a further 45 is 520, used as the image cap.
            width = (float) (metrics.widthPixels/metrics.scaledDensity);
            height = (float) (metrics.heightPixels/metrics.scaledDensity);
            height = height - (25 * metrics.scaledDensity);
            float imgHeight = (float)(height - (15*metrics.scaledDensity));
            String content = pag.getContent();

            String[] modeLeitorPreference = MyPreferences.getModeLeitorPreferences(getActivity());
            String fontLeitorPreference = MyPreferences.getFontLeitorPreferences(getActivity());

            // Missing or failed decryption shows a toast and closes the activity.
            if(content == null || content.equalsIgnoreCase("")){
                Toast conteudoNull = Toast.makeText(getActivity(), R.string.o_conte_do_encontra_se_indispon_vel_no_momento_, Toast.LENGTH_LONG );
                conteudoNull.show();
                getActivity().finish();
                return view;
            }

            String url = pag.getUrl();
            String[] urlLocal = pag.getUrl().split("/");
            url.replace(urlLocal[urlLocal.length-1], "");
            Uri uri = Uri.parse(url);

            String urlAux = pag.getUrl();
            String[] urlLocalAux = pag.getUrl().split("/");
            // Strips the file name to get the page folder, e.g. "/x/OEBPS/ch1.html" becomes
            // "/x/OEBPS/".
            urlAux = urlAux.replace(urlLocalAux[urlLocalAux.length-1], "");

            // Copies each asset into that folder only when absent, so the links injected below
            // point at local files.
            arquivo_web("", urlAux, "jquery.js");
            arquivo_web("", urlAux, "paginacao.js");
            arquivo_web("", urlAux, "paginacao.css");

            urlAux = "file://"+urlAux;

            // String.replace changes every literal "</head>", "<body>" and "</body>"; a body tag
            // carrying attributes is not matched and gets no wrapper. The head gains a UTF-8 meta
            // tag, the copied style and scripts, anterior and proximo functions calling the
            // bridge, and an image cap from width and imgHeight.
            content = content.replace("</head>", "<meta http-equiv=\"Content-Type\" content=\"application/xhtml+xml; charset=utf-8\" /><link rel=\"stylesheet\" type=\"text/css\" href='"+urlAux+"paginacao.css' media=\"screen\" /><script src='"+urlAux+"jquery.js'></script><script src='"+urlAux+"paginacao.js'></script><script>function anterior(){ Android.anterior() }</script><script>function proximo(){ Android.proximo() }</script><style>img { display: block; max-width: "+width+"px; max-height: "+imgHeight+"px;}</style></head>");
            // Background and text colors come from modeLeitorPreference[0] and [1]; the body is
            // wrapped in div#pagina next to the prev and next divs.
            content = content.replace("<body>", "<body style=\"background-color:"+modeLeitorPreference[0]+";margin-bottom:0px;margin-top:0px;margin-right:0px;margin-left:0px;color:"+modeLeitorPreference[1]+";font-family:Arial;font-size:"+fontLeitorPreference+"px;\"><div class=\"prev\">&nbsp;</div><div class=\"next\">&nbsp;</div><div id=\"pagina\">");
            content = content.replace("</body>", "</div></body>");

            // Added before loading so the page scripts can reach the bridge from the start.
            webView.addJavascriptInterface(new JSInterface(getActivity()), "Android");
            // The base URL is the page file itself, so relative resources resolve against its
            // folder.
            webView.loadDataWithBaseURL("file:///"+uri.getPath(), content, "text/html", "UTF-8", "about:blank");

        }else{
            Uri uri = Uri.parse(pag.getUrl());
            webView.loadUrl("file://"+uri.getPath());
        }
        return view;
    }

    // Copies asset arquivo_html to CAMINHO + arquivo_html in 1 KB chunks; failures are ignored and
    // leave the file missing.
    private void arquivo_web(String paginaWEB, String CAMINHO, String arquivo_html) {
        AssetManager assetManager = getActivity().getAssets();
        File html_file = new File(CAMINHO + arquivo_html);
        if (!html_file.exists()) {
            try {
                InputStream in = assetManager.open(arquivo_html);
                OutputStream out = new FileOutputStream(new File(CAMINHO + arquivo_html));
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();
            } catch (Exception exception) {
            }
        }
    }

    // Methods marked @JavascriptInterface are called from page script off the UI thread and
    // delegate to the fragment's PageViewActivity.
    public class JSInterface {
        private Context context = null;

        public JSInterface(Context c) {
            context = c;
        }
        @JavascriptInterface
        public void anterior() {
            ((PageViewActivity) getActivity()).anteriorPagina();
        }
        @JavascriptInterface
        public void proximo() {
            ((PageViewActivity) getActivity()).proximaPagina();
        }
    }
}
