/*
 * Robolectric tests that drive MainActivity through its real lifecycle against the stubbed ad,
 * consent and location classes, then check visible views, the action bar title, the WebView's last
 * URL and static fields of MainActivity. launch() builds a fresh activity and drains the main
 * looper. adRequest() also answers the consent dialog, requires a loaded interstitial and reads
 * the private adRequest field by reflection. mInterstitialAd, location, settings and adCounter are
 * static, so their values carry across launches within a test, and tests that depend on them reset
 * or set them first.
 */
package tordetra.searchplugin.alice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work MainActivity posted to the main thread during setup, so any dialog or ad load
        // it queued exists before a test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AdRequest adRequest(int button) {
        launch();
        // Button 0 means no click, for launches where no consent dialog is expected, such as when
        // the stub form reports no network.
        if (button != 0) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The stub interstitial becomes loaded as soon as loadAd is called, so this proves an ad
        // request was built and loaded.
        assertTrue(MainActivity.mInterstitialAd.isLoaded());
        return ReflectionHelpers.getField(activity, "adRequest");
    }

    private void assertConsent(ConsentStatus status, String npa, AdRequest adRequest) {
        assertEquals(status, ConsentInformation.getInstance(app).getConsentStatus());
        // An "npa" extra of "1" marks non-personalized ads; null means the extra is absent. Every
        // request must also carry the "G" rating.
        assertEquals(npa, adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals("G", adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("max_ad_content_rating"));
    }

    private void assertShown(String title, Integer... shown) {
        // Each of the four panels must be VISIBLE if listed in shown and INVISIBLE, not GONE,
        // otherwise.
        for (int id : new int[] {R.id.f2, R.id.sv, R.id.webview, R.id.fl}) {
            assertEquals(Arrays.asList(shown).contains(id) ? View.VISIBLE : View.INVISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(title, activity.getSupportActionBar().getTitle().toString());
    }

    private void assertPage(String page) {
        assertEquals("file:///android_res/raw/" + page + ".html", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        // A nonzero identifier proves the raw page exists, so a URL naming a missing file fails
        // here.
        assertNotEquals(0, activity.getResources().getIdentifier(page, "raw", app.getPackageName()));
    }

    @Test
    public void launchShowsMainPanel() {
        launch();
        assertShown("", R.id.f2);
        assertTrue(activity.locationCheckBox.isChecked());
    }

    @Test
    public void consentChoiceDecidesPersonalizedAds() {
        assertConsent(ConsentStatus.PERSONALIZED, null, adRequest(AlertDialog.BUTTON_POSITIVE));
        assertConsent(ConsentStatus.NON_PERSONALIZED, "1", adRequest(AlertDialog.BUTTON_NEGATIVE));
        // With no active network the stub form reports an error instead of loading, yet the status
        // must end PERSONALIZED with no npa, though the previous launch stored NON_PERSONALIZED.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertConsent(ConsentStatus.PERSONALIZED, null, adRequest(0));
    }

    @Test
    public void lastKnownLocationGoesIntoAdRequests() {
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        launch();
        // The GPS fix exists, but without the location permission no location may be read.
        assertNull(MainActivity.location);
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // assertSame requires the request to carry the very Location object stored in the static
        // field.
        assertSame(adRequest(AlertDialog.BUTTON_POSITIVE).getLocation(), MainActivity.location);
        assertNotNull(MainActivity.location);
        MainActivity.location = null;
        // commit writes synchronously, so the next launch sees a1 off and must read no location
        // although permission is still granted.
        MainActivity.settings.edit().putBoolean("a1", false).commit();
        launch();
        assertNull(MainActivity.location);
    }

    @Test
    public void commandsButtonShowsList() {
        launch();
        activity.onClickbt3(null);
        assertShown("Команды", R.id.sv);
    }

    @Test
    public void skillsButtonShowsPage() {
        launch();
        activity.onClickbt2(null);
        assertShown("Навыки", R.id.webview);
        assertPage("a0");
    }

    @Test
    public void eachCategoryLoadsItsPageAndTitle() {
        launch();
        // Each tag must load raw page im<tag> and title string q<tag>; for tag 5 that is im5 and
        // q5.
        for (String tag : "0 1 2 3 4 5 6 7 8 9 11 12 13 14 15 16 17".split(" ")) {
            activity.findViewById(R.id.sv).findViewWithTag(tag).performClick();
            assertPage("im" + tag);
            assertEquals(activity.getString(activity.getResources().getIdentifier("q" + tag, "string", app.getPackageName())),
                    activity.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void settingsMenuItemOpensOverlay() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.aa3);
        assertShown("", R.id.f2, R.id.fl);
    }

    @Test
    public void locationChoiceIsSavedForNextLaunch() {
        launch();
        // The checkbox starts checked, so one click unchecks it, and the relaunch must restore
        // that from settings.
        activity.findViewById(R.id.checkBox).performClick();
        launch();
        assertFalse(activity.locationCheckBox.isChecked());
    }

    @Test
    public void backClosesOneLayerAtATime() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.aa3);
        // Back pops one layer: the overlay, then the skills page (the title stays Навыки), then a
        // category page back to its list, then the list to the main panel; at the main panel back
        // must not finish the activity.
        activity.onBackPressed();
        assertShown("", R.id.f2);
        activity.onClickbt2(null);
        activity.onBackPressed();
        assertShown("Навыки", R.id.f2);
        activity.onClickbt3(null);
        activity.findViewById(R.id.sv).findViewWithTag("5").performClick();
        activity.onBackPressed();
        assertShown("Команды", R.id.sv);
        activity.onBackPressed();
        assertShown("", R.id.f2);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void interstitialShowsOnFirstAndEveryThirdCall() {
        // adCounter is static, so it is set to 3, the value from which the next qualifying call
        // must show the ad.
        MainActivity.adCounter = 3;
        adRequest(AlertDialog.BUTTON_POSITIVE);
        activity.onClickbt3(null);
        assertFalse(MainActivity.mInterstitialAd.isLoaded());
        // Dismissing fires the stub's onAdClosed, which must load a fresh ad.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.mInterstitialAd.isLoaded());
        activity.onClickbt2(null);
        activity.onBackPressed();
        // The bt2 call and the first back press leave the ad unshown, and the next back press
        // shows it.
        assertTrue(MainActivity.mInterstitialAd.isLoaded());
        activity.onBackPressed();
        assertFalse(MainActivity.mInterstitialAd.isLoaded());
    }
}
