package net.bravatec.services;

/**
 * Error payload sent with MSG_ERROR: the failed request code, HTTP status, message and raw body.
 */
public class AppMakerError {

    /**
     * The request code of the request that failed.
     */
    private int what;

    private int httpCode;

    private String description;

    private String json;

    /**
     * Fields start at 0 or null until set; httpCode stays 0 when never set.
     */
    public AppMakerError() {
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
