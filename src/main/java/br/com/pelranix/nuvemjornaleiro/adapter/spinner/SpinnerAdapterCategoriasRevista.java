package br.com.pelranix.nuvemjornaleiro.adapter.spinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.models.Categoria;

import java.util.List;

/**
 * Spinner de categorias das revistas. O item 0 é o aviso
 * (id 0, que não faz requisição) e mostra o texto do aviso; os demais mostram a descrição.
 */
public class SpinnerAdapterCategoriasRevista extends ArrayAdapter<Categoria> {

	private String aviso;

	public SpinnerAdapterCategoriasRevista(Context context, List<Categoria> itens, String aviso) {
		super(context, R.layout.textviewspinner, itens);
		setDropDownViewResource(R.layout.textviewspinnerdrop);
		this.aviso = aviso;
	}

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
		return position == 0 ? aviso : getItem(position).getDescricao();
	}
}
