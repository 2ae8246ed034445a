/*
 * Turns a list of coupons into list rows and greys out members-only coupons for visitors who are
 * not logged in. Each row view is inflated once, and its child views are cached in a ViewHolder
 * stored as the view's tag. Rows that come back for reuse are refilled from the holder. The
 * constructor copies the coupons into a new list typed for the superclass and always selects the
 * title, subtitle and text layout type. Text is built from the superclass format strings, and
 * images are loaded through the shared bitmap cache.
 */
package net.bravatec.adapters.coupons;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.bravatec.R;
import net.bravatec.adapters.ListAdapter;
import net.bravatec.apis.Coupon;
import net.bravatec.constants.UI;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;

public class CouponAdapter extends ListAdapter {

    /**
     * Set only by the constructor. When false, every members-only coupon gets the disabled
     * overlay.
     */
    private boolean mMemberLoggedIn = false;

    public CouponAdapter(LayoutInflater inflater, BitmapCache bitmapCache, List<Coupon> coupons, boolean memberLoggedIn) {
        super(AdapterType.TITLE_AND_SUBTITLE_AND_TEXT, inflater, bitmapCache, new ArrayList<net.bravatec.interace.DataProvider>(coupons));
        mMemberLoggedIn = memberLoggedIn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Colours and the avatar background are applied only when a row is first inflated, so a
        // recycled row keeps them without setting them again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_coupon, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.title.setTextColor(UI.COLORS.getCellTitle());
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.subtitle.setTextColor(UI.COLORS.getCellSubtitle());
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.description.setTextColor(UI.COLORS.getCellText());
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.imageBox = convertView.findViewById(R.id.image_box);
            holder.imageBox.setBackgroundDrawable(BackgroundUtils.getListAvatarBackground(mInflater.getContext().getResources()));
            holder.progress = convertView.findViewById(R.id.progress);
            holder.contentOverlay = convertView.findViewById(R.id.content_ovelay);
            holder.content = convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView
                    .getTag();
        }

        // Positions count from 0, so the first row (position 0) takes the odd-cell colour, the
        // second takes the even one, and so on.
        if (position % 2 == 0) {
            holder.content.setBackgroundColor(UI.COLORS.getCellOdd());
        } else {
            holder.content.setBackgroundColor(UI.COLORS.getCellEven());
        }

        final Coupon item = (Coupon) getItem(position);

        holder.title.setText(String.format(mTitleFormat, item.getTitle()));
        // Shows the fields that the adapter type needs. Visibility is only ever switched to
        // VISIBLE here, never hidden.
        switch (mType) {
            case TITLE_AND_TEXT:
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(String.format(mDescriptionFormat, item.getDescription()));
                break;
            case TITLE_AND_SUBTITLE:
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(String.format(mSubtitleFormat, item.getSubTitle()));
                break;
            case TITLE_AND_SUBTITLE_AND_TEXT:
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(String.format(mSubtitleFormat, item.getSubTitle()));
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(String.format(mDescriptionFormat, item.getDescription()));
                break;
        }

        // Fills subtitle and description whatever the type, as long as the layout provides those
        // views, so their text is set even if the switch left them hidden.
        if (holder.subtitle != null) {
            holder.subtitle.setText(String.format(mSubtitleFormat, item.getSubTitle()));
        }
        if (holder.description != null) {
            holder.description.setText(String.format(mDescriptionFormat, item.getDescription()));
        }
        // StringUtils.isEmpty is true for both null and "", so a coupon with no image path, or an
        // adapter with images turned off, collapses the image box and takes no space.
        if (StringUtils.isEmpty(item.getImagePath()) || !mImage) {

            holder.imageBox.setVisibility(View.GONE);

        } else {

            holder.imageBox.setVisibility(View.VISIBLE);
            // The cache gets the target view, the progress view and the corner radius along with
            // the path, and is left to fill the image.
            mBitmapCache.loadImage(item.getImagePath(), holder.image, holder.progress, mCornerRadius);

        }

        // The overlay is hidden again on the other branch, so a recycled row never carries a stale
        // overlay from an earlier coupon.
        if (item.isMembersOnly() && !mMemberLoggedIn) {
            holder.contentOverlay.setVisibility(View.VISIBLE);
            holder.contentOverlay.setBackgroundColor(BackgroundUtils.getDisabledListElementColor());
        } else {
            holder.contentOverlay.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the child lookups so findViewById runs only once per inflated row.
     */
    private class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView description;
        ImageView image;
        View contentOverlay;
        View imageBox;
        View progress;
        View content;
    }
}
