/*
 * Shows a policy page in a WebView, with the title and URL taken from the launching intent and a
 * progress bar that follows loading. A "local" query parameter in that URL names a page to load
 * instead when the main load fails. The class is registered under an ARouter path so other code
 * can open it by route.
 */
package com.renvivex.swstclient.module.settings.activity;

import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.activity.TranslucentBarActivity;
import com.renvivex.swstclient.module.settings.R;

@Route(path = "/settings/PolicyActivity")
public class PolicyActivity extends TranslucentBarActivity {
    private static final String TAG = "PolicyActivity";

    private ProgressBar progressBar;

    @Override
    protected View getTopBarView() {
        return findViewById(R.id.activity_policy_top_bar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        initViews();
    }

    private void initViews() {
        String title = getIntent().getStringExtra("policy_extra_key");
        String url = getIntent().getStringExtra("policy_extra_url");
        // A missing URL is parsed as an empty string, so localUrl then comes out null and nothing
        // is loaded.
        Uri uri = Uri.parse(url == null ? "" : url);
        String localUrl = uri.getQueryParameter("local");
        Logger.info(TAG, "initViews: title = " + title + ", url = " + url + ", localUrl = " + localUrl);
        TextView titleTextView = findViewById(R.id.title_textView);
        titleTextView.setText(title);
        findViewById(R.id.back_imageView).setOnClickListener(this::onBackClicked);
        progressBar = findViewById(R.id.activity_policy_webView_progressBar);
        progressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.theme_blue)));
        WebView webView = findViewById(R.id.activity_policy_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // An empty or missing URL skips loading, which leaves a blank page under the title.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Passes the WebView's load progress straight into the bar.
                progressBar.setProgress(newProgress);
            }
        };
        webView.setWebChromeClient(chromeClient);
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The bar is hidden once a page finishes and is not shown again for later loads.
                progressBar.setVisibility(View.GONE);
            }

            // Falls back to the local copy given in the "local" query parameter.
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String url) {
                // localUrl comes from the original URL's query and was captured when initViews
                // ran.
                super.onReceivedError(webView, errorCode, description, localUrl);
                webView.loadUrl(localUrl);
            }
        };
        webView.setWebViewClient(webViewClient);
    }

    private void onBackClicked(View view) {
        finish();
    }
}
