/*
 * Shows the comments of one item, identified by type and typeId or by a Facebook id, and lets the
 * user post a new one. Requests go through the service layer and return to the handler. The
 * handler fills the shared comments list, sorts it oldest first and notifies the adapter. Posting
 * with a Facebook id goes to Facebook first; its MSG_FB_COMMENT reply then posts the same text to
 * the app's own API, and that MSG_COMMENT reply clears the box and reloads.
 */
package net.bravatec.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.HttpMethod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.adapters.CommentAdapter;
import net.bravatec.apis.Comment;
import net.bravatec.apis.CommentParam;
import net.bravatec.apis.Comments;
import net.bravatec.constants.UI;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Toast;

public class CommentActivity extends BaseActivity {
    public static final String INTENT_FACEBOOK_ID = "facebookId";
    public static final String INTENT_TYPE_ID = "typeId";
    public static final String INTENT_TYPE = "type";
    public static final String INTENT_TITLE = "title";

    private ListView listView;
    private EditText text;
    private CommentAdapter adapter;

    /**
     * The same list instance is handed to the adapter, so it is only ever changed in place, never
     * replaced.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    private String facebookId, typeId, type;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment);
        setActionbarTitle(getIntent().getStringExtra(INTENT_TITLE));
        listView = (ListView)findViewById(R.id.list);
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// Rows without a Facebook user id ignore the tap. The Facebook app's profile URI
				// is tried first; if no app handles it, the ActivityNotFoundException leads to the
				// same profile on the web.
				if (!StringUtils.isEmpty(comments.get(position).getUserFacebookId())) {
					try {
						String scheme = "fb://profile/" + comments.get(position).getUserFacebookId();
						Intent fbintent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
						startActivity(fbintent);
					} catch (ActivityNotFoundException e) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + comments.get(position).getUserFacebookId()));
						startActivity(intent);
					}
				}
			}
		});
        
        BitmapCache bitmapCache = ((AppMakerApp)getApplication()).getBitmapCache();
        adapter = new CommentAdapter(getLayoutInflater(), bitmapCache, comments);

        listView.setAdapter(adapter);

        text = (EditText)findViewById(R.id.comment_text);
        text.setTextColor(UI.COLORS.getGlobalInputText());
        ImageView sendBtn = (ImageView)findViewById(R.id.comment_send);
        sendBtn.setColorFilter(UI.COLORS.getTabIcon(), PorterDuff.Mode.MULTIPLY);
        sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text that is empty or only whitespace shows a toast and sends nothing.
				if (StringUtils.isBlank(text.getText().toString())) {
					Toast.makeText(CommentActivity.this, R.string.comment_empty,
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				// facebookId, type and typeId are read at the end of onCreate, before any click
				// can arrive.
				if (!StringUtils.isBlank(facebookId)) {
					sendFacebookComment(type, typeId, facebookId, text.getText().toString());
				} else {			
					CommentParam comment = new CommentParam();
					comment.setMessage(text.getText().toString());
					comment.setType(type);
					comment.setTypeId(typeId);
					comment.setMethod(HttpMethod.POST);
					sendApiRequest(ServiceLayer.MSG_COMMENT, comment);
					
					showProgressDialog(R.string.comment_sending);
				}
			}
        });

        setBackground(findViewById(R.id.main_layout));
        findViewById(R.id.comment_box).setBackgroundColor(UI.COLORS.getNavigationBackground());

        // The handler must be set here, before onStart binds the service; without it, binding is
        // skipped and replies have nowhere to go.
        setHandler(handler);

        // The extras are read before getComments, which picks its source by facebookId.
        facebookId = getIntent().getStringExtra(INTENT_FACEBOOK_ID);
        typeId = getIntent().getStringExtra(INTENT_TYPE_ID);
        type = getIntent().getStringExtra(INTENT_TYPE);
        getComments();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    private void getComments() {
        // A non-blank facebookId selects Facebook comments; otherwise the app's API is asked with
        // a GET for type and typeId.
        if (!StringUtils.isBlank(facebookId)) {
            // Facebook comments
            sendApiRequest(ServiceLayer.MSG_FB_COMMENTS, facebookId);
        } else {
            final CommentParam param = new CommentParam();
            param.setType(type);
            param.setTypeId(typeId);
            param.setMethod(HttpMethod.GET);
            sendApiRequest(ServiceLayer.MSG_COMMENTS, param);
        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ServiceLayer.MSG_COMMENTS:
                    final Comments comments = (Comments)msg.obj;
                    // The API reply replaces the list contents in place.
                    CommentActivity.this.comments.clear();
                    CommentActivity.this.comments.addAll(comments.getData());
                    Collections.sort(CommentActivity.this.comments, new CommentComparator());
                    if (CommentActivity.this.comments.isEmpty()) {
		                findViewById(R.id.empty).setVisibility(View.GONE);
		            } else {
		            	findViewById(R.id.empty).setVisibility(View.VISIBLE);
		                adapter.notifyDataSetChanged();
		            }
                    break;

                case ServiceLayer.MSG_COMMENT:
                    // After a successful post, the box and list are emptied and a fresh load
                    // starts, so the new comment shows up from the server's copy.
                    text.setText("");
                    CommentActivity.this.comments.clear();
                    adapter.notifyDataSetChanged();
                    findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    hideProgressDialog();
                    getComments();
                    break;

                case ServiceLayer.MSG_FB_COMMENT:
                    CommentParam comment = new CommentParam();
                    // The text is read from the box again; it still holds what was sent, because
                    // only MSG_COMMENT clears it.
                    comment.setMessage(text.getText().toString());
                    comment.setType(type);
                    comment.setTypeId(typeId);
                    comment.setMethod(HttpMethod.POST);
                    sendApiRequest(ServiceLayer.MSG_COMMENT, comment);
                    break;

                case ServiceLayer.MSG_FB_COMMENTS:
                    final Comments facebookComments = (Comments)msg.obj;
                    // Facebook results are appended to whatever the list already holds rather than
                    // replacing it.
                    CommentActivity.this.comments.addAll(facebookComments.getData());
                    Collections.sort(CommentActivity.this.comments, new CommentComparator());
                    if (CommentActivity.this.comments.isEmpty()) {
                        findViewById(R.id.empty).setVisibility(View.GONE);
                    } else {
                    	findViewById(R.id.empty).setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case ServiceLayer.MSG_FB_COMMENT_ERROR:
                    String facebookId = (String)msg.obj;
                    // Only an error for this screen's own Facebook id closes the progress dialog.
                    if (facebookId.equals(CommentActivity.this.facebookId)) {
                        hideProgressDialog();
                    }
                    break;

            }
        }
    };
    
    /**
     * Orders comments by created time, ascending, after parsing the "yyyy-MM-dd HH:mm:ss" strings
     * in the default time zone. A comment created at 10:00:01 compared with one at 10:00:00 on the
     * same day gives 1.
     */
    public class CommentComparator implements Comparator<Comment>  {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        @Override
        public int compare(Comment fst, Comment snd) {
            Calendar fstTime = Calendar.getInstance();
            Calendar sndTime = Calendar.getInstance();
            try {
                fstTime.setTime(sdf.parse(fst.getCreated()));
                sndTime.setTime(sdf.parse(snd.getCreated()));

                if (fstTime.getTimeInMillis() < sndTime.getTimeInMillis()) {
                    return -1;
                } else if (fstTime.getTimeInMillis() == sndTime.getTimeInMillis()) {
                    return 0;
                } else {
                    return 1;
                }
            } catch (ParseException e) {
                // If either string fails to parse, the pair counts as equal, so the stable sort
                // leaves that pair in its existing order.
                return 0;
            }
        }

    }

}
