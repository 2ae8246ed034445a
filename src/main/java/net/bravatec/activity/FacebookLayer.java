/*
 * Wraps the Facebook SDK session and Graph requests for the social features shared by the
 * activities that extend it. Each public action either sends an asynchronous Graph call through
 * graph() or, when the item has no Facebook id, asks the backend through sendApiRequest. Graph
 * responses are turned into messages for sendReturnMessages inside SDK callbacks, so results come
 * later as messages and never as return values. FB_USER is static, so the signed-in user is shared
 * by every such activity until logout clears it.
 */
package net.bravatec.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.gson.Gson;

import net.bravatec.apis.Attenders;
import net.bravatec.apis.CommentCount;
import net.bravatec.apis.CommentParam;
import net.bravatec.apis.FbPost;
import net.bravatec.apis.FbUser;
import net.bravatec.apis.LikeCount;
import net.bravatec.apis.LikeParam;
import net.bravatec.services.AppMakerError;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.Log;

import org.apache.commons.lang3.StringUtils;

/**
 * Facebook session and social actions of every activity. Items without a Facebook id use the backend
 * (sendApiRequest); Facebook results reach the activity's handler through sendReturnMessages.
 */
public class FacebookLayer extends DialogActivity {

    private static final String TAG = "AppMaker:FacebookLayer";

    /**
     * Set after a successful login's /me request and cleared by logout. While it is null,
     * getFbUserId reads 0.
     */
    public static FbUser FB_USER;

    private final Gson gson = new Gson();

    /**
     * A session that exists but is not yet opened counts as not connected.
     */
    public boolean isConnectedWithFacebook() {
        Session session = Session.getActiveSession();
        return session != null && session.isOpened();
    }

    /**
     * Parses the Graph id string to a number, so "1234" gives 1234. With no user loaded it returns
     * 0.
     */
    public long getFbUserId() {
        return FB_USER == null ? 0 : Long.parseLong(FB_USER.getId());
    }

    /**
     * Opens the active session and allows the login UI. Once the session is open it fetches /me,
     * stores the user in FB_USER, reports it with MSG_FB_USER and then registers the same user
     * with the backend via MSG_SOCIAL_REGISTER. A failed /me request stops the chain, so neither
     * message is sent.
     */
    public void login() {
        Session.openActiveSession(this, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (!session.isOpened()) {
                    Log.e(TAG, "Facebook login: " + exception.getMessage());
                    return;
                }
                graph("me", null, HttpMethod.GET, new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        if (failed(response)) {
                            return;
                        }
                        FB_USER = gson.fromJson(response.getRawResponse(), FbUser.class);
                        sendReturnMessages(ServiceLayer.MSG_FB_USER, FB_USER);
                        sendApiRequest(ServiceLayer.MSG_SOCIAL_REGISTER, FB_USER);
                    }
                });
            }
        });
    }

    /**
     * Closing also clears the cached token, so the next login has to authorise again. The shared
     * user is cleared even when no session exists.
     */
    public void logout() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
        FB_USER = null;
    }

    /**
     * A blank Facebook id (null, empty or whitespace) sends the like to the backend as a POST
     * LikeParam. Otherwise it is a Graph POST on the id's likes, answered by MSG_FB_LIKE or
     * MSG_FB_LIKE_ERROR with no payload.
     */
    public void sendLike(String type, String id, String facebookId) {
        if (StringUtils.isBlank(facebookId)) {
            sendApiRequest(ServiceLayer.MSG_FB_LIKE_INTERNAL, new LikeParam(type, id, HttpMethod.POST));
            return;
        }
        graph(facebookId + "/likes", null, HttpMethod.POST, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                sendReturnMessages(failed(response) ? ServiceLayer.MSG_FB_LIKE_ERROR : ServiceLayer.MSG_FB_LIKE);
            }
        });
    }

    /**
     * The Facebook id comes second here but third in sendLike. Backend items get two GET requests.
     * Facebook items get two independent Graph calls whose answers can arrive in either order. A
     * failed Graph call is only logged, so that count is never sent.
     */
    public void refreshBadge(String type, String facebookId, String id) {
        if (StringUtils.isBlank(facebookId)) {
            sendApiRequest(ServiceLayer.MSG_FB_LIKE_INTERNAL, new LikeParam(type, id, HttpMethod.GET));
            sendApiRequest(ServiceLayer.MSG_FB_COMMENT_INTERNAL, new CommentParam(type, id, HttpMethod.GET));
            return;
        }
        graph(facebookId + "/likes", null, HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if (!failed(response)) {
                    sendReturnMessages(ServiceLayer.MSG_FB_LIKE_COUNT, gson.fromJson(response.getRawResponse(), LikeCount.class));
                }
            }
        });
        graph(facebookId + "/comments", null, HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if (!failed(response)) {
                    sendReturnMessages(ServiceLayer.MSG_FB_COMMENT_COUNT, gson.fromJson(response.getRawResponse(), CommentCount.class));
                }
            }
        });
    }

    public void openCommentsActivity(String title, String type, String facebookId, String typeId) {
        // Delegates with a null background url, which is still put into the intent under
        // BACKGROUND_URL.
        openCommentsActivity(title, type, facebookId, typeId, null);
    }

    public void openCommentsActivity(String title, String type, String facebookId, String typeId, String backgroundUrl) {
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra(CommentActivity.INTENT_TITLE, title);
        intent.putExtra(CommentActivity.INTENT_TYPE, type);
        intent.putExtra(CommentActivity.INTENT_FACEBOOK_ID, facebookId);
        intent.putExtra(CommentActivity.INTENT_TYPE_ID, typeId);
        intent.putExtra(BaseActivity.BACKGROUND_URL, backgroundUrl);
        startActivity(intent);
    }

    /**
     * Has no backend branch. The Facebook id is sent back with both the success and the error
     * message so the receiver can match the result to its item.
     */
    public void sendFacebookComment(String type, String typeId, final String facebookId, String message) {
        graph(facebookId + "/comments", params("message", message), HttpMethod.POST, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                sendReturnMessages(failed(response) ? ServiceLayer.MSG_FB_COMMENT_ERROR : ServiceLayer.MSG_FB_COMMENT, facebookId);
            }
        });
    }

    /** Check-in prompted by a location reminder; nothing is reported back (36 means "location reached" there). */
    public void sendFacebookCheckIn(String fbPlaceId) {
        // A blank place id leaves the post without a place, because params drops blank values.
        graph("me/feed", params("place", fbPlaceId), HttpMethod.POST, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if (!failed(response)) {
                    Log.i(TAG, "Checked in at " + fbPlaceId);
                }
            }
        });
    }

    public void sendFacebookCheckIn(String link, String placeId, String message) {
        // Success answers MSG_CHECKIN with the created post. On failure the AppMakerError carries
        // MSG_FB_PAGE as its what.
        graph("me/feed", params("link", link, "place", placeId, "message", message), HttpMethod.POST, postCallback(ServiceLayer.MSG_CHECKIN, ServiceLayer.MSG_FB_PAGE));
    }

    public void sendFacebookLink(String link, String message, String placeId) {
        // Success and failure both name MSG_FB_POST. The receiver tells them apart by the message,
        // either MSG_FB_POST with an FbPost or MSG_ERROR with an error.
        graph("me/feed", params("link", link, "message", message, "place", placeId), HttpMethod.POST, postCallback(ServiceLayer.MSG_FB_POST, ServiceLayer.MSG_FB_POST));
    }

    public void sendFacebookPhoto(Bitmap bitmap, String imageUrl, String message, String placeId) {
        Bundle params = params("message", message, "place", placeId);
        // Uploads the bitmap itself when one is given and otherwise passes imageUrl for Graph to
        // fetch. The bitmap wins if both are passed.
        if (bitmap != null) {
            params.putParcelable("picture", bitmap);
        } else {
            params.putString("url", imageUrl);
        }
        graph("me/photos", params, HttpMethod.POST, postCallback(ServiceLayer.MSG_FB_POST, ServiceLayer.MSG_FB_POST));
    }

    public void addToAttenders(final String eventId) {
        graph(eventId + "/attending", null, HttpMethod.POST, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                // A failure sends no message and only hides the progress dialog, so a receiver
                // waiting for MSG_FB_ADD_ATTENDERS gets nothing in that case.
                if (failed(response)) {
                    hideProgressDialog();
                } else {
                    sendReturnMessages(ServiceLayer.MSG_FB_ADD_ATTENDERS, eventId);
                }
            }
        });
    }

    public void getFacebookEventAttenders(final String eventId) {
        graph(eventId + "/attending", null, HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if (!failed(response)) {
                    Attenders attenders = gson.fromJson(response.getRawResponse(), Attenders.class);
                    // The event id is set on the parsed result so the receiver can tell which
                    // event's attenders arrived.
                    attenders.setId(eventId);
                    sendReturnMessages(ServiceLayer.MSG_FB_ATTENDERS, attenders);
                }
            }
        });
    }

    private void graph(String path, Bundle params, HttpMethod method, Request.Callback callback) {
        // Every Graph call goes through here using whatever session is active at that moment, and
        // runs asynchronously.
        new Request(Session.getActiveSession(), path, params, method, callback).executeAsync();
    }

    /** Post result: what = success message; on failure MSG_ERROR (6) with an AppMakerError of errorWhat. */
    private Request.Callback postCallback(final int what, final int errorWhat) {
        return new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if (failed(response)) {
                    // The error gathers the HTTP status, the error text and the raw body so that a
                    // receiver can show or log the failure.
                    AppMakerError error = new AppMakerError();
                    error.setWhat(errorWhat);
                    error.setHttpCode(response.getError().getRequestStatusCode());
                    error.setDescription(response.getError().getErrorMessage());
                    error.setJson(response.getRawResponse());
                    sendReturnMessages(ServiceLayer.MSG_ERROR, error);
                } else {
                    sendReturnMessages(what, gson.fromJson(response.getRawResponse(), FbPost.class));
                }
            }
        };
    }

    private boolean failed(Response response) {
        // Any Graph error counts as failure and is logged with its request path, such as "me/feed:
        // <message>". Each caller decides whether to send a message.
        if (response.getError() != null) {
            Log.e(TAG, response.getRequest().getGraphPath() + ": " + response.getError().getErrorMessage());
            return true;
        }
        return false;
    }

    /** Graph parameters from key/value pairs; blank values are left out. */
    private static Bundle params(String... pairs) {
        Bundle params = new Bundle();
        // Arguments must alternate key then value and come in an even count. For example,
        // params("link", "", "message", "hi") skips link because its value is blank and holds only
        // message.
        for (int i = 0; i < pairs.length; i += 2) {
            if (!StringUtils.isBlank(pairs[i + 1])) {
                params.putString(pairs[i], pairs[i + 1]);
            }
        }
        return params;
    }
}
