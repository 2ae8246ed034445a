/*
 * Holds one tab's configuration as Gson fills it from JSON. Most settings arrive as strings, and
 * the flag settings count as on only when they equal "1". TabType.parse turns the numeric id into
 * a type, and that type drives both isImplemented and the default icon chosen in getIconResource.
 * The row count and the autoslide delay are parsed from their strings on each call, and the grid
 * background string is mapped through GridTabBackgroundType. Tabs pass between Android components
 * as Parcelables, with writeToParcel and the Parcel constructor walking the same field order.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import net.bravatec.R;
import net.bravatec.activity.BaseActivity;

import org.apache.commons.lang3.StringUtils;

public class Tab implements Parcelable {

	private String id;

	@SerializedName("unique_id")
	private String uniqueId;

	@SerializedName("bg")
	private String background;

	private String title;

	private String arrange;

	private String sort;

	private String layout;

	private String head;

	private String icon;

	private String content;

	/**
	 * Gson matches a dotted key like this one literally, as a single JSON key, not as a path into
	 * nested objects.
	 */
	@SerializedName("attend.position")
	private String attendPosition;

	@SerializedName("slide.align")
	private String slideAlign;

	@SerializedName("slide.scalemode")
	private String slideScalemode;

	@SerializedName("attend.enabled")
	private String attendEnabled;

	@SerializedName("autosort.enabled")
	private String autosortEnabled;

	@SerializedName("autoslide.enabled")
	private String autoslideEnabled;

	@SerializedName("autoslide.delay")
	private String autoslideDelay;

	@SerializedName("grid_item_bg_type")
	private String gridItemBackgroundType;

	@SerializedName("grid_item_bg_image")
	private String gridItemBackgroundImageUrl;

	@SerializedName("members.enabled")
	private String membersEnabled;

	@SerializedName("account_edit.enabled")
	private String accountEditEnabled;

    @SerializedName("rows")
    private String rows;

	@SerializedName("list.cat.enabled")
	private String categorization;

	@SerializedName("autoopen.enabled")
	private String autoOpen;

	@SerializedName("autoopen.tab.unique_id")
	private String autoOpenTabId;

	/**
	 * Caches the drawable chosen by getIconResource, where -1, or any value up to zero, means not
	 * yet resolved. It is also written to the parcel, so a resolved icon survives unparceling.
	 */
	private int iconResId = -1;
	/**
	 * UI selection state only; it is not written to the parcel, so an unparceled tab starts
	 * unselected.
	 */
	private boolean selected = false;

	public Tab() {}

	public String getId() {
		return id;
	}

	public boolean hasCategorization() {
		// Anything other than null or exactly "0" counts as on, so "", "1" and "2" all enable
		// categorization, unlike the "1"-only flags further down.
		return categorization != null && !categorization.equals("0");
	}

	public enum TabType {
		UNKNOWN, HOME, IMAGE, COUPON, SHOW,
		VIDEO, TRACK, FANWALL, COPYRIGHT,
		FAVORITE, LINK, ACCOUNT, TOPUSERS,
		STORE, NEWS, LOCATION, MENU, WEBPAGE,
		COURSES, FRANCHISEES, COLLECTIONS, COURSEDETAIL,
		MENUITEMS, GRIDMENU,TRAININGPLAN,COMMUNITY
		;

		/**
		 * Maps the numeric id string to a type, and null gives UNKNOWN. A non-numeric string makes
		 * Integer.parseInt throw NumberFormatException. Numbers without a case, such as 21 or 24,
		 * also give UNKNOWN.
		 */
		public static TabType parse(String id) {
			if(id == null)
				return TabType.UNKNOWN;
			int intValue = Integer.parseInt(id);
			switch (intValue) {
				case 1: return TabType.HOME;
				case 2: return TabType.IMAGE;
				case 3: return TabType.COUPON;
				case 4: return TabType.SHOW;
				case 5: return TabType.VIDEO;
				case 6: return TabType.TRACK;
				case 7: return TabType.FANWALL;
				case 8: return TabType.COPYRIGHT;
				case 9: return TabType.FAVORITE;
				case 10: return TabType.LINK;
				case 11: return TabType.ACCOUNT;
				case 12: return TabType.TOPUSERS;
				case 13: return TabType.STORE;
				case 14: return TabType.NEWS;
				case 15: return TabType.LOCATION;
				case 16: return TabType.MENU;
				case 17: return TabType.WEBPAGE;
				case 18: return TabType.COURSES;
				case 19: return TabType.FRANCHISEES;
				case 20: return TabType.COLLECTIONS;
                case 22: return TabType.GRIDMENU;
				case 23: return TabType.TRAININGPLAN;
                case 26: return TabType.COMMUNITY;
				default: return TabType.UNKNOWN;
			}
		}
		/**
		 * Matches a type name ignoring case, so "News" and "NEWS" both give NEWS. The name must
		 * not be null, because equalsIgnoreCase is called on it. The last two branches compare
		 * against the enum constant names, and anything unmatched gives UNKNOWN.
		 */
		public static TabType parseName(String name) {
			if(name.equalsIgnoreCase("news"))
			    return TabType.NEWS;
 			else if(name.equalsIgnoreCase("link"))
			    return TabType.LINK;
 			else if(name.equalsIgnoreCase("video"))
			    return TabType.VIDEO;
 			else if(name.equalsIgnoreCase("image"))
			    return TabType.IMAGE;
 			else if(name.equalsIgnoreCase("track"))
			    return TabType.TRACK;
 			else if(name.equalsIgnoreCase("location"))
			    return TabType.LOCATION;
 			else if(name.equalsIgnoreCase("show"))
			    return TabType.SHOW;
 			else if(name.equalsIgnoreCase("coursedetail"))
			    return TabType.COURSEDETAIL;
 			else if(name.equalsIgnoreCase("menu"))
			    return TabType.MENU;
 			else if(name.equalsIgnoreCase("menuitems"))
			    return TabType.MENUITEMS;
 			else if(name.equalsIgnoreCase(TabType.TRAININGPLAN.name()))
			    return TabType.TRAININGPLAN;
 			else if(name.equalsIgnoreCase(TabType.COMMUNITY.name()))
			    return TabType.COMMUNITY;
			return TabType.UNKNOWN;
		}
	}

	/**
	 * Kinds of backing for a tab's grid items, built from the raw string by getBackgroundType.
	 */
	public enum GridTabBackgroundType {
		TRANSPARENT,
		COLOR,
		IMAGE,
		UNDEFINED;

		public static GridTabBackgroundType getBackgroundType(String type) {
			if (type == null) {
				return UNDEFINED;
			}
			// Matches exactly and case-sensitively: "color" gives COLOR, but "Color" falls through
			// to UNDEFINED, as does null above.
			return type.equals("transparent") ? TRANSPARENT :
					type.equals("color") ? COLOR :
							type.equals("image") ? IMAGE : UNDEFINED;

		}
	}

	/**
	 * Resolves the id with parse on every call, so a non-numeric id throws here. A null or
	 * unmatched id yields UNKNOWN and therefore false.
	 */
	public boolean isImplemented() {
		TabType type = TabType.parse(this.id);
		switch (type) {
			case HOME:
			case IMAGE:
			case COUPON:
			case SHOW:
			case VIDEO:
			case TRACK:
			case FANWALL:
			case COPYRIGHT:
			case FAVORITE:
			case LINK:
			case ACCOUNT:
			case TOPUSERS:
			case STORE:
			case NEWS:
			case LOCATION:
			case MENU:
			case WEBPAGE:
			case COURSES:
			case FRANCHISEES:
			case COLLECTIONS:
			case TRAININGPLAN:
			case MENUITEMS:
			case COURSEDETAIL:
			case COMMUNITY:
			case GRIDMENU:
				return true;
			default:
				return false;
		}
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getBackground() {
		return background;
	}

	public String getRows() {
		return rows;
	}

    public int getRowsCount() {
		// Parses on each call, so "3" gives 3, while a null or non-numeric rows value throws
		// NumberFormatException.
		return Integer.parseInt(rows);
    }

	public String getSort() {
		return sort;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArrange() {
		return arrange;
	}

	public void setArrange(String arrange) {
		this.arrange = arrange;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isAttendEnabled() {
		// Only the exact string "1" enables this, so null, "0" or "true" all give false. The
		// autosort and autoslide checks follow the same rule.
		return attendEnabled == null ? false : attendEnabled.equals("1");
	}

	public boolean isAutosortEnabled() {
		return autosortEnabled == null ? false : autosortEnabled.equals("1");
	}

	public String getAttendPosition() {
		return attendPosition;
	}

	public int getIconResource() {
		// Runs the lookup while the cached id is zero or less. Once a positive id is stored, later
		// calls return it at once.
		if (this.iconResId <= 0) {
			if (!StringUtils.isEmpty(this.icon)) {
				// Tries the icon name as a drawable resource first. A result above zero is cached
				// and wins over the type default.
				int resId = BaseActivity.getResId(icon, R.drawable.class);
				if (resId > 0) {
					this.iconResId = resId;
					return this.iconResId;
				}
			}

			// Falls back to a default drawable for each type. Types without a case here, UNKNOWN
			// included, get the home icon, and LINK and WEBPAGE share the links icon. A
			// non-numeric id throws here through parse.
			TabType type = TabType.parse(this.id);
			switch (type) {
				case HOME:
					this.iconResId = R.drawable.tab_icon_home;
					break;
				case IMAGE:
					this.iconResId = R.drawable.tab_icon_photos;
					break;
				case COUPON:
					this.iconResId = R.drawable.tab_icon_coupon;
					break;
				case SHOW:
					this.iconResId = R.drawable.tab_icon_shows;
					break;
				case VIDEO:
					this.iconResId = R.drawable.tab_icon_video;
					break;
				case TRACK:
					this.iconResId = R.drawable.tab_icon_music;
					break;
				case FANWALL:
					this.iconResId = R.drawable.tab_icon_fanwall;
					break;
				case COPYRIGHT:
					this.iconResId = R.drawable.tab_icon_copyright;
					break;
				case FAVORITE:
					this.iconResId = R.drawable.tab_icon_favourites;
					break;
				case LINK:
					this.iconResId = R.drawable.tab_icon_links;
					break;
				case ACCOUNT:
					this.iconResId = R.drawable.tab_icon_accounts;
					break;
				case TOPUSERS:
					this.iconResId = R.drawable.tab_icon_topuser;
					break;
				case STORE:
					this.iconResId = R.drawable.tab_icon_store;
					break;
				case NEWS:
					this.iconResId = R.drawable.tab_icon_news;
					break;
				case LOCATION:
					this.iconResId = R.drawable.tab_icon_locations;
					break;
				case MENU:
					this.iconResId = R.drawable.tab_icon_menus;
					break;
				case WEBPAGE:
					this.iconResId = R.drawable.tab_icon_links;
					break;
				default:
					this.iconResId = R.drawable.tab_icon_home;
					break;
			}
		}
		return this.iconResId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public boolean isAutoslideEnabled() {
		return autoslideEnabled == null ? false : autoslideEnabled.equals("1");
	}

	public int getAutoslideDelay() {
		int autoslideDelayValue = 0;
        // A null value gives 0. Otherwise Integer.valueOf parses the string, so "5" gives 5, and a
        // non-numeric value throws NumberFormatException.
        if (this.autoslideDelay != null) {
			autoslideDelayValue = Integer.valueOf(this.autoslideDelay);
		}
		return autoslideDelayValue;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSlideAlign() {
		return slideAlign;
	}

	public String getSlideScaleMode() {
		return slideScalemode;
	}

	public String getGridItemBackgroundType() {
		return gridItemBackgroundType;
	}

	public void setGridItemBackgroundType(String gridItemBackgroundType) {
		this.gridItemBackgroundType = gridItemBackgroundType;
	}

	public GridTabBackgroundType getGridTabItemBackgroundType() {
		// Maps the raw string again on each call, using the exact, case-sensitive matches of
		// getBackgroundType.
		return GridTabBackgroundType.getBackgroundType(this.gridItemBackgroundType);
	}

	public String getGridItemBackgroundImageUrl() {
		return gridItemBackgroundImageUrl;
	}

	public void setGridItemBackgroundImageUrl(String gridItemBackgroundImageUrl) {
		this.gridItemBackgroundImageUrl = gridItemBackgroundImageUrl;
	}

	public String getAutoOpen() {
		return autoOpen;
	}

	public void setAutoOpen(String autoOpen) {
		this.autoOpen = autoOpen;
	}

	public String getAutoOpenTabId() {
		return autoOpenTabId;
	}

	public boolean isAutoOpen() {
		// Putting the constant first keeps a null autoOpen from throwing, so null gives false. The
		// members and account-edit state getters use the same pattern.
		return "1".equals(this.autoOpen);
	}


	public void setAutoOpenTabId(String autoOpenTabId) {
		this.autoOpenTabId = autoOpenTabId;
	}

	public String getMembersEnabled() {
		return membersEnabled;
	}

	public boolean getMembersEnabledState() {
		return "1".equals(this.membersEnabled);
	}

	public void setMembersEnabled(String membersEnabled) {
		this.membersEnabled = membersEnabled;
	}

	public String getAccountEditEnabled() {
		return accountEditEnabled;
	}

	public void setAccountEditEnabled(String accountEditEnabled) {
		this.accountEditEnabled = accountEditEnabled;
	}

	public boolean getAccountEditEnabledState() {
		return "1".equals(this.accountEditEnabled);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel values are read back by position, so this order must match the Parcel constructor
		// exactly. A new field has to be added at the same place in both.
		dest.writeString(this.id);
		dest.writeString(this.uniqueId);
		dest.writeString(this.background);
		dest.writeString(this.title);
		dest.writeString(this.arrange);
		dest.writeString(this.sort);
		dest.writeString(this.layout);
		dest.writeString(this.head);
		dest.writeString(this.icon);
		dest.writeInt(this.iconResId);
		dest.writeString(this.autoslideDelay);
		dest.writeString(this.autoslideEnabled);
		dest.writeString(this.content);
		dest.writeString(this.slideAlign);
		dest.writeString(this.slideScalemode);
		dest.writeString(this.attendEnabled);
		dest.writeString(this.attendPosition);
		dest.writeString(this.autosortEnabled);
		dest.writeString(this.categorization);
		dest.writeString(this.gridItemBackgroundImageUrl);
		dest.writeString(this.gridItemBackgroundType);
		dest.writeString(this.rows);
		dest.writeString(this.autoOpen);
		dest.writeString(this.autoOpenTabId);
		dest.writeString(this.membersEnabled);
		dest.writeString(this.accountEditEnabled);
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them, including the single int for
	 * iconResId. Any mismatch shifts every later value into the wrong field.
	 */
	protected Tab(Parcel in) {
		this.id = in.readString();
		this.uniqueId = in.readString();
		this.background = in.readString();
		this.title = in.readString();
		this.arrange = in.readString();
		this.sort = in.readString();
		this.layout = in.readString();
		this.head = in.readString();
		this.icon = in.readString();
		this.iconResId = in.readInt();
		this.autoslideDelay = in.readString();
		this.autoslideEnabled = in.readString();
		this.content = in.readString();
		this.slideAlign = in.readString();
		this.slideScalemode = in.readString();
		this.attendEnabled = in.readString();
		this.attendPosition = in.readString();
		this.autosortEnabled = in.readString();
		this.categorization = in.readString();
		this.gridItemBackgroundImageUrl = in.readString();
		this.gridItemBackgroundType = in.readString();
		this.rows = in.readString();
		this.autoOpen = in.readString();
		this.autoOpenTabId = in.readString();
		this.membersEnabled = in.readString();
		this.accountEditEnabled = in.readString();
	}

	/**
	 * Lets Android rebuild tabs, and arrays of tabs, from a Parcel through the protected
	 * constructor.
	 */
	public static final Creator<Tab> CREATOR = new Creator<Tab>() {
		@Override
		public Tab createFromParcel(Parcel source) {
			return new Tab(source);
		}

		@Override
		public Tab[] newArray(int size) {
			return new Tab[size];
		}
	};

}
