// Stand-in for the consent SDK's ConsentForm (com.google.ads.consent), not served here: the form
// dialog with its web view. The SDK's form page is not shipped: the page a load opens is empty and
// reports itself loaded at once; the form's choices are plain buttons under it, which close the
// form and report the choice, as the SDK's page does.
package com.google.ads.consent;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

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
        webView = new WebView(context) {
            @Override
            public void loadUrl(String url) {
                super.loadUrl(url);
                new Handler(Looper.getMainLooper()).post(() -> {
                    loadState = LoadState.LOADED;
                    listener.onConsentFormLoaded();
                });
            }
        };
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(webView);
        if (builder.personalizedAdsOption) {
            page.addView(choice("Yes, continue to see relevant ads", ConsentStatus.PERSONALIZED, false));
        }
        if (builder.nonPersonalizedAdsOption) {
            page.addView(choice("No, see ads that are less relevant", ConsentStatus.NON_PERSONALIZED, false));
        }
        if (builder.adFreeOption) {
            page.addView(choice("Pay for the ad-free version", ConsentStatus.UNKNOWN, true));
        }
        dialog.setContentView(page);
    }

    private Button choice(String label, ConsentStatus status, boolean adFree) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(view -> {
            dialog.dismiss();
            listener.onConsentFormClosed(status, adFree);
        });
        return button;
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

        /**
         * The privacy URL is not kept in this stub, so the form shows no privacy policy link,
         * unlike the SDK's form, which links to it.
         */
        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }
    }
}
