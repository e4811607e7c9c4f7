// Stand-in for the consent SDK's show listener of the form dialog (com.google.ads.consent.ConsentForm$3),
// not served here. The real one starts the form page in the web view; there is no form page here.
package com.google.ads.consent;

import android.content.DialogInterface;

public class ConsentForm$3 implements DialogInterface.OnShowListener {
    public ConsentForm$3(ConsentForm form) {
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }
}
