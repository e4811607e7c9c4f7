// Stand-in for the consent SDK's ConsentForm (com.google.ads.consent), not served here: the form
// dialog with its web view. There is no form page here; a load never completes, so it is never shown.
package com.google.ads.consent;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

import java.net.URL;

public class ConsentForm {
    public final Context context;
    public final ConsentFormListener listener;
    public final Dialog dialog;
    public final WebView webView;
    public LoadState loadState = LoadState.NOT_READY;

    public ConsentForm(Builder builder, byte unused) {
        context = builder.context;
        listener = builder.listener;
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        webView = new WebView(context);
        dialog.setContentView(webView);
    }

    public enum LoadState {
        NOT_READY,
        LOADING,
        LOADED
    }

    public static class Builder {
        final Context context;
        public ConsentFormListener listener;
        public boolean personalizedAdsOption;
        public boolean nonPersonalizedAdsOption;
        public boolean adFreeOption;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }
    }
}
