/*
 * Models one coupon deserialized from JSON by Gson, where flags and dates all arrive as strings,
 * and turns those strings into display values and status checks. Date checks parse "yyyy-MM-dd
 * HH:mm:ss" text in the device time zone and compare it with the current time, and treat blank
 * text or the all-zero date as having no date. isActive, isAvailable and isPast classify a coupon
 * through a shared filtered flag, so the result of isPast depends on which of the other two checks
 * ran before it. Every JSON-backed field is copied through a Parcel in a fixed order, but the
 * filtered flag is not.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.bravatec.interace.DataProvider;

import org.apache.commons.lang3.StringUtils;

public class Coupon implements Parcelable, DataProvider {
    @SerializedName("coupon_id")
    private String id;
    @SerializedName("coupon_number")
    private String number;
    @SerializedName("coupon_type")
    private String type;
    @SerializedName("image_path")
    private String imagePath;
    @SerializedName("thumb_url")
    private String thumbUrl;
    @SerializedName("share_image_url")
    private String shareImageUrl;
    @SerializedName("share_text")
    private String shareText;
    @SerializedName("fb_place_id")
    private String placeId;
    private String title;
    private String desc;
    private String value;
    @SerializedName("required_count")
    private String requiredCount;
    @SerializedName("action_count")
    private String actionCount;
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("exp_date")
    private String expireDate;
    private String redeemed;
    private String earned;
    @SerializedName("facebook_post")
    private String facebookPost;
    @SerializedName("fb_post")
    private String facebookPostType;
    @SerializedName("facebook_checkin")
    private String facebookCheckin;
    @SerializedName("members_only")
    private String membersOnly;

    /**
     * Not serialized by Gson's mapping or by the Parcel, so every fresh or unparcelled coupon
     * starts false; isActive and isAvailable only ever set it to true, and isPast reads it to drop
     * coupons that were already placed in the active or available group.
     */
    private boolean filtered = false;

    public Coupon() {
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the thumbnail URL rather than imagePath, which this class exposes as the cover
     * through getCoverUrl.
     */
    @Override
    public String getImagePath() {
        return thumbUrl;
    }

    public String getCoverUrl() {
        return imagePath;
    }

    public void setCoverPath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The subtitle shown through DataProvider is the raw value string, unformatted.
     */
    @Override
    public String getSubTitle() {
        return getValue();
    }

    @Override
    public String getDescription() {
        return desc;
    }

    public void setDescription(String description) {
        this.desc = description;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRequiredCount() {
        return requiredCount;
    }

    public void setRequiredCount(String requiredCount) {
        this.requiredCount = requiredCount;
    }

    public String getActionCount() {
        return actionCount;
    }

    public void setActionCount(String actionCount) {
        this.actionCount = actionCount;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getRedeemed() {
        return redeemed;
    }

    /**
     * Only the exact string "1" counts, so null, "0" or any other text means not redeemed;
     * isEarned and isMembersOnly use the same rule.
     */
    public boolean isRedeemed() {
        return "1".equals(redeemed);
    }

    public void setRedeemed(String redeemed) {
        this.redeemed = redeemed;
    }

    public String getEarned() {
        return earned;
    }

    public boolean isEarned() {
        return "1".equals(earned);
    }

    public void setEarned(String earned) {
        this.earned = earned;
    }

    public String getFacebookPost() {
        return facebookPost;
    }

    public void setFacebookPost(String facebookPost) {
        this.facebookPost = facebookPost;
    }

    public String getFacebookPostType() {
        return facebookPostType;
    }

    public void setFacebookPostType(String postType) {
        this.facebookPostType = postType;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    /**
     * Any non-empty value other than "0" counts, so "2" makes this true, while isFacebookCoupon
     * below accepts only "1" for the post field.
     */
    public boolean isFacebookPost() {
        return !StringUtils.isEmpty(facebookPost) && !"0".equals(facebookPost);
    }

    public String getFacebookCheckin() {
        return facebookCheckin;
    }

    public boolean isFacebookCheckin() {
        return !StringUtils.isEmpty(facebookCheckin);
    }

    /**
     * True when any check-in text is present or the post flag is exactly "1"; with the post flag
     * "2" and no check-in, isFacebookPost is true but this is false.
     */
    public boolean isFacebookCoupon() {
        return !StringUtils.isEmpty(facebookCheckin) || "1".equals(facebookPost);
    }

    public void setFacebookCheckin(String facebookCheckin) {
        this.facebookCheckin = facebookCheckin;
    }

    public String getMemberOnly() {
        return membersOnly;
    }

    public void setMemberOnly(String memberOnly) {
        this.membersOnly = memberOnly;
    }

    public boolean isMembersOnly() {
        return membersOnly != null && membersOnly.equals("1");
    }

    /**
     * A coupon is active only when it is earned and not redeemed, and it has either no start date
     * or a start already reached, and either no expiry or an expiry not yet reached. Example:
     * earned "1", redeemed "0", start date the all-zero value, expiry in the past gives active
     * false, because isExpired and hasExpireDate are both true.
     */
    public boolean isActive() {
        boolean active = true;
        if (!isEarned() || (!isStarted() && hasStartDate()) || (isExpired() && hasExpireDate()) || isRedeemed()) {
            active = false;
        } else {
            // Side effect: an active coupon is marked so that a later isPast call returns false
            // for it.
            filtered = true;
        }

        return active;
    }

    public boolean isAvailable() {
        boolean available = true;
        // isActive runs first and may set filtered, which is why an active coupon reaches isPast
        // as false and is not also counted as past.
        if (isActive() || isPast()) {
            available = false;
        } else {
            // mark as filtered so it can't be included in past coupons
            filtered = true;
        }

        return available;
    }

    /**
     * The result depends on earlier calls: a redeemed or expired coupon is past only if neither
     * isActive nor isAvailable has already marked it filtered on this instance.
     */
    public boolean isPast() {
        return !filtered && (isRedeemed() || isExpired());
    }

    public boolean isExpired() {
        boolean expired = false;
        // Blank text, the all-zero date and unparseable text all count as not expired.
        if (!StringUtils.isBlank(expireDate) && !"0000-00-00 00:00:00".equals(expireDate)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                Date date = sdf.parse(expireDate);

                // An expiry exactly equal to the current millisecond already counts as expired.
                if (date.getTime() <= Calendar.getInstance().getTimeInMillis()) {
                    expired = true;
                }
            } catch (ParseException ignore) {
            }
        }

        return expired;
    }

    public boolean isStarted() {
        boolean started = false;
        if (!StringUtils.isBlank(startDate) && !"0000-00-00 00:00:00".equals(startDate)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                Date date = sdf.parse(startDate);

                if (date.getTime() <= Calendar.getInstance().getTimeInMillis()) {
                    started = true;
                }
            } catch (ParseException e) {
                // Unlike isExpired, text that cannot be parsed counts as already started, so a
                // malformed start date never blocks activation.
                started = true;
            }
        }

        return started;
    }

    public boolean hasStartDate() {
        return !StringUtils.isBlank(startDate) && !"0000-00-00 00:00:00".equals(startDate);
    }

    /**
     * Only the all-zero value counts as no expiry here; null or blank still returns true, but then
     * isExpired is false, so isActive's expiry clause stays false either way.
     */
    public boolean hasExpireDate() {
        return !"0000-00-00 00:00:00".equals(expireDate);
    }

    /**
     * Builds a medium date plus short time in the device locale, for example a date followed by a
     * space and an hour and minute; blank, all-zero or unparseable input returns an empty string,
     * never null.
     */
    public String getStartDateFormatted() {
        String formatted = "";

        if (!StringUtils.isBlank(startDate) && !"0000-00-00 00:00:00".equals(startDate)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

            try {
                Date date = sdf.parse(startDate);
                formatted = dateFormat.format(date) + " " + timeFormat.format(date);
            } catch (ParseException ignore) {
            }
        }

        return formatted;
    }

    /**
     * Same conversion and the same empty-string fallbacks as getStartDateFormatted, applied to the
     * expiry.
     */
    public String getExpireDateFormatted() {
        String formatted = "";

        if (!StringUtils.isBlank(expireDate) && !"0000-00-00 00:00:00".equals(expireDate)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

            try {
                Date date = sdf.parse(expireDate);
                formatted = dateFormat.format(date) + " " + timeFormat.format(date);
            } catch (ParseException ignore) {
            }
        }

        return formatted;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * Falls back to the cover image path when no share image URL is set or it is empty.
     */
    public String getPostImageUrl() {
        return StringUtils.isEmpty(shareImageUrl) ? imagePath : shareImageUrl;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor exactly, because strings
     * are read back by position and not by name.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.number);
        dest.writeString(this.type);
        dest.writeString(this.imagePath);
        dest.writeString(this.thumbUrl);
        dest.writeString(this.shareImageUrl);
        dest.writeString(this.shareText);
        dest.writeString(this.placeId);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.value);
        dest.writeString(this.requiredCount);
        dest.writeString(this.actionCount);
        dest.writeString(this.startDate);
        dest.writeString(this.expireDate);
        dest.writeString(this.redeemed);
        dest.writeString(this.earned);
        dest.writeString(this.facebookPost);
        dest.writeString(this.facebookPostType);
        dest.writeString(this.facebookCheckin);
        dest.writeString(this.membersOnly);
    }

    /**
     * Reads the fields in the same sequence writeToParcel wrote them; filtered is not restored, so
     * classification starts over on the copy.
     */
    protected Coupon(Parcel in) {
        this.id = in.readString();
        this.number = in.readString();
        this.type = in.readString();
        this.imagePath = in.readString();
        this.thumbUrl = in.readString();
        this.shareImageUrl = in.readString();
        this.shareText = in.readString();
        this.placeId = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        this.value = in.readString();
        this.requiredCount = in.readString();
        this.actionCount = in.readString();
        this.startDate = in.readString();
        this.expireDate = in.readString();
        this.redeemed = in.readString();
        this.earned = in.readString();
        this.facebookPost = in.readString();
        this.facebookPostType = in.readString();
        this.facebookCheckin = in.readString();
        this.membersOnly = in.readString();
    }

    public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
