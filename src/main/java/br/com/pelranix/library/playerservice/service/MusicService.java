/*
 * Keeps one MediaPlayer at a time. Each start command releases any previous player, puts up the
 * foreground notification and begins an asynchronous prepare. onPrepared then starts playback and
 * a once-a-second progress tick on the main-thread handler. The preparado flag is set only in
 * onPrepared and cleared by liberaPlayer. It gates both receivers and the tick, so the player is
 * not driven before it is prepared. A failure releases the player, tells the activity and stops
 * the service, and onDestroy undoes the receiver registration and the notification.
 */
package br.com.pelranix.library.playerservice.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import br.com.pelranix.library.playerservice.PlayerActivity;
import br.com.pelranix.library.playerservice.R;
import br.com.pelranix.library.playerservice.model.Streaming;
import br.com.pelranix.library.playerservice.util.MyPreferences;

/**
 * Plays one chapter, given by the start intent ("streaming", "sentAudioLink", "nomeLivro"), with the
 * platform's MediaPlayer. PlayerActivity drives it with broadcasts: PLAY_PAUSE toggles playback and
 * BROADCAST_SEEKBAR ("seekpos", ms) seeks. It reports back with broadcasts: SEEK_PROGRESS once a
 * second ("counter" and "mediamax" in ms, "song_ended" "0" or "1", all as strings) and
 * BUFFER ("buffering": "um" while preparing, "zero" with "totalTime" when playing, "dois" when it
 * could not play). While it runs, a notification reopens the player.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public static final String SEEK_PROGRESS = "br.com.pelranix.library.playerservice.seekprogress";

	public static final String BUFFER = "br.com.pelranix.library.playerservice.broadcastbuffer";

	/**
	 * The id is fixed, so each new start command's notification replaces the previous one instead
	 * of adding another.
	 */
	private static final int NOTIFICATION_ID = 1001;

	private static final String TAG = "MusicService";

	private MediaPlayer mediaPlayer;

	/**
	 * True only between onPrepared and the next liberaPlayer.
	 */
	private boolean preparado;

	private final Handler handler = new Handler();

	private final Runnable atualizaProgresso = new Runnable() {

		@Override
		public void run() {
			// The tick keeps running while paused, sending the same position each second; it ends
			// on its own once the player is released or unprepared.
			if (mediaPlayer != null && preparado) {
				enviaProgresso(mediaPlayer.getCurrentPosition(), "0");
				handler.postDelayed(this, 1000);
			}
		}
	};

	private final BroadcastReceiver playPauseReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mediaPlayer == null || !preparado) {
				return;
			}
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			} else {
				mediaPlayer.start();
				// Removing before posting keeps a single tick chain; since the chain survives a
				// pause, posting alone on each resume would add another chain and multiply the
				// broadcasts.
				handler.removeCallbacks(atualizaProgresso);
				handler.post(atualizaProgresso);
			}
		}
	};

	private final BroadcastReceiver seekReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mediaPlayer != null && preparado) {
				mediaPlayer.seekTo(intent.getIntExtra("seekpos", 0));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(playPauseReceiver, new IntentFilter(PlayerActivity.PLAY_PAUSE));
		registerReceiver(seekReceiver, new IntentFilter(PlayerActivity.BROADCAST_SEEKBAR));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Streaming streaming = (Streaming) intent.getSerializableExtra("streaming");
		String link = intent.getStringExtra("sentAudioLink");
		String nomeLivro = intent.getStringExtra("nomeLivro");

		// The notification goes up, making the service foreground, before the possibly slow
		// prepare begins.
		mostraNotificacao(nomeLivro, streaming != null ? streaming.getChapter() : null);
		toca(link);
		return START_NOT_STICKY;
	}

	private void toca(String link) {
		// The old player is dropped first, so only one chapter plays; "um" tells the activity to
		// show buffering.
		liberaPlayer();
		enviaBuffer("um");
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			mediaPlayer.setDataSource(link);
			// prepareAsync returns at once; onPrepared or onError arrives later through the
			// listeners set above.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "Nao foi possivel abrir " + link, e);
			naoTocou();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		preparado = true;
		mp.start();
		Intent buffer = new Intent(BUFFER);
		buffer.putExtra("buffering", "zero");
		buffer.putExtra("totalTime", mp.getDuration());
		sendBroadcast(buffer);
		handler.removeCallbacks(atualizaProgresso);
		handler.post(atualizaProgresso);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(atualizaProgresso);
		// In the final report the position equals the duration and song_ended is "1"; the player
		// stays prepared, so a later PLAY_PAUSE plays it again from the start and restarts the
		// tick.
		enviaProgresso(mp.getDuration(), "1");
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "Erro do MediaPlayer: " + what + " " + extra);
		naoTocou();
		// Returning true marks the error as handled, so the MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	/**
	 * The chapter could not be played: the player shows its play icon and this service ends.
	 */
	private void naoTocou() {
		liberaPlayer();
		enviaBuffer("dois");
		// stopSelf leads to onDestroy, whose liberaPlayer then finds no player left to release.
		stopSelf();
	}

	private void enviaProgresso(int posicao, String fim) {
		Intent progresso = new Intent(SEEK_PROGRESS);
		progresso.putExtra("counter", String.valueOf(posicao));
		progresso.putExtra("mediamax", String.valueOf(mediaPlayer != null && preparado ? mediaPlayer.getDuration() : 0));
		progresso.putExtra("song_ended", fim);
		sendBroadcast(progresso);
	}

	private void enviaBuffer(String estado) {
		Intent buffer = new Intent(BUFFER);
		buffer.putExtra("buffering", estado);
		sendBroadcast(buffer);
	}

	/**
	 * The notification opens PlayerActivity as from "notification", which rebuilds the screen from
	 * the snapshot that PlayerActivity saved when it started this chapter.
	 */
	private void mostraNotificacao(String nomeLivro, String capitulo) {
		Intent abrir = new Intent(this, PlayerActivity.class);
		abrir.putExtra("started_from", "notification");
		abrir.putExtra("idconteudoplay", MyPreferences.getListField(getApplicationContext(), MyPreferences.IDATUAL));
		abrir.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT with the same request code 0 replaces the extras of any earlier
		// PendingIntent, so the notification opens the current chapter's id.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, abrir, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_play)
				.setContentTitle(nomeLivro)
				.setContentText(capitulo)
				.setContentIntent(pendingIntent)
				.setOngoing(true);
		startForeground(NOTIFICATION_ID, builder.build());
	}

	private void liberaPlayer() {
		// The tick is stopped and the guard closed before the release, so nothing touches the
		// released player; setting the field to null makes a second call skip the release.
		handler.removeCallbacks(atualizaProgresso);
		preparado = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		liberaPlayer();
		unregisterReceiver(playPauseReceiver);
		unregisterReceiver(seekReceiver);
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
