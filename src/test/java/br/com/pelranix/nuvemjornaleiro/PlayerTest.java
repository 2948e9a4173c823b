package br.com.pelranix.nuvemjornaleiro;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import br.com.pelranix.library.playerservice.PlayerActivity;
import br.com.pelranix.library.playerservice.model.Streaming;
import br.com.pelranix.library.playerservice.service.MusicService;
import br.com.pelranix.library.playerservice.util.MyPreferences;
import br.com.pelranix.nuvemjornaleiro.activity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio player (playerservice.PlayerActivity) with MusicService, on a 3-chapter list made for the
 * run whose audio the backend stand-in serves; the host's MediaPlayer plays it.
 */
public class PlayerTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void capituloEscolhidoChegaAoServico() throws Exception {
		// no chapter list stored: the screen closes in onCreate (Android then skips its start and resume)
		ActivityController<PlayerActivity> semLista = Robolectric.buildActivity(PlayerActivity.class).create();
		assertTrue(semLista.get().isFinishing());
		semLista.destroy();

		guardaLivro();
		PlayerActivity player = launch(new Intent(app, PlayerActivity.class), PlayerActivity.class);
		ListView lista = (ListView) player.findViewById(R.id.lvstreamings);
		assertEquals(3, lista.getCount());
		lista.performItemClick(lista.getChildAt(1), 1, 1);

		Intent inicio = iniciado();
		assertEquals("Capítulo 2", ((Streaming) inicio.getSerializableExtra("streaming")).getChapter());
		assertEquals(audio(2), inicio.getStringExtra("sentAudioLink"));
		assertEquals("Livro Falado", inicio.getStringExtra("nomeLivro"));

		// reopening the player while the chapter loads (no total time saved yet)
		PlayerActivity reaberto = launch(new Intent(app, PlayerActivity.class), PlayerActivity.class);
		assertEquals("00:00:00", texto(reaberto, R.id.time));

		ServiceController<MusicService> tocando = servico(inicio);
		assertEquals("Capítulo 2", texto(player, R.id.tvTituloCapitulo));
		assertEquals("00:00:40", texto(player, R.id.time));

		// the notification reopens the player on the chapter playing; the first tap pauses it
		Intent daNotificacao = shadowOf(shadowOf(tocando.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
		PlayerActivity notificado = launch(daNotificacao, PlayerActivity.class);
		assertEquals("Capítulo 2", texto(notificado, R.id.tvTituloCapitulo));
		SeekBar barra = (SeekBar) notificado.findViewById(R.id.seekbar);
		pump(1100);
		notificado.findViewById(R.id.play_pause).performClick();
		ImageView botao = (ImageView) notificado.findViewById(R.id.play_pause);
		assertEquals(R.drawable.ic_play, shadowOf(botao.getDrawable()).getCreatedFromResId());
		pump(1100);
		int parado = barra.getProgress();
		pump(2000);
		assertEquals(parado, barra.getProgress());
	}

	@Test
	public void playPauseESeekPelosBroadcastsEProximoCapitulo() throws Exception {
		guardaLivro();
		ActivityController<PlayerActivity> tela = start(new Intent(app, PlayerActivity.class), PlayerActivity.class);
		PlayerActivity player = tela.get();
		SeekBar barra = (SeekBar) player.findViewById(R.id.seekbar);
		ImageView botao = (ImageView) player.findViewById(R.id.play_pause);
		player.findViewById(R.id.play_pause).performClick();
		ServiceController<MusicService> primeiro = servico(iniciado());
		pump(1500);
		assertEquals(30000, barra.getMax());
		assertTrue(barra.getProgress() > 0);

		player.findViewById(R.id.play_pause).performClick(); // pause
		pump(1100);
		int parado = barra.getProgress();
		pump(2000);
		assertEquals(parado, barra.getProgress());
		tela.pause().stop().start().resume(); // the user leaves the paused player and comes back
		assertEquals(R.drawable.ic_play, shadowOf(botao.getDrawable()).getCreatedFromResId());
		player.findViewById(R.id.play_pause).performClick(); // play
		assertEquals(R.drawable.ic_pause, shadowOf(botao.getDrawable()).getCreatedFromResId());
		pump(1500);
		assertTrue(barra.getProgress() > parado);

		toca(barra, 0.5f); // a tap on the middle of the bar seeks there
		pump(1500);
		assertTrue(String.valueOf(barra.getProgress()), barra.getProgress() >= 15000 && barra.getProgress() < 20000);
		assertTrue(texto(player, R.id.time_current).startsWith("00:00:1"));

		player.findViewById(R.id.next).performClick();
		primeiro.destroy(); // the app stopped it (stopService) to play the next one; the system ends it
		Intent proximo = iniciado();
		assertEquals(audio(2), proximo.getStringExtra("sentAudioLink"));
		servico(proximo);
		pump(1500);
		assertEquals(40000, barra.getMax());
		assertTrue(barra.getProgress() > 0 && barra.getProgress() < 5000);
		assertEquals("Capítulo 2", texto(player, R.id.tvTituloCapitulo));
	}

	/** The host's prefs for the player, and the host's media for each chapter's audio. */
	private void guardaLivro() {
		int[] duracao = {30000, 40000, 30000};
		StringBuilder json = new StringBuilder("[");
		for (int i = 1; i <= 3; i++) {
			json.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"chapter\":\"Capítulo ").append(i)
					.append("\",\"path\":\"").append(audio(i)).append("\"}");
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio(i)), new ShadowMediaPlayer.MediaInfo(duracao[i - 1], 0));
		}
		MyPreferences.saveListField(app, "JSON", json.append("]").toString());
		MyPreferences.saveListField(app, "nomeLivro", "Livro Falado");
		MyPreferences.saveListField(app, "thumbnail", base() + "/img/capa/1001.png");
		MyPreferences.saveListField(app, "idConteudo", "5001");
	}

	/** The next start of MusicService (the app also starts its own DownloadCheck). */
	private Intent iniciado() {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(MusicService.class.getName())) return i;
		}
		throw new AssertionError("MusicService não foi iniciado");
	}

	/** Runs the service the app started, as the system would. */
	private ServiceController<MusicService> servico(Intent inicio) throws Exception {
		ServiceController<MusicService> s = Robolectric.buildService(MusicService.class, inicio).create().startCommand(0, 1);
		pump(300);
		return s;
	}

	/** A finger tap on the seek bar at this fraction of its track. */
	private static void toca(SeekBar barra, float fracao) {
		float x = barra.getPaddingLeft() + fracao * (barra.getWidth() - barra.getPaddingLeft() - barra.getPaddingRight());
		long t = SystemClock.uptimeMillis();
		barra.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, barra.getHeight() / 2f, 0));
		barra.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, barra.getHeight() / 2f, 0));
	}

	private String base() {
		Uri login = Uri.parse(app.getString(R.string.URL_LOGIN));
		return login.getScheme() + "://" + login.getHost() + ":" + login.getPort();
	}

	private String audio(int capitulo) {
		return base() + "/audio/capitulo" + capitulo + ".wav";
	}

	private static String texto(PlayerActivity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}
}
