package br.com.pelranix.nuvemjornaleiro.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import br.com.pelranix.nuvemjornaleiro.transactions.DownloadTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

/**
 * Baixa um conteúdo por vez. Quem inicia o serviço põe a activity em "activity" e manda no intent
 * "thumb", "url", "fileDirs" (o zip) e "diretorio" (a pasta). A DownloadTransaction para o
 * serviço ao terminar ou ao ser cancelada.
 */
public class DownloadService extends Service {

	public static Activity activity;

	/**
	 * Url do download atual. Depois de um download bem-sucedido continua guardada: serviço parado
	 * com a mesma url quer dizer que aquele conteúdo já foi baixado.
	 */
	public static String url;

	public static DownloadTransaction transaction;

	public static Context context;

	public static Intent serviceIntent;

	public static String fileDirs;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = this;
		serviceIntent = intent;
		url = intent.getStringExtra("url");
		fileDirs = intent.getStringExtra("fileDirs");
		String diretorio = intent.getStringExtra("diretorio");

		transaction = new DownloadTransaction(null, activity, fileDirs, diretorio, intent, this);
		// No pool de threads, para o download não segurar as outras AsyncTasks do app, que rodam
		// uma por vez com execute().
		transaction.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Download cancelado ou com falha: a url é liberada para que possa ser pedida de novo.
		if (transaction != null && (transaction.isCancelled()
				|| SocialUtils.getBooleanField(this, SocialUtils.DOWNLOADFAIL))) {
			url = null;
		}
		super.onDestroy();
	}

}
