/*
 * Shows editorial thumbnails in a ListView through EditorialSmartAdapter, built from
 * MyExtras.initListsEditorial with two items per row, then hides any progress message still
 * showing.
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
import br.com.pelranix.nuvemjornaleiro.adapter.tablet.EditorialSmartAdapter;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;

public class FragmentThumbEditoriais extends Fragment {

	public static int itensporlinha;
	public static Boolean done = false;
	private String filesDir;
	ProgressDialog mProgressDialog;
	private View v;
	
	public static Thumb thumbRevista = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.fragment_thumb, container, false);
		
		filesDir = MyUtil.getPath(v.getContext());
		
		ListView list = (ListView) v.findViewById(R.id.thumblistathumbs);
		list.setClickable(false);
	
		// pl is passed to the adapter as the per-row count and copied into the static
		// itensporlinha, so both hold 2.
		int pl = 2;

		EditorialSmartAdapter adapter = new EditorialSmartAdapter(v.getContext(), MyExtras.initListsEditorial(getActivity()),
				getActivity(), pl);
		list.setAdapter(adapter);
		
		itensporlinha=pl;
		
		// Hidden only after the adapter is attached, so the progress stays up while the list is
		// built.
		MyDialogs.hideProgressMessage();
		return v;
	}
	
}
