package br.com.pelranix.nuvemjornaleiro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

/**
 * Disparado a cada 5 s pelo alarme da SplashActivity. A sessão offline é medida com
 * elapsedRealtime ("lastaccess"), que volta a zero quando o aparelho reinicia: nesse caso o
 * tempo já passado offline não pode mais ser medido e a sessão offline é encerrada.
 */
public class SessionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		long lastaccess = SocialUtils.getLongField(context, MyExtras.LASTACCESS);
		if (SystemClock.elapsedRealtime() < lastaccess) {
			SocialUtils.saveLongField(context, MyExtras.TIMEOFFLINE, 0L);
		}
	}

}
