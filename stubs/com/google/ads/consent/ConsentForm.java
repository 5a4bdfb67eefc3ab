// Stand-in for the Consent SDK's ConsentForm: a plain dialog.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import java.net.URL;

public class ConsentForm {

    private Context context;
    private ConsentFormListener listener;
    private boolean personalized, nonPersonalized;

    public void load() {
        if (context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo() != null) {
            listener.onConsentFormLoaded();
        } else {
            listener.onConsentFormError("No network");
        }
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (personalized) {
            builder.setPositiveButton("Personalized", close(ConsentStatus.PERSONALIZED));
        }
        if (nonPersonalized) {
            builder.setNegativeButton("Non-personalized", close(ConsentStatus.NON_PERSONALIZED));
        }
        builder.show();
        listener.onConsentFormOpened();
    }

    private DialogInterface.OnClickListener close(final ConsentStatus consentStatus) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConsentFormClosed(consentStatus, false);
            }
        };
    }

    public static class Builder {

        private final ConsentForm form = new ConsentForm();

        /**
         * This stub ignores the privacy URL, while the Consent SDK shows it as a link in the form.
         */
        public Builder(Context context, URL privacyUrl) {
            form.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            form.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            form.personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            form.nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return form;
        }
    }
}
