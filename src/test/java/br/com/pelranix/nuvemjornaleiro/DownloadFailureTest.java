/*
 * Checks the retry limit for downloads. With the backend stopped, each DownloadService run fails,
 * raises the QTDDOWNLOADERRO counter by one and leaves the edition as CARREGANDO, so the next run
 * tries it again. After the fourth failure, the next DownloadCheck tick starts no service, resets
 * the counter to 0, clears the edition's status and shows the "try again in a few moments" toast.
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

/** More than three failed downloads give up (in a process of its own: the backend is stopped under the app). */
public class DownloadFailureTest extends DownloadSteps {

	@Test
	public void moreThanThreeFailedDownloadsGiveUpAndResetTheCounter() throws Exception {
		BaseActivity base = entrarNoCelular();
		// The menu is taken while the backend still runs, because the grid it comes from needs the
		// backend to fill.
		Menu menu = menuDoCartao(base);
		backend.stop(); // every download now fails
		menu.performIdentifierAction(R.id.menu_conteudo_ler, 0);
		runService(DownloadCheck.class);
		// After the i-th failed run the counter equals i: 1, 2, 3 and then 4 once the loop ends.
		for (int i = 1; i <= 4; i++) {
			baixar(base);
			assertEquals(Integer.valueOf(i), SocialUtils.getInt(base, MyConstants.QTDDOWNLOADERRO));
			assertEquals(StatusEnum.CARREGANDO.getValueInteger(), status(base, EDICAO_CARTAO)); // tried again at the next tick
		}
		pump(6000); // the next tick gives up
		// No DownloadService is started on this tick, which is what giving up means here.
		assertNull(startedService(DownloadService.class));
		assertEquals(Integer.valueOf(0), SocialUtils.getInt(base, MyConstants.QTDDOWNLOADERRO));
		// status returns null when no listed thumb has this id or its download status is null, so
		// the edition no longer counts as queued.
		assertNull(status(base, EDICAO_CARTAO));
		assertEquals(base.getString(R.string.tente_novamente_em_alguns_instantes), ShadowToast.getTextOfLatestToast());
	}
}
