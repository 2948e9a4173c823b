/*
 * Spinner adapter over Categoria that shows position 0 as a header, indented by three spaces, in
 * white and with its arrow hidden. Other rows restore the text colour and arrow visibility
 * captured when their view was first inflated, because a recycled view may last have been the
 * header. A ViewHolder stored in the view tag avoids repeated lookups. getDropDownView is not
 * overridden, so ArrayAdapter builds the drop-down rows from the layout and text id passed to
 * super.
 */
package br.com.pelranix.nuvemjornaleiro.adapter.tablet;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.models.Categoria;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<Categoria>{
	List<Categoria> itens;
	/**
	 * Reassigned on every getView call, so it is only meaningful within that call.
	 */
	private ViewHolder holder;

	public SpinnerAdapter( Context context, List<Categoria> itens, Activity act ) {
		super( context, R.layout.item_list_revistas, R.id.itemspinnertvItem, itens );
		this.itens = itens;
	}
	
	@Override
	public int getCount()
	{
		return itens.size();
	}

	@Override
	public Categoria getItem(int position)
	{
		return itens.get( position );
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
    public int getPosition(Categoria item)
    {
        return itens.indexOf( item );
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if ( v == null )
		{
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			v = vi.inflate( R.layout.item_list_revistas, null);
			this.holder = new ViewHolder();
			holder.tv = (TextView) v.findViewById(R.id.itemrevistatvItem);
			holder.img = (ImageView) v.findViewById(R.id.itemrevistaimgseta);
			// Captured once per inflated view, before any header styling can change it, so later
			// rows can restore the original look.
			holder.corPadrao = holder.tv.getTextColors();
			holder.visibilidadePadrao = holder.img.getVisibility();
			v.setTag(holder);
		}
		else
		{
			this.holder = (ViewHolder) v.getTag();
		}
		
		if(position==0){
			holder.tv.setText("   " + itens.get( position ).getDescricao());
			holder.tv.setTextColor(v.getContext().getResources().getColor(com.jornaleiro.leitor.R.color.branco));
			holder.img.setVisibility(View.GONE);
			holder.img.setVisibility(View.GONE);
		}else{
			holder.tv.setText(itens.get ( position ).getDescricao());
			holder.tv.setTextColor(holder.corPadrao);
			holder.img.setVisibility(holder.visibilidadePadrao);
			// Only non-header rows carry their Categoria as the text view's tag.
			holder.tv.setTag(itens.get(position));
		}
		return v;
	}
	
	static class ViewHolder {
	    private TextView tv;
	    private ImageView img;
	    private ColorStateList corPadrao;
	    private int visibilidadePadrao;
	}
}
