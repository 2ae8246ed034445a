/*
 * Shows one location's details: a header with image, name, address and city, a phone row,
 * collapsible opening-hours and description sections, and a map row. newInstance stores the
 * Location and a background URL in the arguments. onCreateView inflates the layout and the setUp
 * helpers store and style the views. onActivityCreated then reads the Location back and fills
 * those views, so it relies on the helpers having already run. One shared click listener
 * dispatches by view id to the map intent, the section toggles or PhoneDialog, which offers
 * dialing or adding a contact.
 */
package net.bravatec.fragments.location;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.apis.Location;
import net.bravatec.constants.UI;
import net.bravatec.interace.MessageListener;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.cache.BitmapCache;
import net.bravatec.widgets.common.LinkHelper;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

public class LocationDetails extends Fragment implements MessageListener {

    /**
     * Assigned from the arguments in onActivityCreated; the click listener reads it for the phone
     * dialog and the map URI.
     */
    private Location location;
    private TextView title;
    private TextView time;
    private ImageView timeExpandCollapseIcon;
    private TextView info;
    private TextView address;
    private TextView city;
    private View infoBox;
    private ImageView infoExpandCollapseIcon;
    private TextView phoneNumber;
    /**
     * Kept so onActivityCreated can paint the background once the activity and its bitmap cache
     * are reachable.
     */
    protected View rootView;
    private ImageView image;
    private ProgressBar progress;
    /**
     * A null or empty value means the plain global background colour is used instead of a loaded
     * image.
     */
    protected String backgroundUrl;

    /**
     * Use this factory method to create a new instance of this fragment with desired parameters.
     *
     * @return A new instance of fragment LocationDetails.
     */
    public static LocationDetails newInstance(Location location, String backgroundUrl) {
        LocationDetails fragment = new LocationDetails();
        Bundle args = new Bundle();
        args.putParcelable("location", location);
        args.putString("AppMakerBase:backgroundUrl", backgroundUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_details);
        // Without arguments backgroundUrl stays null, and onActivityCreated falls back to the
        // global background colour.
        if (getArguments() != null) {
            backgroundUrl = getArguments().getString("AppMakerBase:backgroundUrl");
        }
        rootView = view;
        // One listener instance serves the phone, time, map and info boxes; onClick tells them
        // apart by view id.
        View.OnClickListener listener = new LocationOnClickListener();
        // These calls assign the view fields that onActivityCreated fills with text, so they must
        // run first.
        setUpTitleBox(view);
        setUpPhoneBox(view, listener);
        setUpTimeBox(view, listener);
        setUpMapBox(view, listener);
        setUpInfoBox(view, listener);

        view.findViewById(R.id.body_box).setBackgroundDrawable(
                BackgroundUtils.getTableActionBackground(getResources())
        );
        return view;
    }

    private void setUpTitleBox(View view) {
        image = (ImageView) view.findViewById(R.id.image);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        view.findViewById(R.id.image_box).setBackgroundDrawable(
                BackgroundUtils.getTableAvatarBackground(getResources())
        );
        view.findViewById(R.id.title_box).setBackgroundDrawable(
                BackgroundUtils.getTableBackground(getResources())
        );
        title = (TextView) view.findViewById(R.id.title);
        title.setTextColor(UI.COLORS.getTableTitle());
        address = (TextView) view.findViewById(R.id.address);
        address.setTextColor(UI.COLORS.getTableSubtitle());
        city = (TextView) view.findViewById(R.id.city);
        city.setTextColor(UI.COLORS.getTableSubtitle());
    }

    /**
     * MULTIPLY tints the icon with the theme's action colour.
     */
    private void setUpMapBox(View view, View.OnClickListener listener) {
        ((ImageView) view.findViewById(R.id.map_icon)).setColorFilter(UI.COLORS.getTableActionIcon(), PorterDuff.Mode.MULTIPLY);
        ((TextView) view.findViewById(R.id.map)).setTextColor(UI.COLORS.getTableTitle());
        view.findViewById(R.id.map_box).setOnClickListener(listener);
        view.findViewById(R.id.maps_separator).setBackgroundColor(UI.COLORS.getTableBorder());
    }

    private void setUpPhoneBox(View view, View.OnClickListener listener) {
        ((ImageView) view.findViewById(R.id.phone_icon)).setColorFilter(UI.COLORS.getTableActionIcon(), PorterDuff.Mode.MULTIPLY);
        ((TextView) view.findViewById(R.id.phone_label)).setTextColor(UI.COLORS.getTableActionLabel());
        phoneNumber = (TextView) view.findViewById(R.id.phone_number);
        phoneNumber.setTextColor(UI.COLORS.getTableTitle());
        view.findViewById(R.id.phone_box).setOnClickListener(listener);
        view.findViewById(R.id.phone_separator).setBackgroundColor(UI.COLORS.getTableBorder());
    }

    /**
     * The hours text starts visible with the expand icon; the time_box click toggles visibility
     * and swaps the icon. LinkMovementMethod makes links inside the text respond to taps.
     */
    private void setUpTimeBox(View view, View.OnClickListener listener) {
        TextView timeLabel = (TextView) view.findViewById(R.id.time_label);
        timeLabel.setTextColor(UI.COLORS.getTableTitle());
        ((ImageView) view.findViewById(R.id.time_icon)).setColorFilter(UI.COLORS.getTableActionIcon(), PorterDuff.Mode.MULTIPLY);
        timeExpandCollapseIcon = (ImageView) view.findViewById(R.id.time_box_icon);
        timeExpandCollapseIcon.setColorFilter(UI.COLORS.getTableActionIcon(), PorterDuff.Mode.MULTIPLY);

        time = (TextView) view.findViewById(R.id.time);
        time.setTextColor(UI.COLORS.getTableText());
        time.setBackgroundColor(UI.COLORS.getTableBackground());
        time.setVisibility(View.VISIBLE);
        timeExpandCollapseIcon.setImageResource(R.drawable.ic_expand);

        int padding = getResources().getDimensionPixelSize(R.dimen.body_padding);
        time.setPadding(padding, padding, padding, padding);
        time.setMovementMethod(LinkMovementMethod.getInstance());
        view.findViewById(R.id.time_box).setOnClickListener(listener);
        view.findViewById(R.id.time_separator).setBackgroundColor(UI.COLORS.getTableBorder());
    }

    /**
     * Same expand and collapse setup as the time box, without a separator. onActivityCreated may
     * later hide the whole section.
     */
    private void setUpInfoBox(View view, View.OnClickListener listener) {
        info = (TextView) view.findViewById(R.id.info);
        infoBox = view.findViewById(R.id.info_box);
        TextView infoLabel = (TextView) view.findViewById(R.id.info_label);
        infoLabel.setTextColor(UI.COLORS.getTableTitle());

        ((ImageView) view.findViewById(R.id.info_icon)).setColorFilter(UI.COLORS.getTableActionIcon(), PorterDuff.Mode.MULTIPLY);
        infoExpandCollapseIcon = (ImageView) view.findViewById(R.id.info_box_icon);
        infoExpandCollapseIcon.setColorFilter(UI.COLORS.getTableActionIcon(), PorterDuff.Mode.MULTIPLY);

        info.setTextColor(UI.COLORS.getTableText());
        info.setBackgroundColor(UI.COLORS.getTableBackground());
        info.setVisibility(View.VISIBLE);
        infoExpandCollapseIcon.setImageResource(R.drawable.ic_expand);

        int padding = getResources().getDimensionPixelSize(R.dimen.body_padding);
        info.setPadding(padding, padding, padding, padding);
        info.setMovementMethod(LinkMovementMethod.getInstance());
        view.findViewById(R.id.info_box).setOnClickListener(listener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BitmapCache bitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();
        // A null or empty URL gives a flat colour; otherwise the cache loads the image into the
        // root view's background.
        if (StringUtils.isEmpty(backgroundUrl)) {
            rootView.setBackgroundColor(UI.COLORS.getGlobalBackground());
        } else {
            bitmapCache.loadBackground(backgroundUrl, rootView);
        }
        location = getArguments().getParcelable("location");
        title.setText(location.getName());
        address.setText(location.getAddress());
        city.setText(location.getCity());
        phoneNumber.setText(location.getPhone());
        time.setText(location.getHours());
        info.setText(location.getDescription());
        // Applied after setText, so it acts on the view that already holds the description.
        LinkHelper.applyCustomLinks(info);
        // A null or empty description hides both the clickable header and the text, so no empty
        // section is shown. Any other value shows both.
        if (StringUtils.isEmpty(location.getDescription())) {
            infoBox.setVisibility(View.GONE);
            info.setVisibility(View.GONE);
        } else {
            infoBox.setVisibility(View.VISIBLE);
            info.setVisibility(View.VISIBLE);
        }

        // The radius is converted to pixels here; the image view, progress bar and radius go to
        // the cache in a single call.
        int cornerRadius = getResources().getDimensionPixelSize(R.dimen.corner_radius);
        bitmapCache.loadImage(location.getImagePath(), image, progress, cornerRadius);
    }

    @Override
    public void onReceiveMessage(int msgId, Object object) {


    }


    /**
     * Reads the outer fragment's location and views, so it works only after onActivityCreated has
     * filled them.
     */
    private class LocationOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.phone_box:
                    PhoneDialog dialog = PhoneDialog.newInstance(location);
                    dialog.show(getSupportFragmentManager());
                    break;
                case R.id.map_box:
                    // The coordinate query is used only when both values are non-null. For
                    // example, 52.5, 13.4 and name Cafe give geo:0,0?q=52.5,13.4 (Cafe).
                    if (location.getLatitude() != null &&
                            location.getLongitude() != null) {
                        Uri geoUri = Uri.parse(String.format("geo:0,0?q=%s,%s (%s)",
                                        location.getLatitude(),
                                        location.getLongitude(),
                                        location.getName()
                        ));
                        Intent i = new Intent(Intent.ACTION_VIEW, geoUri);
                        startActivity(i);
                    } else {
                        // Falls back to the address text. If toMapsAddress returns A, the URI is
                        // geo:0,0?q=A(Name), with no space before the parenthesis.
                        StringBuilder map = new StringBuilder("geo:0,0?q=");
                        map.append(location.toMapsAddress()).append("(").append(location.getName()).append(")");
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(map.toString()));
                        startActivity(i);
                    }
                    break;
                case R.id.info_box:
                    // The icon shows ic_expand while the text is visible and ic_collapse while it
                    // is hidden. The time_box case below follows the same rule.
                    if (info.getVisibility() == View.VISIBLE) {
                        //Hide
                        infoExpandCollapseIcon.setImageResource(R.drawable.ic_collapse);
                        info.setVisibility(View.GONE);
                    } else {
                        //Show
                        infoExpandCollapseIcon.setImageResource(R.drawable.ic_expand);
                        info.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.time_box:
                    if (time.getVisibility() == View.VISIBLE) {
                        //Hide
                        timeExpandCollapseIcon.setImageResource(R.drawable.ic_collapse);
                        time.setVisibility(View.GONE);
                    } else {
                        //Show
                        timeExpandCollapseIcon.setImageResource(R.drawable.ic_expand);
                        time.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }


    }

    /**
     * Declared static so the fragment manager can recreate it without an outer LocationDetails. It
     * carries its own copy of the Location in its arguments.
     */
    public static class PhoneDialog extends DialogFragment {
        Location location;

        public static PhoneDialog newInstance(Location location) {
            PhoneDialog dialog = new PhoneDialog();
            Bundle args = new Bundle();
            args.putParcelable("location", location);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Without arguments location stays null.
            if (getArguments() != null) {
                location = getArguments().getParcelable("location");
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Item order in R.array.phone_actions must match these indices: 0 dials and 1 adds a
            // contact. Any other index does nothing.
            builder.setItems(R.array.phone_actions, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + location.getPhone()));
                            startActivity(intent);
                            break;
                        case 1:
                            // ACTION_INSERT with the contacts MIME type opens the contact editor,
                            // prefilled with the location's phone and name.
                            Intent addContactIntent = new Intent(Intent.ACTION_INSERT);
                            addContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                            addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, location.getPhone());
                            addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, location.getName());
                            startActivity(addContactIntent);
                            break;
                    }

                }
            });
            return builder.create();
        }
    }
}
