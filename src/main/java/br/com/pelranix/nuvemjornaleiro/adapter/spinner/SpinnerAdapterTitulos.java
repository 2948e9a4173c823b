package br.com.pelranix.nuvemjornaleiro.adapter.spinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.models.Revista;

import java.util.List;

/**
 * Spinner de títulos do cabeçalho das listas de revistas e jornais. Recebe a própria lista da
 * tela, cujo item 0 é a entrada "Títulos" (id 0) que serve de aviso; cada linha mostra o nome do
 * título.
 */
public class SpinnerAdapterTitulos extends ArrayAdapter<Revista> {

	public SpinnerAdapterTitulos(Context context, List<Revista> itens) {
		super(context, R.layout.textviewspinner, itens);
		setDropDownViewResource(R.layout.textviewspinnerdrop);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setText(getItem(position).getNome());
		return tv;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
		tv.setText(getItem(position).getNome());
		return tv;
	}
}
