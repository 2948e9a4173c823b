/*
 * Holds the constant name of the app's C2D_MESSAGE permission.
 */
package br.com.pelranix.nuvemjornaleiro.activity;

public final class Manifest {

  public static final class permission {

    public static final String C2D_MESSAGE = "br.com.pelranix.nuvemjornaleiro.permission.C2D_MESSAGE";
  }
}
