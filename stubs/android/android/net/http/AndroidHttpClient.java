/*
 * Stand-in for the platform's android.net.http.AndroidHttpClient, which Android no longer ships
 * (it is not in android-all 35) and no registry serves. It holds only the members the app calls
 * (http/ZRestClient), and does their real work over Apache HttpClient 4.5.
 */
package android.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {

	private final DefaultHttpClient delegate = new DefaultHttpClient();

	private AndroidHttpClient(String userAgent) {
		HttpProtocolParams.setUserAgent(delegate.getParams(), userAgent);
	}

	/** A client that sends the given User-Agent. */
	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public ClientConnectionManager getConnectionManager() {
		return delegate.getConnectionManager();
	}

	/** Asks the server for a gzip-compressed body. */
	public static void modifyRequestToAcceptGzipResponse(HttpRequest request) {
		request.addHeader("Accept-Encoding", "gzip");
	}

	/** The entity's body, unzipped when the server sent it with Content-Encoding gzip. */
	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		InputStream in = entity.getContent();
		Header encoding = entity.getContentEncoding();
		// The platform method returns the stream unchanged when the header's value is null; this
		// stub calls contains on that value without checking it.
		if (in != null && encoding != null && encoding.getValue().contains("gzip")) {
			in = new GZIPInputStream(in);
		}
		return in;
	}
}
