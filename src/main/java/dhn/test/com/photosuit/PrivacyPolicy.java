/*
 * Shows the privacy policy page in a WebView, with a progress indicator from the start of loading
 * until the page finishes.
 */
package dhn.test.com.photosuit;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PrivacyPolicy extends LocalBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        setProgress(true,getResources().getColor(R.color.white));
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps followed links inside this WebView
                // instead of handing them to another app.
                view.loadUrl(url);
                setProgress(false,getResources().getColor(R.color.white));
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
               // Hides the progress indicator that onCreate showed, once the page has loaded.
               setProgress(false,getResources().getColor(R.color.white));
            }
        });

        webView.loadUrl("https://privacy-policy.example/privacy-policy.html");
    }


}
