/*
 * Common status, code and message fields of a backend JSON reply, filled by Gson through the
 * SerializedName keys.
 */
package net.bravatec.apis;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("status")
    protected String mStatus;
    @SerializedName("code")
    protected int mCode;
    @SerializedName("message")
    protected String mMessage;

    public BaseResponse() {
    }
}
