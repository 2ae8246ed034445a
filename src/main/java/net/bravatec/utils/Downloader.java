/*
 * Downloads the URL in params[0] to the file path in params[1] on a background thread and reports
 * success as the Boolean result. Each attempt reopens the file, sends the same GET and copies the
 * body into the file with saveData. An IOException uses one of MAX_RETRIES attempts and adds a
 * two-second wait, while a non-200 status stops at once with false. The client's connection
 * manager is shut down on every exit path.
 */
package net.bravatec.utils;

import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Downloader extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = "AppMaker:Downloader";
    private static final int MAX_RETRIES = 5;

    @Override
    protected Boolean doInBackground(String... params) {
        Log.d(TAG, "URL: " + params[0]);
        String dataUrl = params[0];
        String tmpFileName = params[1];
        // Both params are needed; if either is empty, nothing is fetched and true is returned.
        if (StringUtils.isEmpty(dataUrl) || StringUtils.isEmpty(tmpFileName)) {
            return true;
        }

        HttpClient client = new DefaultHttpClient();

        boolean result = false;
        int attempts = 0;
        try {
            final HttpGet request = new HttpGet(dataUrl);

            InputStream contentIn = null;
            BufferedOutputStream os = null;
            // The loop ends on success, after 5 failed attempts, or through the break on a non-200
            // response.
            while (attempts < MAX_RETRIES && !result) {
                try {
                    // The FileOutputStream truncates the file on each attempt, so a retry starts
                    // from an empty file.
                    os = new BufferedOutputStream(new FileOutputStream(
                            tmpFileName));

                    final HttpResponse response = client.execute(request);
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        break;
                    }
                    contentIn = response.getEntity().getContent();

                    saveData(contentIn, os);
                    result = true;
                    Log.d(TAG, "Download file");
                } catch (IOException e) {
                    attempts++;
                    Log.e(TAG, "Downloader: " + e.getMessage());
                    // wait needs this object's monitor, hence the synchronized block. With no
                    // notify it acts as a two-second pause, and an interrupt ends the download
                    // through the outer InterruptedException handler.
                    synchronized (this) {
                        this.wait(2 * 1000);
                    }
                } finally {
                    if (contentIn != null) {
                        contentIn.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Downloader: " + e.getMessage());
        } catch (InterruptedException e) {
            Log.e(TAG, "Downloader: " + e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. Writing only readLength bytes
     * keeps a short final read from adding stale buffer bytes. Neither stream is closed here.
     */
    private void saveData(InputStream dataIn, OutputStream os)
            throws IOException {
        int readLength;
        byte[] buffer = new byte[1024];
        while ((readLength = dataIn.read(buffer)) != -1) {
            os.write(buffer, 0, readLength);
        }
    }

}
