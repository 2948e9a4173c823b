/*
 * Base class that carries an optional raw JSONObject, set through the one-argument constructor or
 * setjObj and otherwise null.
 */
package br.com.pelranix.nuvemjornaleiro.models;

import org.json.JSONObject;

public class MyEvent {
	private JSONObject jObj;

	public MyEvent() {

	}

	public MyEvent(JSONObject jObj) {
		this.jObj = jObj;
	}

	public JSONObject getjObj() {
		return jObj;
	}

	public void setjObj(JSONObject jObj) {
		this.jObj = jObj;
	}

}
