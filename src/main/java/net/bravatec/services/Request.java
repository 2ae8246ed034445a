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

public class Request {

    private Type returnType;
    private HttpMethod method;
    private String url;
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

    public static class Builder {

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

        public Request build() {
            Request request = new Request();
            request.what = what;
            switch (what) {
                case 4:
                    request.url = UrlGenerator.getSettings(params);
                    request.returnType = Init.class;
                    request.method = HttpMethod.GET;
                    break;
                case 9:
                    request.url = UrlGenerator.getNews(params);
                    request.returnType = NewsData.class;
                    request.method = HttpMethod.GET;
                    break;
                case 7:
                    request.url = UrlGenerator.getPhotos(params);
                    request.returnType = Photos.class;
                    request.method = HttpMethod.GET;
                    break;
                case 5:
                    request.url = UrlGenerator.getAlbums(params);
                    request.returnType = Albums.class;
                    request.method = HttpMethod.GET;
                    break;
                case 8:
                    request.url = UrlGenerator.getVideos(params);
                    request.returnType = Videos.class;
                    request.method = HttpMethod.GET;
                    break;
                case 22:
                    request.returnType = FbVideos.class;
                    request.url = UrlGenerator.getFbVideo(params);
                    request.method = HttpMethod.GET;
                    break;
                case 10:
                    request.url = UrlGenerator.getLinks(params);
                    request.returnType = Links.class;
                    request.method = HttpMethod.GET;
                    break;
                case 11:
                    request.url = UrlGenerator.getStore(params);
                    request.returnType = Links.class;
                    request.method = HttpMethod.GET;
                    break;
                case 12:
                    request.url = UrlGenerator.getShows(params);
                    request.returnType = Shows.class;
                    request.method = HttpMethod.GET;
                    break;
                case 13:
                    request.url = UrlGenerator.getLocation(params);
                    request.returnType = Location.class;
                    request.method = HttpMethod.GET;
                    break;
                case 42:
                    request.url = UrlGenerator.getGCMRegistration(params);
                    request.returnType = Object.class;
                    request.method = HttpMethod.GET;
                    break;
                case 41:
                    request.url = UrlGenerator.getHomescreens(params);
                    request.returnType = Homescreens.class;
                    request.method = HttpMethod.GET;
                    break;
                case 33:
                    request.url = UrlGenerator.getCoupons(params);
                    request.returnType = Coupons.class;
                    request.method = HttpMethod.GET;
                    break;
                case 37:
                    request.url = UrlGenerator.getCouponRedeem(params);
                    request.returnType = Object.class;
                    request.method = HttpMethod.POST;
                    break;
                case 50:
                    request.url = UrlGenerator.getFanWall(params);
                    request.returnType = Comments.class;
                    request.method = HttpMethod.GET;
                    break;
                case 34:
                    request.url = UrlGenerator.getSocialLogin(params);
                    request.returnType = Object.class;
                    request.method = HttpMethod.GET;
                    break;
                case 49:
                    request.url = UrlGenerator.getUserFromHashTag(params);
                    request.returnType = User.class;
                    request.method = HttpMethod.GET;
                    break;
                case 30:
                    request.url = UrlGenerator.getComments(params);
                    request.returnType = Comments.class;
                    request.method = HttpMethod.GET;
                    break;
                case 51:
                    request.returnType = Like.class;
                    request.url = UrlGenerator.getLike(params);
                    request.method = HttpMethod.GET;
                    break;
                case 25:
                    request.method = HttpMethod.POST;
                    request.returnType = Like.class;
                    request.url = UrlGenerator.getLike(params);
                    break;
                case 31:
                    request.method = HttpMethod.POST;
                    request.data = data;
                    request.returnType = Object.class;
                    request.url = UrlGenerator.getComment(params);
                    break;
                case 32:
                    request.method = HttpMethod.POST;
                    request.returnType = Favorites.class;
                    request.data = data;
                    request.url = UrlGenerator.getFavorites(params);
                    break;
                case 26:
                    request.returnType = LikeCount.class;
                    request.method = HttpMethod.GET;
                    request.url = UrlGenerator.getFbLikeCount(params);
                    break;
                case 67:
                    request.returnType = CommentCount.class;
                    request.method = HttpMethod.GET;
                    request.url = UrlGenerator.getFbCommentCount(params);
                    break;
                case 27:
                    request.method = HttpMethod.GET;
                    request.returnType = Comments.class;
                    request.url = UrlGenerator.getFbComments(params);
                    break;
                case 14:
                    request.url = UrlGenerator.getTracks(params);
                    request.returnType = Tracks.class;
                    request.method = HttpMethod.GET;
                    break;
            }
            return request;
        }
    }
}
