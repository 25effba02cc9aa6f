/*
 * Robolectric tests that drive MainActivity through its ad flow. Ad slots stay empty until every
 * network has reported the activity ready. The downloads tab's top slot switches network on a new
 * activity, and destroying the activity empties every slot. After consent, bookmark taps lead to
 * screen ads, and their impressions are posted to a ReportServer. idle runs pending main-looper
 * work so that posted callbacks finish before the assertions.
 */
package com.jalmebex.mediadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdView;
import com.jalmebex.mediadownloader.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ads.placement.AdManager;
import ads.placement.AdNetworks;
import app.ads.max.MaxAdapter;
import app.billing.ReportServer;
import app.media.BookmarkManager;

@RunWith(RobolectricTestRunner.class)
public class AdsFlowTest {

    @Before
    public void setUp() {
        // Clearing the singleton gives each test a fresh BookmarkManager.
        BookmarkManager.instance = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewGroup slot(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void slotsWaitForEveryNetworkToReportTheActivityReady() {
        List<Runnable> maxReady = new ArrayList<>();
        AdNetworks networks = AdManager.instance.networks;
        // Replaces network slot 1 with a MAX adapter that holds back onActivityReady, queuing the
        // real call so the test decides when MAX becomes ready.
        networks.all[1] = networks.second = new MaxAdapter() {
            @Override
            public void onActivityReady(Activity activity, Runnable runnable) {
                maxReady.add(() -> super.onActivityReady(activity, runnable));
            }
        };
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // While MAX is not ready, there are no ad creators and the view slot has no child.
        assertNull(activity.getAdCreators());
        assertEquals(0, slot(activity, R.id.viewAdContainer).getChildCount());
        boolean[] ran = new boolean[1];
        // Even with no ads ready, showScreenAd runs its callback before returning.
        activity.showScreenAd(() -> ran[0] = true);
        assertTrue(ran[0]);

        // Releasing MAX's readiness fills both slots: viewAdContainer gets the MAX view and
        // adContainer gets an AdMob AdView.
        maxReady.get(0).run();
        assertTrue(slot(activity, R.id.viewAdContainer).isShown());
        assertTrue(slot(activity, R.id.viewAdContainer).getChildAt(0) instanceof MaxAdView);
        // The top slot keeps the 90 dp that the MAX view was made with.
        assertEquals(Math.round(90 * activity.getResources().getDisplayMetrics().density),
                slot(activity, R.id.viewAdContainer).getChildAt(0).getLayoutParams().height);
        assertTrue(slot(activity, R.id.adContainer).isShown());
        assertTrue(slot(activity, R.id.adContainer).getChildAt(0) instanceof AdView);
    }

    @Test
    public void downloadsSlotRotatesAndLeavingReleasesTheSlots() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        // Opening the downloads tab shows its top slot, holding an AdMob banner on this first
        // activity.
        activity.findViewById(R.id.tabDownloads).performClick();
        ViewGroup[] slots = {slot(activity, R.id.topAdContainer), slot(activity, R.id.viewAdContainer),
                slot(activity, R.id.adContainer)};
        assertTrue(slots[0].isShown());
        assertTrue(slots[0].getChildAt(0) instanceof AdView);

        // Taking the activity through pause, stop and destroy must leave all three slots with no
        // children.
        controller.pause().stop().destroy();
        for (ViewGroup slot : slots)
            assertEquals(0, slot.getChildCount());

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tabDownloads).performClick();
        // The downloads tab on a new activity gets a MAX view in the top slot, so the slot has
        // moved to its next network.
        assertTrue(slot(activity, R.id.topAdContainer).getChildAt(0) instanceof MaxAdView);
    }

    @Test
    public void screenAdsAreShownAndEveryAdIsLogged() throws Exception {
        // ReportServer points "apiUrl" at itself, so every event the app posts is captured.
        try (ReportServer server = new ReportServer()) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            idle();
            boolean[] consent = new boolean[2];
            AdManager.loadAdWithCallback(0, "home", ok -> consent[0] = ok);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            AdManager.loadAdWithCallback(0, "home", ok -> consent[1] = ok);
            assertFalse(consent[0]);
            assertTrue(consent[1]);

            RecyclerView grid = activity.findViewById(R.id.bookmarkRecylerView);
            // Measuring and laying out the grid creates its view holders, which
            // findViewHolderForAdapterPosition needs.
            grid.measure(480, 800);
            grid.layout(0, 0, 480, 800);
            WebView web = activity.findViewById(R.id.mediaScrapper);
            List<String> loaded = new ArrayList<>();
            // The first tap opens at once; of the next two, only the first shows a screen ad.
            for (int i = 0; i < 3; i++) {
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
                idle();
                // After each tap, the WebView's last loaded URL is recorded, so the list shows
                // which bookmark each tap opened.
                loaded.add(shadowOf(web).getLastLoadedUrl());
            }
            assertEquals(Arrays.asList("https://facebook.com", "https://instagram.com", "https://whatsapp.com/"), loaded);
            activity.readyForOpenAd();
            controller.pause().resume();

            List<String> shown = new ArrayList<>();
            // Exactly four "impr" events must arrive, each within 10 seconds, followed by none
            // within 500 ms.
            for (int n = 0; n < 4; n++) {
                JSONObject event = server.next(10000);
                assertEquals("impr", event.getString("name"));
                shown.add(event.getInt("type") + " " + event.getString("adId") + " " + event.getInt("network"));
            }
            assertNull(server.next(500));
            // Sorting makes the check independent of the order reports arrive in. Each entry reads
            // "type adId network", for example "0 admob-interstitial 1".
            Collections.sort(shown);
            assertEquals(Arrays.asList("0 admob-interstitial 1", "0 max-interstitial 5", "1 admob-banner 1",
                    "1 max-native 5"), shown);
        }
    }
}
