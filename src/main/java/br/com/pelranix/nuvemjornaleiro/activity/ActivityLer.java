/*
 * An empty Activity subclass that adds no behaviour of its own.
 */
package br.com.pelranix.nuvemjornaleiro.activity;

import android.app.Activity;

public class ActivityLer extends Activity{
}
