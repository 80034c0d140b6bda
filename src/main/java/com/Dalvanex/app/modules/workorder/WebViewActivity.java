/*
 * Shows one work-order JPEG in a WebView, building its address from four string extras of the
 * launching Intent, and closes when the done button is pressed. onCreate reads the extras, wires
 * the button to back(), configures the WebView and only then loads the address, so the settings
 * are in place before loading starts.
 */
package com.Dalvanex.app.modules.workorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.Dalvanex.app.R;

import java.util.Locale;

public class WebViewActivity extends Activity{
    Button doneButton;
    WebView webView;
    String woUuid,selectedPropertyId,imageNum,companyId;


    public void back() {
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent thisIntent = getIntent();
        setContentView(R.layout.activity_webview);
        // Locale.US makes the lowercasing independent of the device language, so an "I" never
        // becomes a dotless i.
        woUuid = thisIntent.getStringExtra("path").toLowerCase(Locale.US);
        selectedPropertyId = thisIntent.getStringExtra("property_id");
        imageNum= thisIntent.getStringExtra("imageNum");
        companyId = thisIntent.getStringExtra("companyId");

        doneButton = (Button) findViewById(R.id.woBackButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });


        webView = (WebView) findViewById(R.id.webView1);
        // Passing true also clears the disk cache, so the image is fetched again rather than shown
        // from an earlier copy.
        webView.clearCache(true);
        // Wide viewport with overview mode fits the whole image to the screen width at first, and
        // built-in zoom then allows pinching in.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new HelloWebViewClient());
        String imgNum;
        // An empty imageNum adds no suffix; otherwise it becomes "-" plus the number, so woUuid
        // "wo5" and imageNum "2" load "wo5-2.jpg".
        if (imageNum.equals("")){imgNum="";}else{imgNum = "-"+imageNum;}
        webView.loadUrl("https://media.example/files/company/" + companyId + "/property/" + selectedPropertyId + "/" + woUuid +imgNum+  ".jpg");
    }

    // Manages the behavior when URLs are loaded
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Let the WebView load the URL itself
            return false;
        }
    }


}
