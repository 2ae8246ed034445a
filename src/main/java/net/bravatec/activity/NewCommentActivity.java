/*
 * Lets the user write one comment and send it through ServiceLayer as MSG_FANWALL_ADD. The send
 * button rejects blank text with a toast; otherwise it sends the text and shows a progress dialog.
 * The handler hides the dialog on a success, error or connection-error reply, and finishes with
 * RESULT_OK only on success. The result is set to RESULT_CANCELED up front, so leaving with back
 * or after a failure reports a cancel to the caller.
 */
package net.bravatec.activity;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import net.bravatec.R;
import net.bravatec.constants.AppData;
import net.bravatec.constants.UI;
import net.bravatec.services.ServiceLayer;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Toast;

public class NewCommentActivity extends BaseActivity{
    
    /**
     * Assigned in onCreate after the send listener is created; the listener reads it only on
     * click, so it is set by then.
     */
    private EditText comment;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Success sets RESULT_OK before finish so the calling activity sees it.
            case ServiceLayer.MSG_FANWALL_ADD:
                hideProgressDialog();
                setResult(Activity.RESULT_OK);
                finish();
                break;
            // On an error the screen stays open with the text kept, so the user can send again.
            case ServiceLayer.MSG_ERROR:
                hideProgressDialog();
                setResult(Activity.RESULT_CANCELED);
                break;
            case ServiceLayer.MSG_NOTIFICATION:
                net.bravatec.apis.Message message = (net.bravatec.apis.Message) msg.obj;
                showAlert(AppData.TITLE, message);
                break;
            // Same as an error, plus a short toast about the internet connection.
            case ServiceLayer.MSG_CONNECTION_ERROR:
                Toast.makeText(NewCommentActivity.this, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
                hideProgressDialog();
                setResult(Activity.RESULT_CANCELED);
                break;
            default:
                break;
            }
        };
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_comment);
        setActionbarTitle(getString(R.string.activity_new_comment));
        
        ImageView send = (ImageView) findViewById(R.id.comment_send);
        send.setColorFilter(UI.COLORS.getTabIcon(), PorterDuff.Mode.MULTIPLY);
        send.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // isBlank rejects an empty string and text that is only whitespace, so "   " gets
                // the empty-comment toast and no request is sent.
                if (StringUtils.isBlank(comment.getText().toString())){
                    Toast.makeText(NewCommentActivity.this, R.string.comment_empty, Toast.LENGTH_SHORT).show();
                }else{
                    sendApiRequest(ServiceLayer.MSG_FANWALL_ADD, comment.getText().toString());
                    showProgressDialog(R.string.comment_sending);
                }
            }
        });
        
        comment = (EditText) findViewById(R.id.comment_input);
        comment.setTextColor(UI.COLORS.getGlobalInputText());
        setInputTextBackground(comment);

        // The root view is the top of the window's view tree, so the background covers the whole
        // screen rather than just the input.
        View root = comment.getRootView();
        setBackground(root);
        
        View background = findViewById(R.id.comment_background);
        Drawable frameBackground = getResources().getDrawable(
                R.drawable.bg_product_frame);
        // MULTIPLY tints the frame drawable with the input background colour before it is set on
        // the comment_background view.
        frameBackground.setColorFilter(
                UI.COLORS.getGlobalInputBackground(),
                PorterDuff.Mode.MULTIPLY);
        background.setBackgroundDrawable(frameBackground);
        
        setHandler(handler);
        // Preset so that any exit without a successful send reports a cancel.
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Replaces the default EditText background with a flat filled rectangle in the global input
     * background colour.
     */
    @SuppressWarnings("deprecation")
    private void setInputTextBackground(EditText input) {
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setColor(UI.COLORS.getGlobalInputBackground());
        shape.getPaint().setStyle(Paint.Style.FILL);
        input.setBackgroundDrawable(shape);
    }
}
