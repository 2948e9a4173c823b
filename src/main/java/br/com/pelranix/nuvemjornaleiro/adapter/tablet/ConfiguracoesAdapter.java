/*
 * Lists Configuracao entries as checkboxes labelled with each entry's description, reading from
 * its own list rather than ArrayAdapter's storage.
 */
package br.com.pelranix.nuvemjornaleiro.adapter.tablet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.models.Configuracao;

import java.util.List;

public class ConfiguracoesAdapter extends ArrayAdapter<Configuracao> {
	
	List<Configuracao> itens;

	
	public ConfiguracoesAdapter(Context ctx, List<Configuracao> itens) {
		// No list is given to the super constructor; getCount and getItem read itens instead.
		super(ctx, R.layout.agencia_checks);
		this.itens = itens;
	}

	@Override
	public int getCount() {
		return itens.size();
	}

	@Override
	public Configuracao getItem(int posicao) {
		return itens.get(posicao);
	}

	@Override
	public long getItemId(int posicao) {
		return posicao;
	}

	@Override
	public View getView(int posicao, View convertView, ViewGroup parent) {
		View v = convertView;
		// Recycled rows are reused, so only label and tag are reset for the new position.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.agencia_checks, null);
		}
		

		CheckBox view = (CheckBox) v.findViewById(R.id.lvconfigcheckbox);
		view.setText(getItem(posicao).getDescricao());
		// The tag carries the Configuracao itself, so code that later reads the checkbox can
		// recover the entry it stands for.
		view.setTag(getItem(posicao));

		
		return v;
	}
}
