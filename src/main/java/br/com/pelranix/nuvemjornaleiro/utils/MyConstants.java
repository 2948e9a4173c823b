/*
 * Holds string keys used across the app; QTDDOWNLOADERRO names the stored download error count
 * that DownloadHelper checks and resets after more than three failures.
 */
package br.com.pelranix.nuvemjornaleiro.utils;

public class MyConstants {

	public static final String RTLISTAEDITORIAIS = "rtlistaeditoriais";
	public static final String RECEIVEREDITORIALHOME = "receivereditorialhome";
	public static final String RECEIVERJORNALHOME = "receiverjornalhome";

	public static final String QTDDOWNLOADERRO = "qtddownloaderro";

}
