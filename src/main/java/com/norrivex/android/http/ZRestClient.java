/*
 * Builds and sends one HTTP request at a time through the client shared by ZHttpClient, and keeps
 * the outcome in fields for the caller to read afterwards. A caller sets the URL, parameters and
 * headers, and optionally setFile, then calls execute, which picks a request builder by method.
 * Each builder ends in executeRequest, which sends the request and records the status, reason
 * phrase, headers and Last-Modified. It then reads the body either as text into response or, in
 * file mode, into external storage and fileBytes. Parameters, headers and collected response
 * headers are never cleared, so they carry into later calls on the same object.
 */
package com.norrivex.android.http;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.util.Log;

import com.norrivex.android.exception.ZHttpException;
import com.norrivex.android.util.ZDataUtil;
import com.norrivex.android.util.ZLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public final class ZRestClient {

	private static final String TAG = "RestClient";

	public enum RequestMethod {
		GET, POST, PUT, DELETE, POSTMULTIPART;
	}

	/**
	 * Name/value pairs sent as the query string (GET, DELETE) or as a form body (POST, PUT); for
	 * POSTMULTIPART only a filePath entry is used; duplicate names are kept and sent twice.
	 */
	private ArrayList<NameValuePair> params;
	private ArrayList<NameValuePair> headers;

	private String url;

	private String userAgent;

	private int responseCode;
	/**
	 * Milliseconds for both the connect and read timeouts on GET only; 0 means TIMEOUT is used
	 * instead.
	 */
	private int timeoutOnGet;
	/**
	 * Filled from every response; a later header with the same name overwrites an earlier one, and
	 * entries from earlier requests stay.
	 */
	private Map<String, String> responseHeaders;
	private String message;

	private String response;
	private byte[] fileBytes;
	/**
	 * Set only from a response below status 300 that carries Last-Modified; otherwise it keeps the
	 * value from an earlier request.
	 */
	private String lastModified;

	/**
	 * When true, executeRequest writes the body to a file and keeps it in fileBytes instead of in
	 * response.
	 */
	private boolean isFile;
	
	private CookieStore cookieStore;
	
	private String documentUri;
	
	private String fileName;
	/**
	 * Connect and socket timeout in milliseconds (50 seconds), used by DELETE, PUT and POST, and
	 * by GET when timeoutOnGet is 0.
	 */
	private static final int TIMEOUT = 50000;

	public String getDocumentUri() {
		return documentUri;
	}

	public void setDocumentUri(String documentUri) {
		this.documentUri = documentUri;
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	
	
	public void setUrl(String url) {
		this.url = url;
	}
	public void setTimeoutOnGet(int timeoutOnGet) {
		this.timeoutOnGet = timeoutOnGet;
	}
	public String getResponse() {
		return response;
	}

	
	public byte[] getFileBytes() {
		return fileBytes;
	}
	public String getErrorMessage() {
		return message;
	}
	public String getLastModified() {
		return lastModified;
	}
	public int getResponseCode() {
		return responseCode;
	}

	public Map<String, String> getResponseHeaders() {
		return responseHeaders;
	}

	public void setResponseHeaders(Map<String, String> responseHeaders) {
		this.responseHeaders = responseHeaders;
	}

	public ZRestClient(Context context, String userAgent, String url) throws ParseException {
		
		this.userAgent = userAgent;

		this.url = url;

	    // These collections start empty and are reused by every execute call on this object.
	    params = new ArrayList<NameValuePair>();
		headers = new ArrayList<NameValuePair>();
        responseHeaders = new HashMap<String, String>();
	} // end Constructor1
	
	/**
	 * Appends, so calling twice with the same name sends both pairs.
	 */
	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Dispatches to one builder; a null method matches no branch, so nothing is sent and no field
	 * changes.
	 */
	public void execute(RequestMethod method)
			throws UnsupportedEncodingException, ZHttpException {
		
		ZLog.log(TAG, "Method:: " + method);

		if (method == RequestMethod.GET) {
			doGet();
		} else if (method == RequestMethod.POST) {
			doPost();
		} else if (method == RequestMethod.PUT) {
			doPut();
		} else if (method == RequestMethod.DELETE) {
			doDelete();
		} else if (method == RequestMethod.POSTMULTIPART) {
			doPostMultiPart();
		}
	}

	private void doDelete() throws UnsupportedEncodingException, ZHttpException {
		
		// Non-empty params become a UTF-8 encoded query string, e.g. url "/items" with id=4 and
		// q=a b gives "/items?id=4&q=a+b".
		HttpDelete request = new HttpDelete(this.params.isEmpty() ? url
				: url + "?" + URLEncodedUtils.format(this.params, HTTP.UTF_8));
		
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		
		// The JSON Content-Type is added before the caller's headers, so a caller Content-Type is
		// sent alongside it rather than replacing it.
		request.addHeader("Content-Type", "application/json");
		
		for( NameValuePair header : headers){
			request.addHeader(header.getName(), header.getValue());
		}

		for (NameValuePair nvp : this.params) {
			ZLog.log(TAG, "Setting " + nvp.getName() + " in the query string with value " + nvp.getValue());
		}
		
		// The timeouts take effect only once these params are attached to the request.
		request.setParams(params);
		
		executeRequest(request);

	}

	
	private void doPut() throws UnsupportedEncodingException, ZHttpException {
		HttpPut request = new HttpPut(url);

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);

		// The form Content-Type of the body below is added before the caller's headers, so a
		// caller-supplied Content-Type is sent in addition to it.
		request.addHeader("Content-Type", "application/x-www-form-urlencoded");

		for( NameValuePair header : headers){
			request.addHeader(header.getName(), header.getValue());
		}
		
		// With no params no entity is set, so the PUT goes out without a body.
		if (!this.params.isEmpty()) {
			request.setEntity(new UrlEncodedFormEntity(this.params,HTTP.UTF_8));

		}
		request.setParams(params);
		
		executeRequest(request);

	}

	private void doPostMultiPart() throws UnsupportedEncodingException, ZHttpException {
		HttpPost request = new HttpPost(url);
		
		//Add any parameters to the client
		if (!this.params.isEmpty()) {
			// Only a parameter named filePath is used, as the file for the part named datafile;
			// each match replaces the entity, so the last filePath wins and other parameters are
			// not sent. No request params are set here, so the shared client's own timeouts apply.
			for(NameValuePair nvp : this.params) {
				if("filePath".equals(nvp.getName())) {
					MultipartEntity multipartContent = new MultipartEntity();
					multipartContent.addPart("datafile", new FileBody(new File(nvp.getValue())));
					request.setEntity(multipartContent);
				}
			}
		}
		
        executeRequest(request);
	}
	
	private void doPost() throws UnsupportedEncodingException, ZHttpException {
		HttpPost request = new HttpPost(url);

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);

		// add headers
		for( NameValuePair header : headers){
			request.addHeader(header.getName(), header.getValue());
		}
		ZLog.log(TAG, "Header Content-Type Contains:: " + request.containsHeader("Content-Type"));
		// The form type is only a default: a caller Content-Type such as application/json is kept,
		// though the body below is still form-encoded.
		if( !request.containsHeader("Content-Type")) {
			request.addHeader("Content-Type", "application/x-www-form-urlencoded");
		}

		if (!this.params.isEmpty()) {
			request.setEntity(new UrlEncodedFormEntity(this.params,HTTP.UTF_8));
			for (NameValuePair nvp : this.params) {
				ZLog.log(TAG, "Setting " + nvp.getName() + " in the request body with value " + nvp.getValue());

			}
		}
		request.setParams(params);
		executeRequest(request);
	} // end doPost

	
	private void doGet() throws UnsupportedEncodingException, ZHttpException {
		HttpGet request = new HttpGet(this.params.isEmpty() ? url
				: url + "?" + URLEncodedUtils.format(this.params, HTTP.UTF_8));

		HttpParams params = new BasicHttpParams();
		
		//If a timeout is not configured, default to 50 seconds
		int timeout =  ( 0 == timeoutOnGet ? TIMEOUT : timeoutOnGet);
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);

		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		HttpProtocolParams.setUseExpectContinue(params, true);

		for (NameValuePair nvp : this.params) {
			ZLog.log(TAG, "Setting " + nvp.getName()
					+ " in the query string with value " + nvp.getValue());
		}
		request.setParams(params);

		for(NameValuePair h : headers)
		{
			request.addHeader(h.getName(), h.getValue());
		}

		executeRequest(request);
	} // end doGet

	
	private void executeRequest(HttpUriRequest request) throws ZHttpException {
		
		
		InputStream instream = null;

		// The client is shared by all ZRestClient objects, so the cookie and redirect settings
		// below apply to it as a whole, and cookies it stores carry over between requests.
		HttpClient httpClient = ZHttpClient.getInstance();
		
		// Adds an Accept-Encoding gzip header; getUngzippedContent below then decompresses the
		// body when the response is gzip-encoded.
		AndroidHttpClient.modifyRequestToAcceptGzipResponse(request);
		
		httpClient.getParams().setParameter(
				ClientPNames.COOKIE_POLICY,
				CookiePolicy.BROWSER_COMPATIBILITY);
		
		HttpClientParams.setRedirecting(
				httpClient.getParams(), true);
		
		for( Header header : request.getAllHeaders()){
			ZLog.log(TAG, "Header:: " + header.getName() + "   Value:: " + header.getValue());
		}
		
		try {
		
			ZLog.log(TAG, "Requested URL:: " + request.getURI() + " METHOD:: " + request.getMethod());
				
			HttpResponse httpResponse = null;
			httpResponse = httpClient.execute(request);
            
			extractResponseHeaders(httpResponse.getAllHeaders());
			// Status and reason phrase are recorded for any status, error codes included; only I/O
			// failures make this method throw.
			responseCode = httpResponse.getStatusLine().getStatusCode();
			message = httpResponse.getStatusLine().getReasonPhrase();

			// Last-Modified is taken from the first such header, and only for statuses below 300,
			// e.g. 200 or 204 but not 304.
			if( responseCode < 300){
				Header [] headers = httpResponse.getHeaders("Last-Modified");
				if( headers.length > 0){
					String headerName = headers[0].getName();
					ZLog.log(TAG, "Last Modified: " + headerName + " Value: " + headers[0].getValue());
					lastModified = headers[0].getValue();
				}
			}

			
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {

				// The stream inflates gzip bodies; the finally block closes it even when reading
				// fails.
				instream = AndroidHttpClient.getUngzippedContent(entity);
				// With setFile(true) the body is written to external storage and kept in fileBytes
				// instead of being put into response.
				if (!isFile){
					response = convertStreamToString(instream);
				} else {
					fileBytes = convertStreamToBytes(instream);
				}
				ZLog.log(TAG, "JSON response: " + response);
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException ie) {
			ZLog.log(TAG, "IOException InterruptedIOException (ConnectTimeoutException/SocketTimeoutException ) ");
			ie.printStackTrace();
			// Any I/O failure, connect and read timeouts included, becomes a ZHttpException with
			// status code 1000 and an empty message, so callers handle all of them in one place.
			throw new ZHttpException(1000, "");
		}
		finally {
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads line by line and appends "\n" to each line, so "a\r\nb" becomes "a\nb\n"; bytes are
	 * decoded with the platform default charset, and a read error returns the text read so far.
	 */
	private static String convertStreamToString(InputStream is) {
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	private byte[] convertStreamToBytes(InputStream in) throws IOException {

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			// The name comes from ZDataUtil.hashFilename over the values given to setDocumentUri
			// and setFileName, so both are read here at download time.
			String filename = ZDataUtil.hashFilename(getDocumentUri(), getFileName());
			String directory = Environment.getExternalStorageDirectory()
					.getPath()
					+ "/zervantdownloads/";
			File directoryPath = new File(directory);
			directoryPath.mkdirs();
			String filePath = directory + filename;
			
			File file = new File(filePath);
			ZLog.log(TAG, "filePath:: " + filePath);
			// An earlier download with the same name is deleted before the new content is written.
			if (file.exists()) {
				ZLog.log(TAG, "File Exist :: " + filePath);
				boolean deleteStatus = file.delete();
				ZLog.log(TAG, "deleteStatus:: " + deleteStatus);
			}
			if (in  == null)
			    throw new RuntimeException("stream is null");

			FileOutputStream out = new FileOutputStream(file);
			// Copies in 128-byte chunks to both the file and the in-memory buffer, so the returned
			// array matches the file content; a read of 0 or -1 ends the loop.
			byte[] buf = new byte[128];
			while (true) {
			    int numread = in.read(buf);
			    if (numread <= 0)
			        break;
			    out.write(buf, 0, numread);
			    bytes.write(buf, 0, numread);
			}

			out.close();

		} catch (IOException ex) {
			Log.e(TAG, "error: " + ex.getMessage(), ex);
			// executeRequest reports it as it reports a failed request.
			throw ex;
		}
		return bytes.toByteArray();
	}

	private void extractResponseHeaders(Header[] headers) {

		for (Header header: headers) {
			responseHeaders.put(header.getName(), header.getValue());
		}

	}
	
	/**
	 * Builds a separate AndroidHttpClient with the stored user agent and, when the URL contains
	 * "https" anywhere (case ignored), registers the default SSL socket factory on port 443,
	 * logging any failure.
	 */
	private AndroidHttpClient createHttpClient() {

		AndroidHttpClient httpClient = AndroidHttpClient.newInstance(userAgent);

		if (url.toLowerCase().indexOf("https") >= 0) {
			try {
				 SocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
				 httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", sslSocketFactory, 443));
			} catch (Exception e) {
				ZLog.logError(TAG, e.getMessage(), e);
			}
		}

		return httpClient;
	}

	public String getUrl() {
		return this.url;
	}
	
	/**
	 * Read only when a response body arrives, so it must be set before execute to take effect for
	 * that request.
	 */
	public void setFile(boolean isFile) {
		this.isFile = isFile;
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}
	
}
