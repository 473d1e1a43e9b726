/*
 * Robolectric test that opens the four practice and learning screens once without and once with
 * Play services installed, and checks that each keeps only the matching banner view. It fires the
 * banner's own listener, read by reflection, to simulate a load and then a failure. After each, it
 * measures the screen at 400 by 800 px to see the bottom bar and content end above the banner when
 * it shows, and at the screen bottom when it is gone. Destroying the screen must clear that
 * listener.
 */
package com.ixlatra.kazakhurdutranslator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.startapp.sdk.ads.banner.BannerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BannerScreensTest {

    /**
     * The practice screens and the learning screen use different ids for the same part, so the
     * first id is tried and the second is the fallback.
     */
    static View find(Activity a, int id, int otherId) {
        View view = a.findViewById(id);
        return view != null ? view : a.findViewById(otherId);
    }

    /** Lays the screen out at 400 x 800 px: its bar and content end at the banner's top, or at the bottom with no banner. */
    static void assertLayout(Activity a, View banner, boolean loaded) {
        View root = a.findViewById(android.R.id.content);
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 800);
        assertEquals(loaded ? View.VISIBLE : View.GONE, banner.getVisibility());
        // 750 is 800 minus the 50 px the shown banner takes at the bottom.
        assertEquals(loaded ? 750 : 800, find(a, R.id.ll_practice_bottom, R.id.ll_finish_learning).getBottom());
        View content = find(a, R.id.ll_practice_content, R.id.sv_learning_content);
        assertTrue(content.getHeight() > 0);
        assertEquals(loaded ? 750 : 800, content.getBottom());
        if (loaded) {
            // The banner's top in content coordinates is its parent's top plus its own offset,
            // which must meet the content's bottom.
            assertEquals(750, ((View) banner.getParent()).getTop() + banner.getTop());
        }
    }

    @Test
    public void screensKeepOneBannerAndReanchorOnLoadAndFailure() throws Exception {
        // The installed Play services package is never removed, so the second pass covers every
        // screen with AdMob after the first covered them with the StartApp banner.
        for (boolean admob : new boolean[]{false, true}) {
            if (admob) {
                PackageInfo info = new PackageInfo();
                info.packageName = "com.google.android.gms";
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            }
            for (Class<? extends Activity> screen : java.util.List.of(TestActivity.class, ImageChoiceGameActivity.class,
                    ImageMatchingGameActivity.class, LearningActivity.class)) {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
                Activity a = controller.get();
                View banner = a.findViewById(admob ? R.id.adView : R.id.startappAdView);
                assertNull(a.findViewById(admob ? R.id.startappAdView : R.id.adView));
                assertLayout(a, banner, false); // the stand-in's no fill, run by setup()

                Field field = banner.getClass().getDeclaredField(admob ? "adListener" : "bannerListener");
                field.setAccessible(true);
                Object listener = field.get(banner);
                if (admob) {
                    ((AdListener) listener).onAdLoaded();
                } else {
                    ((BannerListener) listener).onReceiveAd(banner);
                }
                assertLayout(a, banner, true);
                if (admob) {
                    ((AdListener) listener).onAdFailedToLoad(null);
                } else {
                    ((BannerListener) listener).onFailedToReceiveAd(banner);
                }
                assertLayout(a, banner, false);

                controller.destroy();
                assertNull(field.get(banner));
            }
        }
    }
}
