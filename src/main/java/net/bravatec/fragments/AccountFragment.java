/*
 * Shows the account tab in one of three states, chosen from whether members are enabled, whether
 * the members manager has a logged-in member, and whether FacebookLayer.FB_USER holds a Facebook
 * user. The states are a member's details, a Facebook profile with the member login form, or an
 * anonymous screen with login prompts and feature descriptions. onCreateView inflates the layout
 * and caches its views, onActivityCreated reads the argument flags and builds the first state
 * through setUpLayout, and each later change (logout clicks, activity results, refreshData
 * messages) rebuilds it by calling setUpLayout again. Member login goes through
 * LoginDialogFragment, whose API request comes back as a MSG_MEMBER refresh.
 */
package net.bravatec.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.activity.FacebookLayer;
import net.bravatec.activity.account.EditAccountActivity;
import net.bravatec.activity.account.RegisterAccountActivity;
import net.bravatec.apis.FbUser;
import net.bravatec.apis.Tab;
import net.bravatec.apis.member.Login;
import net.bravatec.apis.member.LoginResponce;
import net.bravatec.apis.member.Member;
import net.bravatec.constants.UI;
import net.bravatec.data.MembersManager;
import net.bravatec.data.implementation.MembersManagerImpl;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.services.request.MemberRequest;
import net.bravatec.utils.AppMakerViewBuilder;
import net.bravatec.utils.BackgroundUtils;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

public class AccountFragment extends BaseFragment implements OnRefreshListener {

    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult;
     * registration uses MEMBER_LOGIN and the edit screen uses EDIT_ACCOUNT.
     */
    public final static int MEMBER_LOGIN = 2345;
    public final static int EDIT_ACCOUNT = 456;

    /**
     * Argument keys under which newInstance stores the two flags that onActivityCreated reads
     * back.
     */
    private final static String ACCOUNT_EDIT_ENABLED_FLAG = "Account:EditEnabled";
    private final static String MEMBERS_ENABLED_FLAG = "Account:MembersEnabled";

    /**
     * Puts both flags and the background URL into the arguments bundle, which the platform
     * restores when it recreates the fragment. mMembersEnabled is also set directly, but
     * onActivityCreated overwrites both flag fields from the arguments, so the bundle is what
     * counts.
     */
    public static AccountFragment newInstance(final String backgroundUrl, final boolean membersEnabled, final boolean accountEditEnabled) {
        final AccountFragment fragment = new AccountFragment();
        fragment.mMembersEnabled = membersEnabled;
        final Bundle args = new Bundle();
        args.putString("AppMakerBase:backgroundUrl", backgroundUrl);
        args.putBoolean(MEMBERS_ENABLED_FLAG, membersEnabled);
        args.putBoolean(ACCOUNT_EDIT_ENABLED_FLAG, accountEditEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * mAccountEditEnabled decides whether the edit icon is added to the action bar;
     * mMembersEnabled decides whether member details and the member login form are shown.
     */
    public boolean mAccountEditEnabled;
    public boolean mMembersEnabled;

    /**
     * Created in onCreateView; supplies both the logged-in member and a locally stored member used
     * to fill in Facebook-only details.
     */
    private MembersManager mMembersManager;

    /**
     * Kept so refreshData can cancel it after a successful login or show it again after a failed
     * one; null until the login button is first clicked.
     */
    private DialogFragment mLoginDialog;
    private View layout;

    private View mMemberDetailBox;

    private View mFacebook;
    private View mFacebookLogout;

    private LinearLayout mLogoutBody;
    private TextView mLoginButton;
    private TextView mRegisterButton;
    private LinearLayout mLoginBody;
    private LinearLayout mBody;
    private View progress;
    private TextView title;
    private TextView subtitle;
    private ImageView image;

    /**
     * Edit icon most recently added to the action bar; setUpLayout removes it before each rebuild
     * so icons do not pile up.
     */
    private View mActionBarItemEditAccount;

    /**
     * Member whose details are on screen; cleared on every rebuild and set only in the logged-in
     * member branch, so the edit icon must fall back to other sources when it is null.
     */
    private Member mMember;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Views found here are reused by every setUpLayout call, so this must run before
        // onActivityCreated builds the first state.
        layout = inflater.inflate(R.layout.fragment_account);
        setBackground(layout);

        mMembersManager = new MembersManagerImpl((AppMakerApp) getActivity().getApplication());

        mMemberDetailBox = layout.findViewById(R.id.memeber_detail_box);
        title = (TextView) layout.findViewById(R.id.title);
        title.setTextColor(UI.COLORS.getTableTitle());
        subtitle = (TextView) layout.findViewById(R.id.subtitle);
        subtitle.setTextColor(UI.COLORS.getTableSubtitle());
        mMemberDetailBox.setBackgroundDrawable(BackgroundUtils.getTableBackground(getResources()));
        image = (ImageView) layout.findViewById(R.id.image);
        progress = layout.findViewById(R.id.progress);

        layout.findViewById(R.id.image_box).setBackgroundDrawable(BackgroundUtils.getListAvatarBackground(getResources()));

        mFacebook = layout.findViewById(R.id.facebook_login);
        mFacebook.setBackgroundDrawable(BackgroundUtils.getFacebookBackground(getResources()));

        mFacebookLogout = layout.findViewById(R.id.facebook_logout);
        mFacebookLogout.setBackgroundDrawable(BackgroundUtils.getFacebookBackground(getResources()));

        mLogoutBody = (LinearLayout) layout.findViewById(R.id.logout_body_box);
        mLoginBody = (LinearLayout) layout.findViewById(R.id.login_body_box);

        mBody = (LinearLayout) layout.findViewById(R.id.body_box);

        // Provisional lookups; addLoginForm rebinds both fields to the buttons inside the member
        // section it inflates, and setUpLayout clears mLoginBody before that.
        mLoginButton = (TextView) mLoginBody.findViewById(R.id.member_login_button);
        mRegisterButton = (TextView) mLoginBody.findViewById(R.id.member_register_button);

        return layout;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Flags are taken from the arguments, not from newInstance's field writes, so a fragment
        // recreated by the system gets the same values.
        mMembersEnabled = getArguments().getBoolean(MEMBERS_ENABLED_FLAG);
        mAccountEditEnabled = getArguments().getBoolean(ACCOUNT_EDIT_ENABLED_FLAG);

        // The layout is built before onRefresh, which only reloads the Facebook photo into the
        // image view set up here.
        setUpLayout();
        onRefresh();
    }


    /**
     * Rebuilds the whole tab from scratch: it empties the three containers, drops the edit icon
     * and the shown member, then builds one of three states. Because it clears first, every
     * handler can call it again after a change without leaving stale rows behind.
     */
    private void setUpLayout() {
        mBody.removeAllViews();
        mLogoutBody.removeAllViews();
        mLoginBody.removeAllViews();

        removeEditAccountActionBarItem();
        mMember = null;

        // The Facebook user is read from a static field, while the member counts only when members
        // are enabled; with members disabled, a logged-in member falls through to the Facebook or
        // anonymous branch.
        final FbUser user = FacebookLayer.FB_USER;
        final Member member = mMembersManager.getLoggedMember();
        // Logged-in member branch: name as title, the subtitle hidden, detail rows, a member
        // logout row, and a Facebook login or logout button depending on the Facebook user.
        if (mMembersEnabled && member != null) {
            addRequiredActionBarItem();
            mMember = member;

            mMemberDetailBox.setVisibility(View.VISIBLE);
            title.setText(mMember.getFirstName() + " " + mMember.getLastName());

            progress.setVisibility(View.GONE);
            subtitle.setVisibility(View.GONE);
            // A Facebook session alongside the member login shows the Facebook photo and offers
            // Facebook logout; the logout click rebuilds so the screen moves to whatever state
            // remains.
            if (user != null) {
                loadFacebookUserPhoto(user, image, progress);

                mFacebook.setVisibility(View.GONE);
                mFacebookLogout.setVisibility(View.VISIBLE);
                mFacebookLogout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        ((BaseActivity) getActivity()).logout();
                        setUpLayout();
                    }
                });
            } else {
                // No Facebook user: offer Facebook login. No rebuild happens here; refreshData
                // rebuilds when a MSG_FB_USER message arrives.
                mFacebookLogout.setVisibility(View.GONE);
                mFacebook.setVisibility(View.VISIBLE);
                mFacebook.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        ((BaseActivity) getActivity()).login();
                    }
                });
            }

            // Each detail row is added only when its value is non-empty, so a member with no data
            // gets an empty body.
            if (!StringUtils.isEmpty(mMember.getMemberId())) {
                mBody.addView(AppMakerViewBuilder.getTableItem(getLayoutInflater(), mMember.getMemberId(), null, R.drawable.ic_account));
            }

            if (!StringUtils.isEmpty(mMember.getPhone())) {
                mBody.addView(AppMakerViewBuilder.getTableItem(getLayoutInflater(), mMember.getPhone(), null, R.drawable.glyphicons_169_phone));
            }

            // Employer falls back to the Facebook employer name when the member has none and a
            // Facebook user exists.
            if (!StringUtils.isEmpty(mMember.getEmployer())) {
                mBody.addView(AppMakerViewBuilder.getTableItem(getLayoutInflater(), mMember.getEmployer(), null, R.drawable.glyphicons_341_briefcase));
            } else if (user != null && !StringUtils.isEmpty(user.getEmployerName())) {
                mBody.addView(AppMakerViewBuilder.getTableItem(getLayoutInflater(), user.getEmployerName(), null, R.drawable.glyphicons_341_briefcase));
            }

            // City wins over location; with an empty city and a location of, for example, "Oslo",
            // one map row reading "Oslo" is added.
            if (!StringUtils.isEmpty(mMember.getCity())) {
                mBody.addView(AppMakerViewBuilder.getTableItem(getLayoutInflater(), mMember.getCity(), null, R.drawable.ic_maps));
            } else if (!StringUtils.isEmpty(mMember.getLocation())) {
                mBody.addView(AppMakerViewBuilder.getTableItem(getLayoutInflater(), mMember.getLocation(), null, R.drawable.ic_maps));
            }

            mLogoutBody.setVisibility(View.VISIBLE);

            final View logoutActionButton = AppMakerViewBuilder.getTableItem(getLayoutInflater(), getString(R.string.account_member_logout), null, R.drawable.glyphicons_352_nameplate);
            logoutActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // After member logout the rebuild sees no member and shows the Facebook branch
                    // if a Facebook user exists, otherwise the anonymous branch.
                    mMembersManager.logoutMember();
                    setUpLayout();
                }
            });
            mLogoutBody.addView(logoutActionButton);

        } else if (user != null) {
            addRequiredActionBarItem();

            loadFacebookUserPhoto(user, image, progress);

            String location;
            String employer;

            // A locally stored member may exist without a login; its non-empty location and
            // employer override the values from the Facebook profile.
            final Member localMember = mMembersManager.getMember();

            user.getEmail();

            if (localMember != null && !StringUtils.isEmpty(localMember.getLocation())) {
                location = localMember.getLocation();
            } else {
                location = user.getLocation();
            }
            if (localMember != null && !StringUtils.isEmpty(localMember.getEmployer())) {
                employer = localMember.getEmployer();
            } else {
                employer = user.getEmployerName();
            }

            mMemberDetailBox.setVisibility(View.VISIBLE);

            // Hidden first; addLoginForm makes it visible again only when members are enabled.
            mLoginBody.setVisibility(View.GONE);

            title.setText(user.getName());
            // The subtitle gets the location even if it is empty, while the map row below is added
            // only for a non-empty location.
            subtitle.setText(location);

            if (!StringUtils.isEmpty(location)) {
                mBody.addView(AppMakerViewBuilder.getTableItem(getLayoutInflater(), location, null, R.drawable.glyphicons_242_google_maps));
            }
            if (!StringUtils.isEmpty(employer)) {
                mBody.addView(AppMakerViewBuilder.getTableItem(getLayoutInflater(), employer, null, R.drawable.glyphicons_341_briefcase));
            }
            addLoginForm();

            mFacebook.setVisibility(View.GONE);
            mFacebookLogout.setVisibility(View.VISIBLE);
            mFacebookLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ((BaseActivity) getActivity()).logout();
                    setUpLayout();
                }
            });
        } else {
            // Anonymous branch: hide member details and member logout, show the member login form
            // (when enabled) and Facebook login, then list five feature rows.
            mMemberDetailBox.setVisibility(View.GONE);

            mLogoutBody.setVisibility(View.GONE);

            addLoginForm();

            mFacebookLogout.setVisibility(View.GONE);
            mFacebook.setVisibility(View.VISIBLE);
            mFacebook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    ((BaseActivity) getActivity()).login();
                }
            });

            // This getTableItem overload takes a second string, used here as the feature
            // description under each title.
            mBody.addView(AppMakerViewBuilder.getTableItem(getLayoutInflater(), getString(R.string.account_like), getString(R.string.account_like_description), null, R.drawable.glyphicons_343_thumbs_up));
            mBody.addView(AppMakerViewBuilder.getTableItem(getLayoutInflater(), getString(R.string.account_comment), getString(R.string.account_comment_description), null, R.drawable.glyphicons_309_comments));
            mBody.addView(AppMakerViewBuilder.getTableItem(getLayoutInflater(), getString(R.string.account_points), getString(R.string.account_points_description), null, R.drawable.glyphicons_037_coins));
            mBody.addView(AppMakerViewBuilder.getTableItem(getLayoutInflater(), getString(R.string.account_checkin), getString(R.string.account_checkin_description), null, R.drawable.glyphicons_242_google_maps));
            mBody.addView(AppMakerViewBuilder.getTableItem(getLayoutInflater(), getString(R.string.account_coupon), getString(R.string.account_coupon_description), null, R.drawable.tab_icon_coupon));
        }

    }

    /**
     * Loads the large Graph API profile picture for the user's id into the image, with the
     * progress view handed to the cache, and rounds the corners by the corner_radius dimension.
     */
    private void loadFacebookUserPhoto(final FbUser user, final ImageView image, final View progress) {
        mBitmapCache.loadImage(String.format("https://graph.facebook.com/%s/picture?type=large", user.getId()), image, progress, getResources().getDimensionPixelSize(R.dimen.corner_radius));
    }

    /**
     * Adds the member section with login and register buttons to mLoginBody when members are
     * enabled, otherwise hides mLoginBody. Each call inflates a new section, so the button fields
     * are rebound every time; callers rely on setUpLayout having emptied mLoginBody first.
     */
    private void addLoginForm() {
        if (mMembersEnabled) {
            mLoginBody.setVisibility(View.VISIBLE);

            final int padding = getResources().getDimensionPixelSize(R.dimen.body_padding);

            final View memberSectionDescription = getLayoutInflater().inflate(R.layout.table_item_member_tab_member_section);
            final View memberSection = AppMakerViewBuilder.getTableItem(getLayoutInflater(), getString(R.string.member_member_section_title), memberSectionDescription, null, R.drawable.glyphicons_352_nameplate);
            // The info container's padding is cleared so the description text's own padding, set
            // below, controls the spacing.
            memberSection.findViewById(R.id.info).setPadding(0, 0, 0, 0);
            final TextView memberSectionDescriptionText = (TextView) memberSectionDescription.findViewById(R.id.title);
            memberSectionDescriptionText.setTextColor(UI.COLORS.getTableText());
            memberSectionDescriptionText.setPadding(padding, padding, padding, padding);

            mLoginButton = (TextView) memberSectionDescription.findViewById(R.id.member_login_button);
            mRegisterButton = (TextView) memberSectionDescription.findViewById(R.id.member_register_button);

            mLoginButton.setTextColor(UI.COLORS.getTableActionLabel());
            mRegisterButton.setTextColor(UI.COLORS.getTableActionLabel());

            mLoginButton.setBackgroundDrawable(BackgroundUtils.getTableActionBackground(getResources()));
            mRegisterButton.setBackgroundDrawable(BackgroundUtils.getTableActionBackground(getResources()));

            // Registration reports back under MEMBER_LOGIN, and a RESULT_OK from it rebuilds the
            // tab.
            mRegisterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(getActivity(), RegisterAccountActivity.class);
                    intent.putExtra("AppMakerBase:backgroundUrl", mBackgroundUrl);
                    startActivityForResult(intent, MEMBER_LOGIN);
                }
            });
            mLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A new dialog is created on every click; keeping the reference lets
                    // refreshData close or reopen it.
                    mLoginDialog = new LoginDialogFragment();
                    mLoginDialog.show((Activity) getActivity());
                }
            });

            mLoginBody.addView(memberSection);
        } else {
            mLoginBody.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Only RESULT_OK triggers a rebuild; a cancelled registration or edit leaves the screen as
        // it was.
        if (requestCode == MEMBER_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                mBody.removeAllViews();
                setUpLayout();
            }
        } else if (requestCode == EDIT_ACCOUNT) {
            if (resultCode == Activity.RESULT_OK) {
                // When the edit screen returns the delete flag as true, the activity logs out
                // before the rebuild; a missing intent or flag counts as false.
                if (intent != null && intent.getBooleanExtra(EditAccountActivity.DELETE_ACCOUNT_INTENT, false)) {
                    ((BaseActivity) getActivity()).logout();
                }
                mBody.removeAllViews();
                setUpLayout();
            }
        }
    }

    @Override
    public void refreshData(final int what, final Object data) {
        // MSG_FB_USER rebuilds for a Facebook change; MSG_MEMBER is handled only when data is a
        // MemberRequest, and other message types are ignored.
        switch (what) {
            case ServiceLayer.MSG_FB_USER: {
                setUpLayout();
            }
            break;
            // result of the login request sent from LoginDialogFragment
            case ServiceLayer.MSG_MEMBER: {
                if (data instanceof MemberRequest) {
                    final MemberRequest request = (MemberRequest) data;
                    // The response is taken to be a LoginResponce, which is what a request built
                    // by LoginDialogFragment expects back.
                    final LoginResponce responce = (LoginResponce) request.getResponce();
                    // On success the dialog is cancelled if still visible, the tab is rebuilt to
                    // pick up the logged-in member, and the progress dialog shown when the request
                    // was sent is hidden.
                    if (responce.isOk()) {
                        if (mLoginDialog != null && mLoginDialog.isVisible()) {
                            mLoginDialog.getDialog().cancel();
                        }
                        setUpLayout();
                        ((BaseActivity) getActivity()).hideProgressDialog();
                    } else {
                        Toast.makeText(getActivity(), R.string.member_error_member_login, Toast.LENGTH_SHORT).show();

                        ((BaseActivity) getActivity()).hideProgressDialog();

                        // On failure the same dialog is shown again if it is not visible, or a new
                        // one is created if none exists, so the user can retry.
                        if (mLoginDialog != null && !mLoginDialog.isVisible()) {
                            mLoginDialog.show((Activity) getActivity());
                        } else if (mLoginDialog == null) {
                            mLoginDialog = new LoginDialogFragment();
                            mLoginDialog.show((Activity) getActivity());
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Empty because the tab fetches nothing itself; its data comes from the members manager,
     * FB_USER and refreshData messages.
     */
    @Override
    public void requestData() {
    }

    @Override
    public Tab.TabType getType() {
        // Identifies this fragment as the account tab.
        return Tab.TabType.ACCOUNT;
    }

    /**
     * Static nested class, so it holds no reference to the account fragment; the login result
     * reaches that fragment through refreshData, not through this dialog.
     */
    public static class LoginDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final View loginForm = getLayoutInflater().inflate(R.layout.dialog_member_login_form);
            final EditText emailView = (EditText) loginForm.findViewById(R.id.email);
            final EditText passwordView = (EditText) loginForm.findViewById(R.id.password);

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.member_member_login_dialog_title);
            builder.setView(loginForm)
                    .setPositiveButton(R.string.member_member_login_dialog_button_positive, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            final String email = emailView.getText().toString();
                            final String password = passwordView.getText().toString();
                            // Email is checked before password; if either is empty, a toast is
                            // shown and no request is sent, and the AlertDialog button still
                            // closes the dialog.
                            if (StringUtils.isEmpty(email)) {
                                Toast.makeText(getActivity(), R.string.member_provide_email, Toast.LENGTH_SHORT).show();
                            } else if (StringUtils.isEmpty(password)) {
                                Toast.makeText(getActivity(), R.string.member_provide_password, Toast.LENGTH_SHORT).show();
                            } else {
                                // The login request goes through the activity under MSG_MEMBER,
                                // and the progress dialog stays up until refreshData or the
                                // negative button hides it.
                                final MemberRequest request = new MemberRequest();
                                final Login loginParam = new Login();
                                loginParam.setEmail(email);
                                loginParam.setPassword(password);
                                request.setLogin(loginParam);
                                ((BaseActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_MEMBER, request);
                                ((BaseActivity) getActivity()).showProgressDialog(R.string.member_progress_logging);
                            }
                        }
                    })
                    .setNegativeButton(R.string.member_member_login_dialog_button_negative, new DialogInterface.OnClickListener() {
                        // Cancelling also hides any progress dialog still showing from an earlier
                        // attempt.
                        public void onClick(final DialogInterface dialog, final int id) {
                            ((BaseActivity) getActivity()).hideProgressDialog();
                            getDialog().cancel();
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Only reloads the Facebook photo when a Facebook user exists; it does not rebuild the rest of
     * the layout.
     */
    public void onRefresh() {
        if (FacebookLayer.FB_USER != null) {
            loadFacebookUserPhoto(FacebookLayer.FB_USER, image, progress);
        }
    }

    /**
     * Adds the edit icon only when account editing is enabled, tinted with the navigation icon
     * colour over the navigation background.
     */
    private void addRequiredActionBarItem() {
        if (mAccountEditEnabled) {
            final ImageView icon = (ImageView) getLayoutInflater().inflate(R.layout.action_bar_item);

            icon.setImageResource(R.drawable.glyphicons_150_edit);
            icon.setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
            icon.setBackgroundColor(UI.COLORS.getNavigationBackground());
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The member to edit is the one shown, else the locally stored member, else a
                    // new Member seeded with the Facebook user's location, employer and gender.
                    // That last case arises from the Facebook-only branch, where FB_USER was
                    // non-null when the icon was added.
                    if (mMember == null) {
                        mMember = mMembersManager.getMember();
                    }
                    if (mMember == null) {
                        mMember = new Member();
                        mMember.setLocation(FacebookLayer.FB_USER.getLocation());
                        mMember.setEmployer(FacebookLayer.FB_USER.getEmployerName());
                        mMember.setGender(FacebookLayer.FB_USER.getGender());
                    }
                    final Intent intent = new Intent(getActivity(), EditAccountActivity.class);
                    intent.putExtra("AppMakerBase:backgroundUrl", mBackgroundUrl);
                    // The member travels as an intent extra, and the edit result comes back to
                    // onActivityResult under EDIT_ACCOUNT.
                    intent.putExtra("EditAccountActivity:EditAccount", mMember);
                    startActivityForResult(intent, EDIT_ACCOUNT);
                }
            });
            mActionBarItemEditAccount = icon;
            ((BaseActivity) getActivity()).addMenuItem(mActionBarItemEditAccount, 2, R.string.edit);
        }
    }

    /**
     * Removes the last added edit icon from the activity's menu, if one was ever added.
     */
    private void removeEditAccountActionBarItem() {
        if (mActionBarItemEditAccount != null) {
            ((BaseActivity) getActivity()).removeMenuItem(mActionBarItemEditAccount);
        }
    }
}
