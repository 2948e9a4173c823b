package br.com.pelranix.nuvemjornaleiro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendStub;
import br.com.pelranix.nuvemjornaleiro.activity.ActivityPublicidade;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.SplashActivity;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would under Robolectric, against the backend stand-in.
 * Activities are started by their intents and followed as the app starts the next ones.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private final List<ActivityController<?>> controllers = new ArrayList<>();
	/** A fresh backend stand-in, with its data set as shipped, for each test. */
	protected BackendStub backend;

	@Before
	public void startHost() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int port = Uri.parse(app.getString(R.string.URL_LOGIN)).getPort();
		backend = BackendStub.start(port);
		// the host plays any sound it is given for one second
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.GET_ACCOUNTS,
				android.Manifest.permission.INTERNET); // a normal permission: granted at install
	}

	@After
	public void closeActivities() throws Exception {
		endActivities();
		if (backend != null) backend.stop();
		// the app's database singleton would keep this test's open database (the next test's application,
		// made before its @Before, would take it); a new process starts without it
		java.lang.reflect.Field db = br.com.pelranix.nuvemjornaleiro.conn.DatabaseManager.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
		// nor the last download DownloadService keeps (a kept url reads as "already downloaded")
		br.com.pelranix.nuvemjornaleiro.service.DownloadService.url = null;
		br.com.pelranix.nuvemjornaleiro.service.DownloadService.transaction = null;
		br.com.pelranix.nuvemjornaleiro.service.DownloadService.fileDirs = null;
		// nor the download notification and dialog DownloadHelper keeps, made with this test's context
		br.com.pelranix.nuvemjornaleiro.utils.DownloadHelper.mNotificationManager = null;
		br.com.pelranix.nuvemjornaleiro.utils.DownloadHelper.mNotificationBuilder = null;
		br.com.pelranix.nuvemjornaleiro.utils.DownloadHelper.mNotification = null;
		br.com.pelranix.nuvemjornaleiro.utils.DownloadHelper.mAlertDialog = null;
		br.com.pelranix.nuvemjornaleiro.utils.DownloadHelper.mAlertBuilder = null;
		br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem.mainActivity = null;
	}

	/** Destroys every activity started so far, as when the app's process ends; the backend keeps running. */
	protected void endActivities() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			try {
				controllers.get(i).pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished by the app
			}
		}
		controllers.clear();
	}

	/** Starts an activity from its intent, as the system would. */
	protected <T extends Activity> T launch(Intent intent, Class<T> type) {
		return start(intent, type).get();
	}

	/** Like launch, giving the activity's controller, for a test that drives its lifecycle. */
	protected <T extends Activity> ActivityController<T> start(Intent intent, Class<T> type) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		controllers.add(c);
		onTop(c.setup().get());
		return c;
	}

	/** Launcher -> ActivitySplashMobile (-> the ad slides' "continuar" on a first start) -> the next screen. */
	protected Activity startPhone() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN), SplashActivity.class);
		follow();
		Activity a = follow();
		if (a instanceof ActivityPublicidade) {
			a.findViewById(R.id.button_publicidade).performClick();
			a = follow();
		}
		return a;
	}

	/** Waits for the app to start a service of this class and runs it, as the system would. */
	protected <S extends Service> ServiceController<S> runService(Class<S> type) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = startedService(type)) != null, 60000);
		return Robolectric.buildService(type, started[0]).create().startCommand(0, 1);
	}

	/** The next start of a service of this class the app asked for, or null (other services' starts are passed over). */
	protected static Intent startedService(Class<?> type) {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(type.getName())) return i;
		}
		return null;
	}

	/** The host's task list: the activity in front, which the app reads to know what the user sees. */
	protected static void onTop(Activity a) {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(a, a.getClass());
		shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(t));
	}

	/** Waits for the app to start its next activity and starts it. */
	@SuppressWarnings("unchecked")
	protected Activity follow() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000);
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
		return launch(next[0], type);
	}

	/** Lets the main looper and the app's background work run for a while. */
	protected void pump(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	protected void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			pump(100);
		}
	}

	/** An edition's zip as a finished download leaves it in the app's download folder (the backend's file). */
	protected File zip(int id) throws Exception {
		File f = new File(MyUtil.getPath(RuntimeEnvironment.getApplication()) + id + ".zip");
		f.getParentFile().mkdirs();
		String dados = URLEncoder.encode("[{\"login\":\"leitor@exemplo.com.br\",\"senha\":\"leitura123\"}]", "UTF-8");
		try (InputStream in = new URL(backend.getBase() + "/api/download/" + id + "/PDFZIP?dados=" + dados).openStream()) {
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return f;
	}

	/** The screen an activity shows: its class, its visible fragments and its visible texts. */
	protected static String screen(Activity a) {
		StringBuilder sb = new StringBuilder(a.getClass().getSimpleName());
		if (a instanceof FragmentActivity) {
			for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
				if (f != null && f.isVisible()) sb.append(" > ").append(f.getClass().getSimpleName());
			}
		}
		List<String> texts = new ArrayList<>();
		texts(a.getWindow().getDecorView(), texts);
		return sb.append(' ').append(texts).toString();
	}

	private static void texts(View v, List<String> out) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
