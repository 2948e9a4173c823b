/*
 * Loads the HTML stored under "busca_noticia" into a WebView with no base URL, then closes the
 * MyDialogs progress dialog.
 */
package br.com.pelranix.nuvemjornaleiro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;

public class FragmentWebViewNoticia extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_webview, container, false);

        WebView wv = (WebView) v.findViewById(R.id.noticiaswebview);
        wv.loadData(MyExtras.initListsStringHTML(getActivity(), "busca_noticia"), "text/html; charset=UTF-8", null);
        // loadData only starts the load, so the dialog closes before the page has finished
        // rendering.
        MyDialogs.hideProgressMessage();
        return v;
    }

}
