/*
 * Provides the viewer's thumbnail strip. createGallery inflates a Gallery, fills it from
 * ImageAdapter and adds it hidden at the bottom of the main layout. showGallery selects the
 * current spread and toggles the strip with slide animations, and hideGallery slides it away. Each
 * item stands for a two-page spread, so item n maps to page 2n. The adapter finds meta.plist and
 * the thumbnails through the static idThumb, which DownloadHelper sets before launching the
 * viewer, so idThumb must be set before createGallery runs.
 */
package br.com.pelranix.nuvemjornaleiro.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.pelranix.library.android.parsers.plistParser.Plist;
import br.com.pelranix.library.android.parsers.plistParser.XmlParseException;
import br.com.pelranix.library.android.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.melrodex.R;
import org.melrodex.core.models.DocumentModel;
import org.melrodex.ui.viewer.GalleryView;
import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;

public class GalleryViewLeitor extends GalleryView {

	private Gallery gallery;
	private ViewerActivity ac;
	
	public static Integer idThumb;

	@Override
	public void hideGallery() {
		// Returning early keeps an already hidden strip from replaying the slide-down animation.
		if (gallery.getVisibility() == Gallery.INVISIBLE) {
			return;
		} else {
			gallery.setVisibility(Gallery.INVISIBLE);
			Animation animation = AnimationUtils.loadAnimation(
					gallery.getContext(), R.anim.slide_down);
			gallery.startAnimation(animation);
		}
	}

	@Override
	public void showGallery(DocumentModel dm) {

		// Page 5 is odd, so it becomes 4 and gives item 2; page 4 also gives item 2, so both pages
		// of a spread select the same thumbnail.
		int backPage = dm.getCurrentViewPageIndex();

		// sempre volta para o inicio do spread
		if (backPage % 2 != 0) {

			backPage--;
		}

		int position = backPage / 2;

		gallery.setSelection(position);
		
		// Works as a toggle: a hidden strip slides up and appears, a visible one slides down and
		// hides, so two calls in a row hide it again.
		if (gallery.getVisibility() == Gallery.INVISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(
					gallery.getContext(), R.anim.slide_up);
			gallery.startAnimation(animation);
			gallery.setVisibility(Gallery.VISIBLE);
		} else {
			Animation animation = AnimationUtils.loadAnimation(
					gallery.getContext(), R.anim.slide_down);
			gallery.startAnimation(animation);
			gallery.setVisibility(Gallery.INVISIBLE);
		}
	}

	@Override
	public void createGallery(ViewerActivity ac,
			LayoutInflater layoutInflater, Bundle savedInstanceState, FrameLayout main) {

		// Inflated without a parent, so its root layout params are dropped and set in code just
		// below.
		gallery = (Gallery) layoutInflater.inflate(R.layout.thumb_navigator, null);
		
		this.ac = ac;

		Gallery.LayoutParams params = new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.WRAP_CONTENT);
		gallery.setLayoutParams(params);
		gallery.setAdapter(new ImageAdapter(ac));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Item p jumps to page 2p, the first page of its spread, which is the inverse of the
			// mapping in showGallery.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((ViewerActivityController)(GalleryViewLeitor.this.ac.getController())).jumpToPage(
						position * 2, 0, 0, false);
			}
		});
		
		// Starts hidden so the first showGallery slides it up; the RelativeLayout with bottom
		// gravity keeps it at the foot of main.
		gallery.setVisibility(Gallery.INVISIBLE);
		RelativeLayout rl = new RelativeLayout(ac);
		rl.setGravity(Gravity.BOTTOM);
		rl.addView(gallery);
		main.addView(rl);

	}
	
	/**
	 * Makes a new ImageView for each position and decodes its file from the thumbs folder on every
	 * getView call, with no reuse of convertView.
	 */
	public class ImageAdapter extends BaseAdapter {
	    
		List<String> thumbList;
		
	    public ImageAdapter(Context c) {
	        mContext = c;
	        try {
				// Parsing happens once, here; if it throws, thumbList keeps the empty list that
				// parse created first, so the strip shows no items.
				this.parse(MyUtil.getPathTmp(mContext) + idThumb + "/meta.plist");
			} catch (XmlParseException e) {
				e.printStackTrace();
			}
	    }

	    public int getCount() {
	        return thumbList.size();
	    }

	    public Object getItem(int position) {
	        return thumbList.get(position);
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView i = new ImageView(mContext);

	        i.setImageBitmap(BitmapFactory.decodeFile(MyUtil.getPathTmp(mContext) + idThumb + "/thumbs/" + thumbList.get(position)));
	        i.setScaleType(ImageView.ScaleType.FIT_XY);
	        i.setLayoutParams(new Gallery.LayoutParams(
	    			Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
	        return i;
	    }

	    private Context mContext;
	    
        /**
         * Reads the whole file into one string, keeping whatever was read before any read error
         * (possibly nothing), and unescapes HTML entities. It then parses the plist and collects
         * into thumbList every string value in the tree that contains "thumb_", in the maps'
         * iteration order. The same list is returned.
         */
        public List parse(String filePath) throws XmlParseException {
        	thumbList = new ArrayList<String>();
        	
        	BufferedReader br = null;
        	StringBuilder sb = new StringBuilder();
        	String line;
        	try {
        		br = new BufferedReader(new FileReader(new File(filePath)));
        		while ((line = br.readLine()) != null) {
        			sb.append(line);
        			sb.append('\n');
        		}
        	} catch (IOException e) {
        	} finally {
        		if (br != null) {
        			try {
        				br.close();
        			} catch (IOException e) {}
        		}
        	}
        	
        	String xml = sb.toString();
        	
	        xml = StringUtils.unescapeHTML(xml);
	        
	        Map<String, Object> plist = Plist.fromXml(xml);
	        
	        plist.entrySet();
	        
	        HashMap<String,Object>hm = (HashMap<String,Object>)plist;
	        _loadHM(hm);	        
	        
	        return thumbList;
        }

        @SuppressWarnings({ "rawtypes", "unchecked" })
		private void _loadHM(HashMap hm) {
			for (Map.Entry<String, Object> item : (Set<Map.Entry<String, Object>>)hm.entrySet()) {

	        	Object value = item.getValue();
	        	if (value instanceof ArrayList) {
	        		_loadAL((ArrayList<Object>)value);
	        	} else if (value instanceof HashMap) {
	        		_loadHM((HashMap<String, Object>) value);
	        	} else {
	        		if ((String)item.getKey() != null && item.getValue() instanceof String) {
		        		String s = (String) item.getValue();
		        		if (s.contains("thumb_"))
		        			thumbList.add(s);
	        		}
	        	}
	        }
		}

		@SuppressWarnings("rawtypes")
		private void _loadAL(ArrayList al) {
			for (int i = 0; i < al.size(); i++) {
				Object obj = al.get(i);
				if (obj instanceof HashMap) {
					_loadHM((HashMap) obj);
				} else if (obj instanceof ArrayList) {
					_loadAL((ArrayList) obj);
				}
			}
		}

	}

}
