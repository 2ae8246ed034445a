// Stands in for com.facebook.Response of the Facebook SDK 3.x: the JSON body of a Graph answer, or its error.
package com.facebook;

public class Response {
    private final Request request;
    private final String rawResponse;
    private final FacebookRequestError error;

    Response(Request request, String rawResponse, FacebookRequestError error) {
        this.request = request;
        this.rawResponse = rawResponse;
        this.error = error;
    }

    public Request getRequest() {
        return request;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
