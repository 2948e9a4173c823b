/*
 * Common base for the data-access classes, passing the Android context up to Connection unchanged.
 */
package br.com.pelranix.nuvemjornaleiro.daos;

import android.content.Context;

import br.com.pelranix.nuvemjornaleiro.conn.Connection;

public class DAO extends Connection {

	public DAO(Context context) {
		super(context);
	}
	
}
