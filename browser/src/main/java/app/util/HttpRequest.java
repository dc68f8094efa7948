/*
 * Collects a URL, headers, query parameters and an optional JSON body, then builds and runs one
 * Apache HttpClient request per send call and keeps the response body as text. Callers construct
 * it, add headers, parameters or a body, call send, and only then read getResponse. Every send
 * creates a new client and connection manager and shuts them down afterwards, so no connection is
 * reused. Failures never leave send as exceptions: they are written through CrashLogger.logError,
 * and the exception message becomes the response text.
 */
package app.util;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpRequest {

    private static final String logTag = "j";

    private String url;
    private ArrayList<NameValuePair> queryParams;
    private ArrayList<NameValuePair> headers;
    /**
     * Used only by POST; GET and DELETE ignore it.
     */
    private StringEntity bodyEntity;

    /**
     * Port registered for the https scheme; the constructor sets it to 443 and nothing changes it.
     * The http scheme always uses 80.
     */
    private int port;
    /**
     * Null before send, then the body text, or on failure the exception message, which may itself
     * be null.
     */
    private String responseText;

    public HttpRequest(String url) {
        bodyEntity = null;
        port = 443;
        responseText = null;

        this.url = url;
        queryParams = new ArrayList<NameValuePair>();
        headers = new ArrayList<NameValuePair>();
    }

    private void executeRequest(HttpUriRequest request, String url) {
        // Cleared first so that a response from an earlier call never carries over into this one.
        responseText = "";

        SSLSocketFactory sslSocketFactory = null;
        try {
            sslSocketFactory = SSLSocketFactory.getSocketFactory();
        } catch (Exception e) {
            String logFullTrace = Log.getStackTraceString(e);
            CrashLogger.logError(logTag, "-", e.getMessage(), logFullTrace);

            responseText = e.getMessage();
        }
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        BasicHttpParams cmParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(cmParams, HttpVersion.HTTP_1_1);
        // Requests go out as HTTP/1.1 with UTF-8 as the default content charset.
        HttpProtocolParams.setContentCharset(cmParams, "UTF-8");

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // Only http and https are registered, so only URLs with those schemes can be executed
        // through this client.
        schemeRegistry.register(new Scheme("https", sslSocketFactory, port));

        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(cmParams, schemeRegistry);
        HttpClient client = new DefaultHttpClient(cm, cmParams);

        try {
            HttpResponse response = client.execute(request);

            response.getStatusLine().getStatusCode();
            response.getStatusLine().getReasonPhrase();
            // The body is kept whatever the status code is, so an error response body is stored
            // the same way as a successful one.
            responseText = EntityUtils.toString(response.getEntity());
            // Shutdown comes after toString because it closes the connection that the body is read
            // from.
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            String logFullTrace = Log.getStackTraceString(e);
            CrashLogger.logError(logTag, "-", e.getMessage(), logFullTrace);

            responseText = e.getMessage();
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Meaningful only after send; the possible values are described on responseText.
     */
    public String getResponse() {
        return responseText;
    }

    /**
     * Runs synchronously on the calling thread and blocks until the body is read or an error has
     * been recorded.
     */
    public void send(HttpMethod method) {
        try {
            HttpUriRequest request = null;
            String path = "";

            switch (method) {
                case GET:
                    // For GET the query string is "?" followed by name=value pairs joined by "&",
                    // with values URL-encoded and names left unchanged. Params (q, "a b") and (n,
                    // "2") give "?q=a+b&n=2".
                    if (!queryParams.isEmpty()) {
                        path += "?";
                        for (NameValuePair param : queryParams) {
                            String nameValuePair = param.getName() + "=" + URLEncoder.encode(param.getValue(), "UTF-8");
                            // Right after "?" the length is 1, so the first pair is added without
                            // "&" and each later pair with it.
                            if (path.length() > 1)
                                path += "&" + nameValuePair;
                            else
                                path += nameValuePair;
                        }
                    }
                    HttpGet getRequest = new HttpGet(this.url + path);
                    request = getRequest;

                    for (NameValuePair header : headers)
                        request.addHeader(header.getName(), header.getValue());
                    path = url;
                    break;

                case POST:
                    HttpPost postRequest = new HttpPost(url);
                    request = postRequest;

                    for (NameValuePair header : headers)
                        request.addHeader(header.getName(), header.getValue());
                    // Parameters go into the body, form-encoded, instead of into the URL.
                    if (!queryParams.isEmpty())
                        postRequest.setEntity(new UrlEncodedFormEntity(queryParams, "UTF-8"));
                    // A JSON body replaces the form entity set just above, so when both are
                    // present only the JSON is sent.
                    if (bodyEntity != null)
                        postRequest.setEntity(bodyEntity);
                    path = url;
                    break;

                case DELETE:
                    HttpDelete deleteRequest = new HttpDelete(url);
                    request = deleteRequest;

                    for (NameValuePair header : headers)
                        request.addHeader(header.getName(), header.getValue());
                    if (!queryParams.isEmpty()) {
                        path += "?";
                        for (NameValuePair param : queryParams) {
                            String nameValuePair = param.getName() + "=" + URLEncoder.encode(param.getValue(), "UTF-8");
                            if (path.length() > 1)
                                path += "&" + nameValuePair;
                            else
                                path += nameValuePair;
                        }
                    }
                    // The request is first created with the bare URL and then pointed at the URL
                    // plus query string. URI.create throws on an invalid result, and the catch
                    // below handles that.
                    deleteRequest.setURI(java.net.URI.create(url + path));
                    path = url;
                    break;

                // Any other value is handled exactly like GET.
                default:
                    if (!queryParams.isEmpty()) {
                        path += "?";
                        for (NameValuePair param : queryParams) {
                            String nameValuePair = param.getName() + "=" + URLEncoder.encode(param.getValue(), "UTF-8");
                            if (path.length() > 1)
                                path += "&" + nameValuePair;
                            else
                                path += nameValuePair;
                        }
                    }
                    HttpGet _getRequest = new HttpGet(this.url + path);
                    request = _getRequest;

                    for (NameValuePair header : headers)
                        request.addHeader(header.getName(), header.getValue());
                    path = url;
                    break;
            }

            executeRequest(request, path);
        } catch (Exception e) {
            responseText = e.getMessage();
            String logFullTrace = Log.getStackTraceString(e);
            CrashLogger.logError(logTag, "-", e.getMessage(), logFullTrace);
        }
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    /**
     * If building the entity fails, any body set earlier is kept.
     */
    public void setJsonBody(JSONObject jsonObj) {
        try {
            bodyEntity = new StringEntity(jsonObj.toString(), "UTF-8");
        } catch (Exception e) {
            String logFullTrace = Log.getStackTraceString(e);
            CrashLogger.logError(logTag, "-", e.getMessage(), logFullTrace);
        }
    }

    /**
     * Sent in the URL for GET and DELETE and as a form body for POST; a name can be added more
     * than once, and each occurrence is sent.
     */
    public void addQueryParam(String name, String value) {
        queryParams.add(new BasicNameValuePair(name, value));
    }
}
