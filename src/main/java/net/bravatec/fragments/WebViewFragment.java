/*
 * Shows a web page in a WebView with a top banner and back, forward, refresh and share buttons.
 * onCreateView restores the URL, tints the buttons and installs MyClient. onActivityCreated
 * attaches one ControlsListener to all four buttons and loads the URL. MyClient hides the page
 * behind a progress view while it loads. When a page finishes, MyClient re-tints back and forward
 * from the WebView's history. goBack, canGoBack and requestData let the host activity drive
 * navigation and reload.
 */
package net.bravatec.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.io.File;

import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.interace.OnRefreshListener;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class WebViewFragment extends Fragment implements OnRefreshListener {

	private String url;

	private WebView webView;
	private ImageView topBanner;

	private ImageView back;
	private ImageView forward;
	private ImageView refresh;
	private ImageView share;
	private View progress;

	public static WebViewFragment newInstance(String url) {
		WebViewFragment fragment = new WebViewFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * JavaScript is switched on for the loaded pages, and the WebChromeClient handles their
	 * dialogs and other browser UI.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The saved URL takes priority over the argument. This is the starting URL, not the page
		// the user later navigated to.
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("url");
		} else {
			url = getArguments().getString("url");
		}

		View layout = inflater.inflate(R.layout.fragment_webview);

		back = (ImageView) layout.findViewById(R.id.back);
		// Back and forward start with the inactive tint, since no history exists yet.
		// onPageFinished sets their real state.
		back.setColorFilter(UI.COLORS.getNavigationNoActiveIcon(), PorterDuff.Mode.MULTIPLY);

		forward = (ImageView) layout.findViewById(R.id.forward);
		forward.setColorFilter(UI.COLORS.getNavigationNoActiveIcon(), PorterDuff.Mode.MULTIPLY);

		refresh = (ImageView) layout.findViewById(R.id.refresh);
		refresh.setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);

		share = (ImageView) layout.findViewById(R.id.share);
		share.setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);

		topBanner = (ImageView) layout.findViewById(R.id.top_banner);

		webView = (WebView) layout.findViewById(R.id.web_view);
		webView.setWebViewClient(new MyClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());

		progress = layout.findViewById(R.id.progress);

		layout.findViewById(R.id.webview_controls).setBackgroundColor(UI.COLORS.getNavigationBackground());
		// The controls bar and the separator get their colours but stay hidden, and no code in
		// this class shows them again.
		layout.findViewById(R.id.webview_controls).setVisibility(View.GONE);

		layout.findViewById(R.id.separator).setBackgroundColor(UI.COLORS.getNavigationLabelShadow());
		layout.findViewById(R.id.separator).setVisibility(View.GONE);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (UI.GLOBALS.isTopBanerEnabled()) {
			File f = new File(getActivity().getExternalFilesDir("Graphics"), "topbanner.png");
			topBanner.setImageURI(Uri.fromFile(f));

			topBanner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(UI.GLOBALS.getTopBannerHref()));
					startActivity(intent);
				}
			});
		} else {
			topBanner.setVisibility(View.GONE);
		}

		ControlsListener controlsListener = new ControlsListener();
		back.setOnClickListener(controlsListener);
		forward.setOnClickListener(controlsListener);
		refresh.setOnClickListener(controlsListener);
		share.setOnClickListener(controlsListener);

		webView.loadUrl(url);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", url);
	}

	/**
	 * These let the host activity send the system back key into the page history before leaving
	 * the fragment.
	 */
	public void goBack() {
		webView.goBack();
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	@Override
	public void refreshData(int what, Object data) {

	}

	@Override
	public void requestData() {
		// Reloads the current page, then asks the activity to redraw its action bar icons.
		webView.reload();
		((MainContentActivity) getActivity()).refreshActionBarIcons();
	}

	@Override
	public Tab.TabType getType() {
		// Reports UNKNOWN, so the host cannot match this fragment to a typed tab.
		return Tab.TabType.UNKNOWN;
	}

	/**
	 * One listener for all four buttons, which dispatches on the view id. It does nothing if the
	 * WebView is not yet created.
	 */
	private class ControlsListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (webView != null) {
				// A snapshot of the history, read for its size and the current index.
				WebBackForwardList list = webView.copyBackForwardList();

				switch (v.getId()) {
				case R.id.back:
					// With history [a, b] at index 1, back moves to index 0. At index 0 nothing
					// happens.
					if (list.getSize() > 1) {
						if (list.getCurrentIndex() > 0) {
							webView.goBackOrForward(-1);
						}
					}
					break;
				case R.id.forward:
					if (list.getSize() > 1) {
						// This only steps forward when the history has at least two entries.
						// goBackOrForward itself does nothing if no forward entry exists.
						if (list.getCurrentIndex() < list.getSize()) {
							webView.goBackOrForward(+1);
						}
					}
					break;
				case R.id.refresh:
					webView.reload();
					break;
				case R.id.share:
					// Shares the title and URL of the page currently shown, which can differ from
					// the url field.
					String title = webView.getTitle();
					String urlString = webView.getUrl();
					((BaseActivity) getActivity()).share(title, urlString);
					break;
				}
			}
		}
	}

	/**
	 * Keeps navigation inside the WebView, swaps the page and the progress view while loading, and
	 * updates the arrow tints.
	 */
	private class MyClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every clicked link itself instead of handing
			// it to another app.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The page stays hidden until onPageFinished, so half-loaded content is never shown.
			webView.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			webView.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);

			WebBackForwardList list = webView.copyBackForwardList();

			Log.d("AppMakerWebView", "Position: " + list.getCurrentIndex() + "\nSize: " + list.getSize());

			// With 3 history entries at index 0, back is inactive and forward is active. At index
			// 2, back is active and forward is inactive, since 2 equals size minus 1.
			if (list.getCurrentIndex() == 0) {
				back.setColorFilter(UI.COLORS.getNavigationNoActiveIcon(), PorterDuff.Mode.MULTIPLY);
			} else {
				back.setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
			}

			if (webView.copyBackForwardList().getCurrentIndex() == webView.copyBackForwardList().getSize() - 1) {
				forward.setColorFilter(UI.COLORS.getNavigationNoActiveIcon(), PorterDuff.Mode.MULTIPLY);
			} else {
				forward.setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		}
	}

}
