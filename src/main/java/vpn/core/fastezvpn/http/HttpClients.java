/*
 * Sends HTTP(S) GET and POST requests and returns the response body as a UTF-8 string. Every get
 * and post overload goes through request, which gets a connection from openConnection, writes any
 * body, maps status codes to errors and reads the body with readAll. On its first use,
 * openConnection installs a process-wide default SSL socket factory and hostname verifier, so they
 * apply to every HttpsURLConnection opened afterwards. Any Exception raised along the way reaches
 * the caller as an IOException, rethrown through sneakyThrow without being declared.
 */
package vpn.core.fastezvpn.http;

import android.accounts.AuthenticatorException;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class HttpClients {
	public static HttpClients instance = null;
	public static boolean debug = false;

	public SSLSocketFactory socketFactory;

	/**
	 * Used for both the connect and the read timeout; openConnection reads it, so a change affects
	 * only connections opened afterwards.
	 */
	public int timeoutMillis = 12000;

	/**
	 * When true, server certificates must also be within their validity dates; client checks then
	 * only log, and only in debug mode.
	 */
	public boolean checkCertificates = false;

	public static boolean isDebug() {
		return debug;
	}

	public HttpClients(){
	}

	public static HttpClients getInstance(){

		if (instance == null){
			synchronized (HttpClients.class){
				if (instance == null){
					instance = new HttpClients();
				}
			}
		}
		return instance;

	}

	public final String request(String strurl, Map<String, String> headers, byte[] data, String contype) {
		
		HttpURLConnection urlconn = null;

		DataOutputStream dos = null;

		InputStream is = null;

		try {
			urlconn = openConnection(strurl, headers);
			// A body makes the request a POST; with null data the connection keeps its default
			// method, GET.
			if (data != null) {

				urlconn.setDoOutput(true);
				urlconn.setDoInput(true);
				urlconn.setUseCaches(false);
				urlconn.setRequestMethod("POST");
				urlconn.setRequestProperty("Content-Type", contype == null ? "application/x-www-form-urlencoded" : contype);
				dos = new DataOutputStream(urlconn.getOutputStream());
				dos.write(data);
				dos.flush();
			}

			int respcode = urlconn.getResponseCode();
			if (debug) {
				Log.d("HttpClients", "Http Response Code:" + respcode);
				Log.d("HttpClients", "Http Response Message:" + urlconn.getResponseMessage());
			}
			// Codes map as follows: 400 becomes BadRequestException, 401 becomes
			// AuthenticatorException, and anything else other than 200, such as 204 or 404,
			// becomes IOException("404"). All of them are caught below and rethrown as an
			// IOException that carries the code.
			if (respcode == 400) {
				throw new BadRequestException("" + respcode);
			}
			if (respcode == 401) {
				throw new AuthenticatorException("" + respcode);
			}
			
			if (respcode != 200) {
				throw new IOException("" + respcode);
			}
			is = new BufferedInputStream(urlconn.getInputStream());
			// Compressed bodies are unzipped before decoding; the body is always decoded as UTF-8,
			// whatever charset the response names.
			if ("gzip".equalsIgnoreCase(urlconn.getContentEncoding())) {
				is = new GZIPInputStream(is);
			}
			String response = new String(readAll(is), "UTF-8");
			try {
				is.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}

			if (dos != null) {
				try {
					dos.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			return response;

		} catch (BadRequestException e) {
			throw sneakyThrow(new IOException(e.getMessage()));
		} catch (AuthenticatorException e) {
			throw sneakyThrow(new IOException(e.getMessage()));

		} catch (IOException e) {
			throw sneakyThrow(e);
		} catch (Exception e) {
			// Exceptions other than IOException, runtime ones included, are wrapped so that the
			// message carries the URL.
			throw sneakyThrow(new IOException("Request url:" + strurl + " Exception:\r\n" + e.getLocalizedMessage()));
		} finally {

			// Runs on failure paths too, so the streams get closed even when reading or writing
			// throws.
			if (is != null) {
				try {
					is.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			if (dos != null) {
				try {
					dos.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

		}
	}

	public final HttpURLConnection openConnection(String strurl, Map<String, String> headers) throws IOException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		
			// The factory is built only once per instance. The process-wide defaults are set at
			// that point, before the first URL is opened.
			if (socketFactory == null) {
				socketFactory = createSocketFactory();
				HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);
				HttpsURLConnection.setDefaultHostnameVerifier(new PlatformHostnameVerifier());
			}
			URL url = new URL(strurl);
			HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
			
			urlconn.setReadTimeout(timeoutMillis);
			urlconn.setConnectTimeout(timeoutMillis);
			if (headers != null) {
				for (String key : headers.keySet()) {
					urlconn.setRequestProperty(key, headers.get(key));
				}
			}

			urlconn.setRequestProperty("http.keepAlive", "false");
			return urlconn;
	}

	public final SSLSocketFactory createSocketFactory() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		SSLContext sc = SSLContext.getInstance("SSL");
		// The platform's trusted certificates decide first, as for any other HTTPS connection.
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		// The first trust manager of the default factory, built from the platform key store, does
		// the real chain validation.
		final X509TrustManager platform = (X509TrustManager) tmf.getTrustManagers()[0];
			
		X509TrustManager xtm = new X509TrustManager() {
			
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
				if (checkCertificates){
					if (debug){
						Log.w("HttpClients", "Client certificate checking:" + authType);
					}
				}
			}
			
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				// A chain the platform rejects throws here, before the optional validity check
				// runs.
				platform.checkServerTrusted(chain, authType);
				if (checkCertificates){
					try {
						// Checks only the leaf certificate's dates against the current time; any
						// failure is replaced by a CertificateException with a fixed message.
						chain[0].checkValidity();
					} catch (Exception e) {
						throw new CertificateException("Server certificate not valid or trusted.");
					}
				}
			}
			
			public X509Certificate[] getAcceptedIssuers() {
				return platform.getAcceptedIssuers();
			}
		};
		
		TrustManager[] tmlist = { xtm };

		
		SecureRandom random = new java.security.SecureRandom();
		// Null key managers mean no client certificate is offered.
		sc.init(null, tmlist, random);

		return sc.getSocketFactory();
	}

	
	/**
	 * Returns the whole stream as an exactly sized array, and an empty array for an empty stream.
	 */
	public final byte[] readAll(InputStream is) throws IOException {
		byte[] buffer = new byte[0];
		int offset = 0;
		int i;
		while (offset < Integer.MAX_VALUE) {
			// When the buffer is full, it grows by its current length plus 1024 bytes: 0 becomes
			// 1024, then 3072, then 7168. The growth is capped so the size never passes
			// Integer.MAX_VALUE.
			if (offset >= buffer.length) {
				i = Math.min(Integer.MAX_VALUE - offset, buffer.length + 1024);
                if (buffer.length < offset + i) {
                	buffer = Arrays.copyOf(buffer, offset + i);
                }
			} else {
				// After a short read, the next read fills the space that is still free.
				i = buffer.length - offset;
			}
			
            i = is.read(buffer, offset, i);	
            
            if (i < 0) {
            	// At end of stream the unused tail is trimmed; for example, 1500 bytes read into a
            	// 3072-byte buffer give a 1500-byte result.
            	if (buffer.length != offset) {
            		buffer = Arrays.copyOf(buffer, offset);
            	}
            	break;
            }
            
            offset += i;
	    }
		return buffer;
	}

	/**
	 * Checks the host name as the platform's default verifier did before this one replaced it.
	 */
	public static class PlatformHostnameVerifier implements HostnameVerifier {
		/**
		 * Captured when the class is initialized, which the constructor call in openConnection
		 * triggers before setDefaultHostnameVerifier runs.
		 */
		public static final HostnameVerifier platform = HttpsURLConnection.getDefaultHostnameVerifier();

		public boolean verify(String hostname, SSLSession session) {
			if (hostname != null) {
				return platform.verify(hostname, session);
			}
			// A null host name is always rejected.
			return false;
		}
	}
	
	public String get(String strurl, Map<String, String> headers) {
		if (debug) {
			Log.d("HttpClients", "Getting:" + strurl );
		}
		String response = request(strurl, headers, null, null);
		if (debug) {
			Log.d("HttpClients", "Response:" + response);
		}
		return response;
	}
	
	public String post(String strurl, Map<String, String> headers, JSONObject postDataJson) throws UnsupportedEncodingException {

		if (postDataJson == null) {
			// A null object is sent as an empty JSON object.
			postDataJson = new JSONObject();
		}
		if (debug) {
			Log.d("HttpClients", "Posting to:" + strurl);
			Log.d("HttpClients", postDataJson.toString());
		}
		String postData = postDataJson.toString();
		// Sent as UTF-8 bytes with a JSON content type, which replaces the form-encoded default
		// used in request.
		String result = post(strurl, headers, postData.getBytes("UTF-8"), "application/json; charset=utf-8");
		if (debug) {
			Log.d("HttpClients", "Result:\r\n" + result);
		}

		return result;

	}

	/**
	 * Passing null data here makes the request a GET.
	 */
	public String post(String strurl, Map<String, String> headers, byte[] data, String contype) {
		return request(strurl, headers, data, contype);
	}

	public String post(String strurl, JSONObject postDataJson) throws UnsupportedEncodingException {
		return post(strurl, null, postDataJson);
	}
	
	
	public void setHttpTimeOut(int timeoutMills) {
		this.timeoutMillis = timeoutMills;
	}


	public void setRetryTime(int defaultRetryTime) {
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable propagates unchanged. Callers write
		// "throw sneakyThrow(...)" so the compiler treats the statement as ending the method, even
		// though no value is ever returned.
		throw (T) thrown;
	}

}
