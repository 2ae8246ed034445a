/*
 * Holds the combined outcome of a network request: an HTTP status code with a readable label, an
 * application-level status code with its own label, and the request URI. setHTTPStatus and
 * setAppStatus each store a code and replace the matching message from a fixed table, and the
 * message setters can override that label afterwards. isCompleteOK and getMessage read both parts
 * together. Instances cross Android component boundaries as a Parcelable, writing and reading the
 * five fields in one fixed order.
 */
package net.bravatec.services;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.HttpURLConnection;

public class Status implements Parcelable {

    /**
     * Whether to display the URI in exception message to the users or not.
     */
    private static final boolean SHOW_URI = true;

    public static final int APP_OK = 0;

    public static final int APP_EXCEPTION = 1;

    public static final int APP_BAD_JSON_FORMAT = 2;

    public static final int APP_NO_LOGIN_USER = 3;

    private int httpStatus;

    private int appStatus = APP_OK;

    private String httpMessage = "";

    private String appMessage = "OK";

    /**
     * The URI of this response
     */
    private String requestURI;

    /**
     * Reads two ints and then three strings, in exactly the order writeToParcel writes them;
     * changing one order without the other would put values into the wrong fields.
     */
    private Status(Parcel source) {
        httpStatus = source.readInt();
        appStatus = source.readInt();
        httpMessage = source.readString();
        appMessage = source.readString();
        requestURI = source.readString();
    }

    /**
     * Until a setter runs, the HTTP code is 0 with an empty message and the app status is APP_OK
     * with "OK", so getMessage shows nothing for a fresh instance.
     */
    public Status(String requestURI) {
        this.requestURI = requestURI;
    }

    /**
     * Returns the http status code
     *
     * @return status. If this was not set by {@link #setHTTPStatus(int)} it
     * will return 0
     */
    public int getHttpStatus() {
        return httpStatus;
    }

    /**
     * Replaces any text set earlier through setHttpMessage, so a custom message must be set after
     * this call to survive. Codes outside the table, such as 302 or 0, get the label "Unknown".
     */
    public void setHTTPStatus(int status) {
        httpStatus = status;
        switch (status) {
            case HttpURLConnection.HTTP_OK:
                // 200
                httpMessage = "OK";
                break;
            case HttpURLConnection.HTTP_CREATED:
                // 201
                httpMessage = "Created";
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                // 400
                httpMessage = "Bad Request";
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                // 401
                httpMessage = "Unauthorized";
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                // 403
                httpMessage = "Forbidden";
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                // 404
                httpMessage = "Not found";
                break;
            case HttpURLConnection.HTTP_BAD_METHOD:
                // 405
                httpMessage = "Method Not Allowed";
                break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                // 408
                httpMessage = "Request timeout";
                break;
            case HttpURLConnection.HTTP_CONFLICT:
                // 409
                httpMessage = "Conflict";
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                // 500
                httpMessage = "Internal Server Error";
                break;
            case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                // 501
                httpMessage = "Not Implemented";
                break;
            case HttpURLConnection.HTTP_BAD_GATEWAY:
                // 502
                httpMessage = "Bad Gateway";
                break;
            case HttpURLConnection.HTTP_UNAVAILABLE:
                // 503
                httpMessage = "Service Unavailable";
                break;
            default:
                httpMessage = "Unknown";
                break;
        }
    }

    public int getAppStatus() {
        return appStatus;
    }

    /**
     * Like setHTTPStatus, this overwrites any earlier custom app message; values other than the
     * four constants fall to the default label.
     */
    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
        switch (appStatus) {
            case APP_OK:
                appMessage = "OK";
                break;
            case APP_EXCEPTION:
                appMessage = "Corrupted data";
                break;
            case APP_BAD_JSON_FORMAT:
                appMessage = "Bad json format";
                break;
            case APP_NO_LOGIN_USER:
                appMessage = "No login user";
                break;
            default:
                appMessage = "Unknowe";
        }
    }

    /**
     * Returns the http message
     * Message is filled using {@link #setHTTPStatus(int)} with the result 0
     * inner message is empty.
     *
     * @return message
     */
    public String getHttpMessage() {
        return httpMessage;
    }

    public void setHttpMessage(String message) {
        httpMessage = message;
    }

    /**
     * Returns the message of the Status
     *
     * @return message
     */
    public String getAppMessage() {
        return appMessage;
    }

    public void setAppMessage(String message) {
        appMessage = message;
    }

    /**
     * Checks the status for completeness, http status must be ok (200) and
     * inner status must be {@link #APP_OK}
     *
     * @return true if both are ok, otherwise false
     */
    public boolean isCompleteOK() {
        // Only exactly 200 counts, so a 201 Created response with APP_OK still returns false.
        return (HttpURLConnection.HTTP_OK == httpStatus) && (appStatus == APP_OK);
    }

    /**
     * Returns the message of the both status
     *
     * @return message
     */
    public String getMessage() {
        StringBuilder message = new StringBuilder();
        String newLine = "";

        // A code of 0 means no HTTP status was set, and the HTTP part is left out entirely.
        if (httpStatus != 0) {
            message.append("HTTPStatus: ").append(httpMessage).append(" [").append(httpStatus).append("]");

            // Adds the URL line only for codes below 600. For example, 404 yields "HTTPStatus: Not
            // found [404]" followed by a line with the request URL. A null requestURI is appended
            // as the text "null".
            if (SHOW_URI && httpStatus < 600) {
                message.append("\n").append("Request URL: ").append(requestURI);
            }

            // The separator is set only after an HTTP part has been written, so an app-only
            // message does not begin with a line break.
            newLine = "\n";
        }
        if (appStatus != APP_OK) {
            message.append(newLine).append("APPStatus: ").append(appMessage);
        }

        // Returns an empty string when the HTTP code is 0 and the app status is APP_OK.
        return message.toString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(httpStatus);
        dest.writeInt(appStatus);
        dest.writeString(httpMessage);
        dest.writeString(appMessage);
        dest.writeString(requestURI);
    }

    /**
     * Android uses this creator to rebuild a Status from a Parcel through the private constructor.
     * newArray returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
