/*
 * Wraps one Apache HttpClient to fetch URLs with GET or POST and convert the JSON body into an
 * object with Gson. getData and postData call getHttpContent or postHttpContent, which store the
 * HTTP status and raw JSON in a RestResponse. Those two helpers record URI and parse failures as
 * APP_EXCEPTION instead of throwing. The public methods then throw TimeoutException on a 408 or
 * 504 status, and set APP_BAD_JSON_FORMAT when Gson rejects the body. The thread-safe connection
 * pool is built once in the constructor and released by shutdownHTTPClient.
 */
package net.bravatec.services;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeoutException;

import net.bravatec.utils.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class RestClient {

    private static final String TAG = "AppMakerRest";
    /**
     * These are the default ports for the two registered schemes; a URL with an explicit port uses
     * that port instead.
     */
    private static int PORT = 80;
    private static int PORT_HTTPS = 443;
    private HttpClient mHttpClient;

    public RestClient() {
        HttpParams params = new BasicHttpParams();

        // The limits are three seconds to connect and three seconds of read inactivity. Exceeding
        // either surfaces as an IOException from execute, not as a 408 or 504 status.
        HttpConnectionParams.setConnectionTimeout(params, 3 * 1000);
        HttpConnectionParams.setSoTimeout(params, 3 * 1000);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");

        // Requests with a body send Expect: 100-continue, so a POST waits for the server's
        // go-ahead before sending its entity.
        HttpProtocolParams.setUseExpectContinue(params, true);

        // Register the HTTP and HTTPS Protocols. For HTTPS, we use the default
        // SSLSocketFactory which uses the default TrustManager.
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), PORT));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), PORT_HTTPS));
        // The thread-safe pool lets one RestClient serve calls from several threads at once.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

        mHttpClient = new DefaultHttpClient(conMgr, params);
    }

    private HttpResponse getHttpResponse(URI uri) throws ClientProtocolException, IOException {
        HttpGet request = new HttpGet();
        request.setURI(uri);
        return mHttpClient.execute(request);
    }

    /**
     * Network IOExceptions propagate to the caller; only malformed URIs and ParseException are
     * folded into the status. A response with no entity leaves the stored JSON null.
     */
    protected RestResponse getHttpContent(String stringURI) throws ClientProtocolException,
            IOException {
        String content;
        RestResponse restResponse = new RestResponse(stringURI);
        Status status = restResponse.getStatus();
        try {
            Log.i(TAG, "GET Request\nUri: " + stringURI);
            URI uri = new URI(stringURI);
            HttpResponse response = getHttpResponse(uri);
            status.setHTTPStatus(response.getStatusLine().getStatusCode());
            HttpEntity httpEntity = response.getEntity();
            // With no charset argument, EntityUtils falls back to ISO-8859-1 when the response
            // declares none, unlike the UTF-8 default used on the POST path.
            content = httpEntity == null ? null : EntityUtils.toString(httpEntity);
            restResponse.setJson(content);
            Log.i(TAG, "Responce: " + content);
        } catch (URISyntaxException e) {
            status.setAppStatus(Status.APP_EXCEPTION);
            e.printStackTrace();
        } catch (ParseException e) {
            status.setAppStatus(Status.APP_EXCEPTION);
            e.printStackTrace();
        }
        return restResponse;
    }

    public RestResponse getData(String uri, Class<? extends Object> type)
            throws TimeoutException, ClientProtocolException, IOException {
        Gson gson = new Gson();
        String content;
        RestResponse restResponse = getHttpContent(uri);
        Status status = restResponse.getStatus();
        // Only 408 and 504 count as timeouts. Other error statuses still go through Gson, so their
        // bodies either parse or set APP_BAD_JSON_FORMAT.
        if (isHTTPResponseTimeout(status)) {
            throw new TimeoutException();
        }
        try {
            content = restResponse.getJson();
            // Gson returns null for null JSON, so a missing body gives null content and no error
            // status.
            Object object = gson.fromJson(content, type);
            restResponse.setContent(object);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, e.getLocalizedMessage());
            restResponse.getStatus().setAppStatus(Status.APP_BAD_JSON_FORMAT);
        }
        return restResponse;

    }

    private HttpResponse postHttpResponse(URI uri, HttpEntity postEntity)
            throws ClientProtocolException, IOException {
        HttpPost request = new HttpPost();
        request.setURI(uri);
        // With a null entity, the POST is sent without a body.
        if (postEntity != null) {
            request.setEntity(postEntity);
        }
        return mHttpClient.execute(request);
    }

    protected RestResponse postHttpContent(String stringURI, HttpEntity postEntity)
            throws ClientProtocolException, IOException {
        RestResponse restResponse = new RestResponse(stringURI);
        Status status = restResponse.getStatus();
        try {
            Log.i(TAG, "POST Request\nUri: " + stringURI);
            URI uri = new URI(stringURI);
            HttpResponse resp = postHttpResponse(uri, postEntity);
            status.setHTTPStatus(resp.getStatusLine().getStatusCode());
            HttpEntity responseEntity = resp.getEntity();
            // The response is decoded as UTF-8 when it names no charset.
            String content = responseEntity == null ? null : EntityUtils.toString(responseEntity, "UTF-8");
            Log.i(TAG, "Content: " + content);
            restResponse.setJson(content);
        } catch (URISyntaxException e) {
            status.setAppStatus(Status.APP_EXCEPTION);
            Log.e(TAG, "Post: " + e.getLocalizedMessage());
        } catch (ParseException e) {
            status.setAppStatus(Status.APP_EXCEPTION);
            Log.e(TAG, "Post: " + e.getLocalizedMessage());
        } catch (UnsupportedEncodingException e) {
            status.setAppStatus(Status.APP_EXCEPTION);
            Log.e(TAG, "Post: " + e.getLocalizedMessage());
        }
        return restResponse;
    }

    public RestResponse postData(String uri, HttpEntity postEntity,Class<? extends Object> type)
            throws TimeoutException, ClientProtocolException, IOException {
        Gson gson = new Gson();
        String content;
        RestResponse restResponse = postHttpContent(uri, postEntity);
        Status status = restResponse.getStatus();
        if (isHTTPResponseTimeout(status)) {
            throw new TimeoutException();
        }
        try {
            content = restResponse.getJson();
            Object object = gson.fromJson(content, type);
            restResponse.setContent(object);
        } catch (JsonSyntaxException e) {
            restResponse.getStatus().setAppStatus(Status.APP_BAD_JSON_FORMAT);
            Log.e(TAG, e.getLocalizedMessage());
        }
        return restResponse;
    }

    /**
     * Only HTTP 408 (request timeout) and 504 (gateway timeout) are treated as timeouts.
     */
    private boolean isHTTPResponseTimeout(Status status) {
        return status.getHttpStatus() == HttpStatus.SC_REQUEST_TIMEOUT || status.getHttpStatus() == HttpStatus.SC_GATEWAY_TIMEOUT;
    }

    /**
     * Closes all pooled connections, after which this client should not be used for further
     * requests.
     */
    public void shutdownHTTPClient() {
        if (mHttpClient != null && mHttpClient.getConnectionManager() != null) {
            mHttpClient.getConnectionManager().shutdown();
        }
    }
}
