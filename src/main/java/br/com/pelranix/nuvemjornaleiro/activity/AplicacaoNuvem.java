/*
 * Application object that sets up process-wide services and exposes shared static state and
 * helpers to the activities. onCreate registers the reader's gallery view and stores the singleton
 * used by getInstance() and the message helpers. It then configures the Universal Image Loader,
 * opens the content DAO, starts DownloadCheck when it is not running, and initializes ACRA.
 * checkAndDispatchDownloadQueue picks the next offline item from the DAO and passes it to
 * DownloadHelper with the static mainActivity. The static helpers keep login data and a reading
 * counter in the "NuvemLivros" preferences and post dialogs and toasts to the main thread.
 */
package br.com.pelranix.nuvemjornaleiro.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.Toast;

import br.com.pelranix.library.android.utils.MessageUtils;
import br.com.pelranix.nuvemjornaleiro.R;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.models.StatusEnum;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.models.Usuario;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.DownloadCheck;
import br.com.pelranix.nuvemjornaleiro.utils.DownloadHelper;
import br.com.pelranix.nuvemjornaleiro.utils.GalleryViewLeitor;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.melrodex.MelroDexApp;
import org.melrodex.ui.viewer.ViewerActivity;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Aplicação para instalar o Crash Handler e inicializar o Universal Image Loader
 * 
 */
@ReportsCrashes(
formKey = "",
customReportContent = {
		ReportField.APP_VERSION_CODE,
		ReportField.APP_VERSION_NAME,
		ReportField.ANDROID_VERSION,
		ReportField.PHONE_MODEL,
		ReportField.CUSTOM_DATA,
		ReportField.STACK_TRACE,
		ReportField.LOGCAT },
mode = ReportingInteractionMode.TOAST,
mailTo = "crash@reports.example",
resToastText = R.string.crash_toast_text )
public class AplicacaoNuvem extends MelroDexApp {

	// Preferences key under which the reading counter in _conta_leitura is stored.
	private static final String					CONTA_LEITURA				= "conta_leitura";

	private static final int					LIMITE_LEITURA				= 10;

	// In-memory copy of the reading counter; it stays -1 until validarSenha first sets it to 0.
	private static int							_conta_leitura				= -1;

	private Tracker								tracker;

	public static final String					PREFS_NAME					= "NuvemLivros";

	public static final String					showTutorialPDF				= "show_tutorial_pdf";

	public static final String					showTutorialEpub			= "show_tutorial_epub";

	// Filled by parseBotoes; null until that method is first called.
	public static ArrayList< String >			botoes;

	private static AplicacaoNuvem				instance;

	private static String						_msg;

	// Main-thread handler created in onCreate; exibeToast posts through it, so it needs onCreate
	// to have run.
	private static Handler						h;

	// Incremented on every checkAndDispatchDownloadQueue call, including calls that find nothing
	// to download.
	public static int							downloadQueueCounter		= 0;

	private static String						tag							= "AplicacaoNuvem";

	public static DAOConteudo					daoConteudo;

	public static List< Thumb >					conteudosOffline;

	// Activity passed to DownloadHelper when a download is dispatched; nothing in this class
	// assigns it.
	public static Activity						mainActivity;

	/**
	 * Quando a aplicação é iniciada já inicialize o Universal Image Loader
	 */
	@SuppressWarnings("unused")
	@Override
	public void onCreate () {

		super.onCreate();

		ViewerActivity.setGalleryView( new GalleryViewLeitor() );

		Log.d( tag, "onCreate" );
		instance = this;
		h = new Handler();

		int memoryCacheSize;

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR ) {
			int memClass = ( ( ActivityManager ) context.getSystemService( ACTIVITY_SERVICE ) )
					.getMemoryClass();
			// A fraction of the per-app heap limit: a memory class of 64 MB gives 64 / 8 = 8, so
			// the cache gets 8 * 1024 * 1024 = 8388608 bytes.
			memoryCacheSize = ( memClass / 8 ) * 1024 * 1024;
		} else {
			// Fixed 2 MB for platforms before Eclair, where getMemoryClass is not available.
			memoryCacheSize = 2 * 1024 * 1024;
		}

		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "nuvemdojornaleiro" );

		// The disk cache has no size limit and lives in the app's own "nuvemdojornaleiro" cache
		// directory; LIFO order serves the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext() )
				.threadPriority( Thread.NORM_PRIORITY )
				.memoryCacheSize( memoryCacheSize )
				.discCache( new UnlimitedDiscCache( cacheDir ) )
				.discCacheFileNameGenerator( new HashCodeFileNameGenerator() )
				.memoryCache( new WeakMemoryCache() )
				.discCacheExtraOptions( 200, 200, Bitmap.CompressFormat.JPEG,
						70 )
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator( new Md5FileNameGenerator() )
				.tasksProcessingOrder( QueueProcessingType.LIFO ).build();

		// Must run before ImageLoader.getInstance() is used anywhere else, otherwise the loader
		// has no configuration.
		ImageLoader.getInstance().init( config );

		daoConteudo = new DAOConteudo( this );

		// Starts the download checker only when MyUtil does not report it as already running.
		if ( !MyUtil.isMyServiceRunning( DownloadCheck.class, this ) ) {
			startService( new Intent( this, DownloadCheck.class ) );
		}

		// Inicializa o envio de relatórios de erro
		ACRA.init( this );

	}

	// Lazily creates a single tracker from global_tracker; synchronized so that concurrent first
	// calls cannot create two.
	public synchronized Tracker getDefaultTracker () {

		if ( tracker == null ) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance( this );
			tracker = analytics.newTracker( R.xml.global_tracker );
		}

		return tracker;

	}

	@Override
	public void onTerminate () {

		super.onTerminate();

	}

	// Throws until onCreate has stored the instance, which only happens when this class is the
	// application declared in the manifest.
	public static AplicacaoNuvem getInstance () {

		if ( instance == null )
			throw new IllegalStateException(
					"Configure a aplicac\u00e3o no AndroidManifest.xml" );

		return instance;

	}

	public void checkAndDispatchDownloadQueue () {

		downloadQueueCounter++;

		Thumb t = null;

		// Reloads the shared offline list for the current subscriber on every call.
		conteudosOffline = daoConteudo.list( LoginTransaction.getInstance()
				.getSubscriber() );

		boolean achou = false;

		// The first CARREGANDO item wins and ends the scan; otherwise the last AGUARDANDO item is
		// kept, and items with a null status are skipped. For example, [AGUARDANDO a, AGUARDANDO
		// b] picks b with achou false, while [AGUARDANDO a, CARREGANDO b] picks b with achou true.
		for ( Thumb c : conteudosOffline ) {

			if ( c.getStatusDownload() == null ) {
				continue;
			}

			if ( c.getStatusDownload().equals(
					StatusEnum.CARREGANDO.getValueInteger() ) ) {
				achou = true;
				t = c;
				break;
			} else if ( c.getStatusDownload().equals(
					StatusEnum.AGUARDANDO.getValueInteger() ) ) {
				t = c;
			}

		}

		// Without network nothing is dispatched, although the list has already been refreshed.
		if ( MyUtil.isNetworkAvailable( getApplicationContext() ) ) {

			if ( t != null ) {

				// Only a waiting item is marked CARREGANDO in the queue first; an item already
				// loading is dispatched again as it is.
				if ( !achou ) {

					MyUtil.inserirDownloadFila( t, this,
							StatusEnum.CARREGANDO.getValueInteger() );

				}

				new DownloadHelper().verificaTransfere( mainActivity, t );

			}

		}
	}

	public static boolean validarSenha ( Activity act, Usuario usuario ) {

		return validarSenha( act, usuario, true );

	}

	// Stores login, password, name, email and group (under "codigo") in the preferences and resets
	// the reading counter to 0, both in memory and in storage; commit writes synchronously. Always
	// returns true.
	public static boolean validarSenha ( Activity act, Usuario usuario,
			boolean isNovaLeitura ) {

		_conta_leitura = 0;

		SharedPreferences prefs = act.getSharedPreferences( PREFS_NAME,
				Context.MODE_PRIVATE );
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString( "login", usuario.getLogin() );
		ed.putString( "senha", usuario.getSenha() );
		ed.putString( "nome", usuario.getNome() );
		ed.putString( "email", usuario.getEmail() );
		ed.putString( "codigo", usuario.getGrupo() );
		ed.putInt( CONTA_LEITURA, _conta_leitura );
		ed.commit();

		return true;

	}

	public static void exibeMsg ( int id_msg, Context activity ) {

		// Uses instance, so this needs onCreate to have run.
		final String m = instance.getString( id_msg );

		// Posting to the main looper lets these helpers be called from background threads; the
		// dialog appears on a later pass of the main loop.
		Handler h = new Handler( Looper.getMainLooper() );
		h.post( new Runnable() {

			@Override
			public void run () {

				MessageUtils.alertDialog( activity, m );

			}
		} );

	}

	public static void exibeMsg ( String msg, Context activity ) {

		Handler h = new Handler( Looper.getMainLooper() );
		h.post( new Runnable() {

			@Override
			public void run () {

				MessageUtils.alertDialog( activity, msg );

			}
		} );

	}

	public static void exibeMsg ( String msg, Context activity, DialogInterface.OnClickListener ok ) {

		Handler h = new Handler( Looper.getMainLooper() );
		h.post( new Runnable() {

			@Override
			public void run () {

				MessageUtils.alertDialog( activity, msg, ok );

			}
		} );

	}

	// Stores the current login again through validarSenha, which sets the counter to 0, then
	// increments the counter and saves it. A counter outside 1 to LIMITE_LEITURA (10) shows an
	// index error dialog and returns false; otherwise the method returns true.
	public static boolean novaLeitura ( Activity act ) {

		SharedPreferences prefs = act.getSharedPreferences( PREFS_NAME,
				Context.MODE_PRIVATE );

		validarSenha( act, LoginTransaction.getInstance(), false );
		_conta_leitura += 1;
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt( CONTA_LEITURA, _conta_leitura );
		ed.commit();

		if ( _conta_leitura <= 0 || _conta_leitura > LIMITE_LEITURA ) {
			new AlertDialog.Builder( act )
					.setTitle( act.getString( R.string.app_name ) )
					.setIcon( R.drawable.ic_launcher )
					.setMessage( R.string.erro_de_indice )
					.setNeutralButton( R.string.fechar, null ).show();
			return false;
		} else {
			return true;
		}

	}

	// Replaces botoes with a fresh list on each call: ["a","b"] gives [a, b]. Malformed JSON is
	// only logged, which leaves the elements read before the error, or an empty list if the array
	// could not be parsed.
	public static void parseBotoes ( String json ) {

		botoes = new ArrayList< String >();

		JSONArray ja = null;
		try {
			ja = new JSONArray( json );
			for ( int i = 0; i < ja.length(); i++ ) {
				botoes.add( ja.getString( i ) );
			}

		} catch ( JSONException e ) {
			e.printStackTrace();
		}

	}

	public static void exibeToast ( int id_msg ) {

		// Resolves the string through instance and then posts through h, so both toast overloads
		// need onCreate to have run.
		_msg = instance.getString( id_msg );
		exibeToast( _msg );

	}

	public static void exibeToast ( String msg ) {

		h.post( new Runnable() {

			@Override
			public void run () {

				Toast.makeText( instance, msg, Toast.LENGTH_LONG ).show();

			}
		} );

	}

	// Maps a numeric download status to its icon resource; any other value returns 0, which is not
	// a valid resource id.
	public static int imageByStatus ( int t ) {

		if ( t == StatusEnum.AGUARDANDO.getValue() ) {

			return R.drawable.downarrow;

		} else if ( t == StatusEnum.CARREGANDO.getValue() ) {

			return R.drawable.download;

		} else if ( t == StatusEnum.DISPONIVEL.getValue() ) {

			return R.drawable.ok;

		} else if ( t == StatusEnum.DISPONIVEL_OFFLINE.getValue() ) {

			return R.drawable.available_offline;

		} else {
			return 0;
		}
	}

	// MultiDex.install runs as soon as the base context is attached, before onCreate, so classes
	// in secondary dex files can be loaded on platforms without native multidex support.
	@Override
	protected void attachBaseContext ( Context base ) {

		super.attachBaseContext( base );
		MultiDex.install( this );

	}

}
