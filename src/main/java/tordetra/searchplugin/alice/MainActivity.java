/*
 * A single screen that shows bundled HTML pages in a WebView and switches between panels (f2, sv,
 * the WebView and the fl overlay) by changing their visibility, with onBackPressed walking back
 * through those same visibility states. onCreate reads the stored location choice, fetches the
 * last known location when allowed, and loads a consent form. When that form closes or fails, it
 * builds the shared adRequest and calls loadAds. Every navigation step calls showAd, which uses
 * the static adCounter to show a loaded interstitial on some calls only. No ads load before the
 * consent callback builds adRequest.
 */
package tordetra.searchplugin.alice;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so showAd can reach it without an instance. It is reloaded after each close by the
     * listener set in onCreate.
     */
    public static InterstitialAd mInterstitialAd;
    private AdView mAdView;
    ConsentForm form;
    /**
     * Preferences file "a1", which also holds the boolean key "a1". save writes the key and
     * onCreate reads it.
     */
    public static SharedPreferences settings;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Stays null until the asynchronous last-location fetch succeeds. It is never fetched when loc
     * is false or no permission is held.
     */
    public static Location location;
    /**
     * Mirrors the stored preference, but is read only in onCreate. A change saved through save
     * takes effect on the next onCreate.
     */
    public static boolean loc = true;
    /**
     * Starts at 3, not 0, so the first showAd call already passes the threshold and can show an ad
     * at once.
     */
    public static int adCounter = 3;
    /**
     * Built only in the consent form callbacks. Until then it is null and loadAds has not run.
     */
    private AdRequest adRequest;
    CheckBox locationCheckBox;

    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationCheckBox = findViewById(R.id.checkBox);
        settings = getSharedPreferences("a1", MODE_PRIVATE);
        // Defaults to true, so location is used until the user unchecks the box and saves.
        loc = settings.getBoolean("a1", true);
        locationCheckBox.setChecked(loc);

        // Fetch the last known location only when a location permission has been granted
        if (loc && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location loc) {
                    // Arrives asynchronously. An ad request built before this runs carries
                    // whatever location held at that moment.
                    location = loc;
                }
            });
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};

        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~YYYYYYYYYY");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/ZZZZZZZZZZ");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads so the next showAd() has an ad ready. adRequest is set by then, because an
                // ad can only be shown after loadAds() ran with it.
                mInterstitialAd.loadAd(adRequest);
            }
        });

        // Both callbacks are empty, so the fetched status is not used here. The form below is
        // loaded regardless of the outcome.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });

        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://docs.google.com/document/d/DOCUMENT_ID/edit");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(MainActivity.this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Shows the form as soon as it loads, so it appears on every onCreate.
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // All three paths cap content at rating "G". They differ only in whether
                        // "npa" is added.
                        Bundle extras = new Bundle();
                        extras.putString("max_ad_content_rating", "G");
                        // Stores the user's choice. Any status other than PERSONALIZED falls to
                        // the else branch and adds "npa" = "1".
                        ConsentInformation.getInstance(MainActivity.this).setConsentStatus(consentStatus);
                        if (consentStatus == ConsentStatus.PERSONALIZED) {
                            adRequest = new AdRequest.Builder()
                                    .setLocation(location)
                                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                    .build();
                            loadAds();
                        } else {
                            extras.putString("npa", "1");
                            adRequest = new AdRequest.Builder().setLocation(location)
                                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                    .build();
                            loadAds();
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Bundle extras = new Bundle();
                        extras.putString("max_ad_content_rating", "G");
                        // On a form error, the status is stored as PERSONALIZED and the request is
                        // built without the "npa" extra.
                        ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                        adRequest = new AdRequest.Builder()
                                .setLocation(location)
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build();
                        loadAds();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        form.load();
    }

    /**
     * Switches from the f2 panel to the sv panel. onBackPressed reverses this in its fourth
     * branch.
     */
    public void onClickbt3(View v){
        findViewById(R.id.f2).setVisibility(View.INVISIBLE);
        findViewById(R.id.sv).setVisibility(View.VISIBLE);
        getSupportActionBar().setTitle("Команды");
        showAd();
    }

    public void onClickbt2(View v){
        // Hides both f2 and sv, so only the WebView shows. Back then matches the second branch in
        // onBackPressed and returns to f2.
        WebView wv = findViewById(R.id.webview);
        wv.loadUrl("file:///android_res/raw/a0.html");
        wv.setVisibility(View.VISIBLE);
        findViewById(R.id.f2).setVisibility(View.INVISIBLE);
        findViewById(R.id.sv).setVisibility(View.INVISIBLE);
        getSupportActionBar().setTitle("Навыки");
        showAd();
    }

    public void onClickbt(View v){
        WebView wv = findViewById(R.id.webview);
        // The view's tag selects the page. For example, tag "4" loads im4.html and sets the title
        // to q4. f2 and sv keep their visibility, so back returns to whichever panel was showing.
        wv.loadUrl("file:///android_res/raw/im" + v.getTag() + ".html");
        wv.setVisibility(View.VISIBLE);

        // A tag with no case here still loads its im page but leaves the previous title in place.
        switch (v.getTag().toString()){
            case "0":
                getSupportActionBar().setTitle(R.string.q0);
                break;
            case "1":
                getSupportActionBar().setTitle(R.string.q1);
                break;
            case "2":
                getSupportActionBar().setTitle(R.string.q2);
                break;
            case "3":
                getSupportActionBar().setTitle(R.string.q3);
                break;
            case "4":
                getSupportActionBar().setTitle(R.string.q4);
                break;
            case "5":
                getSupportActionBar().setTitle(R.string.q5);
                break;
            case "6":
                getSupportActionBar().setTitle(R.string.q6);
                break;
            case "7":
                getSupportActionBar().setTitle(R.string.q7);
                break;
            case "8":
                getSupportActionBar().setTitle(R.string.q8);
                break;
            case "9":
                getSupportActionBar().setTitle(R.string.q9);
                break;
            case "11":
                getSupportActionBar().setTitle(R.string.q11);
                break;
            case "12":
                getSupportActionBar().setTitle(R.string.q12);
                break;
            case "13":
                getSupportActionBar().setTitle(R.string.q13);
                break;
            case "14":
                getSupportActionBar().setTitle(R.string.q14);
                break;
            case "15":
                getSupportActionBar().setTitle(R.string.q15);
                break;
            case "16":
                getSupportActionBar().setTitle(R.string.q16);
                break;
            case "17":
                getSupportActionBar().setTitle(R.string.q17);
                break;
        }
        showAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the fl overlay. onBackPressed checks it first, so back closes it before any other
        // panel changes.
        if (id == R.id.aa3){
            findViewById(R.id.fl).setVisibility(View.VISIBLE);
            showAd();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called only from the consent callbacks, so the banner and interstitial both wait for consent
     * and share one request.
     */
    private void loadAds(){
        mAdView = findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // Branch order matters: overlay first, then a bare WebView over hidden panels, then a page
        // over sv, then sv itself. Any other state, such as f2 with a page open, only hides the
        // WebView.
        if (findViewById(R.id.fl).getVisibility() == View.VISIBLE){
            findViewById(R.id.fl).setVisibility(View.INVISIBLE);
        } else if (findViewById(R.id.f2).getVisibility() == View.INVISIBLE && findViewById(R.id.sv).getVisibility() == View.INVISIBLE){
            findViewById(R.id.f2).setVisibility(View.VISIBLE);
            findViewById(R.id.webview).setVisibility(View.INVISIBLE);
        } else if (findViewById(R.id.sv).getVisibility() == View.VISIBLE && findViewById(R.id.webview).getVisibility() == View.VISIBLE){
            findViewById(R.id.webview).setVisibility(View.INVISIBLE);
            getSupportActionBar().setTitle("Команды");
        } else if (findViewById(R.id.sv).getVisibility() == View.VISIBLE && findViewById(R.id.webview).getVisibility() == View.INVISIBLE){
            findViewById(R.id.sv).setVisibility(View.INVISIBLE);
            findViewById(R.id.f2).setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle("");
        } else {
            findViewById(R.id.webview).setVisibility(View.INVISIBLE);
        }
        // Every back press, including one that changes nothing, counts toward the ad counter.
        // super.onBackPressed is never called, so back never leaves the activity.
        showAd();
    }

    public void save(View v){
        SharedPreferences.Editor ed = settings.edit();
        ed.putBoolean ("a1", locationCheckBox.isChecked());
        // commit writes synchronously. The checkbox value is not copied into loc here.
        ed.commit();
    }

    // Shows the interstitial (when loaded) on every third call
    public static void showAd() {
        // The counter resets even when no interstitial is loaded, so a missed ad waits for the
        // next full cycle. Trace from 3: the first call shows and resets to 0, the next two raise
        // it to 1 and 2, and the fourth shows again.
        if (adCounter >= 2) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
            adCounter = 0;
        } else {
            adCounter++;
        }
    }
}
