/*
 * Opens a plain WebView showing the terms-of-use page, whose URL MyExtras builds from the
 * "termo_uso" key, with JavaScript, form-data saving and built-in zoom enabled.
 */
package br.com.pelranix.nuvemjornaleiro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import br.com.pelranix.nuvemjornaleiro.R;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;

public class ActivityWebView extends Activity {

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate ( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );
		setContentView( R.layout.webviewpuro );

		WebView mWebView = ( WebView ) findViewById( R.id.webviewpuro );
		mWebView.loadUrl( MyExtras.initListsStringHTML( this, "termo_uso" ) );

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled( true );
		webSettings.setSaveFormData( true );
		webSettings.setBuiltInZoomControls( true );

	}

}
