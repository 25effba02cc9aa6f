package ads;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.jalmebex.mediadownloader.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ads.admob.adapter.AdmobInterstitialAdapter;
import ads.placement.AdFactoryPair;
import ads.placement.AdManager;
import ads.placement.PriorityAds;
import ads.placement.RotatingViewAds;
import ads.placement.SdkAd;
import app.ads.max.MaxInterstitialAdapter;
import app.media.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Activity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppPrefs.init(app);
        AdManager.init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AdFactoryPair pair() {
        AdFactoryPair[] pair = new AdFactoryPair[1];
        AdManager.showAd(activity, p -> pair[0] = p);
        return pair[0];
    }

    @Test
    public void startUpDeliversFactoriesOfBothNetworks() {
        AdFactoryPair pair = pair();
        assertTrue(pair.getFirstFactory().createInterstitialAd() instanceof MaxInterstitialAdapter);
        assertTrue(pair.getSecondFactory().createInterstitialAd() instanceof AdmobInterstitialAdapter);
    }

    @Test
    public void rotatingSlotShowsEachNetworkInTurnAndKeepsItsIndex() {
        AdFactoryPair pair = pair();
        FrameLayout container = new FrameLayout(activity);
        container.setVisibility(View.GONE);
        RotatingViewAds ads = new RotatingViewAds("slot",
                pair.getSecondFactory().createBannerAd(container, R.string.admob_banner_unit),
                pair.getFirstFactory().createBannerAd(container, R.string.max_banner_unit));
        boolean[] loaded = new boolean[1];
        ads.loadIfAllowed(ok -> loaded[0] = ok);
        assertTrue(loaded[0]);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        assertEquals(0, AppPrefs.getPreferences().getInt("ads.slot", -1));

        ads.loadIfAllowed(null);
        assertTrue(container.getChildAt(0) instanceof MaxAdView);
        assertEquals(1, new RotatingViewAds("slot", ads.ads).index);

        ads.release();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void screenAdsShowTheNextReadyAdOfEitherNetwork() {
        AdFactoryPair pair = pair();
        PriorityAds ads = new PriorityAds(pair.getFirstFactory().createInterstitialAd(),
                pair.getSecondFactory().createInterstitialAd());
        boolean[] shown = new boolean[1];
        ads.showFirstReady(available -> shown[0] = available);
        assertFalse(shown[0]);

        for (int i = 0; i < 2; i++) {
            ads.loadNext();
            shown[0] = false;
            ads.showFirstReady(available -> shown[0] = available);
            assertTrue(shown[0]);
            assertEquals(i, ads.index);
            // A closed ad is used up.
            ads.showFirstReady(available -> shown[0] = available);
            assertFalse(shown[0]);
        }
    }

    @Test
    public void consentFollowsAcceptedTerms() {
        boolean[] answers = new boolean[2];
        AdManager.loadAdWithCallback(0, "home", ok -> answers[0] = ok);
        AppPrefs.setAccepted(true);
        AdManager.loadAdWithCallback(0, "home", ok -> answers[1] = ok);
        assertFalse(answers[0]);
        assertTrue(answers[1]);
    }

    @Test
    public void impressionsAreReportedAsJson() throws Exception {
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            AppPrefs.getPreferences().edit()
                    .putString("apiUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
            AdFactoryPair pair = pair();
            pair.getSecondFactory().createBannerAd(new FrameLayout(activity), R.string.admob_banner_unit).load(null);
            JSONObject banner = new JSONObject(bodies.poll(10, TimeUnit.SECONDS));
            assertEquals("impr", banner.getString("event"));
            assertEquals("admob-banner", banner.getString("adId"));
            assertEquals(1, banner.getInt("type"));

            SdkAd interstitial = pair.getSecondFactory().createInterstitialAd();
            interstitial.load(null);
            interstitial.setAvailabilityListener(available -> { });
            JSONObject screen = new JSONObject(bodies.poll(10, TimeUnit.SECONDS));
            assertEquals("admob-interstitial", screen.getString("adId"));
            assertEquals(0, screen.getInt("type"));
        } finally {
            server.stop(0);
        }
    }
}
