/*
 * Represents one magazine edition's content: id, title, type, edition label, page count and a list
 * of Pages. fromJsonObj fills it from a server response, taking the scalar fields from the
 * top-level object and the page entries from result.pages. When that array is absent, only the
 * page list is reset.
 */
package br.com.pelranix.nuvemjornaleiro.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConteudoRevista implements Serializable{

	/**
	 * Fixes the serialization id, so serialized instances are matched by this value rather than by
	 * one computed from the class shape.
	 */
	private static final long serialVersionUID = 6830950533722691013L;
	private Integer id;
	private String title;
	private String type;
	private String edition;
	private Integer numpages;
	private List<Pages> pages;

	public ConteudoRevista() {

	}

	public ConteudoRevista(Integer id, String title, String type, String edition, Integer numpages, List<Pages> pages) {
		this.id = id;
		this.title = title;
		this.type = type;
		this.edition = edition;
		this.numpages = numpages;
		this.pages = pages;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	public Integer getNumpages() {
		return numpages;
	}

	public void setNumpages(Integer numpages) {
		this.numpages = numpages;
	}

	public List<Pages> getPages() {
		return pages;
	}

	public void setPages(List<Pages> pages) {
		this.pages = pages;
	}

	/**
	 * Example: {"id":5,"numpages":2,"result":{"pages":[{"page":"1","image":"p1.jpg"}]}} gives id
	 * 5, numpages 2, title "" and one Pages("1","p1.jpg"). numpages is copied from the JSON, not
	 * counted from the array.
	 */
	public void fromJsonObj(JSONObject json) throws JSONException {
		if (json.optJSONObject("result") != null && json.optJSONObject("result").has("pages")	&& !json.optJSONObject("result").isNull("pages")) {
			// optJSONArray returns null when "pages" holds something other than an array, which
			// leaves the freshly created list empty.
			JSONArray array = json.optJSONObject("result").optJSONArray("pages");
			this.id = json.isNull("id") ? 0 : json.getInt("id");
			this.title = json.isNull("title") ? "" : json.getString("title");
			this.type = json.isNull("type") ? "" : json.getString("type");
			this.numpages = json.isNull("numpages") ? 0 : json.getInt("numpages");
			this.edition = json.isNull("edition") ? "" : json.getString("edition");
			Pages page = null;
			this.pages = new ArrayList<Pages>();
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// An element that is not an object makes getJSONObject throw JSONException,
					// leaving the scalar fields already set and the list partly filled.
					JSONObject jObj = array.getJSONObject(i);

					String pages = jObj.isNull("page") ? "" : jObj.getString("page");
					String image = jObj.isNull("image") ? "" : jObj.getString("image");
					page = new Pages(pages, image);
					this.pages.add(page);
				}
			}
		} else {
			// Without result.pages the scalar fields keep their earlier values and only the list
			// is replaced, so getPages is non-null after any call that returns normally.
			this.pages = new ArrayList<Pages>();
		}
	}

}
