/*
 * Collects a member's registration details from a form, checks them, and hands them on to the
 * verification screen. onCreateView builds a fresh Registration, inflates the scrolling form,
 * looks up every input and tints the header. The Next button's handler is attached later, in
 * onActivityCreated, once those fields are bound. On click, each field's text is copied into the
 * Registration, which validates itself against the activity. Only when that passes and the
 * confirmation matches the password is the Registration wrapped in a MemberRequest and the form
 * replaced by MemberVerify. The birthday field is filled by a nested date picker dialog that
 * writes its choice back into the form.
 */
package net.bravatec.fragments.member;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.util.Calendar;

import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.apis.member.Registration;
import net.bravatec.constants.UI;
import net.bravatec.services.request.MemberRequest;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.DatePickerDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.DatePicker;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

public class MemberRegistration extends Fragment {

    /**
     * Created anew each time the view is built, so values from an earlier pass are dropped; it is
     * filled only when Next is pressed.
     */
    private Registration mRegistration;

    private Spinner salutation;
    private EditText firstName, lastName, street, zip, city, phone, email, password, confirmPassword, memberId;
    private TextView birthday;

    private Button mNext;

    private ScrollView layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRegistration = new Registration();

        layout = (ScrollView) inflater.inflate(R.layout.fragment_member_registration);

        // Set up before the fields are looked up; see preventFromFocusJumging for how the scroll
        // view takes focus.
        preventFromFocusJumging(layout);

        memberId = (EditText) layout.findViewById(R.id.memberNumber);
        salutation = (Spinner) layout.findViewById(R.id.memberSalutation);
        firstName = (EditText) layout.findViewById(R.id.memberFirstName);
        lastName = (EditText) layout.findViewById(R.id.memberLastName);
        birthday = (TextView) layout.findViewById(R.id.memberBirthdate);
        // The birthday is not typed: tapping it opens the picker, which writes the chosen date
        // back into this TextView.
        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment dialog = DatePickerFragment.newInstance(birthday);
                // Shown through the child fragment manager so the picker's getParentFragment is
                // this form, which its onCreateDialog casts and reads the field from.
                dialog.show(getChildFragmentManager());
            }
        });
        street = (EditText) layout.findViewById(R.id.memberStreet);
        zip = (EditText) layout.findViewById(R.id.memberZip);
        city = (EditText) layout.findViewById(R.id.memberCity);
        phone = (EditText) layout.findViewById(R.id.memberPhone);
        email = (EditText) layout.findViewById(R.id.memberEmail);
        password = (EditText) layout.findViewById(R.id.memberPassword);
        confirmPassword = (EditText) layout.findViewById(R.id.memberConfirmPassword);
        mNext = (Button) layout.findViewById(R.id.memberNext);

        TextView title = (TextView) layout.findViewById(R.id.login_as_member_label);
        title.setTextColor(UI.COLORS.getTableActionLabel());

        ImageView icon = (ImageView) layout.findViewById(R.id.login_as_member_icon);
        icon.setColorFilter(UI.COLORS.getTableActionIcon(), PorterDuff.Mode.MULTIPLY);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attached here rather than in onCreateView; it relies on mNext and every field having
        // been bound there already.
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every field is copied as raw, untrimmed text, so an empty field becomes an empty
                // string; the birthday is whatever onDateSet wrote, such as 1985-3-7, or the
                // layout's initial text if no date was picked.
                mRegistration.setBirthDate(birthday.getText().toString());
                mRegistration.setCity(city.getText().toString());
                mRegistration.setEmail(email.getText().toString());
                mRegistration.setFirstName(firstName.getText().toString());
                mRegistration.setLastName(lastName.getText().toString());
                mRegistration.setMemberNumber(memberId.getText().toString());
                mRegistration.setPassword(password.getText().toString());
                mRegistration.setPhone(phone.getText().toString());
                mRegistration.setSalutation(memberSalutationMapper((String) salutation.getSelectedItem()));
                mRegistration.setStreet(street.getText().toString());
                mRegistration.setZip(zip.getText().toString());

                // If validate returns false nothing more happens here; only after it passes are
                // the confirmation field and the match with the password checked.
                if (mRegistration.validate(getActivity())) {
                    // check that confirm password is the same as password
                    if (StringUtils.isEmpty(confirmPassword.getText().toString())) {
                        Toast.makeText(getActivity(), R.string.member_provide_confirm_password, Toast.LENGTH_SHORT).show();
                    } else if (password.getText().toString().equals(confirmPassword.getText().toString())) {
                        // calling verification fragment
                        MemberRequest request = new MemberRequest();
                        // The Registration travels inside the request, which MemberVerify keeps in
                        // its arguments and reads back when building its view.
                        request.setRegistration(mRegistration);

                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.fragment_container, MemberVerify.newInstance(request));
                        // Kept on the back stack so Back returns to this form with its entries.
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }

                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).setActionbarTitle(getString(R.string.member_register_title));
    }

    /**
     * Lets the scroll view take focus ahead of its children and makes each touch request focus for
     * the touched view; returning false leaves the touch unconsumed, so normal scrolling and
     * clicks still follow.
     */
    private void preventFromFocusJumging(ScrollView view) {
        view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });
    }

    /**
     * Maps the spinner's label to the code sent on: Herr gives mr, Frau gives mrs, Dr. gives dr,
     * and any other label falls through to prof.
     */
    private String memberSalutationMapper(String salutation) {
        return salutation.equals("Herr") ? "mr" : (salutation.equals("Frau") ? "mrs" : (salutation.equals("Frau") ? "ms" : (salutation.equals("Dr.") ? "dr" : "prof")));
    }


    /**
     * Picker for the birthday field; rather than returning a value, it sets the form's TextView
     * directly.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        private TextView birthday;

        public static DatePickerFragment newInstance(TextView view) {
            DatePickerFragment fragment = new DatePickerFragment();
            // onCreateDialog overwrites this from the parent form, so the picker must be shown as
            // a child of MemberRegistration.
            fragment.birthday = view;
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The form's field, also when the picker was recreated with its form
            birthday = ((MemberRegistration) getParentFragment()).birthday;
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // The picker opens on today's date each time, not on a date already in the field.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * No zero padding is added: 7 March 1985 arrives as 1985, 2, 7 and is shown as 1985-3-7.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Show the chosen date; the picker's month is zero-based
            birthday.setText(year + "-" + (month + 1) + "-" + day);
        }
    }

}
