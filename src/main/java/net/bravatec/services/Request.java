/*
 * Describes one REST call as a URL, an HTTP method, a Gson target type, an optional body and the
 * MSG_ code it came from. Callers fill a Builder with a ServiceLayer MSG_ code, query parameters
 * and optional data. build then picks the UrlGenerator method, the return type and the HTTP method
 * for that code in a single switch. The built Request's setters let any of these values be
 * replaced afterwards.
 */
package net.bravatec.services;

import com.facebook.HttpMethod;

import java.lang.reflect.Type;
import java.util.Map;

import net.bravatec.apis.Albums;
import net.bravatec.apis.CommentCount;
import net.bravatec.apis.Comments;
import net.bravatec.apis.Coupons;
import net.bravatec.apis.Favorites;
import net.bravatec.apis.FbVideos;
import net.bravatec.apis.Homescreens;
import net.bravatec.apis.Init;
import net.bravatec.apis.Like;
import net.bravatec.apis.LikeCount;
import net.bravatec.apis.Links;
import net.bravatec.apis.Location;
import net.bravatec.apis.NewsData;
import net.bravatec.apis.Photos;
import net.bravatec.apis.Shows;
import net.bravatec.apis.Tracks;
import net.bravatec.apis.User;
import net.bravatec.apis.Videos;

/**
 * build writes these fields directly, so a built Request never passes through its own setters.
 */
public class Request {

    /**
     * The field is declared as Type, but build only ever stores Class values here.
     */
    private Type returnType;
    private HttpMethod method;
    private String url;
    /**
     * This is the request body. build sets it only for MSG_COMMENT and MSG_FAVORITES and leaves it
     * null for every other code.
     */
    private Object data;
    /**
     * The MSG_ code is copied unchanged from the Builder, even when no case in build matches it.
     */
    private int what;

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public Type getReturnType() {
        return returnType;
    }

    public void setReturnType(Type returnType) {
        this.returnType = returnType;
    }

    /**
     * Collects the inputs for build without validating them. params is passed to the chosen
     * UrlGenerator method exactly as given, including null.
     */
    public static class Builder {

        /**
         * These are the query parameters handed to whichever UrlGenerator method the what code
         * selects.
         */
        private Map<String, String> params;
        private Object data;
        private int what;

        public int getWhat() {
            return what;
        }

        public void setWhat(int what) {
            this.what = what;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        /**
         * Each call creates a new Request, so one Builder can produce several independent
         * requests.
         */
        public Request build() {
            Request request = new Request();
            request.what = what;
            // A what code with no matching case leaves url, returnType and method null while still
            // copying what. Only the comment and favorites cases copy the Builder's data.
            switch (what) {
                case ServiceLayer.MSG_SETTINGS:
                    request.url = UrlGenerator.getSettings(params);
                    request.returnType = Init.class;
                    request.method = HttpMethod.GET;
                    break;
                case ServiceLayer.MSG_NEWS:
                    request.url = UrlGenerator.getNews(params);
                    request.returnType = NewsData.class;
                    request.method = HttpMethod.GET;
                    break;
                case ServiceLayer.MSG_PHOTOS:
                    request.url = UrlGenerator.getPhotos(params);
                    request.returnType = Photos.class;
                    request.method = HttpMethod.GET;
                    break;
                case ServiceLayer.MSG_ALBUMS:
                    request.url = UrlGenerator.getAlbums(params);
                    request.returnType = Albums.class;
                    request.method = HttpMethod.GET;
                    break;
                case ServiceLayer.MSG_VIDEOS:
                    request.url = UrlGenerator.getVideos(params);
                    request.returnType = Videos.class;
                    request.method = HttpMethod.GET;
                    break;
                case ServiceLayer.MSG_FB_VIDEO:
                    request.returnType = FbVideos.class;
                    request.url = UrlGenerator.getFbVideo(params);
                    request.method = HttpMethod.GET;
                    break;
                case ServiceLayer.MSG_LINKS:
                    request.url = UrlGenerator.getLinks(params);
                    request.returnType = Links.class;
                    request.method = HttpMethod.GET;
                    break;
                // The store case uses Links as its Gson target, the same type as the links case,
                // so both responses parse into one model.
                case ServiceLayer.MSG_STORE:
                    request.url = UrlGenerator.getStore(params);
                    request.returnType = Links.class;
                    request.method = HttpMethod.GET;
                    break;
                case ServiceLayer.MSG_SHOWS:
                    request.url = UrlGenerator.getShows(params);
                    request.returnType = Shows.class;
                    request.method = HttpMethod.GET;
                    break;
                case ServiceLayer.MSG_LOCATION:
                    request.url = UrlGenerator.getLocation(params);
                    request.returnType = Location.class;
                    request.method = HttpMethod.GET;
                    break;
                // With Object.class as the target, Gson maps the body to its generic forms (maps,
                // lists, strings, numbers) rather than to a model class.
                case ServiceLayer.MSG_GCM_REGISTRATION_ID:
                    request.url = UrlGenerator.getGCMRegistration(params);
                    request.returnType = Object.class;
                    request.method = HttpMethod.GET;
                    break;
                case ServiceLayer.MSG_HOMESCREENS:
                    request.url = UrlGenerator.getHomescreens(params);
                    request.returnType = Homescreens.class;
                    request.method = HttpMethod.GET;
                    break;
                case ServiceLayer.MSG_COUPONS:
                    request.url = UrlGenerator.getCoupons(params);
                    request.returnType = Coupons.class;
                    request.method = HttpMethod.GET;
                    break;
                // This is a POST without a body: data is not copied here, so any data set on the
                // Builder is ignored for this code.
                case ServiceLayer.MSG_COUPON_REDEEM:
                    request.url = UrlGenerator.getCouponRedeem(params);
                    request.returnType = Object.class;
                    request.method = HttpMethod.POST;
                    break;
                case ServiceLayer.MSG_FANWALL:
                    request.url = UrlGenerator.getFanWall(params);
                    request.returnType = Comments.class;
                    request.method = HttpMethod.GET;
                    break;
                case ServiceLayer.MSG_SOCIAL_REGISTER:
                    request.url = UrlGenerator.getSocialLogin(params);
                    request.returnType = Object.class;
                    request.method = HttpMethod.GET;
                    break;
                case ServiceLayer.MSG_SELECT_HASHTAG:
                    request.url = UrlGenerator.getUserFromHashTag(params);
                    request.returnType = User.class;
                    request.method = HttpMethod.GET;
                    break;
                case ServiceLayer.MSG_COMMENTS:
                    request.url = UrlGenerator.getComments(params);
                    request.returnType = Comments.class;
                    request.method = HttpMethod.GET;
                    break;
                // Both like cases use UrlGenerator.getLike and Like.class. They differ only in
                // method: GET here, POST for MSG_FB_LIKE_INTERNAL.
                case ServiceLayer.MSG_LIKES_INTERNAL:
                    request.returnType = Like.class;
                    request.url = UrlGenerator.getLike(params);
                    request.method = HttpMethod.GET;
                    break;
                case ServiceLayer.MSG_FB_LIKE_INTERNAL:
                    request.method = HttpMethod.POST;
                    request.returnType = Like.class;
                    request.url = UrlGenerator.getLike(params);
                    break;
                // This is one of the two cases that copy the Builder's data into the request body.
                // Its response is parsed as a plain Object.
                case ServiceLayer.MSG_COMMENT:
                    request.method = HttpMethod.POST;
                    request.data = data;
                    request.returnType = Object.class;
                    request.url = UrlGenerator.getComment(params);
                    break;
                // This POST also carries a body, but unlike the comment post its response is
                // parsed into Favorites.
                case ServiceLayer.MSG_FAVORITES:
                    request.method = HttpMethod.POST;
                    request.returnType = Favorites.class;
                    request.data = data;
                    request.url = UrlGenerator.getFavorites(params);
                    break;
                // The count lookups parse into dedicated count types rather than the Comments type
                // used by MSG_FB_COMMENTS.
                case ServiceLayer.MSG_FB_LIKE_COUNT:
                    request.returnType = LikeCount.class;
                    request.method = HttpMethod.GET;
                    request.url = UrlGenerator.getFbLikeCount(params);
                    break;
                case ServiceLayer.MSG_FB_COMMENT_COUNT:
                    request.returnType = CommentCount.class;
                    request.method = HttpMethod.GET;
                    request.url = UrlGenerator.getFbCommentCount(params);
                    break;
                case ServiceLayer.MSG_FB_COMMENTS:
                    request.method = HttpMethod.GET;
                    request.returnType = Comments.class;
                    request.url = UrlGenerator.getFbComments(params);
                    break;
                // Tracks is the same Parcelable type that MusicService reads from its data intent.
                case ServiceLayer.MSG_TRACKS:
                    request.url = UrlGenerator.getTracks(params);
                    request.returnType = Tracks.class;
                    request.method = HttpMethod.GET;
                    break;
            }
            return request;
        }
    }
}
