/*
 * Covers the read path on both layouts. On the phone, edition 1003 is queued from its card menu,
 * downloaded, checked as DISPONIVEL with its zip on disk, and read through the thumbnail strip. It
 * is then opened again from the details screen, where a DownloadCheck tick must start no
 * DownloadService and the viewer must open at page 1 of 6. On the tablet, magazine 10 and then
 * edition 1001 are picked by their covers, and the read button of the details dialog downloads the
 * edition and opens it.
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

import java.io.File;
import java.io.IOException;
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
import br.com.pelranix.nuvemjornaleiro.models.StatusEnum;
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

/**
 * From the start, "Ler" on an edition downloads it (DownloadCheck -> DownloadService ->
 * DownloadTransaction against the backend stand-in) and opens it in the viewer stand-in, whose
 * thumbnail strip moves it to a spread; a stored zip opens without a new download.
 */
public class DownloadReadTest extends DownloadSteps {



	@Test
	public void phoneDownloadsThenOpensAndASecondLerOpensTheStoredZip() throws Exception {
		BaseActivity base = entrarNoCelular();
		menuDoCartao(base).performIdentifierAction(R.id.menu_conteudo_ler, 0);
		// baixarEAbrir runs DownloadCheck and the service, then presses "Abrir" and returns the
		// viewer.
		Activity primeiro = baixarEAbrir(base);
		assertEquals(StatusEnum.DISPONIVEL.getValueInteger(), status(base, EDICAO_CARTAO));
		assertTrue(new File(MyUtil.getPath(base) + EDICAO_CARTAO + ".zip").exists());
		lerComAsMiniaturas(primeiro, 6);
		// Finishing the first viewer returns to the main screen, so the card menu can be used
		// again.
		primeiro.finish();

		// again, this time from the edition's details screen
		menuDoCartao(base).performIdentifierAction(R.id.menu_conteudo_detalhes_edicao, 0);
		pump(500);
		// On the details screen, the read button of an edition already downloaded should open the
		// viewer straight away.
		base.findViewById(R.id.detalhesimgler).performClick();
		Activity viewer = follow();
		assertTrue(viewer instanceof ViewerActivity);
		pump(6000); // a DownloadCheck tick
		// No service is started even after a tick, which shows that the stored zip was opened
		// without a new download.
		assertNull(startedService(DownloadService.class));
		assertEquals("Página 1 de 6", textoDaPagina(viewer));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletDownloadsThenOpensInTheViewer() throws Exception {
		TabletBaseActivity base = entrarNoTablet();
		// Covers appear only after the login and the catalogue load, so the test waits for
		// magazine 10's cover before clicking it.
		waitFor(() -> capa(base, Revista.class, 10) != null, 20000);
		capa(base, Revista.class, 10).performClick();
		// 1001 is not a demo edition: the backend refuses it to the guest
		waitFor(() -> capa(base, Thumb.class, 1001) != null, 20000);
		capa(base, Thumb.class, 1001).performClick();
		// The edition's details open in a dialog on the tablet; its read button queues the
		// download.
		ShadowDialog.getLatestDialog().findViewById(R.id.tabdetalhesimgler).performClick();

		Activity viewer = baixarEAbrir(base);
		// The status is checked for 1001, the tablet's edition, and not for EDICAO_CARTAO.
		assertEquals(StatusEnum.DISPONIVEL.getValueInteger(), status(base, 1001));
		lerComAsMiniaturas(viewer, 6);
	}

}
