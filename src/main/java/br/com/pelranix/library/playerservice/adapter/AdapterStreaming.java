/*
 * Supplies a ListView with the player's chapters, showing each Streaming's chapter in the
 * platform's single-line list row.
 */
package br.com.pelranix.library.playerservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.pelranix.library.playerservice.model.Streaming;

import java.util.List;

/**
 * Chapter list of the player: one row per Streaming, showing its chapter title.
 */
public class AdapterStreaming extends BaseAdapter {

	private Context context;

	private List<Streaming> streamings;

	public AdapterStreaming(Context context, List<Streaming> streamings) {
		this.context = context;
		this.streamings = streamings;
	}

	@Override
	public int getCount() {
		return streamings.size();
	}

	@Override
	public Streaming getItem(int position) {
		return streamings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		// A row recycled by the ListView is reused and only its text is replaced; a new row is
		// inflated only when none is offered.
		if (item == null) {
			item = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView tvCapitulo = (TextView) item.findViewById(android.R.id.text1);
		tvCapitulo.setText(getItem(position).getChapter());
		return item;
	}
}
