package br.com.pelranix.nuvemjornaleiro.adapter.spinner;

import android.content.Context;

import br.com.pelranix.nuvemjornaleiro.models.Jornal;

import java.util.List;

/**
 * Spinner de regiões dos jornais. O item 0 é o aviso; os demais mostram a descrição.
 */
public class SpinnerAdapterRegioesJornal extends SpinnerAdapterAviso<Jornal> {

	public SpinnerAdapterRegioesJornal(Context context, List<Jornal> itens, String aviso) {
		super(context, itens, aviso);
	}

	@Override
	String descricao(Jornal item) {
		return item.getDescricao();
	}
}
