/*
 * Gives an activity one progress dialog, one alert dialog and one two-button choose dialog, each
 * shown as a DialogFragment through the support fragment manager. The activity keeps one field per
 * kind of dialog. A show call does nothing while that field is set, and either a hide call or the
 * fragment's own onDismiss clears it so the next show can open a new one. The nested fragments
 * cast their host to DialogActivity to clear the matching field, so they need a DialogActivity
 * host. A Message carrying an object id or type becomes a choose dialog whose positive button
 * forwards it to the service layer.
 */
package net.bravatec.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import net.bravatec.R;
import net.bravatec.apis.Message;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.Log;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.TextView;

public class DialogActivity extends ConnectionActivity {

    /**
     * Non-null from showProgressDialog until hideProgressDialog or ProgressDialog.onDismiss sets
     * it back to null.
     */
    private ProgressDialog progressDialog;
    private CustomAlertDialog alertDialog;
    private ChooseDialog chooseDialog;

    public interface OnDialogClickListener {
        public void ok();

        public void cancel();
    }

    public DialogActivity() {
    }

    /**
     * A call while a progress dialog is already open is ignored, so its text stays the first one;
     * use setProgressDialogMessage to change it. Because the dialog is not cancelable, only
     * hideProgressDialog closes it.
     */
    public void showProgressDialog(int stringResoucre) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.newInstance(stringResoucre);
            progressDialog.setCancelable(false);
            progressDialog.show(getSupportFragmentManager());
        }
    }

    /**
     * This uses the same chooseDialog field as the other choose and message alerts, so while any
     * of them is open this call and its listener are dropped.
     */
    public void showChooseDialog(String title, String message, OnDialogClickListener listener) {
        if (chooseDialog == null) {
            chooseDialog = ChooseDialog.newInstance(title, message, listener);
            chooseDialog.setCancelable(false);
            chooseDialog.show(getSupportFragmentManager());
        }
    }

    /**
     * A null positiveBtn or negativeBtn falls back to the platform OK or Cancel label when
     * ChooseDialog builds its buttons.
     */
    public void showChooseDialog(String title, String message, String positiveBtn, String negativeBtn, OnDialogClickListener listener) {
        if (chooseDialog == null) {
            chooseDialog = ChooseDialog.newInstance(title, message, positiveBtn, negativeBtn, listener);
            chooseDialog.setCancelable(false);
            chooseDialog.show(getSupportFragmentManager());
        }
    }

    /**
     * The alert is cancelable, so Back can close it; onDismiss then clears alertDialog.
     */
    public void showAlert(String title, String message) {
        if (alertDialog == null) {
            alertDialog = CustomAlertDialog.newInstance(title, message);
            alertDialog.setCancelable(true);
            alertDialog.show(getSupportFragmentManager());
        }
    }

    /**
     * When both the object id and the object type are null or empty, the message becomes a plain
     * alert. Otherwise it becomes a View/Cancel choose dialog, which is skipped if a choose dialog
     * is already open.
     */
    public void showAlert(String title, final Message message) {
        if (StringUtils.isEmpty(message.getObjectId()) && StringUtils.isEmpty(message.getObjectType())) {
            showAlert(title, message.getMessage());
        } else if (chooseDialog == null) {
            chooseDialog = ChooseDialog.newInstance(title, message.getMessage(),
                    getString(R.string.global_view),
                    getString(R.string.global_cancel),
                    new OnDialogClickListener() {

                        @Override
                        public void ok() {
                            // Sends the whole Message with the MSG_GCM_DATA code through the
                            // inherited sendApiRequest.
                            sendApiRequest(ServiceLayer.MSG_GCM_DATA, message);
                        }

                        @Override
                        public void cancel() {
                        }
                    });
            chooseDialog.setCancelable(true);
            chooseDialog.show(getSupportFragmentManager());
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            Log.i("AppMaker", "Hide dialog");
            // dismissAllowingStateLoss still closes the dialog after the activity has saved its
            // state, where a plain dismiss would throw.
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    public void hideChooseDialog() {
        if (chooseDialog != null) {
            chooseDialog.dismissAllowingStateLoss();
            chooseDialog = null;
        }
    }

    public void hideAlertDialog() {
        if (alertDialog != null) {
            alertDialog.dismissAllowingStateLoss();
            alertDialog = null;
        }
    }

    /**
     * The fragment's TextView is only set in onCreateView, so this call must come after the
     * dialog's view has been built.
     */
    public void setProgressDialogMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    public void setProgressDialogMessage(int resId) {
        if (progressDialog != null) {
            progressDialog.setMessage(resId);
        }
    }

    /**
     * A title-less, non-cancelable fragment that shows a text given by a string resource id.
     */
    public static class ProgressDialog extends DialogFragment {

        private static final String STRING_RESOURCE = "Progress:StringResource";
        private int stringRes;
        private TextView message;

        public static ProgressDialog newInstance(int StringResource) {
            ProgressDialog fragment = new ProgressDialog();

            Bundle args = new Bundle();
            args.putInt(STRING_RESOURCE, StringResource);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // After the fragment is recreated, the value saved in onSaveInstanceState is used. A
            // fresh fragment reads the same key from its arguments instead.
            if (savedInstanceState != null) {
                stringRes = savedInstanceState.getInt(STRING_RESOURCE);
            } else if (getArguments() != null) {
                stringRes = getArguments().getInt(STRING_RESOURCE);
            }
            setStyle(STYLE_NO_TITLE, 0);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            try {
                // onDismiss fires when the underlying dialog closes. Dismissing the fragment here
                // also removes it from the fragment manager.
                dismissAllowingStateLoss();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // getActivity is null once the fragment is detached. Clearing the host's field lets
            // the next showProgressDialog create a new dialog.
            if (getActivity() != null) {
                ((DialogActivity) getActivity()).progressDialog = null;
            }
        }

        @Override
        public View onCreateView(org.holoeverywhere.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout is inflated without a parent because the dialog window hosts the returned
            // view.
            View view = inflater.inflate(R.layout.progress_dialog, null);
            message = (TextView) view.findViewById(R.id.progressMessage);
            message.setText(stringRes);
            return view;
        }

        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
            super.onSaveInstanceState(savedInstanceState);
            // Keeps the resource id so onCreate can restore it after recreation.
            savedInstanceState.putInt(STRING_RESOURCE, stringRes);
        }

        public void setMessage(String message) {
            this.message.setText(message);
        }

        public void setMessage(int resId) {
            message.setText(resId);
        }
    }

    /**
     * An alert with an icon and a single OK button that only closes it.
     */
    public static class CustomAlertDialog extends DialogFragment {
        private String title;
        private String message;

        /**
         * Only the resource id is stored in the arguments. onCreateDialog resolves it into the
         * title and leaves the message empty.
         */
        public static CustomAlertDialog newInstance(int id) {
            CustomAlertDialog frag = new CustomAlertDialog();
            Bundle args = new Bundle();
            args.putInt("title", id);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            try {
                dismissAllowingStateLoss();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (getActivity() != null) {
                ((DialogActivity) getActivity()).alertDialog = null;
            }
        }

        /**
         * The texts go straight into fields and no arguments are set. getArguments therefore
         * returns null, and onCreateDialog uses these fields unchanged.
         */
        public static CustomAlertDialog newInstance(String title, String message) {
            CustomAlertDialog frag = new CustomAlertDialog();
            frag.title = title;
            frag.message = message;
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Arguments exist only when the int factory was used, and then they override the title
            // and message fields.
            if (getArguments() != null) {
                title = getActivity().getResources().getString(getArguments().getInt("title"));
                message = "";
            }

            return new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.ic_about)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Dismissing triggers onDismiss, which clears the host's
                                    // alertDialog field.
                                    dialog.dismiss();
                                }
                            })
                    .create();
        }
    }

    /**
     * A two-button dialog that reports the pressed button to an OnDialogClickListener.
     */
    public static class ChooseDialog extends DialogFragment {
        private String title;
        private String message;
        private String positiveBtn;
        private String negativeBtn;
        private OnDialogClickListener listener;

        public static ChooseDialog newInstance(String title, String message, OnDialogClickListener listener) {
            // Null labels make onCreateDialog use the platform OK and Cancel strings.
            return newInstance(title, message, null, null, listener);
        }

        public static ChooseDialog newInstance(String title, String message, String positive, String negaive, OnDialogClickListener listener) {
            ChooseDialog frag = new ChooseDialog();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", message);
            args.putString("positive", positive);
            args.putString("negative", negaive);
            frag.setArguments(args);
            // The listener is kept only in a field, not in the Bundle, so a fragment rebuilt from
            // saved state has none, and onCreate closes it.
            frag.listener = listener;
            return frag;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // the listener is not restored with the dialog: without it the dialog is closed
            if (listener == null) {
                dismissAllowingStateLoss();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            try {
                dismissAllowingStateLoss();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (getActivity() != null) {
                ((DialogActivity) getActivity()).chooseDialog = null;
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Texts are read from the arguments each time the dialog is built, so they are
            // available again after recreation.
            title = getArguments().getString("title");
            message = getArguments().getString("message");
            positiveBtn = getArguments().getString("positive");
            negativeBtn = getArguments().getString("negative");

            return new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.ic_about)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveBtn == null ? getString(android.R.string.ok) : positiveBtn,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // ok runs before dismiss, so chooseDialog is still set during
                                    // the callback and a showChooseDialog call made inside it is
                                    // skipped.
                                    listener.ok();
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(negativeBtn == null ? getString(android.R.string.cancel) : negativeBtn,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // cancel also runs before dismiss, with the same effect on a
                                    // showChooseDialog call made from within it.
                                    listener.cancel();
                                    dialog.dismiss();
                                }
                            })
                    .create();
        }
    }
}
