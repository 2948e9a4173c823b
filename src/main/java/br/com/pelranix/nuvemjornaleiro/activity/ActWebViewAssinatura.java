package br.com.pelranix.nuvemjornaleiro.activity;

/**
 * Página web de um plano com formato "webview". Quem a abre (ActMainActivity) grava a url do plano
 * na preferência "termo_uso", que é exatamente o que ActivityWebView carrega.
 */
public class ActWebViewAssinatura extends ActivityWebView {

}
