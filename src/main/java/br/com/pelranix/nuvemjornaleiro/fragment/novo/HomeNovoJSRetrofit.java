/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package br.com.pelranix.nuvemjornaleiro.fragment.novo;

public class HomeNovoJSRetrofit {

}
