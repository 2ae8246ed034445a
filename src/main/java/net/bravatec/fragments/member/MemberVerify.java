/*
 * Shows the registration entered on the previous form for the member to check, then asks for a
 * master password and sends the request. newInstance puts the MemberRequest into the fragment's
 * arguments; onCreateView reads it back, fills each value TextView from the Registration and wires
 * the verify button to open a password dialog. When a non-empty password is entered, that dialog
 * stores it in the Registration, sends the request through the activity's sendApiRequest with
 * MSG_MEMBER and shows a progress dialog. A reply handed to onReceiveMessage as a MemberRequest
 * either finishes the activity with RESULT_OK or shows a message for known error codes, and then
 * hides the progress dialog.
 */
package net.bravatec.fragments.member;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.apis.member.Registration;
import net.bravatec.apis.member.RegistrationResponce;
import net.bravatec.interace.MessageListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.services.request.MemberRequest;
import net.bravatec.utils.AppMakerViewBuilder;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

@SuppressLint("ValidFragment")
public class MemberVerify extends Fragment implements MessageListener {

    /**
     * Read from the arguments in onCreateView and handed on to the verify dialog when the button
     * is tapped.
     */
    private MemberRequest mRequest;

    private EditText mPassword;

    public static MemberVerify newInstance(MemberRequest request) {
        MemberVerify fragment = new MemberVerify();
        Bundle args = new Bundle();
        // Stored under the key request, which onCreateView reads back; arguments survive the
        // fragment being recreated by the system, unlike a plain field.
        args.putParcelable("request", request);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRequest = getArguments().getParcelable("request");
        Registration reg = mRequest.getRegistration();

        View layout = inflater.inflate(R.layout.fragment_member_verify, null);

        // The header row comes from a shared helper and is added to the title container instead of
        // being defined in the layout.
        View title = AppMakerViewBuilder.getTableItem(getLayoutInflater(), getString(R.string.member_verify_member), null, R.drawable.glyphicons_352_nameplate);

        ((ViewGroup) layout.findViewById(R.id.title)).addView(title);

        // Each value view gets its Registration field and each label view gets null, which leaves
        // its layout text in place.
        initTextView(layout.findViewById(R.id.member_verify_birthday), reg.getBirthDate());
        initTextView(layout.findViewById(R.id.member_verify_birthday_label), null);

        initTextView(layout.findViewById(R.id.member_verify_city), reg.getCity());
        initTextView(layout.findViewById(R.id.member_verify_city_label), null);

        initTextView(layout.findViewById(R.id.member_verify_email), reg.getEmail());
        initTextView(layout.findViewById(R.id.member_verify_email_label), null);

        initTextView(layout.findViewById(R.id.member_verify_first_name), reg.getFirstName());
        initTextView(layout.findViewById(R.id.member_verify_first_name_label), null);

        initTextView(layout.findViewById(R.id.member_verify_last_name), reg.getLastName());
        initTextView(layout.findViewById(R.id.member_verify_last_name_label), null);

        initTextView(layout.findViewById(R.id.member_verify_member_id), reg.getMemberId());
        initTextView(layout.findViewById(R.id.member_verify_member_id_label), null);

        initTextView(layout.findViewById(R.id.member_verify_phone), reg.getPhone());
        initTextView(layout.findViewById(R.id.member_verify_phone_label), null);

        initTextView(layout.findViewById(R.id.member_verify_salutation), reg.getSalutation());
        initTextView(layout.findViewById(R.id.member_verify_salutation_label), null);

        initTextView(layout.findViewById(R.id.member_verify_street), reg.getStreet());
        initTextView(layout.findViewById(R.id.member_verify_street_label), null);

        initTextView(layout.findViewById(R.id.member_verify_zip_code), reg.getZip());
        initTextView(layout.findViewById(R.id.member_verify_zip_code_label), null);

        hideKeyboard();
        // showing dialog
        layout.findViewById(R.id.member_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request reaches the dialog through its constructor, which puts it into the
                // dialog's arguments.
                VeryfyDialogFragment verifyDialog = new VeryfyDialogFragment(mRequest);
                verifyDialog.show(getSupportActivity());
            }
        });

        return layout;
    }

    /**
     * A null text keeps whatever the layout already shows, so labels keep their resource strings;
     * a view that is missing or not a TextView fails the instanceof check and is skipped.
     */
    private void initTextView(View view, String text) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (text != null)
                textView.setText(text);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).setActionbarTitle(getString(R.string.member_verify_member));
    }

    @Override
    public void onReceiveMessage(int what, Object data) {
        // Messages whose data is not a MemberRequest are ignored entirely.
        if (data instanceof MemberRequest) {
            MemberRequest request = (MemberRequest) data;
            // The response is cast to RegistrationResponce for every MemberRequest that arrives
            // here.
            RegistrationResponce responce = (RegistrationResponce) request.getResponce();

            if (responce.isOk()) {
                // On success the activity returns RESULT_OK with a copy of the intent that started
                // it, then finishes.
                Intent intent = new Intent(getActivity().getIntent());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                // Only codes 2, 3 and 4 show a message, each its own string resource; any other
                // failure code shows nothing, though the progress dialog is still hidden below.
                if (responce.getCode() == 2) {
                    Toast.makeText(getActivity(), R.string.member_error_device_not_exist, Toast.LENGTH_SHORT).show();
                } else if (responce.getCode() == 3) {
                    Toast.makeText(getActivity(), R.string.member_error_master_password, Toast.LENGTH_SHORT).show();
                } else if (responce.getCode() == 4) {
                    Toast.makeText(getActivity(), R.string.member_error_member_id, Toast.LENGTH_SHORT).show();
                }
            }
            ((BaseActivity) getActivity()).hideProgressDialog();
        }
    }

    /**
     * Does nothing while mPassword is null; otherwise asks the input method service to hide the
     * keyboard tied to that field's window.
     */
    private void hideKeyboard() {
        // Hide keyboard
        if (mPassword != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
        }
    }

    /**
     * Password dialog that adds the master password to the request and sends it. The empty
     * constructor lets the system recreate the fragment, which then finds the request in its
     * restored arguments.
     */
    public static class VeryfyDialogFragment extends DialogFragment {
        private MemberRequest mRequest;

        public VeryfyDialogFragment() {
        }

        public VeryfyDialogFragment(MemberRequest request) {
            Bundle args = new Bundle();
            args.putParcelable("request", request);
            setArguments(args);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read in onCreate, so the request is set before onCreateDialog or a button handler
            // uses it.
            mRequest = getArguments().getParcelable("request");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.member_member_verify_dialog_title);
            // Set up the input
            final EditText input = new EditText(getActivity());
            // Specify the type of input expected; this, for example, sets the input as a password, and will mask the text
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            input.setLayoutParams(lp);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            input.setHint(R.string.member_verify_title);

            builder.setView(input);

            builder.setPositiveButton(R.string.member_member_verify_dialog_button_positive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // An empty password shows a toast and sends nothing.
                    if (StringUtils.isEmpty(input.getText().toString())) {
                        Toast.makeText(getActivity(), R.string.member_provide_password, Toast.LENGTH_SHORT).show();
                    } else {
                        // The password is stored before sending so it goes out in the request; the
                        // progress dialog shown after the send is hidden by
                        // MemberVerify.onReceiveMessage once a reply arrives.
                        mRequest.getRegistration().setMasterPassword(input.getText().toString());
                        ((BaseActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_MEMBER, mRequest);

                        ((BaseActivity) getActivity()).showProgressDialog(R.string.member_progress_verify);
                    }
                }
            });
            builder.setNegativeButton(R.string.member_member_verify_dialog_button_negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancel only closes the dialog; nothing is sent and the request keeps no
                    // password.
                    getDialog().dismiss();
                }
            });

            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
