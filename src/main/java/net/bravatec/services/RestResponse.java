package net.bravatec.services;

/**
 * Result of one HTTP request: its Status, the raw JSON body and the Gson-parsed content.
 */
public class RestResponse {

    private final Status status;

    private String json;

    private Object content;

    /**
     * Status is fixed at construction from the request URI. json and content stay null until set.
     */
    public RestResponse(String requestUri) {
        status = new Status(requestUri);
    }

    public Status getStatus() {
        return status;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * Typed as Object; callers cast it to the class it was parsed into.
     */
    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}
