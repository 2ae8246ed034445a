/*
 * Lets a member edit their location, employer and gender, or delete their profile. The Member
 * arrives as a Parcelable in the launching intent, or in saved state after recreation, and
 * pre-fills the form. The action bar save button wraps the form values in a ProfileUpdate inside a
 * MemberRequest, sends it with MSG_ACCOUNT_UPDATE_PROFILE and shows a progress dialog. The delete
 * button opens ConfirmDialogFragment, whose positive button sends a delete request with
 * MSG_ACCOUNT_DELETE_PROFILE. IncomingHandler, registered with setHandler, hides the progress
 * dialog when a reply comes back, and on success finishes with RESULT_OK.
 */
package net.bravatec.activity.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.apis.member.DeleteProfileResponse;
import net.bravatec.apis.member.Member;
import net.bravatec.apis.member.ProfileUpdate;
import net.bravatec.apis.member.ProfileUpdateResponce;
import net.bravatec.constants.AppData;
import net.bravatec.constants.UI;
import net.bravatec.core.BaseHandler;
import net.bravatec.services.ServiceLayer;
import net.bravatec.services.request.MemberRequest;
import net.bravatec.utils.AppMakerViewBuilder;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Spinner;

public class EditAccountActivity extends BaseActivity {

    /**
     * Key of the Member parcelable, used both in the launching intent extras and in the saved
     * instance state.
     */
    public static final String EDIT_ACCOUNT_INTENT = "EditAccountActivity:EditAccount";
    /**
     * Result extra set to true only after a successful profile delete, so the caller can tell a
     * delete from a plain update, since both return RESULT_OK.
     */
    public static final String DELETE_ACCOUNT_INTENT = "EditAccountActivity:DeleteAccount";

    private ViewGroup mLayout;

    private View mContentBox;
    private EditText mLocation;
    private EditText mEmployer;
    private Spinner mGender;
    private Button mDeleteProfile;

    /**
     * Member shown in the form. Form edits are never copied back into it, so saved state always
     * holds the values the screen was opened with.
     */
    private Member mMember;

    // Click listener
    private View.OnClickListener deleteProfile = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A new dialog fragment is built on each click. The fragment sends the delete request
            // itself.
            ConfirmDialogFragment deleteDialog = new ConfirmDialogFragment();
            deleteDialog.show(EditAccountActivity.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member_edit);
        // The first child of android.R.id.content is the root of the layout just set, so the
        // background and padding apply to the whole form screen.
        mLayout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        setBackground(mLayout);
        // These are raw pixel values, not density-independent units.
        mLayout.setPadding(10, 10, 10, 10);
        setActionbarTitle(getString(R.string.tab_account_edit_form_header));

        // Form box
        View boxContent = getLayoutInflater().inflate(R.layout.form_account_edit);
        // Wraps the inflated form in a titled, non-collapsing box with the nameplate icon. The
        // field lookups below therefore search inside this box.
        mContentBox = AppMakerViewBuilder.getTableItemWithoutCollapse(getLayoutInflater(), getString(R.string.tab_account_edit_form_header), boxContent,
                null, R.drawable.glyphicons_352_nameplate);
        ((ViewGroup) mLayout.findViewById(R.id.form_account_content_box)).addView(mContentBox);

        mLocation = (EditText) mContentBox.findViewById(R.id.form_account_edit_location);
        mEmployer = (EditText) mContentBox.findViewById(R.id.form_account_edit_employer);
        mGender = (Spinner) mContentBox.findViewById(R.id.form_account_edit_gender);
        // The delete button is part of the activity layout, not the form box, so it is looked up
        // on the activity.
        mDeleteProfile = (Button) findViewById(R.id.form_account_delete_user);

        // If the intent has any extras bundle, saved state is ignored. If neither source holds a
        // Member, mMember stays null, and setMemberValues dereferences it, so the screen must be
        // launched with a Member.
        if (getIntent().getExtras() != null) {
            mMember = getIntent().getExtras().getParcelable(EDIT_ACCOUNT_INTENT);
        } else if (savedInstanceState != null) {
            mMember = savedInstanceState.getParcelable(EDIT_ACCOUNT_INTENT);
        }

        mDeleteProfile.setOnClickListener(deleteProfile);

        setMemberValues(mMember);

        // Set handler and add item in the action bar
        setHandler(new IncomingHandler(this));
        // The handler is set before the save button exists, so any reply to a save request has a
        // receiver.
        addRequiredActionBarMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Restored in onCreate only when the relaunch intent carries no extras.
        savedInstanceState.putParcelable(EDIT_ACCOUNT_INTENT, mMember);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Set form value
     *
     * @param member The Member data
     */
    private void setMemberValues(Member member) {
        // Example: gender "female" selects spinner position 2 and "male" selects 1. Any other
        // non-empty value selects 0. An empty or null gender leaves the spinner's default
        // selection untouched.
        mLocation.setText(member.getLocation());
        mEmployer.setText(member.getEmployer());

        if (!StringUtils.isEmpty(member.getGender())) {
            if (member.getGender().equals("male")) {
                mGender.setSelection(1);
            } else if (member.getGender().equals("female")) {
                mGender.setSelection(2);
            } else {
                mGender.setSelection(0);
            }
        }
    }

    /**
     * Add the save menu item to the action bar
     */
    private void addRequiredActionBarMenu() {
        final View saveActionBarButton = getLayoutInflater().inflate(R.layout.action_bar_refresh_item);
        ImageView icon = (ImageView) saveActionBarButton.findViewById(R.id.icon);
        saveActionBarButton.findViewById(R.id.progress);
        icon.setImageResource(R.drawable.glyphicons_134_inbox_in);

        // MULTIPLY tints the icon with the theme's navigation color, and its background is set to
        // the navigation background color.
        icon.setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
        icon.setBackgroundColor(UI.COLORS.getNavigationBackground());

        saveActionBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is built from the form as it is at click time, not from mMember.
                MemberRequest request = new MemberRequest();
                ProfileUpdate profileUpdateParams = new ProfileUpdate();

                profileUpdateParams.setEmployer(mEmployer.getText().toString());
                // The spinner shows a localized label, which Member.getApiGender maps back to the
                // API gender value using the app resources.
                profileUpdateParams.setGender(Member.getApiGender(mGender.getSelectedItem().toString(), EditAccountActivity.this.getResources()));
                profileUpdateParams.setLocation(mLocation.getText().toString());

                request.setProfileUpdate(profileUpdateParams);

                EditAccountActivity.this.sendApiRequest(ServiceLayer.MSG_ACCOUNT_UPDATE_PROFILE, request);
                // The dialog stays up until IncomingHandler receives an error, notification or
                // result message.
                showProgressDialog(R.string.tab_account_profile_update_progress);
            }
        });

        // Adds the inflated view to the action bar as the save button.
        addMenuItem(saveActionBarButton, 2, R.string.global_save);
    }

    /**
     * Receive android system response
     */
    private static class IncomingHandler extends BaseHandler {

        public IncomingHandler(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = this.activity.get();
            if (activity != null) {
                switch (msg.what) {
                    // Falls through to MSG_ERROR: both codes only hide the progress dialog and
                    // show no message.
                    case ServiceLayer.MSG_CONNECTION_ERROR:
                        // No error message yet
                    case ServiceLayer.MSG_ERROR:
                        activity.hideProgressDialog();
                        break;

                    case ServiceLayer.MSG_NOTIFICATION:
                        activity.hideProgressDialog();
                        // Show notify message to the user
                        net.bravatec.apis.Message notificationMessage = (net.bravatec.apis.Message) msg.obj;
                        activity.showAlert(AppData.TITLE, notificationMessage);
                        break;

                    case ServiceLayer.MSG_ACCOUNT_UPDATE_PROFILE:
                        // Profile updated. Return to the last screen
                        activity.hideProgressDialog();
                        // msg.obj is the MemberRequest that was sent, now holding its response. If
                        // isOk is false, the screen stays open with the form intact.
                        if (((ProfileUpdateResponce) ((MemberRequest) msg.obj).getResponce()).isOk()) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                        break;

                    case ServiceLayer.MSG_ACCOUNT_DELETE_PROFILE:
                        // Account deleted. Return to parent screen and show message
                        activity.hideProgressDialog();
                        if (((DeleteProfileResponse) ((MemberRequest) msg.obj).getResponce()).isOk()) {
                            Intent intent = new Intent();
                            intent.putExtra(DELETE_ACCOUNT_INTENT, true);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                        activity.hideProgressDialog();
                        break;
                }
            }
        }

    }

    /**
     * Ask user for delete account
     */
    public static class ConfirmDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.global_delete_profile);
            builder.setMessage(R.string.tab_account_want_delete_profile);
            builder.setPositiveButton(R.string.global_delete_profile, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    MemberRequest request = new MemberRequest();
                    request.setProfileDelete();

                    ((BaseActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_ACCOUNT_DELETE_PROFILE, request);
                    ((BaseActivity) getActivity()).showProgressDialog(R.string.tab_account_delete_profile_progress);
                }
            });

            builder.setNegativeButton(R.string.global_abort, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Abort only closes the dialog. No request is sent.
                    ConfirmDialogFragment.this.getDialog().dismiss();
                }
            });

            return builder.create();
        }
    }

}
