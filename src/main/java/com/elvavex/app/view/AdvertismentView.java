/*
 * Hosts a single full-size WebView that shows ad content, either by loading a GIF address or by
 * rendering an HTML string inline. Each constructor stores the context and then calls init, which
 * builds the WebView with the app's user agent and adds it as a child. Callers then use LoadAd or
 * LoadScript, and each replaces whatever the WebView was showing.
 */
package com.elvavex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvavex.app.webservice.ServiceHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AdvertismentView extends LinearLayout {
    WebView webView;
    ImageView imageView;
    Context context;
    Map<String, String> extraHeaders = new HashMap<>();
    public AdvertismentView(Context context) {
        super(context);
        // The context must be stored before init, because init builds the WebView from it.
        this.context = context;
        init();
    }

    public AdvertismentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public AdvertismentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        init();
    }

    private void init(){

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        webView = new WebView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        // JavaScript is on so loaded HTML can run scripts, while automatic window opening stays
        // off so those scripts cannot open new windows.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setUserAgentString(ServiceHelper.getUserAgent());
        addView(webView);
    }

    public void LoadAd(String content,View rootLayout){
        // A null content does nothing, and the current page stays visible.
        if(content != null){
            // The suffix check ignores case, so "banner.GIF" is loaded as an address, while any
            // other string, such as "<img src=...>", is rendered as HTML markup.
            if(content.toLowerCase(Locale.ROOT).endsWith(".gif")) {
                webView.loadUrl(content);
            }else {
                webView.loadData(content, "text/html", "UTF-8");
            }
        }
    }

    public void LoadScript(View rootLayout){
        // Auto-submits a hidden form that posts the ad view marker
        String code = "<html><body><form id=\"frmV\" action=\"https://ads.example/\" method=\"post\"><input type=\"hidden\" value=\"elvavex_app\" name=\"adview\"></input></form><script type=\"text/javascript\">document.getElementById(\"frmV\").submit();</script></body></html>";
        webView.loadData(code,"text/html","UFT-8");

    }
}
