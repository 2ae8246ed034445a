/*
 * Robolectric tests that drive the account screens through their views the way a user would. Each
 * test opens the Account tab, taps views found by id or by their shown text, fills the dialogs
 * that ShadowDialog reports, and checks what the tab shows. Results are checked on three sides:
 * the texts on screen, the locally stored member read through MembersManagerImpl, and the fake
 * backend's data and request log reached through Host.backend(). Work that finishes later is
 * awaited by handing Callable conditions from shows, toast and finished to host.until, and its
 * result is asserted. Screens started for a result from the main activity are brought up with
 * over, and host.back returns to the main activity afterwards.
 */
package net.bravatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import net.bravatec.activity.FacebookLayer;
import net.bravatec.activity.account.EditAccountActivity;
import net.bravatec.activity.account.RegisterAccountActivity;
import net.bravatec.apis.member.Member;
import net.bravatec.data.implementation.MembersManagerImpl;
import net.bravatec.fragments.AccountFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account: Facebook login, member login, registration, overview, profile edit and delete (J42-J47). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** The ORMLite helper is process-wide (OpenHelperManager): start each test without members left by an earlier one. */
    @Before
    public void forgetMembers() {
        ((AppMakerApp) RuntimeEnvironment.getApplication()).getDbHelper().clear();
    }

    @Test
    public void facebookLoginShowsTheUserAndLogoutClearsIt() {
        Host host = new Host();
        host.start();
        // The session is signed in before the login tap; overviewForNobodyFacebookUserAndMember
        // shows that the same tap with no signed-in session leaves no user.
        com.facebook.Session.signInAs("100001", "Anna Berg", "anna@example.com", "female", "Hamburg", "Globex");
        final AccountFragment account = (AccountFragment) host.openTab("Account");
        account.getView().findViewById(R.id.facebook_login).performClick();
        assertTrue(host.until(shows(account, "Anna Berg")));
        host.idle(300);
        // FacebookLayer.FB_USER is static and holds the signed-in user until logout clears it.
        assertEquals("100001", FacebookLayer.FB_USER.getId());
        assertTrue(Host.texts(account.getView()).containsAll(Arrays.asList("Hamburg", "Globex")));
        // The request list is the failure message. The login URL is matched as two pieces because
        // the device id between them is not pinned, and requested needs both pieces in one
        // request.
        assertTrue(Host.backend().requests().toString(), requested("GET /api3/device/login/userid/1/uniqueid/", "/socialid/100001/name/Anna%20Berg/email/anna@example.com/gender/female"));

        account.getView().findViewById(R.id.facebook_logout).performClick();
        // Logout must both clear the static user and bring the login button back.
        assertNull(FacebookLayer.FB_USER);
        assertFalse(Host.texts(account.getView()).contains("Anna Berg"));
        assertEquals(View.VISIBLE, account.getView().findViewById(R.id.facebook_login).getVisibility());
    }

    @Test
    public void memberLoginShowsTheMemberAndLogoutHidesIt() {
        Host host = new Host();
        host.start();
        AccountFragment account = (AccountFragment) host.openTab("Account");
        login(host, account, "max@example.com", "secret");
        assertTrue(host.until(shows(account, "Max Muster")));
        // getLoggedMember is non-null only while a member is logged in; getMember, used in later
        // tests, still returns the stored member after logout.
        assertNotNull(members(host).getLoggedMember());

        // The logout button sits in the member section; the text-based click opens that section
        // first when the text is not on screen.
        click(account, host.app.getString(R.string.account_member_logout), host);
        assertFalse(Host.texts(account.getView()).contains("Max Muster"));
        assertNull(members(host).getLoggedMember());

        // another member logging in on this device is the one shown and stored
        JsonObject eva = registered("max@example.com").deepCopy();
        // The deep copy leaves the first member's backend entry as it was. Only the e-mail and
        // first name change, so the same password works and the shown full name keeps the copied
        // last name.
        eva.getAsJsonObject("member").addProperty("email", "eva@example.com");
        eva.getAsJsonObject("member").addProperty("first_name", "Eva");
        // Adding the copy to the backend's registered list is what lets the second login succeed.
        Host.backend().data().getAsJsonObject("members").getAsJsonArray("registered").add(eva);
        login(host, account, "eva@example.com", "secret");
        assertTrue(host.until(shows(account, "Eva Muster")));
        assertEquals("eva@example.com", members(host).getLoggedMember().getEmail());
    }

    @Test
    public void wrongPasswordShowsTheToastAndLogsNobodyIn() {
        Host host = new Host();
        host.start();
        AccountFragment account = (AccountFragment) host.openTab("Account");
        login(host, account, "max@example.com", "wrong");
        // A refused login must both show the error toast and leave nobody logged in.
        assertTrue(host.until(toast(host.app.getString(R.string.member_error_member_login))));
        assertNull(members(host).getLoggedMember());

        // a member known on this device but logged out stays logged out after a wrong password
        ShadowDialog.getLatestDialog().dismiss();
        // Logging in and out once makes the member known on this device, which is the case the
        // rest of this test covers.
        login(host, account, "max@example.com", "secret");
        assertTrue(host.until(shows(account, "Max Muster")));
        click(account, host.app.getString(R.string.account_member_logout), host);
        // The next wrong attempt shows the same toast text, so without this reset the toast
        // condition would already hold from the first attempt.
        ShadowToast.reset();
        login(host, account, "max@example.com", "wrong");
        assertTrue(host.until(toast(host.app.getString(R.string.member_error_member_login))));
        assertNull(members(host).getLoggedMember());
    }

    @Test
    public void registrationStoresTheMemberAndShowsIt() {
        Host host = new Host();
        Activity main = host.start();
        AccountFragment account = (AccountFragment) host.openTab("Account");
        openRegistration(host, main);
        Activity register = host.recreate();   // turned, it shows the form once
        // One child in fragment_container means the recreated activity did not add its form a
        // second time.
        assertEquals(1, ((ViewGroup) register.findViewById(R.id.fragment_container)).getChildCount());
        fill(register, "1002", "Eva", "Klein", "Side Road 2", "20095", "Hamburg", "eva@example.com", "+4940222", "pw1", "pw1");
        pickBirthday(host, register, 1990, 2, 7);
        // DatePicker months start at 0, so month 2 is shown as 3 in the field.
        assertEquals("1990-3-7", ((TextView) register.findViewById(R.id.memberBirthdate)).getText().toString());
        click(register, R.id.memberNext);
        // memberNext leads to a review page that repeats the entered values.
        assertEquals("Eva", ((TextView) register.findViewById(R.id.member_verify_first_name)).getText().toString());
        // The backend data as first set up accepts this master password;
        // refusedRegistrationsShowTheirCodeAndKeepTheStoredMember changes the backend so it is
        // refused.
        verify(host, register, "master");
        assertTrue(host.until(finished(register)));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Back on the main activity, the tab is checked for the new member's name, number, phone
        // and city.
        host.back(main);

        assertTrue(Host.texts(account.getView()).containsAll(Arrays.asList("Eva Klein", "1002", "+4940222", "Hamburg")));
        Member stored = members(host).getLoggedMember();
        assertEquals("eva@example.com", stored.getEmail());
        // The registration must reach the backend as a request and be stored in its registered
        // list.
        assertTrue(requested("POST /api3/device/member_register/userid/1/uniqueid/"));
        assertNotNull(registered("eva@example.com"));
    }

    // J44: a date picked after the picker was rotated fills the form's birthday
    @Test
    public void birthdayPickedAfterRotationFillsTheForm() {
        Host host = new Host();
        Activity main = host.start();
        host.openTab("Account");
        // Tapping the birthday field opens the date picker dialog; the activity is then recreated
        // while the dialog is open.
        openRegistration(host, main).findViewById(R.id.memberBirthdate).performClick();
        host.idle(100);
        Activity rotated = host.recreate();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so the field is expected to show month 3.
        first(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(1990, 2, 7);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle(100);
        // The text is looked for in the recreated activity's window, because the picked date must
        // reach the new form, not the destroyed one.
        assertTrue(Host.texts(rotated.getWindow().getDecorView()).contains("1990-3-7"));
    }

    // J44: the master password entered after the verify dialog was rotated is sent with the registration, which ends it
    @Test
    public void verifyDialogAfterRotationSendsTheRegistration() {
        Host host = new Host();
        Activity main = host.start();
        host.openTab("Account");
        Activity register = openRegistration(host, main);
        fill(register, "1002", "Eva", "Klein", "Side Road 2", "20095", "Hamburg", "eva@example.com", "+4940222", "pw1", "pw1");
        pickBirthday(host, register, 1990, 2, 7);
        click(register, R.id.memberNext);
        click(register, R.id.member_verify);
        host.idle(100);
        // register now refers to the recreated activity, so finished checks the screen that is
        // actually showing.
        register = host.recreate();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        first(dialog.getWindow().getDecorView(), EditText.class).setText("master");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.until(finished(register)));
        assertNotNull(registered("eva@example.com"));
    }

    @Test
    public void registrationFormRefusesEmptyAndBadFieldsInOrder() {
        Host host = new Host();
        Activity main = host.start();
        host.openTab("Account");
        Activity register = openRegistration(host, main);
        // Valid values for the nine typed fields in fill order, without the password confirmation.
        String[] values = {"1002", "Eva", "Klein", "Side Road 2", "20095", "Hamburg", "eva@example.com", "+4940222", "pw1"};
        // Expected toasts in the order the form checks its fields; the birthday check comes
        // fourth, between the last name and the street.
        int[] refusals = {R.string.member_provide_member_id, R.string.member_provide_first_name, R.string.member_provide_last_name,
                R.string.member_provide_birthday, R.string.member_provide_street, R.string.member_provide_zip_code,
                R.string.member_provide_city, R.string.member_provide_email, R.string.member_provide_phone_number,
                R.string.member_provide_password};
        // One slot per field that fill sets; slots left unset stay empty strings.
        String[] form = new String[10];
        for (int i = 0; i < refusals.length; i++) {
            // the fields before the i-th checked one are filled (the birthday, 4th, is picked, not typed)
            Arrays.fill(form, "");
            // The fields before the i-th check are filled, and from i = 4 on, one of those checks
            // is the birthday, which is picked rather than typed. E.g. i = 3 fills member id,
            // first and last name with no birthday, giving the birthday toast. i = 4 fills the
            // same three plus a picked birthday, giving the street toast. i = 9 fills eight fields
            // up to the phone, giving the password toast.
            int filled = i > 3 ? i - 1 : i;
            System.arraycopy(values, 0, form, 0, Math.min(filled, values.length));
            // fill also empties the birthday field, so a date picked in the previous round does
            // not carry over.
            fill(register, form);
            if (i > 3) {
                pickBirthday(host, register, 1990, 0, 1);
            }
            click(register, R.id.memberNext);
            assertEquals(host.app.getString(refusals[i]), ShadowToast.getTextOfLatestToast());
        }
        // Every field is filled but the e-mail address is malformed, which must give the e-mail
        // validation toast.
        fill(register, "1002", "Eva", "Klein", "Side Road 2", "20095", "Hamburg", "eva-at-example", "+4940222", "pw1", "pw1");
        pickBirthday(host, register, 1990, 0, 1);
        click(register, R.id.memberNext);
        assertEquals(host.app.getString(R.string.member_validate_email), ShadowToast.getTextOfLatestToast());
        // An empty confirmation is refused once all other fields pass.
        fill(register, "1002", "Eva", "Klein", "Side Road 2", "20095", "Hamburg", "eva@example.com", "+4940222", "pw1", "");
        pickBirthday(host, register, 1990, 0, 1);
        click(register, R.id.memberNext);
        assertEquals(host.app.getString(R.string.member_provide_confirm_password), ShadowToast.getTextOfLatestToast());
        // Clears earlier toasts so the count below covers only the mismatch attempt.
        ShadowToast.reset();
        fill(register, "1002", "Eva", "Klein", "Side Road 2", "20095", "Hamburg", "eva@example.com", "+4940222", "pw1", "pw2");
        pickBirthday(host, register, 1990, 0, 1);
        click(register, R.id.memberNext);
        // Mismatched passwords show no toast but keep the form: Next is still there and the review
        // page's verify button is not.
        assertEquals(0, ShadowToast.shownToastCount());
        assertNotNull(register.findViewById(R.id.memberNext));
        assertNull(register.findViewById(R.id.member_verify));
    }

    @Test
    public void refusedRegistrationsShowTheirCodeAndKeepTheStoredMember() {
        Host host = new Host();
        Activity main = host.start();
        AccountFragment account = (AccountFragment) host.openTab("Account");
        // Logging in and out leaves a stored member, and no refused registration may replace it.
        login(host, account, "max@example.com", "secret");
        assertTrue(host.until(shows(account, "Max Muster")));
        click(account, host.app.getString(R.string.account_member_logout), host);

        // The backend's master password is changed, so the first pair below uses the old password
        // and the second the new one.
        Host.backend().data().getAsJsonObject("members").addProperty("master_password", "other");
        // Pairs of member number and master password: the first has the outdated password, the
        // second the current password with a member number the backend refuses.
        String[][] refused = {{"1002", "master"}, {"9999", "other"}};
        int[] toasts = {R.string.member_error_master_password, R.string.member_error_member_id};
        for (int i = 0; i < refused.length; i++) {
            Activity register = register(host, main, refused[i][0], refused[i][1]);
            assertTrue(host.until(toast(host.app.getString(toasts[i]))));
            assertFalse(register.isFinishing());
            // getMember returns the stored member even when logged out, and it must still be the
            // earlier one.
            assertEquals("max@example.com", members(host).getMember().getEmail());
            // Finishing and going back lets the next round start registration from the main
            // activity again.
            register.finish();
            host.back(main);
        }
        // After the reset, the backend refuses even the registration that succeeds in
        // registrationStoresTheMemberAndShowsIt, this time with the device-not-exist code.
        Host.backend().reset();
        register(host, main, "1002", "master");
        assertTrue(host.until(toast(host.app.getString(R.string.member_error_device_not_exist))));
        assertEquals("max@example.com", members(host).getMember().getEmail());
    }

    @Test
    public void overviewForNobodyFacebookUserAndMember() {
        Host host = new Host();
        host.start();
        AccountFragment account = (AccountFragment) host.openTab("Account");
        List<String> nobody = Host.texts(account.getView());
        assertTrue(nobody.containsAll(Arrays.asList(host.app.getString(R.string.account_like), host.app.getString(R.string.account_comment),
                host.app.getString(R.string.account_points), host.app.getString(R.string.account_checkin), host.app.getString(R.string.account_coupon),
                host.app.getString(R.string.member_member_section_title))));
        // With nobody signed in the action bar has no edit icon; editIcon returns null when it
        // finds none.
        assertNull(editIcon(host.current));
        account.getView().findViewById(R.id.facebook_login).performClick();
        host.idle(300);
        // Without a signed-in session the login tap sets no user and leaves the tab's texts
        // exactly as before.
        assertNull(FacebookLayer.FB_USER);
        assertEquals(nobody, Host.texts(account.getView()));

        com.facebook.Session.signInAs("100002", "Olaf Fb", "olaf@example.com", "male", "Munich", "Initech");
        account.getView().findViewById(R.id.facebook_login).performClick();
        assertTrue(host.until(shows(account, "Olaf Fb")));
        List<String> fb = Host.texts(account.getView());
        assertTrue(fb.containsAll(Arrays.asList("Munich", "Initech", host.app.getString(R.string.member_member_section_title))));
        // A Facebook user replaces the nobody view: the like tile is gone, the member section
        // stays and the edit icon appears.
        assertFalse(fb.contains(host.app.getString(R.string.account_like)));
        assertNotNull(editIcon(host.current));

        login(host, account, "max@example.com", "secret");
        assertTrue(host.until(shows(account, "Max Muster")));
        List<String> member = Host.texts(account.getView());
        assertTrue(member.containsAll(Arrays.asList("1001", "+49301111111", "ACME", "Berlin", host.app.getString(R.string.account_member_logout))));
        // With a member logged in, the member section title gives way to the member's details and
        // logout button. The Facebook logout stays visible because that user is still signed in.
        assertFalse(member.contains(host.app.getString(R.string.member_member_section_title)));
        assertEquals(View.VISIBLE, account.getView().findViewById(R.id.facebook_logout).getVisibility());
    }

    @Test
    public void editProfileSavesOnTheBackendAndLocally() {
        Host host = new Host();
        Activity main = host.start();
        AccountFragment account = (AccountFragment) host.openTab("Account");
        login(host, account, "max@example.com", "secret");
        assertTrue(host.until(shows(account, "Max Muster")));
        Activity edit = openEdit(host, main);
        assertEquals("Berlin", ((EditText) edit.findViewById(R.id.form_account_edit_location)).getText().toString());
        // Spinner position 1 is the stored member's gender; position 2, set below, is saved as
        // female on both sides.
        assertEquals(1, ((Spinner) edit.findViewById(R.id.form_account_edit_gender)).getSelectedItemPosition());
        ((EditText) edit.findViewById(R.id.form_account_edit_location)).setText("Potsdam");
        ((EditText) edit.findViewById(R.id.form_account_edit_employer)).setText("Umbrella");
        ((Spinner) edit.findViewById(R.id.form_account_edit_gender)).setSelection(2);
        save(edit);
        assertTrue(host.until(finished(edit)));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // The backend entry and the locally stored member must both carry the edited values.
        JsonObject stored = registered("max@example.com").getAsJsonObject("member");
        assertEquals("Potsdam", stored.get("location").getAsString());
        assertEquals("Umbrella", stored.get("employer").getAsString());
        assertEquals("female", stored.get("gender").getAsString());
        Member local = members(host).getMember();
        assertEquals("Potsdam", local.getLocation());
        assertEquals("Umbrella", local.getEmployer());
        assertEquals("female", local.getGender());
        host.back(main);
        // After going back, the tab shows the edited employer.
        assertTrue(Host.texts(account.getView()).contains("Umbrella"));

        // a save or delete the backend refuses (it no longer knows this device's member) changes nothing here
        Host.backend().reset();
        edit = openEdit(host, main);
        ((EditText) edit.findViewById(R.id.form_account_edit_location)).setText("Cottbus");
        save(edit);
        // Waits until the latest dialog is no longer showing, then checks that the refused save
        // stored nothing.
        assertTrue(host.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("Potsdam", members(host).getMember().getLocation());
        click(edit, R.id.form_account_delete_user);
        host.idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // A refused delete keeps the edit screen open and the stored location unchanged.
        assertFalse(edit.isFinishing());
        assertEquals("Potsdam", members(host).getMember().getLocation());
    }

    // J46 after J43: with a Facebook user still signed in, the edit screen shows the profile as last saved
    @Test
    public void editAfterTheMemberLoggedOutShowsTheSavedProfile() {
        Host host = new Host();
        Activity main = host.start();
        // The Facebook user stays signed in throughout; only the member logs out.
        com.facebook.Session.signInAs("100004", "Fred Fb", "fred@example.com", "male", null, null);
        AccountFragment account = (AccountFragment) host.openTab("Account");
        account.getView().findViewById(R.id.facebook_login).performClick();
        assertTrue(host.until(shows(account, "Fred Fb")));
        login(host, account, "max@example.com", "secret");
        assertTrue(host.until(shows(account, "Max Muster")));
        click(account, host.app.getString(R.string.account_member_logout), host);
        // The first pass expects the location stored at login and saves a new one. The second pass
        // expects that new value, so a save made after the member logged out is what the edit
        // screen loads next.
        for (String shown : new String[]{"Berlin", "Potsdam"}) {
            Activity edit = openEdit(host, main);
            EditText location = (EditText) edit.findViewById(R.id.form_account_edit_location);
            assertEquals(shown, location.getText().toString());
            location.setText("Potsdam");
            save(edit);
            assertTrue(host.until(finished(edit)));
            host.back(main);
        }
    }

    @Test
    public void deleteProfileRemovesItOnBothSides() {
        Host host = new Host();
        Activity main = host.start();
        com.facebook.Session.signInAs("100003", "Dora Fb", "dora@example.com", "female", null, null);
        AccountFragment account = (AccountFragment) host.openTab("Account");
        account.getView().findViewById(R.id.facebook_login).performClick();
        assertTrue(host.until(shows(account, "Dora Fb")));
        login(host, account, "max@example.com", "secret");
        assertTrue(host.until(shows(account, "Max Muster")));
        Activity edit = openEdit(host, main);
        click(edit, R.id.form_account_delete_user);
        host.idle(100);
        android.widget.Button delete = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        // The confirmation's positive button is labelled with the delete-profile string.
        assertEquals(host.app.getString(R.string.global_delete_profile), delete.getText().toString());
        delete.performClick();
        assertTrue(host.until(finished(edit)));
        // Deleting must send the delete request, remove both the backend entry and the local
        // member, and also sign the Facebook user out, which leaves the tab in its nobody state
        // with the like tile.
        assertTrue(requested("POST /api3/device/profile_delete/userid/1/uniqueid/"));
        assertNull(registered("max@example.com"));
        assertNull(members(host).getMember());
        host.back(main);
        assertNull(FacebookLayer.FB_USER);
        assertTrue(Host.texts(account.getView()).contains(host.app.getString(R.string.account_like)));
    }

    // ---- helpers

    private static MembersManagerImpl members(Host host) {
        // A new manager on the app for each call; the tests use it only to read the stored or
        // logged-in member.
        return new MembersManagerImpl((AppMakerApp) host.app);
    }

    private static void login(Host host, AccountFragment account, String email, String password) {
        // The login button lives in the member section, which the text-based click opens first if
        // needed.
        click(account, host.app.getString(R.string.member_member_login_dialog_button_positive), host);
        host.idle(100);
        // The dialog is looked up after idling, so it is the login dialog just opened; its fields
        // are found by id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle(100);
    }

    private static Activity openRegistration(Host host, Activity main) {
        // The registration entry is tapped by its title text; the new screen is started for a
        // result from main and brought up through over.
        click(account(main), host.app.getString(R.string.member_register_title), host);
        return over(host, main, RegisterAccountActivity.class);
    }

    /** Fills the form for Eva with this member number, goes on to the review and verifies with this master password. */
    private static Activity register(Host host, Activity main, String memberNumber, String masterPassword) {
        Activity register = openRegistration(host, main);
        fill(register, memberNumber, "Eva", "Klein", "Side Road 2", "20095", "Hamburg", "eva@example.com", "+4940222", "pw1", "pw1");
        pickBirthday(host, register, 1990, 2, 7);
        click(register, R.id.memberNext);
        verify(host, register, masterPassword);
        return register;
    }

    private static AccountFragment account(Activity main) {
        // The tab's fragment is found in the support fragment manager by the tag content.
        return (AccountFragment) ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("content");
    }

    private static Activity openEdit(Host host, Activity main) {
        editIcon(main).performClick();
        return over(host, main, EditAccountActivity.class);
    }

    /** Brings up the activity the main screen started for a result. */
    private static Activity over(Host host, Activity main, Class<?> type) {
        // Takes the next intent that main started for a result; a different target class fails the
        // test here rather than later.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return host.launch(started.intent);
    }

    private static void save(Activity edit) {
        // The icon itself may not be clickable, so the walk climbs parents until one has a click
        // listener.
        View save = ((org.holoeverywhere.app.Activity) edit).getSupportActionBar().getCustomView().findViewById(R.id.icon);
        while (!save.hasOnClickListeners()) {
            save = (View) save.getParent();
        }
        save.performClick();
    }

    private static View editIcon(Activity activity) {
        ViewGroup bar = (ViewGroup) ((org.holoeverywhere.app.Activity) activity).getSupportActionBar().getCustomView();
        // Only direct children of the custom bar are checked, and for a child group only its first
        // child. An ImageView matches when its drawable was created from the edit glyph resource;
        // null means the bar has no edit icon.
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            child = child instanceof ViewGroup ? ((ViewGroup) child).getChildAt(0) : child;
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null
                    && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId() == R.drawable.glyphicons_150_edit) {
                return child;
            }
        }
        return null;
    }

    private static void fill(Activity register, String... values) {
        // Values map to these ids in order, so callers pass at least ten of them. The birthday is
        // not among them and is emptied after the loop.
        int[] ids = {R.id.memberNumber, R.id.memberFirstName, R.id.memberLastName, R.id.memberStreet, R.id.memberZip, R.id.memberCity,
                R.id.memberEmail, R.id.memberPhone, R.id.memberPassword, R.id.memberConfirmPassword};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) register.findViewById(ids[i])).setText(values[i]);
        }
        ((TextView) register.findViewById(R.id.memberBirthdate)).setText("");
    }

    private static void pickBirthday(Host host, Activity register, int year, int month, int day) {
        // Opens the picker by tapping the field, sets the zero-based month on its DatePicker and
        // confirms.
        register.findViewById(R.id.memberBirthdate).performClick();
        host.idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        first(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle(100);
    }

    private static void verify(Host host, Activity register, String masterPassword) {
        click(register, R.id.member_verify);
        host.idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        first(dialog.getWindow().getDecorView(), EditText.class).setText(masterPassword);
        // Does not wait for the outcome; callers wait with finished or toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static <T extends View> T first(View view, Class<T> type) {
        // Depth-first with each parent before its children; the first match in child order wins,
        // and null is returned when there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Running the main looper's queued tasks lets work posted by the click finish before the
        // caller checks anything.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the view showing this text; a button of the collapsed "Members" section is shown first by tapping its title. */
    private static void click(AccountFragment account, String text, Host host) {
        // When the text is not on screen, the collapsed member section's title is tapped first to
        // show it.
        if (!Host.texts(account.getView()).contains(text)) {
            click(account, host.app.getString(R.string.member_member_section_title), host);
        }
        View view = Host.find(account.getView(), text);
        // The view holding the text may not be the clickable one, so parents are climbed until one
        // has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static JsonObject registered(String email) {
        for (com.google.gson.JsonElement e : Host.backend().data().getAsJsonObject("members").getAsJsonArray("registered")) {
            // Returns the whole registered entry, whose member object carries the e-mail, or null
            // when no entry has it.
            if (email.equals(e.getAsJsonObject().getAsJsonObject("member").get("email").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean requested(String... parts) {
        // True only when a single request contains every part, in any order; parts split across
        // two requests do not count.
        for (String request : Host.backend().requests()) {
            boolean all = true;
            for (String part : parts) {
                all &= request.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static Callable<Boolean> shows(final AccountFragment account, final String text) {
        return new Callable<Boolean>() {
            // Each call reads the tab's current texts, so the condition can be checked again and
            // again.
            public Boolean call() {
                return Host.texts(account.getView()).contains(text);
            }
        };
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast is compared, so an older toast with the same text still
                // satisfies this unless ShadowToast is reset.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }
}
