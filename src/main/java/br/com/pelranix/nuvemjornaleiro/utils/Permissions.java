package br.com.pelranix.nuvemjornaleiro.utils;

import android.Manifest;

/**
 * Permissões pedidas em tempo de execução. Cada vetor tem uma só permissão: quem pede a escrita
 * aceita apenas um resultado (FragmentDetalhesGeralNovo.onRequestPermissionsResult).
 */
public class Permissions {

	public static final String[] PERMISSIONS_WRITE_EXTERNAL = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	public static final String[] PERMISSIONS_GET_ACCOUNTS = { Manifest.permission.GET_ACCOUNTS };

}
