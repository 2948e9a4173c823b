/*
 * Checks that confirming the exit dialog while a download is still transferring finishes the
 * activity, cancels the DownloadService transaction and removes the partial zip. The backend is
 * swapped for a raw socket server on the download URL's port. That server answers only download
 * POSTs, with a header that promises 100000 bytes, sends 1000 and then stalls, so the transfer
 * cannot end on its own. The flow is: log in on the phone, queue the first card's edition with
 * "Ler", start the slow server, run DownloadCheck and then DownloadService, wait for the 1000
 * bytes to reach the zip, then press back and answer yes.
 */
package br.com.pelranix.nuvemjornaleiro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import br.com.pelranix.nuvemjornaleiro.activity.ActMainActivity;
import br.com.pelranix.nuvemjornaleiro.activity.ActivityPublicidade;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.SplashActivity;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletPublicidadeActivity;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.models.Revista;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.service.DownloadService;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.DownloadCheck;
import br.com.pelranix.nuvemjornaleiro.utils.MyConstants;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import org.melrodex.ui.viewer.ViewerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Leaving the app during a download cancels it and deletes the partial file (in a process of its own: the cancelled download ends later). */
public class DownloadExitTest extends DownloadSteps {

	@Test
	public void exitDuringADownloadCancelsItAndDeletesThePartialFile() throws Exception {
		BaseActivity base = entrarNoCelular();
		// "Ler" only queues the edition here; nothing is downloaded until DownloadCheck runs
		// below.
		menuDoCartao(base).performIdentifierAction(R.id.menu_conteudo_ler, 0);
		// the server now sends the head of the zip and then stalls; other requests (covers) find it closed
		backend.stop();
		// The socket is created unbound so that setReuseAddress takes effect before bind; the port
		// was just released by the backend, and reuse lets the bind succeed even while old
		// connections on it linger.
		ServerSocket lento = new ServerSocket();
		lento.setReuseAddress(true);
		// Binding to loopback on the port taken from URL_DOWNLOAD makes the app's download request
		// reach this server.
		lento.bind(new InetSocketAddress("127.0.0.1", Uri.parse(base.getString(R.string.URL_DOWNLOAD)).getPort()));
		// It is synchronized because only the accept thread adds to it; holding each accepted
		// download socket keeps a reference to it until the server is closed.
		List<Socket> abertos = Collections.synchronizedList(new ArrayList<>());
		new Thread(() -> {
			try {
				while (true) {
					// The loop only ends when lento.close() makes accept throw, which the catch
					// below absorbs.
					Socket s = lento.accept();
					// Only the request line is read. A line such as "POST /api/download/..."
					// passes; cover requests and anything else are closed at once, so those calls
					// fail instead of hanging.
					String pedido = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII")).readLine();
					if (pedido == null || !pedido.startsWith("POST /api/download/")) {
						s.close();
						continue;
					}
					abertos.add(s); // kept open while the transfer stalls
					// The header declares 100000 bytes but only 1000 zero bytes follow, so the
					// client keeps waiting for the other 99000.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes("US-ASCII"));
					s.getOutputStream().write(new byte[1000]);
					s.getOutputStream().flush();
				}
			} catch (IOException e) {
				// closed by the test
			}
		}).start();
		// DownloadCheck runs first so that it dispatches the edition queued by "Ler"; only then is
		// there a DownloadService to run.
		runService(DownloadCheck.class);
		onTop(base);
		runService(DownloadService.class);
		File zip = new File(MyUtil.getPath(base) + EDICAO_CARTAO + ".zip");
		// A length of exactly 1000 means every byte sent so far has been written to the zip, so
		// the exit below happens mid-transfer and not before it.
		waitFor(() -> zip.length() == 1000, 20000);

		// Back opens the exit confirmation; the pump after the click lets the main looper carry
		// out the exit before the checks.
		base.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Sim"
		pump(500);
		assertTrue(base.isFinishing());
		assertTrue(DownloadService.transaction.isCancelled());
		assertFalse(zip.exists()); // deleted by the exit, while the transfer still hangs
		// Closing the server makes the blocked accept throw, which ends the accept thread.
		lento.close();
	}
}
