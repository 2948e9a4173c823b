/*
 * Holds an advertising campaign's display texts (button, header, footer), image, flow, service URL
 * and color, built from values or from a JSON object with empty-string defaults. The nested FLOW
 * enum lists the flow names a campaign can use. Each constant carries the lowercase text form of
 * its name.
 */
package br.com.pelranix.nuvemjornaleiro.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Publicidade {
	private String button;
	private String header;
	private String footer;
	private String image;
	/**
	 * Raw flow text as received; it corresponds to a FLOW constant when it equals that constant's
	 * get() value, e.g. "webview".
	 */
	private String flow;
	private String urlService;
	private String color;

	public Publicidade() {

	}

	/**
	 * Argument order mirrors the field order; all seven are Strings, so a swapped pair compiles
	 * without warning.
	 */
	public Publicidade(String button, String header, String footer,
			String image, String flow, String urlService, String color) {
		this.button = button;
		this.header = header;
		this.footer = footer;
		this.image = image;
		this.flow = flow;
		this.urlService = urlService;
		this.color = color;
	}

	@Override
	public String toString() {
		return "Publicidade [button=" + button + ", header=" + header + ", footer=" + footer
				+ ", image=" + image + ", flow=" + flow + ", urlService="
				+ urlService + ", color=" + color + "]";
	}
	
	

	/**
	 * The service URL comes from the lowercase key "urlservice", not "urlService"; missing or null
	 * keys yield "".
	 */
	public Publicidade(JSONObject json) throws JSONException {
		this.button = json.isNull("button") ? "" : json.getString("button");
		this.header = json.isNull("header") ? "" : json.getString("header");
		this.footer = json.isNull("footer") ? "" : json.getString("footer");
		this.image = json.isNull("image") ? "" : json.getString("image");
		this.flow = json.isNull("flow") ? "" : json.getString("flow");
		this.urlService = json.isNull("urlservice") ? "" : json
				.getString("urlservice");
		this.color = json.isNull("color") ? "" : json.getString("color");
	}

	public String getButton() {
		return button;
	}

	public String getHeader() {
		return header;
	}

	public String getFooter() {
		return footer;
	}

	public String getImage() {
		return image;
	}

	public String getFlow() {
		return flow;
	}

	public String getUrlService() {
		return urlService;
	}


	public void setButton(String button) {
		this.button = button;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setFlow(String flow) {
		this.flow = flow;
	}

	public void setUrlService(String urlService) {
		this.urlService = urlService;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * Because toString returns the carried text, concatenation and String.valueOf give
	 * "assinatura" rather than "ASSINATURA". FLOW.valueOf still expects the uppercase name and
	 * throws IllegalArgumentException for the lowercase text.
	 */
	public enum FLOW {

		/**
		 * Campanhas com link para url externa assim como assinaturas ou
		 * degustações
		 */
		WEBVIEW("webview"),
		/**
		 * Campanhas que tem ser vistas dentro do APP (tela de tabelas de
		 * assinaturas)
		 */
		ASSINATURA("assinatura"),
		/**
		 * Campanhas que tem ser vistas dentro do APP ( tela de degustação ou lead )
		 */
		DEGUSTACAO("degustacao");

		private final String fluxo;

		FLOW(String s) {
			fluxo = s;
		}

		@Override
		public String toString() {
			return this.fluxo;
		}

		/**
		 * Returns the same text as toString, for callers that want it without relying on implicit
		 * conversion.
		 */
		public String get() {
			return fluxo;
		}

	}

}
