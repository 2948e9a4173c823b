/*
 * Runs the launcher start from SplashActivity through each following screen, once as a phone and
 * once with the sw600dp qualifier as a tablet. follow() returns the next screen reached, whose
 * class is asserted, and screen() gives the name printed for it; the ads screen's button leads on
 * to login. On a phone login is its own activity whose spinner must list more than one login type,
 * while on a tablet login is a fragment inside the tablet base activity, so that test polls for it
 * becoming the visible fragment.
 */
package br.com.pelranix.nuvemjornaleiro;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.annotation.Config;

import br.com.pelranix.nuvemjornaleiro.activity.ActMainActivity;
import br.com.pelranix.nuvemjornaleiro.activity.ActivityPublicidade;
import br.com.pelranix.nuvemjornaleiro.activity.ActivitySplashMobile;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.SplashActivity;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletPublicidadeActivity;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentTabletLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start, as the launcher does it: SplashActivity with the backend stand-in running.
 * Each test prints the screens the app reaches (the README's start runs this class).
 */
public class StartTest extends AppTestBase {

	@Test
	public void phoneReachesLoginWithTheBackendsLoginTypes() throws Exception {
		Activity splash = launch(new Intent(Intent.ACTION_MAIN), SplashActivity.class);
		System.out.println("screen: " + screen(splash));
		Activity mobile = follow();
		assertTrue(mobile instanceof ActivitySplashMobile);
		System.out.println("screen: " + screen(mobile));
		Activity ads = follow();
		assertTrue(ads instanceof ActivityPublicidade);
		System.out.println("screen: " + screen(ads));
		ads.findViewById(R.id.button_publicidade).performClick();
		Activity login = follow();
		assertTrue(login instanceof ActMainActivity);
		System.out.println("screen: " + screen(login));
		Spinner tipos = (Spinner) login.findViewById(R.id.spinner);
		// More than one entry is the check that login types were loaded; a single row fails.
		assertTrue(tipos.getCount() > 1);
		assertEquals(mobile.getClass(), ActivitySplashMobile.class);
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletReachesLogin() throws Exception {
		Activity splash = launch(new Intent(Intent.ACTION_MAIN), SplashActivity.class);
		System.out.println("screen: " + screen(splash));
		// With sw600dp the splash hands off to the tablet base activity; it is final because the
		// wait lambda reads it.
		final TabletBaseActivity base = (TabletBaseActivity) follow();
		System.out.println("screen: " + screen(base));
		Activity ads = follow();
		assertTrue(ads instanceof TabletPublicidadeActivity);
		System.out.println("screen: " + screen(ads));
		ads.findViewById(R.id.button_publicidade).performClick();
		// Login is shown as a fragment in the base activity, not a new activity, so the test waits
		// up to 20000 ms for FragmentTabletLogin to be the visible one.
		waitFor(() -> visible(base) instanceof FragmentTabletLogin, 20000);
		System.out.println("screen: " + screen(base));
	}

	private static Fragment visible(TabletBaseActivity a) {
		// Returns the first visible fragment in the manager's list, or null when none is visible,
		// in which case the wait keeps polling.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f.isVisible()) return f;
		return null;
	}
}
