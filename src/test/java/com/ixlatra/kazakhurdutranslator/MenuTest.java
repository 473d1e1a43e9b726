/*
 * Robolectric tests for the side menu of the main screen, a RecyclerView laid out by hand so each
 * row's view holder exists before it is read. They check the header and row texts, the divider
 * rows, and that rows keep their title and icon when views are recycled. They also check that each
 * row starts exactly one intent with the expected target, action or address. The watcher row must
 * ask for overlay permission before starting the watcher service, and start it only when it is not
 * running. The last test checks that service's foreground notification.
 */
package com.ixlatra.kazakhurdutranslator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    static final String PKG = "com.ixlatra.kazakhurdutranslator";
    /**
     * JUnit makes a new test object per test, so each test gets a freshly set up main screen and
     * its shadow.
     */
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowActivity shadow = shadowOf(main);

    View row(int position) {
        // A very tall list lays out many rows in one pass; the short variant forces recycling.
        return row(position, 20000);
    }

    /** Scrolls a list of the given height to the row and returns it. */
    View row(int position, int height) {
        RecyclerView list = (RecyclerView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, height);
        // findViewHolderForAdapterPosition only finds rows placed by the measure and layout above;
        // a row outside them gives null and this line throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the row and returns the one intent it started (none more). */
    Intent click(int position) {
        row(position).findViewById(R.id.ll_menu_item).performClick();
        Intent started = shadow.getNextStartedActivity();
        // A second queued start would mean the tap launched more than one screen.
        assertNull(shadow.getNextStartedActivity());
        return started;
    }

    void assertOpens(int position, Class<?> screen) {
        Intent intent = click(position);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The flags must be exactly FLAG_ACTIVITY_CLEAR_TOP, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
    }

    @Test
    public void menuShowsHeaderAndRows() {
        assertEquals("Kazakh Urdu Translator", ((TextView) row(0).findViewById(R.id.name)).getText().toString());
        assertEquals("support@example.com", ((TextView) row(0).findViewById(R.id.email)).getText().toString());
        assertEquals("Favorites", ((TextView) row(1).findViewById(R.id.menu_item_txt)).getText().toString());
        assertEquals("Privacy policy", ((TextView) row(12).findViewById(R.id.menu_item_txt)).getText().toString());
        // Rows 7 and 11 are dividers: the divider is shown, the title hidden, and a tap starts
        // nothing.
        for (int position : new int[]{7, 11}) {
            assertEquals(View.VISIBLE, row(position).findViewById(R.id.ll_divider).getVisibility());
            assertEquals(View.GONE, row(position).findViewById(R.id.menu_item_txt).getVisibility());
            assertNull(click(position));
        }
        assertEquals(View.GONE, row(8).findViewById(R.id.ll_divider).getVisibility());
    }

    @Test
    public void rowsKeepTitleAndIconAfterScrollingDownAndUp() {
        // A 100 px list holds only a few rows, so walking from 12 down to 1 rebinds recycled
        // views; every non-divider row must still show its title and icon.
        for (int position = 12; position > 0; position--) {
            View row = row(position, 100);
            if (position != 7 && position != 11) {
                assertEquals(View.VISIBLE, row.findViewById(R.id.menu_item_txt).getVisibility());
                assertEquals(View.VISIBLE, row.findViewById(R.id.menu_item_img).getVisibility());
            }
        }
    }

    @Test
    public void rowsOpenTheirScreensOnceWithEitherAdNetwork() {
        // Favorites, history and settings must each open once in both ad setups, and the package
        // installed in the second pass stays for the last two rows.
        for (int network = 0; network < 2; network++) {
            if (network == 1) { // AdMob: Play services installed
                PackageInfo info = new PackageInfo();
                info.packageName = "com.google.android.gms";
                shadowOf(main.getPackageManager()).installPackage(info);
            }
            assertOpens(1, FavoriteActivity.class);
            assertOpens(2, HistoryActivity.class);
            assertOpens(6, SettingActivity.class);
        }
        assertOpens(4, FlashCardActivity.class);
        assertOpens(5, YourLessonsActivity.class);
    }

    @Test
    public void outsideRowsShareRateAndOpenPages() {
        // Row 8 wraps a plain-text share in a chooser, row 10 opens a store search and row 12 a
        // web page.
        Intent chooser = click(8);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("Kazakh Urdu Translator", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + PKG));
        assertEquals("market://search?q=pub:Ixlatra", click(10).getDataString());
        assertEquals("https://example.com/privacy", click(12).getDataString());

        // From here on, an intent no installed app resolves makes startActivity fail, so the rate
        // row must pick an address some app can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=" + PKG, market = "market://details?id=" + PKG;
        // In the first pass only the web address resolves, so row 9 opens it; once the market
        // address resolves too, row 9 opens that instead.
        for (String url : new String[]{web, market}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = info.activityInfo.name = "store";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
            assertEquals(url, click(9).getDataString()); // no store app, then a store app
        }
    }

    @Test
    public void watcherRowAsksOverlayPermissionThenStartsServiceOnce() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        startsWatcherOnce(shadow, () -> row(3).findViewById(R.id.ll_menu_item).performClick());
        startsWatcherOnce(shadowOf(settings), () -> settings.findViewById(R.id.ll_open_service).performClick());
    }

    /**
     * Runs one tap three times. Without overlay permission it must only ask for it; with
     * permission and no running watcher it starts the service; with the watcher reported running
     * it starts nothing.
     */
    void startsWatcherOnce(ShadowActivity screen, Runnable tap) {
        ShadowActivityManager manager = shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE));
        manager.setServices(Collections.emptyList());
        ShadowSettings.setCanDrawOverlays(false);
        tap.run();
        ShadowActivity.IntentForResult asked = screen.getNextStartedActivityForResult();
        assertEquals(2084, asked.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals("package:" + PKG, asked.intent.getDataString());
        assertNull(screen.getNextStartedService());
        // Drains the plain started-activity queue as well, so the last null check sees only what
        // later taps start.
        screen.getNextStartedActivity();

        ShadowSettings.setCanDrawOverlays(true);
        tap.run();
        assertEquals(CBTranslatorWatcherService.class.getName(), screen.getNextStartedService().getComponent().getClassName());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(PKG, CBTranslatorWatcherService.class.getName());
        manager.setServices(Collections.singletonList(running));
        tap.run();
        assertNull(screen.getNextStartedService());
        assertNull(screen.getNextStartedActivity());
    }

    @Test
    public void watcherServiceRunsInForeground() {
        // Creating the service alone must put it in the foreground with a notification on the
        // watcher channel, which has to be registered, and the notification must be attached.
        CBTranslatorWatcherService service = Robolectric.buildService(CBTranslatorWatcherService.class).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("watcher", notification.getChannelId());
        assertNotNull(service.getSystemService(NotificationManager.class).getNotificationChannel("watcher"));
        assertTrue(shadowOf(service).isLastForegroundNotificationAttached());
    }
}
