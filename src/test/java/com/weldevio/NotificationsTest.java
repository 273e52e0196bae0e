/*
 * Robolectric tests cover the notifications tab of TabActivity and pushes received and opened
 * through the OneSignal handlers. They also check how EasyMobileApi merges fetched notifications
 * into the NotificationDao store. Progress is observed through a CallbackListener whose
 * notifyNotificationsContentChanged increments a counter. waitClock advances the main looper in
 * 100 ms steps while polling, so delayed work the app posts actually runs. Rows are read by
 * adapter position, so a position is valid only for the list as bound at that moment. store and
 * stored read and replace the database table directly, and install times set through Host decide
 * which server notifications are kept.
 */
package com.weldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.weldevio.activity.TabActivity;
import com.weldevio.custom.CallbackListener;
import com.weldevio.custom.NotificationOpenedHandler;
import com.weldevio.dao.NotificationDao;
import com.weldevio.dao.base.DataBaseHelper;
import com.weldevio.fragment.NotificationsFragment;
import com.weldevio.model.enums.TabTag;
import com.weldevio.model.notificationsresponse.Contents;
import com.weldevio.model.notificationsresponse.Notification;
import com.weldevio.network.EasyMobileApi;
import com.weldevio.util.EasyMobileNotificationReceivedHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.Host;

/** J11 notifications tab, J12 push received / opened, and the list merge rules (stubs/data/notifications.json). */
public class NotificationsTest extends AppCase {

    /**
     * id(i) puts the same digit into both %d slots; the tests use only single digits, so the id
     * length stays fixed.
     */
    private static final String ID = "0a6d3c52-000%d-4d1e-9a51-00000000000%d";
    /**
     * Titles of three server notifications as the list shows them.
     */
    private static final String SALE = "Summer sale starts now", SOCKS = "24 new sock packs", SHIPPING = "Free shipping weekend";

    @Test
    public void notificationsTabListsOpensSwipesAndDeletes() {
        // Waits for both merges so the list and the badge are final before anything is read.
        TabActivity a = startWithNotifications();
        tab(a, TabTag.NOTIFICATIONS).performClick();
        Host.idleFor(500);
        List<String> titles = titles(a);
        // newest first, once each, nothing queued before the install (a day before, 2017)
        assertTrue(titles.indexOf(SHIPPING) < titles.indexOf(SOCKS) && titles.indexOf(SOCKS) < titles.indexOf(SALE));
        // Every title appears once, so no notification was merged in twice.
        assertEquals(titles.size(), titles.stream().distinct().count());
        assertFalse(titles.contains("Sent a day before start") || titles.contains("Welcome to Weldev Demo"));
        int n = titles.size();
        // The badge counts unread notifications; at this point every listed row is unread, so it
        // equals the row count.
        assertEquals(String.valueOf(n), badge(a, TabTag.NOTIFICATIONS));
        View socks = row(a, SOCKS);
        assertTrue(texts(socks).contains("Our new sock packs have arrived."));
        // The sock notification was queued 1800 seconds before the server start; seconds times
        // 1000 gives the Date in milliseconds, shown in the row's format for the default locale.
        String socksDate = new SimpleDateFormat("MM/dd/yy, hh:mm a", Locale.getDefault()).format(new Date((server.startSeconds() - 1800) * 1000L));
        assertTrue(texts(socks).contains(socksDate));
        // The red label marks the row as unread.
        assertEquals(View.VISIBLE, socks.findViewById(R.id.image_red_label).getVisibility());

        socks.performClick();
        Host.idleFor(500);
        assertEquals(SOCKS, a.getToolbarTitle().getText().toString());
        assertTrue(texts(a.findViewById(R.id.text_message).getRootView()).containsAll(List.of("Our new sock packs have arrived.", socksDate)));
        // Opening the detail marks the notification read, so the badge drops by one.
        assertEquals(String.valueOf(n - 1), badge(a, TabTag.NOTIFICATIONS));
        a.onBackPressed();
        Host.idleFor(500);
        // INVISIBLE rather than GONE: the row keeps its layout after being read.
        assertEquals(View.INVISIBLE, row(a, SOCKS).findViewById(R.id.image_red_label).getVisibility());

        // The index is taken before the swipe, because a row pending removal may not keep its
        // title and cannot be found by title afterwards.
        int sale = titles(a).indexOf(SALE);
        swipe(a, row(a, SALE));
        assertEquals(View.VISIBLE, row(a, sale).findViewById(R.id.delete_button).getVisibility());
        // Undo cancels the pending removal and hides the delete button again.
        row(a, sale).findViewById(R.id.undo_button).performClick();
        Host.idleFor(500);
        assertEquals(View.GONE, row(a, SALE).findViewById(R.id.delete_button).getVisibility());
        swipe(a, row(a, SALE));
        row(a, sale).findViewById(R.id.delete_button).performClick();
        Host.idleFor(500);
        assertFalse(titles(a).contains(SALE));
        // Deleting only sets the isDeleted flag; the row stays in the database.
        assertTrue(stored(SALE).isIsDeleted());
        // Two fewer unread now: socks was read and the unread sale was deleted.
        assertEquals(String.valueOf(n - 2), badge(a, TabTag.NOTIFICATIONS));

        // openLastNotification opens the newest; the detail's delete item flags it and goes back
        while (!titles(a).isEmpty()) {
            String newest = titles(a).get(0);
            ((NotificationsFragment) shown(a)).openLastNotification();
            Host.idleFor(500);
            assertEquals(newest, a.getToolbarTitle().getText().toString());
            MenuItem delete = ((Toolbar) a.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.action_delete);
            assertTrue(delete.isVisible());
            a.onOptionsItemSelected(delete);
            Host.idleFor(500);
            assertTrue(stored(newest).isIsDeleted());
            // After the delete item the toolbar shows the tab title again, meaning the detail was
            // left.
            assertEquals(activityString(R.string.menu_tab_notifications), a.getToolbarTitle().getText().toString());
        }
        assertTrue(texts(a.getWindow().getDecorView()).contains("No notifications yet"));
        // With nothing left unread, the tab's red label is hidden.
        assertEquals(View.GONE, tab(a, TabTag.NOTIFICATIONS).findViewById(R.id.viewRedLabel_HomeMenu).getVisibility());
    }

    @Test
    public void receivedPushIsFetchedAndStoredFirstAndOpenedPushShowsIt() throws Exception {
        TabActivity a = startWithNotifications();
        // Unread count before the push, read from the badge text.
        int unread = Integer.parseInt(badge(a, TabTag.NOTIFICATIONS));
        // The push itself only carries an id; the notification's content exists only on the server
        // through this post.
        String id = post("Flash sale", "Flash sale tonight", "Everything 20% off until midnight.");
        OSNotification push = new OSNotification();
        push.payload = new OSNotificationPayload();
        // Only the id is set, so the received handler has to fetch the rest from the server.
        push.payload.notificationID = id;

        new EasyMobileNotificationReceivedHandler().notificationReceived(push);
        // The handler's work is delayed on the looper, so waitClock keeps advancing it until the
        // badge counts the new notification.
        waitClock(() -> String.valueOf(unread + 1).equals(badge(a, TabTag.NOTIFICATIONS)));
        // The newly fetched notification is stored first in the list.
        assertEquals(id, NotificationDao.getInstance().getActualNotifications().get(0).getId());

        OSNotificationOpenResult opened = new OSNotificationOpenResult();
        opened.notification = push;
        new NotificationOpenedHandler().notificationOpened(opened);
        Host.idleFor(600);
        // The opened handler starts TabActivity with the push id as an extra instead of showing
        // anything itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra(NotificationOpenedHandler.OPENED_PUSH_ID_KEY));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(a, intent); // singleTop
        Host.idleFor(500);
        // The new intent switches to the notifications tab and shows the pushed notification's
        // detail.
        assertEquals(TabTag.NOTIFICATIONS.name(), a.getCurrentFragment().getTag());
        assertEquals("Flash sale tonight", a.getToolbarTitle().getText().toString());
        assertTrue(texts(a.findViewById(R.id.text_message)).contains("Everything 20% off until midnight."));
        // Showing the detail marks it read, so the badge returns to its count before the push.
        assertEquals(String.valueOf(unread), badge(a, TabTag.NOTIFICATIONS));

        // Opened while the notifications list shows: TabActivity tells the list directly.
        String next = post("Restock", "Boots restocked", "Rain boots are back.");
        push.payload.notificationID = next;
        new EasyMobileNotificationReceivedHandler().notificationReceived(push);
        // Waits until the second push is stored first before going back to the list.
        waitClock(() -> NotificationDao.getInstance().getActualNotifications().get(0).getId().equals(next));
        a.onBackPressed();
        Host.idleFor(1500);
        assertEquals(a.getString(R.string.menu_tab_notifications), a.getToolbarTitle().getText().toString());
        // The same intent is reused with only the push id changed.
        intent.putExtra(NotificationOpenedHandler.OPENED_PUSH_ID_KEY, next);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(a, intent);
        Host.idleFor(500);
        assertEquals("Boots restocked", a.getToolbarTitle().getText().toString());

        // A push whose notification the service no longer has (404 with an error body) stores nothing.
        int count = NotificationDao.getInstance().getAllNotifications().size();
        // Id 9 is unknown to the server.
        push.payload.notificationID = id(9);
        new EasyMobileNotificationReceivedHandler().notificationReceived(push);
        // The real sleep lets the request finish off the main thread, and the idle then delivers
        // anything it posted; the store must be unchanged.
        Thread.sleep(1500);
        Host.idleFor(1500);
        assertEquals(count, NotificationDao.getInstance().getAllNotifications().size());
        // The most recent stored notification is still the second push.
        assertEquals(next, NotificationDao.getInstance().getAllNotifications().get(0).getId());
    }

    @Test
    public void mergeKeepsOrDropsTheStoredListCapsItAt50AndSkipsWhatCameBeforeInstall() {
        long start = server.startSeconds();
        Host.setInstallTime((start - 1800) * 1000L); // strictly after: #2 (queued start-1800) is left out
        // Only notifications queued strictly after the install time are kept; of the numbered ids
        // only #3 comes through.
        List<String> ids = fetch();
        assertTrue(ids.contains(id(3)));
        assertFalse(ids.contains(id(2)) || ids.contains(id(1)) || ids.contains(id(4)) || ids.contains(id(5)));

        Host.install(); // an hour before the server start
        // The stored list holds #2, marked read and newest, and an older local entry that the
        // server does not know.
        store(note(id(2), start - 1800, true), note("local-a", start - 2000, false));
        ids = fetch(); // stored newest (#2) is in the answer: newer ones go in front, the stored list stays
        assertEquals(List.of(id(3), id(2), "local-a"), ids.subList(ids.size() - 3, ids.size()));
        assertFalse(ids.contains(id(1)));
        // Because the stored list was kept, #2 keeps its read flag through the merge.
        assertTrue(stored(id(2)).isIsReaded());

        store(note("local-new", start - 100, true), note(id(3), start - 900, true));
        ids = fetch(); // stored newest is not in the answer: the stored list is dropped
        assertEquals(List.of(id(3), id(2), id(1)), ids.subList(ids.size() - 3, ids.size()));
        // With the stored list dropped, #3 comes back from the answer without the read flag it had
        // locally.
        assertFalse(ids.contains("local-new") || stored(id(3)).isIsReaded());

        List<Notification> many = new ArrayList<>(List.of(note(id(3), start - 900, false)));
        for (int i = 0; i < 50; i++) many.add(note("local-" + i, start - 1000 - i, false));
        // 51 stored entries: #3 and 50 local ones, each a second older than the one before.
        store(many.toArray(new Notification[0]));
        ids = fetch();
        assertEquals(50, ids.size());
        // The result is capped at 50: the oldest, local-49, is cut and the last kept entry is a
        // local one.
        assertTrue(ids.contains(id(3)) && ids.get(49).startsWith("local-") && !ids.contains("local-49"));

        // one server id is one notification, stored or freshly parsed, in a set as in equals
        assertEquals(1, new HashSet<>(List.of(stored(id(3)), note(id(3), start, true))).size());
    }

    // ---- helpers ----

    /** Starts the app and waits until both list answers (the activity's and the home tab's) are merged. */
    private TabActivity startWithNotifications() {
        AtomicInteger merged = new AtomicInteger();
        EasyMobileApi.getInstance().addCallbackListener(counter(merged));
        TabActivity a = startApp();
        // Two merges are expected, one from the activity's request and one from the home tab's.
        waitClock(() -> merged.get() >= 2);
        return a;
    }

    /**
     * Triggers one notifications request and returns the stored ids in the order the DAO gives
     * them.
     */
    private static List<String> fetch() {
        AtomicInteger merged = new AtomicInteger();
        CallbackListener l = counter(merged);
        EasyMobileApi.getInstance().addCallbackListener(l);
        EasyMobileApi.getInstance().getNotifications();
        // Waits for exactly the one merge this request causes.
        waitClock(() -> merged.get() == 1);
        // The listener is removed so it does not count merges caused by later calls.
        EasyMobileApi.getInstance().removeCallbackListener(l);
        List<String> ids = new ArrayList<>();
        for (Notification n : NotificationDao.getInstance().getAllNotifications()) ids.add(n.getId());
        return ids;
    }

    private static CallbackListener counter(AtomicInteger count) {
        return new CallbackListener() {
            // Only content changes are counted; success and error callbacks are ignored.
            @Override public void errorNotifyDataChanged() { }
            @Override public void successNotifyDataChanged() { }
            @Override public void notifyNotificationsContentChanged() { count.incrementAndGet(); }
        };
    }

    private static void waitClock(BooleanSupplier condition) {
        Host.waitFor(() -> {
            // Each poll moves the main looper clock on by 100 ms, so work the app posted with a
            // delay gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, 20000);
    }

    private static String id(int i) {
        return String.format(ID, i, i);
    }

    private static Notification note(String id, long queuedAt, boolean read) {
        Notification n = new Notification();
        n.setId(id);
        n.setQueuedAt(queuedAt);
        n.setIsReaded(read);
        n.setContents(new Contents());
        // The English content is set to the id so stored() can find these notes by either value.
        n.getContents().setEn(id);
        return n;
    }

    private static void store(Notification... notifications) {
        // The table is cleared first, so store replaces all stored notifications instead of adding
        // to them.
        DataBaseHelper.getDataBaseHelper().clearTable(Notification.class);
        NotificationDao.getInstance().createOrUpdate(List.of(notifications));
    }

    /** The stored notification with this id or title. */
    private static Notification stored(String idOrTitle) {
        for (Notification n : NotificationDao.getInstance().getAllNotifications()) {
            // Matches on the id or on the English content text, whichever fits first in stored
            // order.
            if (n.getId().equals(idOrTitle) || n.getContents().getEn().equals(idOrTitle)) return n;
        }
        // An unknown id or title fails the test instead of returning null.
        throw new AssertionError("not stored: " + idOrTitle);
    }

    /** Creates a notification on the stand-in push service, as the shop owner would. */
    private static String post(String heading, String content, String text) throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // A template with empty fields, filled in below.
        JsonObject body = JsonParser.parseString("{\"headings\":{\"en\":\"\"},\"contents\":{\"en\":\"\"},\"data\":{\"text\":\"\"}}").getAsJsonObject();
        body.addProperty("app_id", c.getString(R.string.config_onesignal_app_id));
        body.getAsJsonObject("headings").addProperty("en", heading);
        body.getAsJsonObject("contents").addProperty("en", content);
        body.getAsJsonObject("data").addProperty("text", text);
        Request request = new Request.Builder().url("https://onesignal.com/api/v1/notifications")
                .header("Authorization", "Basic " + c.getString(R.string.config_onesignal_auth_id))
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // try-with-resources closes the response; the created notification's id is read from the
        // JSON answer.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
            return JsonParser.parseString(response.body().string()).getAsJsonObject().get("id").getAsString();
        }
    }

    private static View tab(TabActivity a, TabTag tag) {
        return ((TabWidget) a.findViewById(android.R.id.tabs)).getChildTabViewAt(tag.getIndex());
    }

    private static String activityString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static RecyclerView recycler(TabActivity a) {
        return a.findViewById(R.id.recyclerView_NotificationsFragment);
    }

    /** Row titles in list order (a row pending removal keeps the title it had, if any). */
    private static List<String> titles(TabActivity a) {
        RecyclerView rv = recycler(a);
        List<String> titles = new ArrayList<>();
        // A hidden recycler, as when the list is empty, gives no titles.
        if (rv.getVisibility() != View.VISIBLE) return titles;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Reads each row through its bound view holder, so every row must be laid out at that
            // moment.
            titles.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.text_title)).getText().toString());
        }
        return titles;
    }

    private static View row(TabActivity a, String title) {
        return row(a, titles(a).indexOf(title));
    }

    private static View row(TabActivity a, int position) {
        return recycler(a).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger swipe from right to left across the row. */
    private static void swipe(TabActivity a, View row) {
        RecyclerView rv = recycler(a);
        // The swipe starts at 90% of the list width at the row's vertical middle; ten steps of 8%
        // move it to 10%.
        float y = row.getTop() + row.getHeight() / 2f, x = rv.getWidth() * 0.9f, step = rv.getWidth() * 0.08f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Moves are 16 ms apart, and the up event comes at 176 ms, one step after the last
            // move.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x - 10 * step, y, 0));
        // Gives the swipe animation time to settle so the delete and undo buttons are in place.
        Host.idleFor(1500);
    }
}
