/*
 * Every five seconds, on the main thread, asks the application to dispatch the next queued
 * download, but only when the main screen is open and not finishing and no download is running.
 * onCreate starts this check, each run schedules the next one, and onDestroy stops it.
 */
package br.com.pelranix.nuvemjornaleiro.utils;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.service.DownloadService;

/**
 * Anda a fila de downloads: a cada poucos segundos, na thread principal, chama
 * AplicacaoNuvem.checkAndDispatchDownloadQueue enquanto nenhum download estiver rodando e houver
 * uma tela principal aberta para mostrar o progresso.
 */
public class DownloadCheck extends Service {

	private static final long INTERVALO = 5000;

	private Handler handler;

	private final Runnable verificacao = new Runnable() {

		@Override
		public void run() {
			// A new download starts only when both checks show idle: the last transaction is null
			// or FINISHED, and DownloadService is not running.
			if (AplicacaoNuvem.mainActivity != null
					&& !AplicacaoNuvem.mainActivity.isFinishing()
					&& (DownloadService.transaction == null
							|| DownloadService.transaction.getStatus() == AsyncTask.Status.FINISHED)
					&& !MyUtil.isMyServiceRunning(DownloadService.class, DownloadCheck.this)) {
				AplicacaoNuvem.getInstance().checkAndDispatchDownloadQueue();
			}
			// The next check is scheduled even when this one was skipped, so polling continues.
			handler.postDelayed(this, INTERVALO);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(verificacao, INTERVALO);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With START_STICKY, the system may recreate the service after killing it, and onCreate
		// then restarts the polling.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// This removes the pending run; without it, the runnable would keep scheduling itself
		// after the service is gone.
		handler.removeCallbacks(verificacao);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
