/*
 * Adapts a list of strings for a spinner with one extra leading position, so each adapter position
 * is a list index plus one. getCount, getItem, getPosition and getView all apply that shift;
 * position 0 yields a null item and gets no text set.
 */
package br.com.pelranix.leitorEpub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jornaleiro.leitor.R;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<String> {

	ArrayList<String> itens;
	
	public SpinnerAdapter(Context context, ArrayList<String> objects) {
		super(context, R.layout.item_spinner, objects);
		this.itens = objects;
	}
	
	

	@Override
	public int getCount() {
		return this.itens.size() + 1;
	}

	@Override
	public String getItem(int index) {
		// Position 0 is null; position 3 returns itens[2].
		return index == 0 ? null : this.itens.get(index - 1);
	}

	@Override
	public int getPosition(String item) {
		int pos = this.itens.indexOf(item);
		// A missing item keeps indexOf's -1; index 2 becomes position 3.
		return pos < 0 ? pos : pos + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		if (item == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(position == 0)
				item = vi.inflate(R.layout.item_spinner,null);
			else
				item = vi.inflate(R.layout.spinner_header, null);
		}
		
		// Position 0 is an extra entry; the rest map to itens shifted by one.
		if(position != 0){
			TextView tv = (TextView) item.findViewById(R.id.item_spinner);
			tv.setText(this.itens.get(position - 1));
		}
		return item;
	}
	
	

	@Override
	public long getItemId(int position) {
		return position;
	}

}
