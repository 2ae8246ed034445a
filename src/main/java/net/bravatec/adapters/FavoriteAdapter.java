/*
 * Shows a list of favourites of one kind, where the TabType given to the constructor decides how
 * every Parcelable in data is cast and read. The four getters getTitle, getThumbUrl,
 * getDescription and getTime map each kind to the values shown in the title, image, date and
 * description slots, returning null or an empty string where a kind has no such value. getView
 * hides each slot whose value is empty. MENU rows also get a social bar with like, comment, share
 * and favourite buttons. getAdditionalView builds that bar once per inflated row, and
 * setUpAdditionalView refreshes it on each bind. Button taps reach a SocialBarListener, which
 * calls the hosting TabActivity, changes the item in place and calls notifyDataSetChanged so the
 * rows redraw.
 */
package net.bravatec.adapters;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.bravatec.R;
import net.bravatec.activity.TabActivity;
import net.bravatec.apis.CourseEntries;
import net.bravatec.apis.Location;
import net.bravatec.apis.News;
import net.bravatec.apis.Photo;
import net.bravatec.apis.Show;
import net.bravatec.apis.SubMenu;
import net.bravatec.apis.Tab;
import net.bravatec.apis.Track;
import net.bravatec.apis.Video;
import net.bravatec.constants.UI;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

public class FavoriteAdapter extends BaseAdapter {
    private final List<Parcelable> data;
    private final LayoutInflater inflater;
    private final BitmapCache mBitmapCache;
    private final int mCornerRadius;

    /**
     * Parses timestamps in year-month-day hours:minutes:seconds form; dateFormat and timeFormat
     * then render them in the default locale.
     */
    private final SimpleDateFormat sdf;
    private final DateFormat dateFormat;
    private final DateFormat timeFormat;
    /**
     * Chooses the cast in every switch below; each item in data must be of the class that matches
     * it, or the cast throws ClassCastException.
     */
    private final Tab.TabType type;

    public FavoriteAdapter(LayoutInflater inflater, BitmapCache bitmapCache, List<Parcelable> data, Tab.TabType type) {
        this.data = data;
        this.type = type;
        this.inflater = inflater;
        this.mBitmapCache = bitmapCache;
        mCornerRadius = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.corner_radius);

        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * IMAGE rows use the album title, and COURSEDETAIL uses the day name that getDay picks from
     * the days string array. Kinds not listed give null, which hides the title.
     */
    private String getTitle(int position) {
        String title = null;

        switch (type) {
            case VIDEO:
                title = ((Video) data.get(position)).getTitle();
                break;
            case IMAGE:
                title = ((Photo) data.get(position)).getAlbumTitle();
                break;
            case NEWS:
                title = ((News) data.get(position)).getTitle();
                break;
            case SHOW:
                title = ((Show) data.get(position)).getName();
                break;
            case TRACK:
                title = ((Track) data.get(position)).getTitle();
                break;
            case LOCATION:
                title = ((Location) data.get(position)).getName();
                break;
            case MENU:
                title = ((SubMenu) data.get(position)).getTitle();
                break;
            case COURSEDETAIL:
                title = ((CourseEntries) data.get(position)).getDay(inflater.getContext().getResources().getStringArray(R.array.days));
                break;
        }

        return title;
    }

    /**
     * MENU has no case here, so menu rows get a null URL and their image box is always hidden.
     */
    private String getThumbUrl(int position) {
        String url = null;

        switch (type) {
            case VIDEO:
                url = ((Video) data.get(position)).getImageUrl();
                break;
            case IMAGE:
                url = ((Photo) data.get(position)).getImageThumbUrl();
                break;
            case NEWS:
                url = ((News) data.get(position)).getImageUrl();
                break;
            case SHOW:
                url = ((Show) data.get(position)).getImageUrl();
                break;
            case TRACK:
                url = ((Track) data.get(position)).getImageUrl();
                break;
            case LOCATION:
                url = ((Location) data.get(position)).getImagePath();
                break;
            case COURSEDETAIL:
                // Course entries take the image of their course.
                url = ((CourseEntries) data.get(position)).getCourse().getImagePath();
                break;
        }

        return url;
    }

    /**
     * IMAGE has no case, so photo rows show no description. COURSEDETAIL puts the course title and
     * the location on two lines.
     */
    private String getDescription(int position) {
        String description = null;

        switch (type) {
            case VIDEO:
                description = ((Video) data.get(position)).getBody();
                break;
            case NEWS:
                description = ((News) data.get(position)).getBody();
                break;
            case SHOW:
                description = ((Show) data.get(position)).getInfo();
                break;
            case TRACK:
                description = ((Track) data.get(position)).getDescription();
                break;
            case LOCATION:
                description = ((Location) data.get(position)).getDescription();
                break;
            case MENU:
                description = ((SubMenu) data.get(position)).getDescription();
                break;
            case COURSEDETAIL:
                description = ((CourseEntries) data.get(position)).getCourse().getTitle() + "\n" + ((CourseEntries) data.get(position)).getLocation();
        }

        return description;
    }

    /**
     * The result fills the date slot but is not always a time. LOCATION gives its address, and
     * MENU joins price and price detail with a space. TRACK gives null and unlisted kinds give an
     * empty string, both of which hide the slot.
     */
    private String getTime(int position) {
        String time = null;

        switch (type) {
            case VIDEO:
                time = ((Video) data.get(position)).getCreated();
                break;
            case IMAGE:
                time = ((Photo) data.get(position)).getCreated();
                break;
            case NEWS:
                time = ((News) data.get(position)).getCreated();
                break;
            case SHOW:
                time = ((Show) data.get(position)).getTime();
                break;
            case TRACK:
                break;
            case LOCATION:
                time = ((Location) data.get(position)).getAddress();
                break;
            case MENU:
                time = ((SubMenu) data.get(position)).getPrice() + " " + ((SubMenu) data.get(position)).getPriceDetail();
                break;
            case COURSEDETAIL:
                time = ((CourseEntries) data.get(position)).getTime();
                break;
            default:
                time = "";
                break;
        }

        return time;
    }

    /**
     * This is the additional view that may appear. E.g. "like" icon etc.
     */
    private View getAdditionalView(int position) {
        // Only MENU builds a bar; every other kind returns null, so its rows never get one.
        View additionalView = null;

        switch (type) {
            case MENU:
                // This listener holds the item at the position that first inflated the row;
                // setUpAdditionalView swaps it for the current item on each bind.
                SocialBarListener listener = new SocialBarListener((TabActivity) inflater.getContext(), (SubMenu) data.get(position));
                additionalView = inflater.inflate(R.layout.list_submenu_socialbar);
                SocialHolder holder = new SocialHolder();
                holder.comment = additionalView.findViewById(R.id.social_comment);
                holder.comment.setOnClickListener(listener);
                holder.favorite = (ImageView) additionalView.findViewById(R.id.social_favorite);
                holder.favorite.setOnClickListener(listener);
                holder.like = additionalView.findViewById(R.id.social_like);
                holder.like.setOnClickListener(listener);
                holder.likeBadge = (TextView) additionalView.findViewById(R.id.social_like_badge);
                holder.likeIcon = (ImageView) additionalView.findViewById(R.id.social_like_icon);
                holder.likeProgress = additionalView.findViewById(R.id.social_like_progress);
                holder.share = additionalView.findViewById(R.id.social_share);
                holder.share.setOnClickListener(listener);

                // The bar keeps its SocialHolder in its own tag, separate from the row's
                // ViewHolder tag.
                additionalView.setTag(holder);
                break;
        }

        return additionalView;
    }

    /**
     * Set up the additional view's content.
     */
    private void setUpAdditionalView(View additionalView, int position) {
        switch (type) {
            case MENU:
                SocialHolder holder = (SocialHolder) additionalView.getTag();
                SubMenu submenu = ((SubMenu) data.get(position));
                // a recycled row shows another item: its buttons act on this one
                holder.setOnClickListener(new SocialBarListener((TabActivity) inflater.getContext(), submenu));

                // A hidden menu item collapses only the social bar; the title and description
                // above it stay visible.
                if (submenu.isHidden()) {
                    additionalView.setVisibility(View.GONE);
                } else {
                    additionalView.setVisibility(View.VISIBLE);
                }

                // Matches the star image to the item's favourite flag on each bind, so a recycled
                // bar never shows the previous item's state.
                if (submenu.isFavorite()) {
                    holder.favorite.setImageResource(R.drawable.ic_full_start);
                } else {
                    holder.favorite.setImageResource(R.drawable.ic_empty_star);
                }

                // Null likes means no count is known yet; the like handler clears the count before
                // it sends the like, so the spinner stands in for the icon and badge until likes
                // is set again.
                if (submenu.getLikes() == null) {
                    holder.likeProgress.setVisibility(View.VISIBLE);
                    holder.likeIcon.setVisibility(View.INVISIBLE);
                    holder.likeBadge.setVisibility(View.INVISIBLE);
                } else {
                    holder.likeProgress.setVisibility(View.GONE);
                    holder.likeIcon.setVisibility(View.VISIBLE);
                    holder.likeBadge.setVisibility(View.VISIBLE);
                }

                holder.likeBadge.setText(submenu.getLikes());
                additionalView.setTag(holder);
                break;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The social bar is added only on first inflation and is cast to LinearLayout, so the root
        // of list_favorite_item must be a LinearLayout.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_favorite_item);
            holder = new ViewHolder();
            holder.imageBox = convertView.findViewById(R.id.image_box);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            convertView.findViewById(R.id.image_box).setBackgroundDrawable(BackgroundUtils.getListAvatarBackground(inflater.getContext().getResources()));

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.title.setTextColor(UI.COLORS.getCellTitle());
            holder.created = (TextView) convertView.findViewById(R.id.date);
            holder.created.setTextColor(UI.COLORS.getCellSubtitle());
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.description.setTextColor(UI.COLORS.getCellText());

            holder.additionalView = getAdditionalView(position);
            if (holder.additionalView != null) {
                ((LinearLayout) convertView).addView(holder.additionalView);
                // The bar gets the category background so it stands apart from the alternating row
                // colour.
                holder.additionalView.setBackgroundColor(UI.COLORS.getCellCategoryBackground());
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Even positions (0, 2, 4...) use the "odd" colour, so the first row always takes
        // getCellOdd.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(UI.COLORS.getCellOdd());
        } else {
            convertView.setBackgroundColor(UI.COLORS.getCellEven());
        }

        // A null or empty thumbnail URL removes the image box from the layout; otherwise the box
        // is shown and the image is loaded.
        if (StringUtils.isEmpty(getThumbUrl(position))) {
            holder.imageBox.setVisibility(View.GONE);
        } else {
            if (StringUtils.isEmpty(getThumbUrl(position))) {
                holder.imageBox.setVisibility(View.GONE);
            } else {
                holder.imageBox.setVisibility(View.VISIBLE);
                mBitmapCache.loadImage(getThumbUrl(position), holder.image, holder.progress, mCornerRadius);
            }
        }

        String title = getTitle(position);
        if (StringUtils.isEmpty(title)) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
        }
        // The text is set even when the slot is hidden, so a recycled row never keeps the previous
        // item's title.
        holder.title.setText(title);

        String time = getTime(position);
        if (StringUtils.isEmpty(time)) {
            holder.created.setVisibility(View.GONE);
        } else {
            holder.created.setVisibility(View.VISIBLE);
            // Server timestamps are rewritten as locale date plus time. Values that do not parse,
            // such as an address or a price from getTime, are shown as they are.
            try {
                Date date = sdf.parse(time);
                holder.created.setText(dateFormat.format(date) + " " + timeFormat.format(date));
            } catch (ParseException e) {
                holder.created.setText(time);
            }
        }

        String description = getDescription(position);
        if (StringUtils.isEmpty(description)) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setVisibility(View.VISIBLE);
        }
        holder.description.setText(description);

        // Only rows whose additional view exists, that is MENU rows, get the social bar refreshed.
        if (holder.additionalView != null) {
            setUpAdditionalView(holder.additionalView, position);
        }

        return convertView;
    }

    private class ViewHolder {
        View imageBox;
        ImageView image;
        ProgressBar progress;
        TextView title;
        TextView created;
        TextView description;
        View additionalView;
    }

    /**
     * Social Footbar with likes, comments etc.
     */
    private class SocialHolder {
        private View like;
        private View comment;
        private View share;
        private ImageView likeIcon;
        private TextView likeBadge;
        private View likeProgress;
        private ImageView favorite;

        /**
         * Points all four buttons at one listener; setUpAdditionalView calls it on each bind so
         * the buttons act on the row's current item.
         */
        void setOnClickListener(View.OnClickListener listener) {
            like.setOnClickListener(listener);
            comment.setOnClickListener(listener);
            share.setOnClickListener(listener);
            favorite.setOnClickListener(listener);

        }

        /**
         * Replaces the like icon and badge with the spinner, the reverse of showLikeBadge.
         */
        void showLikeProgress() {
            likeIcon.setVisibility(View.GONE);
            likeBadge.setVisibility(View.GONE);
            likeProgress.setVisibility(View.VISIBLE);
        }

        void showLikeBadge() {
            likeIcon.setVisibility(View.VISIBLE);
            likeBadge.setVisibility(View.VISIBLE);
            likeProgress.setVisibility(View.GONE);
        }

        /**
         * Picks the same full or empty star images that setUpAdditionalView uses.
         */
        void setFavorite(boolean favorite) {
            if (favorite) {
                this.favorite.setImageResource(R.drawable.ic_full_start);
            } else {
                this.favorite.setImageResource(R.drawable.ic_empty_star);
            }
        }
    }

    /**
     * Handles taps on the social buttons for one SubMenu, choosing the action by the id of the
     * clicked view.
     */
    private class SocialBarListener implements View.OnClickListener {
        private TabActivity context;
        private SubMenu item;

        public SocialBarListener(TabActivity context, SubMenu item) {
            this.context = context;
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.social_like:
                    // Clearing the count first makes the redraw in setUpAdditionalView show the
                    // progress spinner while the like is sent.
                    item.setLikes(null);
                    notifyDataSetChanged();
                    // Send the like to the server.
                    context.sendLike("menu", item.getId(), null);
                    break;
                case R.id.social_comment:
                    // The kind is passed as the lower-cased enum name of MENU, and the item id
                    // identifies the menu item to comment on.
                    context.openCommentsActivity(item.getTitle(), Tab.TabType.MENU.name().toLowerCase(), null, item.getId());
                    break;
                case R.id.social_share:
                    context.share(item.getTitle(), item.getDescription());
                    break;
                case R.id.social_favorite:
                    // The add or delete call is chosen from the state before the toggle. The flag
                    // is then flipped so the star changes on the redraw, and a favourites request
                    // is sent through sendApiRequest.
                    if (item.isFavorite()) {
                        context.deleteFavorite(item.getId(), Tab.TabType.MENU.name().toLowerCase());
                    } else {
                        context.addFavorite(item.getId(), Tab.TabType.MENU.name().toLowerCase());
                    }
                    item.setFavorite(!item.isFavorite());
                    notifyDataSetChanged();
                    context.sendApiRequest(ServiceLayer.MSG_FAVORITES);
                    break;
            }
        }
    }
}
