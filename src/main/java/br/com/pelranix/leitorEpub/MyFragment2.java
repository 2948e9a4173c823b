/*
 * Shows one book page in a WebView and tells a tap from a drag, so that a tap asks the host
 * activity to show its bar. onCreateView builds everything and needs a PageViewActivity host,
 * whose getDecrypt flag picks the loading path. In the decrypt path the page's HTML is taken from
 * the Pag object. jquery.js, paginacao.js and paginacao.css are copied from assets into the page's
 * folder, and the HTML is rewritten with column CSS sized from the screen and colours and a font
 * size from MyPreferences. Otherwise the page file's URL is loaded directly.
 */
package br.com.pelranix.leitorEpub;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jornaleiro.leitor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Pag constructor is why "ValidFragment" is suppressed. A fragment rebuilt by the system
 * through the empty constructor has a null pag, which onCreateView handles by returning a blank
 * page.
 */
@SuppressLint({ "ValidFragment", "SetJavaScriptEnabled" })
public class MyFragment2 extends Fragment {

	private WebView webView;
	private boolean decrypt = false;
	// Position of the last ACTION_DOWN, the origin for measuring how far the finger has moved.
	private float mDownPosX = 0;
	private float mDownPosY = 0;
	// Set once a move passes the threshold, and read on ACTION_UP to decide whether the gesture
	// was a tap.
	private boolean mMoveOccured;
	private EpubData.Pag pag;
	// Despite the name, this holds pixels: 20dp converted through the display metrics in
	// onCreateView.
	private float MOVE_THRESHOLD_DP;
	// Stays 0 until setFontSize is called, and initWebView applies whatever value is held when the
	// view is built.
	private int fontSize;
	
	public MyFragment2() {
		
	}

	public MyFragment2(EpubData.Pag pag) {
		this.pag = pag;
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
		// Returning true for every URL keeps the WebView from following links inside the page.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});
	}

	// Works before or after the view exists: the value is stored for initWebView and also pushed
	// to a live WebView.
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
		// The cast throws if the fragment is hosted by any other activity.
		decrypt = ((PageViewActivity) getActivity()).getDecrypt();
		float dip = 20f;
		Resources r = getResources();
		// For example, a display density of 2.0 turns 20dp into a 40px threshold.
		MOVE_THRESHOLD_DP = (float) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
		
		// Returning false leaves the WebView's own touch handling in place.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});

		RelativeLayout rlFragment = (RelativeLayout) view.findViewById(R.id.rlFragment);
		rlFragment.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The container consumes the gesture, so each event is passed to the WebView by
				// hand to keep it reacting to touches.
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
					// A move on either axis counts, and the flag stays true until the next
					// ACTION_DOWN or another action resets it.
					if ((Math.abs(event.getX() - mDownPosX) > MOVE_THRESHOLD_DP) || (Math.abs(event.getY() - mDownPosY) > MOVE_THRESHOLD_DP)) {
						mMoveOccured = true;
					}
					break;
				// Any other action, such as a cancel, clears the flag.
				default:

					mMoveOccured = false;
					break;
				}
				// Consuming ACTION_DOWN is what makes the container receive the MOVE and UP events
				// that follow.
				return true;
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		if (pag == null) {
			return view;
		}
		if (decrypt) {
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Screen size in scaled units, for example 1080px / 3.0 = 360.
			float dWidth = ((float) metrics.widthPixels / metrics.scaledDensity);
			float dHeight = ((float) metrics.heightPixels / metrics.scaledDensity);

			// These are density multiples. With scaledDensity 3.0, margintop is 75 and
			// paddingright 60, so width is 360 - 60 = 300.
			float margintop = metrics.scaledDensity * 25;
			float paddingright = metrics.scaledDensity * 20;
			float paddingleft = metrics.scaledDensity * 20;

			float width = dWidth - paddingright;
			float altura = dHeight - margintop;

			String str = pag.getContent();
			String[] mode = MyPreferences.getModeLeitorPreferences(getActivity());
			String fontsize = MyPreferences.getFontLeitorPreferences(getActivity());
			// An empty or missing page shows a toast and leaves the reader.
			if (str == null || str.equalsIgnoreCase("")) {
				Toast.makeText(getActivity(), R.string.o_conte_do_encontra_se_indispon_vel_no_momento_, Toast.LENGTH_LONG).show();
				getActivity().onBackPressed();
				return view;
			}
			String url = pag.getUrl();
			// The last path segment is the file name. Stripping it from the URL gives the page's
			// folder, for example "/book/OEBPS/cap1.html" becomes "/book/OEBPS/".
			String[] quebra_caminho = pag.getUrl().split("/");
			url.replace(quebra_caminho[quebra_caminho.length - 1], "");
			Uri uri = Uri.parse(url);
			String pastaPag = pag.getUrl().replace(quebra_caminho[quebra_caminho.length - 1], "");

			// The injected tags point at the page's folder, so these files must exist there. Each
			// copy happens only once.
			arquivo_web("", pastaPag, "jquery.js");
			arquivo_web("", pastaPag, "paginacao.js");
			arquivo_web("", pastaPag, "paginacao.css");

			String base = "file://" + pastaPag;
			
			// The script, stylesheet and sizing rules go in front of "</head>". A page without
			// that tag gets none of them.
			str = str.replace("</head>", "<meta http-equiv=\"Content-Type\" content=\"application/xhtml+xml; charset=utf-8\" /><link rel=\"stylesheet\" type=\"text/css\" href='" + base + "paginacao.css' media=\"screen\" /><script src='" + base + "jquery.js'></script><script src='"
					+ base + "paginacao.js'></script><style>img { display: block; max-width: " + width + "px; max-height: " + altura + "px;}.colunas{height:" + altura 
					+ "px;position:relative;column-count:auto;-webkit-column-gap:" + paddingleft + "px;-webkit-column-rule-style:double;-webkit-column-width:"
					+ width + "px;} </style></head>");
			// mode[0] is the background colour and mode[1] the text colour. The body content is
			// wrapped in a div with the "colunas" class, which lays it out in columns.
			str = str.replace("<body>", "<body style=\"background-color:" + mode[0] + ";margin-bottom:0px;margin-top:20px;margin-right:0px;margin-left:0px;color:" + mode[1]
					+ ";font-family:Arial;font-size:" + fontsize + "px;\"><div class=\"colunas\" id\"pagina\">");
			// Closes the column wrapper opened in the body tag.
			str = str.replace("</body>", "</div></body>");
			str = str.replace("<div id=\"golmaindiv\">", "<div id='pagina'>");
			pag.getContent().toString();
		
			Log.i("EXISTE-STR", str);

			webView.loadDataWithBaseURL("file:///" + uri.getPath(), str, "text/html", "UTF-8", "about:blank");
		} else {
			Uri uri = Uri.parse(pag.getUrl());
			webView.loadUrl("file://" + uri.getPath());
		}
		return view;
	}
	
	
	// Copies the asset named myfile to pathFile + myfile unless a file is already there. dirscr is
	// only used to list assets in the log. pathFile must end with a separator because the names
	// are joined directly.
	private void arquivo_web(String dirscr, String pathFile, String myfile) {

	    final AssetManager assets = getActivity().getAssets();
	    
	    File file = new File(pathFile+myfile);
	   
	    boolean existe = file.exists();
	   	
	    //verifica se arquivo ja existe no diretorio
		if(!existe){
			
		try{
	    	
	    	Log.i("EXISTE ARQUIVO", "TRY "+ dirscr+" "+ assets.list(dirscr).length); 
	    	for(int i=0;i<assets.list(dirscr).length;i++){
	    		Log.i("EXISTE LISTA", i +" "+assets.list(dirscr)[i]); 
	    	}
	    	InputStream input = assets.open(myfile);
	    	OutputStream output = new FileOutputStream(new File(pathFile+myfile));//pasta destino
	      
	    	// Transfer bytes from in to out
	    	byte[] buf = new byte[1024];
	    	int len;
	      
	    	// Copies in 1 KB chunks until read returns -1 at end of stream. Any exception is
	    	// logged and swallowed.
	    	while ((len = input.read(buf)) != -1) {
	    		output.write(buf, 0, len);
	    	}
	    	output.close();
	    	input.close();
	      	      
	    }catch(Exception e){
	    	
	    	Log.i("EXISTE EXCEPTION", e.getMessage());
	    	
	    
	    }
		
		} else { 
			Log.i("EXISTE", "O Arquivo '"+myfile+"' j\u00e1 existe");
		}
		
		
	  }

}
