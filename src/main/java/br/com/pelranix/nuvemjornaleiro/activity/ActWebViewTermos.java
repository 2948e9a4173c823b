package br.com.pelranix.nuvemjornaleiro.activity;

import android.os.Bundle;
import android.webkit.WebView;

import br.com.pelranix.nuvemjornaleiro.models.Assinatura;

/**
 * Termos de um plano (ActivityAssinarEmpresa): a mesma tela de ActivityWebView, carregando a
 * url_termos do plano recebido no extra "assinatura".
 */
public class ActWebViewTermos extends ActivityWebView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Assinatura assinatura = (Assinatura) getIntent().getSerializableExtra("assinatura");
		WebView mWebView = (WebView) findViewById(R.id.webviewpuro);
		mWebView.loadUrl(assinatura.getUrl_termos());
	}

}
