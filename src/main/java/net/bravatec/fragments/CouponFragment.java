/*
 * Shows one list of coupons that arrives in the arguments bundle, and decides what a tap does.
 * Tapping a members-only coupon while no member is logged in opens a dialog that can switch the
 * host to the member tab. Any other tap opens the coupon details screen. onCreateView copies the
 * coupons into data and wires up the list, onActivityCreated builds the adapter over that same
 * list, and onStart asks the adapter to redraw.
 */
package net.bravatec.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.CouponDetailsActivity;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.adapters.ListAdapter;
import net.bravatec.adapters.coupons.CouponAdapter;
import net.bravatec.apis.Coupon;
import net.bravatec.constants.UI;
import net.bravatec.data.MembersManager;
import net.bravatec.data.implementation.MembersManagerImpl;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;

public class CouponFragment extends BaseFragment {


    public static String TYPE = "Coupon:Type";
    public static String COUPONS = "Coupon:Coupons";
    private List<Coupon> data;

    private MembersManager mMembersManager;

    private View layout;
    private ListView listView;
    private ListAdapter adapter;

    private int type;

    public CouponFragment() {

    }

    /**
     * The coupons are cast to a raw ArrayList, so the caller must pass an actual ArrayList or the
     * cast throws ClassCastException; the background URL goes under the same key the other
     * fragments here use.
     */
    public static CouponFragment newInstance(List<Coupon> coupons, String backgroundUrl) {
        CouponFragment fragment = new CouponFragment();
        final Bundle args = new Bundle();
        args.putParcelableArrayList(COUPONS, (ArrayList) coupons);
        args.putString("AppMakerBase:backgroundUrl", backgroundUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new members manager is made from the application each time the view is created; the
        // click handler reads login state through it.
        mMembersManager = new MembersManagerImpl((AppMakerApp) getActivity().getApplication());
        data = new ArrayList<Coupon>();
        // getParcelableArrayList gives null when the key is absent and addAll(null) throws, so
        // this fragment must be built through newInstance.
        List<Coupon> parcelableData = getArguments().getParcelableArrayList(COUPONS);
        data.addAll(parcelableData);

        layout = inflater.inflate(R.layout.fragment_list);
        listView = (ListView) layout.findViewById(R.id.list);
        listView.setDivider(new ColorDrawable(UI.COLORS.getCellSeparator()));
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider));
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position indexes data, the same list handed to the adapter in
                // onActivityCreated.
                Coupon coupon = data.get(i);
                // Login is checked at tap time, so a member who logs in later gets through without
                // this list being rebuilt.
                if (coupon.isMembersOnly() && !mMembersManager.isMemberLoggedIn()) {
                    // show dialog
                    MembersOnlyDialogFragment dialog = new MembersOnlyDialogFragment();
                    // The host must be a holoeverywhere Activity, since the dialog's show is given
                    // the cast activity.
                    dialog.show((Activity) getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), CouponDetailsActivity.class);
                    intent.putExtra("Coupon", coupon);
                    intent.putExtra("AppMakerBase:backgroundUrl", mBackgroundUrl);
                    startActivity(intent);
                }
            }
        });
        listView.setEmptyView(layout.findViewById(R.id.empty));
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The login flag is read once here and passed by value; onStart only calls
        // notifyDataSetChanged and does not pass it again.
        adapter = new CouponAdapter(getLayoutInflater(), mBitmapCache, data, mMembersManager.isMemberLoggedIn());
        listView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshData();
    }

    public void refreshData() {
        // refreshData is public and may be called before onActivityCreated has built the adapter,
        // so a null adapter is skipped.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TYPE, type);
    }

    /**
     * Dialog fragment to display information about having to log in to see members only offers.
     *
     */
    public static class MembersOnlyDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.coupon_members_only_dialog_title);
            builder.setMessage(R.string.coupon_members_only_dialog_message);
            builder.setPositiveButton(R.string.coupon_members_only_dialog_positive_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The dialog is dismissed first, and then the host, which must be a
                    // MainContentActivity, is told to switch to the member tab.
                    dismiss();
                    ((MainContentActivity) getActivity()).changeMemberTab();
                }
            });
            builder.setNegativeButton(R.string.coupon_members_only_dialog_negative_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            return builder.create();
        }
    }
}
