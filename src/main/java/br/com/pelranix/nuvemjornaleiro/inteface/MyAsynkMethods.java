/*
 * Declares one callback, onPostExecute, through which an implementer receives a String result from
 * whatever code invokes it.
 */
package br.com.pelranix.nuvemjornaleiro.inteface;

public interface MyAsynkMethods {

	void onPostExecute(String result);

}
