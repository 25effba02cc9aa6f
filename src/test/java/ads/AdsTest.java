/*
 * Robolectric tests of ad placement. PriorityAds must report false when no screen ad has loaded
 * yet. RotatingViewAds must pass over a view ad that fails, keep a stored index under "ads.slot",
 * and report false when its only ad fails. The single-element array collects each callback's
 * result.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalmebex.mediadownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ads.admob.adapter.AdmobInterstitialAdapter;
import ads.admob.adapter.AdmobProvider;
import ads.placement.PriorityAds;
import ads.placement.RotatingViewAds;
import ads.placement.ViewAd;
import app.ads.max.MaxInterstitialAdapter;
import app.media.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final boolean[] result = new boolean[1];

    @Test
    public void noScreenAdIsShownBeforeOneHasLoaded() {
        // The value starts as true, so the assertFalse also requires that the callback actually
        // ran.
        result[0] = true;
        new PriorityAds(new MaxInterstitialAdapter(activity), new AdmobInterstitialAdapter(activity))
                .showFirstReady(available -> result[0] = available);
        assertFalse(result[0]);
    }

    @Test
    public void rotatingSlotSkipsAdsThatFailToLoad() {
        FrameLayout container = new FrameLayout(activity);
        // A ViewAd whose showView always reports failure through onResult(false), which forces the
        // rotation to move on.
        ViewAd<View> failing = new ViewAd<View>(container, R.string.admob_banner_unit, 0) {
            public View createView(ViewGroup container, String label) {
                return new View(activity);
            }

            public void removeView(View view) {
            }

            public void showView(View view) {
                onResult(false);
            }
        };
        // The failing ad comes first and an AdMob banner second. The callback gets true, and the
        // index 1 of the banner is stored.
        new RotatingViewAds("slot", failing, new AdmobProvider().createFactory(activity)
                .createBannerAd(container, R.string.admob_banner_unit)).loadIfAllowed(ok -> result[0] = ok);
        assertTrue(result[0]);
        assertEquals(1, AppPrefs.getPreferences().getInt("ads.slot", -1));

        // The stored index is past this slot's one ad, so it starts over, and that ad fails.
        new RotatingViewAds("slot", failing).loadIfAllowed(ok -> result[0] = ok);
        assertFalse(result[0]);
        // A run in which every ad failed leaves the stored index at 1.
        assertEquals(1, AppPrefs.getPreferences().getInt("ads.slot", -1));
    }
}
