package tordetra.searchplugin.alice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import org.junit.Before;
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

    @Before
    public void reset() {
        MainActivity.ff = 3;
        MainActivity.location = null;
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // Presses the consent form's button (none when the form erred) and returns the ad request
    private AdRequest adRequest(MainActivity activity, int button) {
        if (button != 0) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(MainActivity.mInterstitialAd.isLoaded());
        return ReflectionHelpers.getField(activity, "adRequest");
    }

    private void assertConsent(ConsentStatus status, String npa, AdRequest adRequest) {
        assertEquals(status, ConsentInformation.getInstance(app).getConsentStatus());
        Bundle extras = adRequest.getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals(npa, extras.getString("npa"));
        assertEquals("G", extras.getString("max_ad_content_rating"));
    }

    private void assertShown(MainActivity activity, Integer... shown) {
        for (int id : new int[] {R.id.f2, R.id.sv, R.id.webview, R.id.fl}) {
            assertEquals(Arrays.asList(shown).contains(id) ? View.VISIBLE : View.INVISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    private String page(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void launchShowsMainPanel() {
        MainActivity activity = launch();
        assertEquals("", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertShown(activity, R.id.f2);
        assertTrue(activity.locationCheckBox.isChecked());
    }

    @Test
    public void consentChoiceDecidesPersonalizedAds() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertConsent(ConsentStatus.PERSONALIZED, null, adRequest(launch(), 0));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertConsent(ConsentStatus.NON_PERSONALIZED, "1", adRequest(launch(), AlertDialog.BUTTON_NEGATIVE));
        assertConsent(ConsentStatus.PERSONALIZED, null, adRequest(launch(), AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void lastKnownLocationGoesIntoAdRequests() {
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(55.75);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(gps);
        launch();
        assertNull(MainActivity.location);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = launch();
        assertEquals(55.75, MainActivity.location.getLatitude(), 0);
        assertSame(MainActivity.location, adRequest(activity, AlertDialog.BUTTON_POSITIVE).getLocation());

        MainActivity.location = null;
        MainActivity.settings.edit().putBoolean("a1", false).commit();
        launch();
        assertNull(MainActivity.location);
    }

    @Test
    public void commandsButtonShowsList() {
        MainActivity activity = launch();
        activity.onClickbt3(null);
        assertShown(activity, R.id.sv);
        assertEquals("Команды", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void skillsButtonShowsPage() {
        MainActivity activity = launch();
        activity.onClickbt2(null);
        assertShown(activity, R.id.webview);
        assertEquals("file:///android_res/raw/a0.html", page(activity));
        assertNotEquals(0, activity.getResources().getIdentifier("a0", "raw", activity.getPackageName()));
        assertEquals("Навыки", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void eachCategoryLoadsItsPageAndTitle() {
        MainActivity activity = launch();
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sv)).getChildAt(0);
        assertEquals(17, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i);
            button.performClick();
            String tag = (String) button.getTag();
            assertEquals("file:///android_res/raw/im" + tag + ".html", page(activity));
            assertNotEquals(0, activity.getResources().getIdentifier("im" + tag, "raw", activity.getPackageName()));
            int title = activity.getResources().getIdentifier("q" + tag, "string", activity.getPackageName());
            assertEquals(activity.getString(title), activity.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void settingsMenuItemOpensOverlay() {
        MainActivity activity = launch();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.aa3, 0);
        assertShown(activity, R.id.f2, R.id.fl);
    }

    @Test
    public void locationChoiceIsSavedForNextLaunch() {
        launch().findViewById(R.id.checkBox).performClick();
        assertFalse(launch().locationCheckBox.isChecked());
    }

    @Test
    public void backClosesOneLayerAtATime() {
        MainActivity activity = launch();
        activity.findViewById(R.id.fl).setVisibility(View.VISIBLE);
        activity.onBackPressed();
        assertShown(activity, R.id.f2);

        activity.onClickbt2(null);
        activity.onBackPressed();
        assertShown(activity, R.id.f2);

        activity.onClickbt3(null);
        activity.findViewById(R.id.sv).findViewWithTag("5").performClick();
        activity.onBackPressed();
        assertShown(activity, R.id.sv);
        assertEquals("Команды", activity.getSupportActionBar().getTitle());

        activity.onBackPressed();
        assertShown(activity, R.id.f2);
        assertEquals("", activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void interstitialShowsOnFirstAndEveryThirdCall() {
        MainActivity activity = launch();
        adRequest(activity, AlertDialog.BUTTON_POSITIVE);
        activity.onClickbt3(null);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.mInterstitialAd.isLoaded());

        activity.onClickbt2(null);
        activity.onBackPressed();
        assertSame(ad, ShadowDialog.getLatestDialog());
        activity.onBackPressed();
        assertNotSame(ad, ShadowDialog.getLatestDialog());
        assertFalse(MainActivity.mInterstitialAd.isLoaded());
    }
}
