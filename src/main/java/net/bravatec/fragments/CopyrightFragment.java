package net.bravatec.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.io.File;
import java.util.Locale;

import net.bravatec.R;
import net.bravatec.apis.Tab;
import net.bravatec.constants.AppData;
import net.bravatec.constants.UI;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.UrlGenerator;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class CopyrightFragment extends Fragment implements OnRefreshListener {
    private WebView webView;
    private View progressBar;
    private ImageView topBanner;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_webview);
        webView = (WebView) layout.findViewById(R.id.web_view);
        progressBar = layout.findViewById(R.id.progress);
        topBanner = (ImageView) layout.findViewById(R.id.top_banner);
        // MyClient drives the loading indicator, so it must be set before the first loadUrl in
        // onActivityCreated.
        webView.setWebViewClient(new MyClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Banner handling works as in the other tab fragments: topbanner.png from the external
        // Graphics directory, opening the banner link on tap.
        if (UI.GLOBALS.isTopBanerEnabled()) {
            File banner = new File(getActivity().getExternalFilesDir("Graphics"), "topbanner.png");
            topBanner.setImageURI(Uri.fromFile(banner));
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
        // The language is the ISO code from the default Locale, such as en, so the generated URL
        // can select the page language.
        String url = UrlGenerator.getCopyright(AppData.USER_ID, Locale.getDefault().getLanguage());
        webView.loadUrl(url);
    }

    @Override
    public void refreshData(int what, Object data) {

    }

    @Override
    public void requestData() {
        webView.reload();
    }

    @Override
    public Tab.TabType getType() {
        return Tab.TabType.COPYRIGHT;
    }

    private class MyClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }


}
