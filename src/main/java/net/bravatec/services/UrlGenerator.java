/*
 * Builds request URLs for the app's backend and for Graph API queries, almost entirely by string
 * concatenation, with everything static and no state shared between calls. Most backend builders
 * come in pairs: one takes fixed arguments and appends named "/key/value" segments itself, the
 * other takes a map and hands it to encodeParams, which empties that map as it goes. Both forms
 * start from AppData.API plus a fixed endpoint path and end with the getVersion and getPlatform
 * suffixes. getImageUrl rewrites Cloudinary image URLs with a resize and rounding transformation,
 * and appendURIParams adds a form-encoded query string to an existing URI.
 */
package net.bravatec.services;

import com.cloudinary.Cloudinary;
import com.cloudinary.Transformation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.bravatec.apis.FbUser;
import net.bravatec.apis.Message;
import net.bravatec.constants.AppData;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class UrlGenerator {
    private static final String API_URL_PATTERN = "http://%s/api3/";
	/**
	 * Used only by appendURIParams, as the charset that URLEncodedUtils.format encodes parameter
	 * values with.
	 */
	private static final String encoding = "UTF-8";

	/**
	 * Relative paths that begin with "/" are prefixed with AppData.API, so "/content/x" becomes
	 * AppData.API + "/content/x". Any other string, such as an already absolute URL, is returned
	 * unchanged. A null uri throws NullPointerException from startsWith.
	 */
	public static String makeURI(String uri) {
		return uri.startsWith("/") ? AppData.API + uri : uri;
	}

	/**
	 * Turns each entry into a "/key/value" path segment. Only spaces are escaped, as %20, and
	 * every other character is appended raw. The order of the segments is the map's iteration
	 * order, so a LinkedHashMap keeps insertion order and a HashMap gives no fixed order. For
	 * example, a LinkedHashMap {userid=7, q="a b"} yields "/userid/7/q/a%20b", and an empty map
	 * yields "". The map must be mutable: removing through the iterator on an unmodifiable map
	 * throws UnsupportedOperationException, and a null key or value throws NullPointerException at
	 * toString.
	 */
	public static String encodeParams(Map<String, String> params) {
        StringBuilder urlParams = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            // The raw Map.Entry type makes getKey and getValue return Object, which is why
            // toString is called before the replace.
            Map.Entry pairs = it.next();
            String key = pairs.getKey().toString().replace(" ", "%20");
            String value = pairs.getValue().toString().replace(" ", "%20");
            urlParams.append("/").append(key).append("/").append(value);
            it.remove(); // consumes the map: each entry is removed once appended
        }
        return urlParams.toString();
    }

    /**
     * Required fields are appended even when they are null, which appends the text "null".
     * Location and employer are added only when StringUtils.isEmpty reports them non-null and
     * non-empty. Apart from the space replacement at the end, no value is escaped, so a "/" inside
     * a name adds an extra path segment.
     */
    public static String getSocialLogin(String userId, String uniqueId, FbUser user) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("device/login/userid/").append(userId);
        builder.append("/uniqueid/").append(uniqueId);
        builder.append("/socialid/").append(user.getId());
        builder.append("/name/").append(user.getName());
        builder.append("/email/").append(user.getEmail());
        builder.append("/gender/").append(user.getGender());
        if (!StringUtils.isEmpty(user.getLocation())) {
            builder.append("/location/").append(user.getLocation());
        }
        if (!StringUtils.isEmpty(user.getEmployerName())) {
            builder.append("/employer/").append(user.getEmployerName());
        }
        builder.append(getVersion()).append(getPlatform());
        // The replacement covers the whole assembled URL, base and suffixes included, so a name
        // "Ann Lee" is sent as "/name/Ann%20Lee".
        return builder.toString().replace(" ", "%20");
    }

    /**
     * The map values already had their spaces replaced by encodeParams, so this final replace only
     * affects spaces in the endpoint base or the version suffix. The caller's map is empty after
     * the call.
     */
    public static String getSocialLogin(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("device/login").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString().replace(" ", "%20");
    }

    /**
     * There is no final space replacement here, so only spaces inside the map entries are escaped.
     * For example, {userid=7} gives AppData.API + "device/init/userid/7/version/" +
     * AppData.VERSION + "/platform/2".
     */
    public static String getSettings(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("device/init").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();

    }

    /**
     * The fixed-argument builders append their arguments verbatim, with no escaping at all, so
     * callers must pass values that are already path-safe.
     */
    public static String getSettings(String userId, String deviceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("device/init/userid/").append(userId);
        builder.append("/deviceId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    /**
     * The registrationId is sent under the "token" key; uniqueId and token follow userid in that
     * order.
     */
    public static String getGCMRegistration(String userId, String uniqueId, String registrationId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("device/register/userid/").append(userId);
        builder.append("/uniqueid/").append(uniqueId);
        builder.append("/token/").append(registrationId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getGCMRegistration(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("device/register").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getCopyright(String userId, String lang) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("copyright/webview/userid/").append(userId);
        builder.append("/lang/").append(lang);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getCopyright(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("copyright/webview").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getAlbums(String userId, String deviceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/albums/userid/").append(userId);
        builder.append("/deviceId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getAlbums(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/albums").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getCourses(String userId, String deviceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/courses/userid/").append(userId);
        builder.append("/deviceId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getHomescreens(String userId, String deviceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/homescreens/userid/").append(userId);
        builder.append("/deviceId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getHomescreens(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/homescreens").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    /**
     * The albumId segment is written before deviceId, which is not the order of the parameters,
     * giving ".../userid/U/albumId/A/deviceId/D".
     */
    public static String getPhotos(String userId, String deviceId, String albumId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/photos/userid/").append(userId);
        builder.append("/albumId/").append(albumId);
        builder.append("/deviceId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    /**
     * As with every map-based builder, the caller's map is emptied by encodeParams, so build a
     * fresh map for each request.
     */
    public static String getPhotos(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/photos").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getVideos(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/videos").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getVideos(String userId, String deviceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/videos/userid/").append(userId);
        builder.append("/deviceId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getNews(String userId, String deviceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/news/userid/").append(userId);
        builder.append("/deviceId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getNews(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/news").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    /**
     * getLinks and getStore hit the same content/links endpoint and differ only in the fixed "cat"
     * segment, "link" here and "store" below.
     */
    public static String getLinks(String userId, String deviceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/links/cat/link/userid/").append(userId);
        builder.append("/deviceId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getLinks(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/links/cat/link").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getStore(String userId, String deviceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/links/cat/store/userid/").append(userId);
        builder.append("/deviceId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getStore(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/links/cat/store").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getShows(String userId, String deviceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/shows/userid/").append(userId);
        builder.append("/deviceId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getShows(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/shows").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getTracks(String userId, String deviceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/tracks/userid/").append(userId);
        builder.append("/deviceId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getTracks(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/tracks").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getFanWall(String userId, String deviceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/fanwall/userid/").append(userId);
        builder.append("/deviceId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    /**
     * Only null omits the memberid segment; an empty string still appends "/memberid/" followed by
     * an empty value.
     */
    public static String getTrainingPlan(String userId, String deviceId, String memberId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/trainingplans/userid/").append(userId);
        builder.append("/deviceId/").append(deviceId);
        if(memberId != null)
            builder.append("/memberid/").append(memberId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getExercises(String userId, String deviceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/exercises/userid/").append(userId);
        builder.append("/deviceId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getCollections(String userId, String deviceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/collections/userid/").append(userId);
        builder.append("/deviceId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    /**
     * Targets the same social/comment endpoint as getComment, but with the type fixed to fanwall
     * and the typeid fixed to 0, so the request is not tied to a specific content item.
     */
    public static String getFanWallAdd(String userId, String uniqueId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("social/comment/userid/").append(userId);
        builder.append("/type/fanwall/typeid/0/uniqueid/").append(uniqueId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getFanWall(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/fanwall").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    /**
     * The parameter named deviceId is sent under the key "uniqueId". getLikes, getComment,
     * getFavorites and the coupon builders do the same, while getComments sends it as "deviceId".
     */
    public static String getLike(String userId, String deviceId, String type, String typeId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("social/like/userid/").append(userId);
        builder.append("/type/").append(type);
        builder.append("/typeId/").append(typeId);
        builder.append("/uniqueId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getLike(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("social/like").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getLikes(String userId, String deviceId, String type, String typeId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("social/likes/userid/").append(userId);
        builder.append("/type/").append(type);
        builder.append("/typeId/").append(typeId);
        builder.append("/uniqueId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getLikes(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("social/likes").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    /**
     * Unlike the like and comment builders, this one sends the device identifier under the key
     * "deviceId".
     */
    public static String getComments(String userId, String deviceId, String type, String typeId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("social/comments/userid/").append(userId);
        builder.append("/type/").append(type);
        builder.append("/typeId/").append(typeId);
        builder.append("/deviceId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getComments(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("social/comments").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getFavorites(String userId, String deviceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("social/favorites/userid/").append(userId);
        builder.append("/uniqueId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getFavorites(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("social/favorites").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getComment(String userId, String deviceId, String type, String typeId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("social/comment/userid/").append(userId);
        builder.append("/type/").append(type);
        builder.append("/typeId/").append(typeId);
        builder.append("/uniqueId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getComment(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("social/comment").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    /**
     * The FQL query text is already percent-encoded, and trackId is appended raw as the value in
     * the WHERE clause.
     */
    public static String getFbVideo(String trackId) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://graph.facebook.com/fql?q=SELECT%20src%20FROM%20video%20WHERE%20vid=").append(trackId);
        return builder.toString();
    }

    public static String getFbVideo(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        // This map variant reads only the "vid" key through get and neither removes nor encodes
        // anything, so the map is left intact. A missing key appends the text "null".
        builder.append("https://graph.facebook.com/fql?q=SELECT%20src%20FROM%20video%20WHERE%20vid=").append(params.get("vid"));
        return builder.toString();
    }

    public static String getFbLikeCount(String facebookId) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://graph.facebook.com/fql?q=SELECT%20user_id%20FROM%20like%20WHERE%20object_id=").append(facebookId);
        return builder.toString();
    }

    /**
     * Reads only the "id" key; other entries in the map are ignored and the map is not modified.
     */
    public static String getFbLikeCount(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://graph.facebook.com/fql?q=SELECT%20user_id%20FROM%20like%20WHERE%20object_id=").append(params.get("id"));
        return builder.toString();
    }

    public static String getFbCommentCount(String facebookId) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://graph.facebook.com/fql?q=SELECT%20fromid%20FROM%20comment%20WHERE%20object_id=").append(facebookId);
        return builder.toString();
    }

    /**
     * This map variant selects user_id from comment, reading the object id from the "id" key.
     */
    public static String getFbCommentCount(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://graph.facebook.com/fql?q=SELECT%20user_id%20FROM%20comment%20WHERE%20object_id=").append(params.get("id"));
        return builder.toString();
    }

    /**
     * The hash is appended raw under device/preview; the map overload below sends the same
     * endpoint with segments from encodeParams.
     */
    public static String getUserFromHashTag(String hash) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("device/preview/hash/").append(hash);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getUserFromHashTag(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("device/preview").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    /**
     * The fixed limit=100 query parameter caps the size of the comments page requested from the
     * Graph API.
     */
    public static String getFbComments(String facebookId) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://graph.facebook.com/").append(facebookId);
        builder.append("/comments?limit=100");
        return builder.toString();
    }

    public static String getFbComments(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://graph.facebook.com/").append(params.get("id"));
        builder.append("/comments?limit=100");
        return builder.toString();
    }

    /**
     * locationId is written before deviceId even though it is the first parameter, giving
     * ".../userid/U/locationId/L/deviceId/D".
     */
    public static String getLocation(String locationId, String userId, String deviceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/location/userid/").append(userId);
        builder.append("/locationId/").append(locationId);
        builder.append("/deviceId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getLocations(String userId, String deviceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/locations/userid/").append(userId);
        builder.append("/deviceId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getFranchisees(String userId, String deviceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/franchisees/userid/").append(userId);
        builder.append("/deviceId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getMenu(String userId, String deviceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/menus/userid/").append(userId);
        builder.append("/deviceId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getTopUsers(String userId, String deviceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("social/topusers/userid/").append(userId);
        builder.append("/deviceId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getLocation(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/location").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    /**
     * The deviceId argument is sent as "uniqueId" on this content endpoint.
     */
    public static String getCoupons(String userId, String deviceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/coupons/userid/").append(userId);
        builder.append("/uniqueId/").append(deviceId);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getCoupons(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/coupons").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    /**
     * All four values are appended raw in the order userid, uniqueId, couponid, couponnumber
     * before the version and platform suffixes.
     */
    public static String getCouponRedeem(String userId, String deviceId, String couponId, String couponNumber) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("social/couponredeem/userid/").append(userId);
        builder.append("/uniqueId/").append(deviceId);
        builder.append("/couponid/").append(couponId);
        builder.append("/couponnumber/").append(couponNumber);
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getCouponRedeem(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("social/couponredeem").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    /**
     * The object type and id from the message become "/type/T/id/I" or "/id/I/type/T" segments.
     * Which order appears depends on HashMap iteration, which is not specified. The map is local,
     * so its emptying by encodeParams has no effect outside this method.
     */
    public static String getNotificationData(Message message, String deviceId, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("type", message.getObjectType());
        params.put("id", message.getObjectId());

        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("content/object/userid/").append(userId);
        builder.append("/uniqueId/").append(deviceId).append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    public static String getApiEndpointHostUrl(String apiUrl) {
        return String.format(API_URL_PATTERN, apiUrl);
    }

    /**
     * Only non-empty URLs containing "cloudinary" are rewritten; null, empty and other URLs are
     * returned unchanged. The URL's last "." must come after its last "/", otherwise substring
     * throws StringIndexOutOfBoundsException.
     */
    public static String getImageUrl(Cloudinary cloudinary, String url, int width, int height, int cornerRadius) {
        String resultUrl = url;

        if (!StringUtils.isEmpty(url) && url.contains("cloudinary")) {
            // The public name keeps the leading slash and drops the extension. For example,
            // ".../upload/v1/abc.jpg" gives "/abc", which is then generated as "/abc.png".
            String name = url.substring(url.lastIndexOf("/"), url.lastIndexOf("."));

            Transformation transformation = new Transformation();
            // Zero or negative sizes leave that dimension unset, so Cloudinary keeps it from the
            // source while the other one still applies.
            if (width > 0) transformation.width(width);
            if (height > 0) transformation.height(height);

            // The fill crop and the corner radius are always set, so a radius of 0 is sent
            // explicitly. The output is always requested as PNG, whatever the original extension
            // was.
            transformation.crop("fill");
            transformation.radius(cornerRadius);

            resultUrl = cloudinary.url().transformation(transformation).generate(name + ".png");
        }

        return resultUrl;
    }

    /**
     * The caller's map is consumed by encodeParams, like every other map-based builder.
     */
    public static String getUpdateProfile(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppData.API).append("device/profile_update").append(encodeParams(params));
        builder.append(getVersion()).append(getPlatform());
        return builder.toString();
    }

    /**
     * Nearly every backend builder ends with this suffix followed by getPlatform; the Graph API
     * builders add neither.
     */
    public static String getVersion() {
        return "/version/" + AppData.VERSION;
    }

    /**
     * Returns a constant platform segment with no dependence on any input.
     */
    public static String getPlatform() {
        return "/platform/2";
    }

    public static String appendURIParams(String uri, List<NameValuePair> params) {
        String paramsForm;
        if (params == null) {
            paramsForm = "";
        } else {
            paramsForm = URLEncodedUtils.format(params, encoding);
        }

        StringBuilder builder = new StringBuilder(uri);
        // The length check also skips the separator when every pair encodes to nothing, so a URI
        // never gets a dangling "?" or "&".
        if (paramsForm.length() > 0) {
            if (uri.contains("?") == false) {
                builder.append("?");
            } else {
                builder.append("&");
            }
            builder.append(paramsForm);
        }
        return builder.toString();
    }
}
