/*
 * Displays the terms of use in a WebView: the HTML comes from the stored "termo_uso" value and is
 * loaded with no base URL. The MyDialogs progress dialog is closed before the layout is inflated.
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

public class FragmentWebView extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MyDialogs.hideProgressMessage();

        View v = inflater.inflate(R.layout.webviewpuro, container, false);

        WebView wv = (WebView) v.findViewById(R.id.webviewpuro);

        // Terms-of-use HTML from the stored "termo_uso" value, decoded as UTF-8.
        wv.loadData(MyExtras.initListsStringHTML(getActivity(), "termo_uso"), "text/html; charset=UTF-8", null);

        return v;
    }

}
