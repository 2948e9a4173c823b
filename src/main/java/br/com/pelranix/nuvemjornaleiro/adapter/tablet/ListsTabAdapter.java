/*
 * ArrayAdapter over a flat Thumb list whose getCount counts rows of the static itensporlinha. Each
 * row fills the left and right slots of item_parteleira with name, edition and a cover fetched
 * asynchronously by DaoBuscarFoto. getItem and getPosition index the flat list, while getView's
 * position is a row index.
 */
package br.com.pelranix.nuvemjornaleiro.adapter.tablet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.connection.DaoBuscarFoto;
import br.com.pelranix.nuvemjornaleiro.connection.DownloadAsync;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;

import java.util.List;

public class ListsTabAdapter extends ArrayAdapter<Thumb>
{
	List<Thumb> itens;
	/**
	 * Static, so every instance shares it; it must be set before the list renders.
	 */
	public static int itensporlinha;
	
	public ListsTabAdapter( Context context, List<Thumb> itens )
	{
		super( context, R.layout.item_parteleira, itens );
		this.itens = itens;
	}

	@Override
	public int getCount()
	{
		// The count is the number of rows, each holding itensporlinha thumbs.
		if ( itensporlinha <= 0 ){
			// With no positive row size each thumb counts as a row, but getView's loop then runs
			// zero times and fills nothing.
			return itens.size();
		}
		// Integer ceiling division: 5 thumbs at 2 per row gives (5 + 1) / 2 = 3 rows.
		return ( itens.size() + itensporlinha - 1 ) / itensporlinha;
	}

	@Override
	public Thumb getItem(int position)
	{
		// position here is a thumb index, not the row index that getView receives.
		return itens.get( position );
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
    public int getPosition(Thumb item)
	{
        return itens.indexOf( item );
    }
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView( final int position, View convertView, ViewGroup parent )
	{
		View v = convertView;
		if ( v == null )
		{
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			v = vi.inflate( R.layout.item_parteleira, null);
		}
		
		for(int i = 0; i < itensporlinha; i++){
			if( itensporlinha*position+i < itens.size() )
			{
				final Thumb t = itens.get( itensporlinha*position+i );
				if ( t == null ){
					continue;
				}
			
				// Only two slots exist in the layout: i == 0 fills the left views and i == 1 fills
				// the right views.
				if ( i == 0 ){
				TextView tvtitulo = (TextView)v.findViewById( R.id.thumbtvtituloleft );
				tvtitulo.setText( t.getNome() );
				
				TextView tvedicao = (TextView)v.findViewById( R.id.thumbtvedicaoleft );
				tvedicao.setText( t.getEdicao() );
				
				final ImageView img = (ImageView)v.findViewById( R.id.thumbimgthumbleft );
				downloadFoto( t.getCaminhoImagem(), img );
				} else if ( i == 1 ){
				TextView tvtitulo2 = (TextView)v.findViewById( R.id.thumbtvtituloright );
				tvtitulo2.setText( t.getNome() );
				
				TextView tvedicao2 = (TextView)v.findViewById( R.id.thumbtvedicaoright );
				tvedicao2.setText( t.getEdicao() );
				
				final ImageView img2 = (ImageView)v.findViewById( R.id.thumbimgthumbright );
				downloadFoto( t.getCaminhoImagem(), img2 );
				}
			}
		}
		return v;
	}
	
	/**
	 * baixa foto e seta na imagem
	 */
	private void downloadFoto( String url, final ImageView img )
	{
		new DaoBuscarFoto(url, new DownloadAsync.MyAsynkMethods()
		{
			@Override
			@TargetApi( Build.VERSION_CODES.JELLY_BEAN )
			public void onPostExecute( Drawable image )
			{
				if( image != null )
				{
					// The cover is set as the background, not the image source; a null drawable
					// leaves the view unchanged. setBackground needs API 16, hence the TargetApi
					// annotation.
					img.setBackground(  image );
				}
			}
		}).execute( url );
	}
}
