/*
 * Builds a thumbnail list screen whose source depends on the stored "tipo_acao" value. Each of
 * "acao_revista", "acao_jornais", "acao_estante" and "acao_busca" maps to its own saved thumb
 * list, which is loaded through MyExtras.initListsThumb. The list is shown with
 * TesteRevistaAdapter, along with the local path from MyUtil.getPath. After the adapter is set,
 * the list is scrolled to its first row and the static itensporlinha is set to 2.
 */
package br.com.pelranix.nuvemjornaleiro.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.adapter.tablet.TesteRevistaAdapter;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import java.util.List;

public class FragmentThumbEstante extends Fragment {
    public static Thumb thumbRevista;
    private View v;
    public static int itensporlinha;

    // caminho para onde sera salvo a thumb
    private String filesDir;


    public static Boolean done = false;

    ProgressDialog mProgressDialog;

    public FragmentThumbEstante(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_thumb, container, false);

        filesDir = MyUtil.getPath(v.getContext());
        final ListView lv = (ListView) v.findViewById(R.id.thumblistathumbs);
        lv.setClickable(false);

        List<Thumb> lista = null;

        // The match is case-insensitive. A null, empty or unrecognised value leaves lista null,
        // and that null is passed on to the adapter.
        String tipoPagina = SocialUtils.getListField(getActivity(), "tipo_acao");

        if (tipoPagina != null && !tipoPagina.isEmpty()) {
            if (tipoPagina.equalsIgnoreCase("acao_revista")) {
                lista = MyExtras.initListsThumb(getActivity(), "list_thumbs_revistas");
            } else if (tipoPagina.equalsIgnoreCase("acao_jornais")) {
                lista = MyExtras.initListsThumb(getActivity(), "list_thumbs_jornais");
            } else if (tipoPagina.equalsIgnoreCase("acao_estante")) {
                lista = MyExtras.initListsThumb(getActivity(), "list_thumbs_estante");
            } else if (tipoPagina.equalsIgnoreCase("acao_busca")) {
                lista = MyExtras.initListsThumb(getActivity(), "list_thumbs_busca");
            }
        }

        TesteRevistaAdapter adapter = new TesteRevistaAdapter(v.getContext(),lista, filesDir,getActivity());

        lv.setAdapter(adapter);

        // Posting defers setSelection(0) until the ListView has processed the new adapter, so the
        // list opens at its first row.
        lv.post(new Runnable() {
            @Override
            public void run() {
                lv.setSelection(0);
            }
        });

        // This field is static, so once any instance has built its view, the value 2 is visible to
        // other classes.
        itensporlinha = 2;

        return v;
    }

}
