package br.com.pelranix.nuvemjornaleiro.adapter.spinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.pelranix.nuvemjornaleiro.activity.R;

import java.util.List;

/**
 * Spinner cujo item 0 é o aviso (id 0, que não faz requisição) e mostra o texto do aviso; os
 * demais mostram a descrição do item.
 */
abstract class SpinnerAdapterAviso<T> extends ArrayAdapter<T> {

	private String aviso;

	SpinnerAdapterAviso(Context context, List<T> itens, String aviso) {
		super(context, R.layout.textviewspinner, itens);
		setDropDownViewResource(R.layout.textviewspinnerdrop);
		this.aviso = aviso;
	}

	abstract String descricao(T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setText(texto(position));
		return tv;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
		tv.setText(texto(position));
		return tv;
	}

	private String texto(int position) {
		return position == 0 ? aviso : descricao(getItem(position));
	}
}
