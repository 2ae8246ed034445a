/*
 * Gson model of a posting result with an id, an optional "post_id" and a privacy value. It answers
 * which id to use, whether a post exists, and whether privacy is set to something other than SELF
 * or CUSTOM (case-insensitive).
 */
package net.bravatec.apis;

import com.google.gson.annotations.SerializedName;

public class FbPost {
    @SerializedName("post_id")
    private String postId;
    private String id;
    private Privacy privacy;

    private class Privacy {
        private String value;
    }

    public String getPostId() {
        return postId != null ? postId : id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isPosted() {
        return postId != null || id != null;
    }

    public boolean isPrivacyOk() {
        return privacy != null && privacy.value != null && !privacy.value.equalsIgnoreCase("SELF") && !privacy.value.equalsIgnoreCase("CUSTOM");
    }
}
