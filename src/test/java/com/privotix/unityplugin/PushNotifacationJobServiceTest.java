/*
 * Robolectric tests of PushNotifacationJobService. runJob builds JobParameters by reflection,
 * calls onStartJob, and returns what the shadow NotificationManager holds. The tests cover two
 * background jobs getting distinct ids, silence while either app process is foreground, a missing
 * or empty title or body, and pictures. Pictures come from a file, from a loopback HTTP server, or
 * from a 404 that must still post a plain notification. setProcesses decides what the service sees
 * as foreground, and setUp defaults both processes to cached so that jobs post.
 */
package com.privotix.unityplugin;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.content.Context;
import android.os.Looper;
import android.os.PersistableBundle;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushNotifacationJobServiceTest {

    /**
     * The relative path resolves against the working directory, so these tests must run from the
     * module root.
     */
    private static final String PICTURE = "src/main/res/drawable/not.png";

    private PushNotifacationJobService service;
    private NotificationManager manager;

    @Before
    public void setUp() {
        service = Robolectric.buildService(PushNotifacationJobService.class).create().get();
        manager = (NotificationManager) service.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        setProcesses(IMPORTANCE_CACHED, IMPORTANCE_CACHED);
    }

    /**
     * Both the main process and the ":UnityKillsMe" process are reported, so each one's importance
     * can silence the job on its own. The pids 1 and 2 are arbitrary.
     */
    private void setProcesses(int main, int unityKillsMe) {
        RunningAppProcessInfo first = new RunningAppProcessInfo(service.getPackageName(), 1, null);
        RunningAppProcessInfo second = new RunningAppProcessInfo(service.getPackageName() + ":UnityKillsMe", 2, null);
        first.importance = main;
        second.importance = unityKillsMe;
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(first, second));
    }

    /**
     * "name" is always set, so a full bundle has three keys. runJob treats any fourth key as a
     * picture address and waits for it; for example, title, body and "pic_addr" make four keys.
     */
    private static PersistableBundle extras(String title, String body) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("name", "daily");
        if (title != null) extras.putString("title", title);
        if (body != null) extras.putString("body", body);
        return extras;
    }

    /** Starts the job as the scheduler does, checks it finishes and waits for what it posts, a picture load included. */
    private List<Notification> runJob(PersistableBundle extras) throws Exception {
        // JobParameters has no public constructor, and its hidden one changes between API levels,
        // so the constructor with the most parameters is chosen instead of naming a signature. The
        // bundle goes to the PersistableBundle slot and other object slots stay null.
        Constructor<?> widest = JobParameters.class.getDeclaredConstructors()[0];
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (c.getParameterCount() > widest.getParameterCount()) widest = c;
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == PersistableBundle.class) args[i] = extras;
            else if (types[i].isPrimitive()) args[i] = types[i] == boolean.class ? (Object) false : (Object) 0;
        }
        widest.setAccessible(true);
        // This count is taken before the job so the wait loop below can tell when a new
        // notification has arrived.
        int before = shadowOf(manager).size();
        // onStartJob returning true means the work continues asynchronously and ends with
        // jobFinished, which the following lines check.
        assertTrue(service.onStartJob((JobParameters) widest.newInstance(args)));
        // idleFor advances Robolectric's virtual clock by one second and runs the main-looper
        // tasks due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(shadowOf(service).getIsJobFinished());
        // A picture load runs on a real thread, so this loop sleeps in real time: up to 200 × 25
        // ms = 5 s. It stops as soon as a notification appears and is skipped when the bundle has
        // no fourth key.
        for (int i = 0; extras.size() > 3 /* a picture address */ && i < 200 && shadowOf(manager).size() == before; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The returned list includes notifications from earlier runJob calls in the same test
        // unless they were cancelled.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void postsEachJobInTheBackground() throws Exception {
        runJob(extras("First", "Body one"));
        // The first job's notification is still held, so this list contains both notifications.
        List<Notification> posted = runJob(extras("Second", "Body two"));

        Map<String, String> texts = new HashMap<>();
        for (Notification notification : posted) {
            texts.put(notification.extras.getString(Notification.EXTRA_TITLE), notification.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(PushNotification.getChannelId(service), notification.getChannelId());
            // The small icon must be the library's own drawable from com.muf.sdk.R, not an app
            // resource.
            assertEquals(com.muf.sdk.R.drawable.not, notification.getSmallIcon().getResId());
            assertNotNull(notification.contentIntent);
            // A null contentView means no picture: the notification uses the standard layout.
            assertNull(notification.contentView);
        }
        assertEquals(Map.of("First", "Body one", "Second", "Body two"), texts);
        // If both jobs had used the same id, the second notify would have replaced the first and
        // only one notification would be active.
        assertNotEquals(manager.getActiveNotifications()[0].getId(), manager.getActiveNotifications()[1].getId());
    }

    @Test
    public void postsNothingWhileAnAppProcessIsInFront() throws Exception {
        setProcesses(IMPORTANCE_FOREGROUND, IMPORTANCE_CACHED);
        assertTrue(runJob(extras("Title", "Body")).isEmpty());
        // Each process is made foreground in turn, proving that either one alone suppresses the
        // post.
        setProcesses(IMPORTANCE_CACHED, IMPORTANCE_FOREGROUND);
        assertTrue(runJob(extras("Title", "Body")).isEmpty());
    }

    @Test
    public void postsNothingWithoutTitleOrBody() throws Exception {
        assertTrue(runJob(extras(null, "Body")).isEmpty());
        // An empty string must count as missing just like an absent key.
        assertTrue(runJob(extras("", "Body")).isEmpty());
        assertTrue(runJob(extras("Title", null)).isEmpty());
        assertTrue(runJob(extras("Title", "")).isEmpty());
    }

    @Test
    public void pictureUsesCustomViewAndFailedLoadPostsPlain() throws Exception {
        PersistableBundle local = extras("Local", "Picture from a file");
        local.putString("pic_addr_local", Paths.get(PICTURE).toAbsolutePath().toString());
        assertNotNull(runJob(local).get(0).contentView);
        // cancelAll empties the manager, so the next runJob starts from zero and get(0) is the new
        // notification.
        manager.cancelAll();

        byte[] png = Files.readAllBytes(Paths.get(PICTURE));
        // Port 0 asks the system for a free port on loopback, and getAddress() reads that port
        // back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /pic.png has a handler. Any other path gets the server's own 404, which makes the
        // download fail and is used below for /missing.png.
        server.createContext("/pic.png", exchange -> {
            // The length header matches the body exactly, so the client reads the whole PNG before
            // the exchange closes.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            PersistableBundle remote = extras("Remote", "Picture from a URL");
            remote.putString("pic_addr", base + "/pic.png");
            assertNotNull(runJob(remote).get(0).contentView);
            manager.cancelAll();

            PersistableBundle missing = extras("Missing", "No picture");
            missing.putString("pic_addr", base + "/missing.png");
            // The job must still post after the download fails; runJob waits because the bundle
            // has a fourth key.
            List<Notification> posted = runJob(missing);
            assertEquals("Missing", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
            assertNull(posted.get(0).contentView);
        } finally {
            server.stop(0);
        }
    }
}
