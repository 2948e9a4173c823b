/*
 * Shows one book page in a WebView, using the same tap-versus-drag detection as MyFragment2 to
 * call showBarra on the PageViewActivity host. Unlike MyFragment2, it does not enable JavaScript,
 * install a WebViewClient or copy asset scripts. In the decrypt path it rewrites only the body
 * tag, inserting a style block, a charset meta tag, an empty title, a closing head tag and a
 * styled body with a column div. Otherwise it loads the page file's URL directly.
 */
package br.com.pelranix.leitorEpub;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jornaleiro.leitor.R;

public class MyFragmentOk extends Fragment {

	private WebView webView;
	private boolean decrypt = false;
	private float mDownPosX = 0;
	private float mDownPosY = 0;
	private boolean mMoveOccured;
	private EpubData.Pag pag;
	private float MOVE_THRESHOLD_DP;
	private int fontSize;

	public MyFragmentOk() {

	}

	/**
	 * pag is held only in this field, so an instance rebuilt through the empty constructor shows a
	 * blank page.
	 */
	public MyFragmentOk(EpubData.Pag pag) {
		this.pag = pag;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(View view) {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		webView = (WebView) view.findViewById(R.id.leitor_web_view);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDefaultFontSize(fontSize);
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		if (webView != null)
			webView.getSettings().setDefaultFontSize(this.fontSize);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.my_fragment_layout, container, false);
		initWebView(view);
		decrypt = ((PageViewActivity) getActivity()).getDecrypt();
		float dip = 20f;
		Resources r = getResources();
		// The threshold is 20dp converted to pixels, for example 40px at density 2.0.
		MOVE_THRESHOLD_DP = (float) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
		RelativeLayout rlFragment = (RelativeLayout) view.findViewById(R.id.rlFragment);
		rlFragment.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The container consumes touches, so each event is forwarded so the WebView still
				// scrolls.
				webView.onTouchEvent(event);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					mMoveOccured = false;
					mDownPosX = event.getX();
					mDownPosY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					if (!mMoveOccured) {
						((PageViewActivity) getActivity()).showBarra();
					}
					break;

				case MotionEvent.ACTION_MOVE:
					// A move past the threshold on either axis marks the gesture as a drag, so
					// ACTION_UP does not call showBarra.
					if ((Math.abs(event.getX() - mDownPosX) > MOVE_THRESHOLD_DP) || (Math.abs(event.getY() - mDownPosY) > MOVE_THRESHOLD_DP)) {
						mMoveOccured = true;
					}
					break;
				default:

					mMoveOccured = false;
					break;
				}
				return true;
			}
		});

		// Without a page, the layout is returned with an empty WebView.
		if (pag == null) {
			return view;
		}
		if (decrypt) {
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Example: 720x1280 at scaledDensity 2.0 gives 360 x 640. marginbottom 80 makes altura
			// 560, marginright 40 makes width 320, and margintop 50 makes height 590.
			float dWidth = ((float) metrics.widthPixels / metrics.scaledDensity);
			float dHeight = ((float) metrics.heightPixels / metrics.scaledDensity);

			float margintop = metrics.scaledDensity * 25;
			float marginbottom = metrics.scaledDensity * 40;
			float marginright = metrics.scaledDensity * 20;
			float paddingleft = metrics.scaledDensity * 20;

			// altura caps image height, while height sets the column container's height.
			float altura = dHeight - marginbottom;
			float width = dWidth - marginright;
			float height = dHeight - margintop;

			String str = pag.getContent();
			String[] mode = MyPreferences.getModeLeitorPreferences(getActivity());
			String fontsize = MyPreferences.getFontLeitorPreferences(getActivity());
			// Null or empty content shows a toast and backs out of the reader.
			if (str == null || str.equalsIgnoreCase("")) {
				Toast.makeText(getActivity(), R.string.o_conte_do_encontra_se_indispon_vel_no_momento_, Toast.LENGTH_LONG).show();
				getActivity().onBackPressed();
				return view;
			}
			// Everything, including "</head>", is placed where "<body>" was, so a page whose body
			// tag carries attributes is not matched and stays unstyled.
			str = str.replace("<body>", "<style>img { display: block; max-width: " + width + "px; max-height: " + altura + "px;}.colunas{height:" + height
					+ "px;position:relative;column-count:auto;-webkit-column-gap:" + paddingleft+ "px;-webkit-column-rule-style:double;-webkit-column-width:" + width + "px;}</style><meta http-equiv=\"Content-Type\" content=\"application/xhtml+xml; charset=utf-8\" /><title></title></head><body style=\"background-color:" + mode[0] + ";margin-bottom:0px;margin-top:20px;margin-right:0px;margin-left:0px;color:" + mode[1] + ";font-family:Arial;font-size:" + fontsize + "px;\"><div class=\"colunas\">");
			str = str.replace("</body>", "</div></body>");
			String url = pag.getUrl();
			String[] quebra_caminho = pag.getUrl().split("/");
			url.replace(quebra_caminho[quebra_caminho.length - 1], "");
			Uri uri = Uri.parse(url);
	
			// The base URL decides how relative images and styles in the page resolve.
			webView.loadDataWithBaseURL("file://" + uri.getPath(), str, "text/html", "UTF-8", "about:blank");
		} else {
			// This path loads the file as stored, without the injected layout or colours.
			Uri uri = Uri.parse(pag.getUrl());
			webView.loadUrl("file://" + uri.getPath());
		}
		return view;
	}

}
