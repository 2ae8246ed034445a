/*
 * Feeds a list with one row per submenu of a MenuCategory, showing title, price, currency,
 * description and a social bar with like, comment, share and favorite buttons. Rows are inflated
 * once and then recycled through a ViewHolder, so getView sets every text and visibility on each
 * bind. Each bind attaches a fresh SocialBarListener tied to that row's SubMenu. Its clicks change
 * the SubMenu in place and call notifyDataSetChanged, which re-runs getView so the like spinner
 * and the star show the new state.
 */
package net.bravatec.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.apis.SubMenu;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.fragments.menu.MenuCategory;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;

public class MenuAdapter extends BaseAdapter {
    /**
     * Besides inflating rows, this supplies the context that is cast to BaseActivity for each
     * listener. It must therefore come from a BaseActivity, or binding throws ClassCastException.
     */
    private LayoutInflater inflater;
    /**
     * Source of the rows and of the single currency label shown beside every visible price.
     */
    private MenuCategory category;

    public MenuAdapter(LayoutInflater inflater, MenuCategory category) {
        this.inflater = inflater;
        this.category = category;
    }

    @Override
    public int getCount() {
        return category.getSubmenus().size();
    }

    @Override
    public SubMenu getItem(int i) {
        return category.getSubmenu(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle. The views are looked up once and
        // cached in the tag, and text colors that never change per item are applied only here.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_submenu_item);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.price.setTextColor(UI.COLORS.getCellText());
            holder.priceDetails = (TextView) convertView.findViewById(R.id.price_details);
            holder.priceDetails.setTextColor(UI.COLORS.getCellText());
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.description.setTextColor(UI.COLORS.getCellText());

            holder.socialBar = convertView.findViewById(R.id.social_bar);
            
            holder.like = convertView.findViewById(R.id.social_like);
            holder.likeIcon = convertView.findViewById(R.id.social_like_icon);
            holder.likeCount = (TextView)convertView.findViewById(R.id.social_like_badge);
            holder.likeProgress= convertView.findViewById(R.id.social_like_progress);
            
            holder.comment = convertView.findViewById(R.id.social_comment);
            holder.share = convertView.findViewById(R.id.social_share);
            holder.favorite = (ImageView) convertView.findViewById(R.id.social_favorite);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(getItem(position).getTitle());
        holder.title.setTextColor(UI.COLORS.getCellTitle());
        // Positions count from zero, so position 0 gets the "odd" color: positions 0 and 2 get
        // getCellOdd, and positions 1 and 3 get getCellEven.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(UI.COLORS.getCellOdd());
        } else {
            convertView.setBackgroundColor(UI.COLORS.getCellEven());
        }
        // A new listener per bind keeps a recycled row's buttons pointing at the item now shown,
        // not at the one bound earlier.
        SocialBarListener socialListener = new SocialBarListener((BaseActivity)inflater.getContext(),getItem(position));
        holder.like.setOnClickListener(socialListener);
        holder.comment.setOnClickListener(socialListener);
        holder.share.setOnClickListener(socialListener);
        holder.favorite.setOnClickListener(socialListener);
        // Null likes shows a spinner in place of icon and badge, which is also the state the like
        // click sets. "0" shows the bare icon without a badge, and any other string is shown as
        // the badge text.
        if(getItem(position).getLikes()==null){
        	holder.likeProgress.setVisibility(View.VISIBLE);
        	holder.likeIcon.setVisibility(View.INVISIBLE);
        	holder.likeCount.setVisibility(View.INVISIBLE);
        }else{
        	if("0".equals(getItem(position).getLikes())){
        		holder.likeProgress.setVisibility(View.INVISIBLE);
        		holder.likeCount.setVisibility(View.INVISIBLE);
        		holder.likeIcon.setVisibility(View.VISIBLE);
        	}else{
        		holder.likeProgress.setVisibility(View.INVISIBLE);
        		holder.likeIcon.setVisibility(View.VISIBLE);
        		holder.likeCount.setVisibility(View.VISIBLE);
        		holder.likeCount.setText(getItem(position).getLikes());
        	}
        }
        if(getItem(position).isFavorite()){
        	holder.favorite.setImageResource(R.drawable.ic_full_start);
        }else{
        	holder.favorite.setImageResource(R.drawable.ic_empty_star);
        }
        // An empty price and one that parses to zero are both hidden. An unparseable price such as
        // "abc" throws, leaves price at 0 and is hidden too, while "4.5" is shown.
        if (!StringUtils.isEmpty(getItem(position).getPrice())) {
            float price = 0;
            try {
                price = Float.parseFloat(getItem(position).getPrice());
            } catch (NumberFormatException e) {
            }
            if (price == 0) {
                holder.price.setVisibility(View.GONE);
                holder.priceDetails.setVisibility(View.GONE);
            } else {
                holder.price.setVisibility(View.VISIBLE);
                // Price and its detail are joined with one space, so "4.5" and "each" give "4.5
                // each"; the currency goes to its own view.
                holder.price.setText( String.format("%s %s",getItem(position).getPrice(), getItem(position).getPriceDetail()));
                if(StringUtils.isEmpty(category.getCurrency())){
                    holder.priceDetails.setVisibility(View.GONE);
                }else{
                    holder.priceDetails.setVisibility(View.VISIBLE);
                    holder.priceDetails.setText(category.getCurrency());
                }

            }
        } else {
            holder.price.setVisibility(View.GONE);
            holder.priceDetails.setVisibility(View.GONE);
        }
        // A hidden item keeps its title and price but loses the description and the social bar.
        if (getItem(position).isHidden()) {
            holder.description.setVisibility(View.GONE);
            holder.socialBar .setVisibility(View.GONE);
        } else {
            if (StringUtils.isEmpty(getItem(position).getDescription())) {
                holder.description.setVisibility(View.GONE);
            } else {
                holder.description.setText(getItem(position).getDescription());
                holder.description.setVisibility(View.VISIBLE);
            }
            holder.socialBar .setVisibility(View.VISIBLE);

        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView title;
        private TextView description;
        private TextView price;
        private TextView priceDetails;

        private View socialBar;
        private View like;
        private View likeIcon;
        private TextView likeCount;
        private View likeProgress;
        private View comment;
        private View share;
        private ImageView favorite;

    }

    /**
     * Handles the four social buttons of one row, acting on the SubMenu captured at bind time.
     * Clicks from other views fall through the switch and do nothing.
     */
    private class SocialBarListener implements View.OnClickListener {
        private BaseActivity context;
        private SubMenu item;

        public SocialBarListener(BaseActivity context,SubMenu submenu) {
            this.context = context;
            this.item = submenu;

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.social_like:
                    // Clearing the likes before sending the request makes the refreshed row show
                    // the spinner until the likes value is set again.
                    item.setLikes(null);
                    notifyDataSetChanged();
                    context.sendLike("menu", item.getId(), null);
                    break;
                case R.id.social_comment:
                    // The enum name in lower case gives "menu", the same type string that the like
                    // call passes literally.
                    context.openCommentsActivity(item.getTitle(), Tab.TabType.MENU.name().toLowerCase(), null,item.getId());
                    break;
                case R.id.social_share:
                    context.share(item.getTitle(), item.getDescription());
                    break;
                case R.id.social_favorite:
                	// The add or delete call is chosen from the state before the click. The flag
                	// is then flipped locally and the list refreshed, so the star changes without
                	// waiting for the activity.
                	if(item.isFavorite()){
                		context.deleteFavorite(item.getId(), Tab.TabType.MENU.name().toLowerCase());
                	}else{
                		context.addFavorite(item.getId(), Tab.TabType.MENU.name().toLowerCase());
                	}
                	item.setFavorite(!item.isFavorite());
                	notifyDataSetChanged();
                    break;
            }

        }
    }
}
