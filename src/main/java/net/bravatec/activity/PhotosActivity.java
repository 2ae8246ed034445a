/*
 * Shows an album's photos in a grid whose column count comes from the intent, defaulting to 4.
 * onCreate binds the adapter to the photos list and then requests the album's photos with
 * MSG_PHOTOS. The handler refills that same list in place and notifies the adapter. Tapping a cell
 * opens PhotoZoomActivity with the whole list, the tapped index and the album title.
 */
package net.bravatec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.adapters.PhotosAdapter;
import net.bravatec.apis.Photo;
import net.bravatec.apis.Photos;
import net.bravatec.constants.AppData;
import net.bravatec.services.ServiceLayer;

/**
 * Standard Activity containing Grid of Photos. Opens new {@link PhotoZoomActivity }
 * in fullscreen.
 */
public class PhotosActivity extends BaseActivity {

	public static final String INTENT_PHOTOS_LAYOUT = "Photos:Layout";
	public static final String INTENT_ALBUM_ID = "Photos:ALBUM_ID";
	public static final String INTENT_ALBUM_TITLE = "Photos:ALBUM_TITLE";

	public static final int DEFAULT_GRID_COLUMNS_COUNT = 4;
	/**
	 * Columns in the grid; the intent value overrides the default of 4.
	 */
	private int mPhotosGridLayout = DEFAULT_GRID_COLUMNS_COUNT;
	private String albumTitle;
	private String albumId;
	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photos);

		finishIfEmptyUiConst();
		setBackground(findViewById(R.id.main_layout));

		// The intent is preferred; the saved bundle is read only when getIntent() returns null.
		if (getIntent() != null) {
			albumTitle = getIntent().getStringExtra(INTENT_ALBUM_TITLE);
			albumId = getIntent().getStringExtra(INTENT_ALBUM_ID);
			mPhotosGridLayout = getIntent().getIntExtra(INTENT_PHOTOS_LAYOUT, DEFAULT_GRID_COLUMNS_COUNT);
		} else if (savedInstanceState != null) {
			albumTitle = savedInstanceState.getString(INTENT_ALBUM_TITLE);
			albumId = savedInstanceState.getString(INTENT_ALBUM_ID);
			mPhotosGridLayout = savedInstanceState.getInt(INTENT_PHOTOS_LAYOUT);
		}

		setActionbarTitle(albumTitle);

		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setNumColumns(mPhotosGridLayout);
		gridView.setEmptyView(findViewById(R.id.empty));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int i, long arg3) {

				Intent in = new Intent(PhotosActivity.this, PhotoZoomActivity.class);
				in.putExtra(PhotoZoomActivity.INTENT_TITLE, albumTitle);
				in.putExtra(PhotoZoomActivity.INTENT_POSITION, i);
				in.putExtra("AppMakerBase:backgroundUrl", backgroundUrl);
				// The cast holds because the photos field is always created as an ArrayList.
				in.putParcelableArrayListExtra(PhotoZoomActivity.INTENT_PHOTOS, (ArrayList<Photo>) photos);
				startActivity(in);
			}
		});

		// The adapter keeps this exact list instance, which is why the handler changes its
		// contents rather than assigning a new list.
		adapter = new PhotosAdapter(getLayoutInflater(), ((AppMakerApp) getApplication()).getBitmapCache(), photos);
		gridView.setAdapter(adapter);

		setHandler(handler);
		// The request is sent after the handler is registered, so the MSG_PHOTOS reply reaches the
		// handler below.
		sendApiRequest(ServiceLayer.MSG_PHOTOS, albumId);

	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		savedInstanceState.putString(INTENT_ALBUM_TITLE, albumTitle);
		savedInstanceState.putString(INTENT_ALBUM_ID, albumId);
		savedInstanceState.putInt(INTENT_PHOTOS_LAYOUT, mPhotosGridLayout);
		super.onSaveInstanceState(savedInstanceState);
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ServiceLayer.MSG_PHOTOS: {
				Photos photos = (Photos) msg.obj;
				// Clear then addAll keeps the list the adapter holds; notifyDataSetChanged then
				// redraws the grid, and an empty result shows the empty view.
				PhotosActivity.this.photos.clear();
				PhotosActivity.this.photos.addAll(Arrays.asList(photos.getPhotos()));
				adapter.notifyDataSetChanged();
				break;
			}
			case ServiceLayer.MSG_NOTIFICATION: {
				net.bravatec.apis.Message message = (net.bravatec.apis.Message) msg.obj;
				showAlert(AppData.TITLE, message);
				break;
			}
			default:
				break;
			}
		}
	};

	private PhotosAdapter adapter;

	private List<Photo> photos = new ArrayList<Photo>();
}
