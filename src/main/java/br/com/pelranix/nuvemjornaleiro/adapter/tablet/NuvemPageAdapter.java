/*
 * Declares NuvemPageAdapter, a class with no members.
 */
package br.com.pelranix.nuvemjornaleiro.adapter.tablet;

public class NuvemPageAdapter
{
}
