package br.com.pelranix.library.android.utils;

import android.app.Activity;
import android.content.Context;

/**
 * The library's dialogs, joined to the app's br.com.pelranix.nuvemjornaleiro.utils.MyDialogs: both
 * show the app's dialogs, so the app's hideProgressMessage() / hideMessage() close them, and a new
 * dialog of the same kind replaces the old one.
 */
public class MyDialogs {

    /**
     * Shows the app's progress dialog. The app's dialog has fixed texts ("Aguarde" /
     * "Carregando dados"), so titulo and mensagem are not shown.
     */
    public static void showProgressDialog(Activity activity, String titulo, String mensagem) {
        br.com.pelranix.nuvemjornaleiro.utils.MyDialogs.showProgressDialog(activity);
    }

    public static void showMessageDialog(Context context, String mensagem, String titulo) {
        br.com.pelranix.nuvemjornaleiro.utils.MyDialogs.showMessageDialog(context, mensagem, titulo);
    }
}
