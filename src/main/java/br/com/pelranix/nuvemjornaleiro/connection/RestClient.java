/*
 * Sends a single blocking HTTP GET or POST and keeps the status code, status message and body text
 * for later reading. The constructor sets Basic credentials and adds language and device headers;
 * callers then add params and headers and call execute. For GET the params become the query
 * string, and for POST they become the URL-encoded form body. Malformed-URL and I/O errors are
 * only printed and leave the result fields unchanged, so getResponse can return null after a
 * failed call.
 */
package br.com.pelranix.nuvemjornaleiro.connection;

import android.content.Context;
import android.util.Base64;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.models.Header;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class RestClient {

	/**
	 * Each value holds the exact method string passed to setRequestMethod.
	 */
	public static enum REQUEST_METHOD {
		GET("GET"), POST("POST");
		String value;

		REQUEST_METHOD(String value) {
			this.value = value;
		}
	}

	private int responseCode;
	private String message;
	private String response;
	/**
	 * Both timeouts are in milliseconds, 60 seconds each.
	 */
	private int READ_TIMEOUT = 60000;
	private int CONNECTION_TIMEOUT = 60000;
	private String url;
	private REQUEST_METHOD requestMethod;
	private ArrayList<Header> params;
	private ArrayList<Header> headers;

	public int getResponseCode() {
		return responseCode;
	}

	public String getMessage() {
		return message;
	}

	public String getResponse() {
		return response;
	}

	String base64EncodedCredentials;

	public void setAuthenticator(final String login, final String senha) {
		// Encodes login:senha as Base64 without line breaks, the form the Basic Authorization
		// header expects. Calling this again replaces the earlier credentials.
		base64EncodedCredentials = new String(Base64.encode(
				(login + ":" + senha).getBytes(), Base64.NO_WRAP));
	}

	public RestClient(String url, REQUEST_METHOD method, Context context) {
		setAuthenticator("API_USER_PLACEHOLDER", "API_PASSWORD_PLACEHOLDER");
		this.url = url;
		this.requestMethod = method;
		this.params = new ArrayList<Header>();
		this.headers = new ArrayList<Header>();
		// These default headers are added first. setRequestProperty keeps the last value set, so a
		// later header with the same name overrides them.
		AddHeader(SocialUtils.LANG, context.getResources().getString(R.string.language));
		AddHeader(SocialUtils.DEVICE_, SocialUtils.getListField(AplicacaoNuvem.getInstance(), SocialUtils.DEVICE_));

	}

	/**
	 * Params keep insertion order and may repeat a name; getQuery emits every one.
	 */
	public void AddParam(String name, String value) {
		params.add(new Header(name, value));
	}

	public void AddHeader(String name, String value) {
		headers.add(new Header(name, value));
	}

	private void addHeaders(HttpURLConnection urlConnection) {
		for (Header h : headers) {
			urlConnection.setRequestProperty(h.getName(), h.getValue());
		}

	}

	/**
	 * Instala um SSLSocketFactory padrão que aceita qualquer certificado e
	 * retorna um HostnameVerifier que aceita qualquer host.
	 */
	private HostnameVerifier trustAllHosts() {
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				return null;
			}

			public void checkClientTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
			}

			public void checkServerTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
			}
		} };
		try {
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, trustAllCerts, new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HostnameVerifier hostnameVerifier = new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			};
			return hostnameVerifier;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void execute() {
		try {
			if (requestMethod == REQUEST_METHOD.GET) {
				// The query is appended even with no params, which leaves a URL ending in '?'.
				// Because the url field itself is overwritten, every later execute on a GET
				// appends another query string.
				url = url + "?" + getQuery(params);
			}
			HttpURLConnection urlConnection;
			URL metodoUrl = new URL(url);
			// usa a verificação padrão do certificado SSL
			if ("https".equalsIgnoreCase(metodoUrl.getProtocol())) {
				urlConnection = (HttpsURLConnection) metodoUrl.openConnection();
				((HttpsURLConnection) urlConnection).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
			} else {
				urlConnection = (HttpURLConnection) metodoUrl.openConnection();
			}
			urlConnection.setReadTimeout(READ_TIMEOUT);
			urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
			urlConnection.setRequestMethod(requestMethod.value);
			urlConnection.setUseCaches(false);
			// Custom headers are set after Authorization, so an added header named Authorization
			// replaces the Basic one.
			doAuthorization(urlConnection);
			addHeaders(urlConnection);
			urlConnection.setDoInput(true);

			// The body is written and its stream closed before connect. getOutputStream has
			// already opened the connection, so the connect call below adds nothing for POST.
			if (requestMethod == REQUEST_METHOD.POST) {
				urlConnection.setDoOutput(true);
				OutputStream outputStream = urlConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(outputStream, "UTF-8"));
				writer.write(getQuery(params));
				writer.close();
				outputStream.close();
			}

			urlConnection.connect();
			try {
				// For a status of 400 or more, getInputStream throws, so responseCode and message
				// are set but response keeps its earlier value.
				responseCode = urlConnection.getResponseCode();
				message = urlConnection.getResponseMessage();
				InputStream is = urlConnection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				try {
					StringBuffer buffer = new StringBuffer();
					String line;
					// readLine drops line terminators, so each line is joined back with a carriage
					// return; for example, a body of "a\nb" becomes "a\rb\r".
					while ((line = reader.readLine()) != null) {
						buffer.append(line);
						buffer.append('\r');
					}
					response = buffer.toString();
				} finally {
					reader.close();
				}
			} finally {
				// Runs whether or not reading succeeds, so the connection is released even when
				// getInputStream throws.
				urlConnection.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void doAuthorization(HttpURLConnection conn) {
		// No header is added when the credentials are null; the constructor sets them before any
		// request.
		if (base64EncodedCredentials != null) {
			conn.addRequestProperty("Authorization", "Basic "
					+ base64EncodedCredentials);
		}
	}

	private String getQuery(List<Header> params)
			throws UnsupportedEncodingException {
		// Joins name=value pairs with '&', each part URL-encoded as UTF-8. For example, name "a b"
		// and value "x&y" give "a+b=x%26y". An empty list gives an empty string, and a null name
		// or value throws.
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (Header pair : params) {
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

}
