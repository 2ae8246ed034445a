/*
 * Hosts a single WebViewFragment that loads a page chosen from the launching intent. The back key
 * walks the page's history before it leaves the activity.
 */
package net.bravatec.activity;

import android.os.Bundle;

import net.bravatec.R;
import net.bravatec.fragments.WebViewFragment;

/**
 * Shows the extra "url" in a WebViewFragment, or the embed player page of "YouTubeId" / "VimeoId"; "title" is the action bar title.
 */
public class AppMakerWebView extends BaseActivity {

    public static final String INTENT_URL = "url";
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_YOUTUBE_ID = "YouTubeId";
    public static final String INTENT_VIMEO_ID = "VimeoId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        setBackground(findViewById(R.id.fragment_container));
        if (getIntent().hasExtra(INTENT_TITLE)) {
            setActionbarTitle(getIntent().getStringExtra(INTENT_TITLE));
        }

        // Adds the fragment only on first creation. After a recreation the fragment manager
        // restores the existing fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            String url = getIntent().getStringExtra(INTENT_URL);
            if (getIntent().hasExtra(INTENT_YOUTUBE_ID)) {
                url = "https://www.youtube.com/embed/" + getIntent().getStringExtra(INTENT_YOUTUBE_ID);
            } else if (getIntent().hasExtra(INTENT_VIMEO_ID)) {
                url = "https://player.vimeo.com/video/" + getIntent().getStringExtra(INTENT_VIMEO_ID);
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, WebViewFragment.newInstance(url), "WebView")
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Finds the fragment by the tag it was added with. Back first steps through the web
        // history. The activity closes only when there is no history or no fragment.
        WebViewFragment webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("WebView");
        if (webViewFragment != null && webViewFragment.canGoBack()) {
            webViewFragment.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
