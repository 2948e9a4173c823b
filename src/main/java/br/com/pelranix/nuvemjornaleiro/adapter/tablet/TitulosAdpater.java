/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package br.com.pelranix.nuvemjornaleiro.adapter.tablet;

public class TitulosAdpater{
}
