package br.com.pelranix.nuvemjornaleiro.adapter.spinner;

import android.content.Context;

import br.com.pelranix.nuvemjornaleiro.models.Categoria;

import java.util.List;

/**
 * Spinner de categorias das revistas. O item 0 é o aviso; os demais mostram a descrição.
 */
public class SpinnerAdapterCategoriasRevista extends SpinnerAdapterAviso<Categoria> {

	public SpinnerAdapterCategoriasRevista(Context context, List<Categoria> itens, String aviso) {
		super(context, itens, aviso);
	}

	@Override
	String descricao(Categoria item) {
		return item.getDescricao();
	}
}
