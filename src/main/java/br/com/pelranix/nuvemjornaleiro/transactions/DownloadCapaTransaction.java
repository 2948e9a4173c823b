/*
 * Runs under a partial wake lock to prepare an authenticated POST connection for a thumbnail's
 * cover or image URL, then records the size of the thumbnail's local zip through
 * MyUtil.salvarCapa. The constructor collects the APP_VERSION header, a "dados" form parameter
 * from the current login and Basic credentials into instance state. doInBackground applies the
 * timeouts, credentials and headers to the connection. The saved value is the length of the file
 * named after the thumbnail id under MyUtil.getPath, and it is saved only when the context is a
 * BaseActivity or BaseActivityDegustacao.
 */
package br.com.pelranix.nuvemjornaleiro.transactions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;

import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivityDegustacao;
import br.com.pelranix.nuvemjornaleiro.models.Header;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.models.Usuario;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;

public class DownloadCapaTransaction extends AsyncTask<String, Void, Void> {

	private Context context;
	private Thumb conteudo;
	private ArrayList<Header> params;
	private ArrayList<Header> headers;
	String base64EncodedCredentials;

	/**
	 * Both timeouts are in milliseconds, so 60000 is one minute for reading and for connecting.
	 */
	private int READ_TIMEOUT = 60000;
	private int CONNECTION_TIMEOUT = 60000;

	public DownloadCapaTransaction(Context act, Thumb cont) {
		this.context = act;
		this.conteudo = cont;
		params = new ArrayList<Header>();
		headers = new ArrayList<Header>();

		PackageInfo infoPacote = null;
		try {
			infoPacote = act.getPackageManager().getPackageInfo(
					act.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

		}

		this.AddHeader("APP_VERSION", infoPacote.versionName);
		try {
			this.AddParam("dados",
					Usuario.toJSonArray(LoginTransaction.getInstance()));
		} catch (JSONException e) {

		}
		// The credentials are encoded once here and then reused by doAuthorization for the
		// connection.
		setAuthenticator("YOUR_AUTH_USER", "YOUR_AUTH_PASSWORD");
	}

	@SuppressLint("Wakelock")
	@Override
	protected Void doInBackground(String... params1) {

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen may turn off; the finally
		// block releases it on every path, including failures.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				getClass().getName());
		wl.acquire();
		
		String[] paths = { conteudo.getCaminhoCapa(),
				conteudo.getCaminhoImagem() };
		HttpURLConnection connection = null;
		try {
			URL url = null;

			// If the cover and image paths are identical, the cover is used; otherwise a non-empty
			// image path wins, and an empty one falls back to the cover. For example, cover "a"
			// with image "" gives "a", and cover "a" with image "b" gives "b".
			if (conteudo.getCaminhoCapa().equals(conteudo.getCaminhoImagem())) {
				url = new URL(paths[0]);
			} else if (!conteudo.getCaminhoImagem().isEmpty()) {
				url = new URL(paths[1]);
			} else {
				url = new URL(paths[0]);
			}

			// This tests the protocol of the url for "https", in any case.
			if ("https".equalsIgnoreCase(url.getProtocol())) {
		        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		        // mantém a verificação padrão de certificado e de host
		        conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
		        connection = conn;
	        } else {	        	
	            connection = (HttpURLConnection) url.openConnection();
	        }
			
			
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			this.doAuthorization(connection);
			this.addHeaders(connection);
			connection.setDoInput(true);
			connection.setDoOutput(true);
				
			File file = new File(MyUtil.getPath(context)+conteudo.getIdThumb().toString()+".zip");
			long fileLength = file.length();

			// só salva a capa quando o contexto é uma das activities base
			if (context instanceof BaseActivity
					|| context instanceof BaseActivityDegustacao) {
				// The long length is turned into an Integer through its decimal text, so a length
				// above Integer.MAX_VALUE throws NumberFormatException and lands in the catch; a
				// missing file has length 0.
				Integer download = Integer.valueOf(Long.valueOf(fileLength)
						.toString());
				MyUtil.salvarCapa(download, conteudo, context);
			}

		} catch (Exception e) {
			Log.i("Erro",e.getMessage());
		} finally {
			wl.release();
		}
		return null;
	}
	
	private void doAuthorization(HttpURLConnection connection) {
		// Prepare Basic Auth.
		if (base64EncodedCredentials != null) {
			connection.addRequestProperty("Authorization", "Basic "
					+ base64EncodedCredentials);
		}
	}

	/**
	 * Builds an application/x-www-form-urlencoded string by UTF-8 encoding each name and value and
	 * joining the pairs with "&". For example, [(dados, a b), (x, 1)] gives "dados=a+b&x=1", and
	 * an empty list gives "".
	 */
	private String getQuery(List<Header> params1)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (Header pair : params1) {
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	/*
	 * 
	 * Set the authenticator
	 */
	public void setAuthenticator(String usuario, String senha) {

		String credentials = usuario + ":" + senha;
		// NO_WRAP keeps the Base64 text on one line, as an HTTP header value needs; getBytes uses
		// the platform default charset.
		base64EncodedCredentials = new String(Base64.encode(
				credentials.getBytes(), Base64.NO_WRAP));

	}

	/*
	 * 
	 * FORM PARAMS
	 */
	public void AddParam(String name, String value) {
		params.add(new Header(name, value));
	}

	public void AddHeader(String name, String value) {
		headers.add(new Header(name, value));
	}

	private void addHeaders(HttpURLConnection con) {
		for (Header header : headers) {
			// setRequestProperty replaces any earlier value, so a repeated header name keeps only
			// its last value.
			con.setRequestProperty(header.getName(), header.getValue());
		}
	}
}
