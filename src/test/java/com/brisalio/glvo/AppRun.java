/*
 * Static holder for the job tests. Loading the class starts the API server once per JVM and points
 * the app at it through the glvo.api.url system property. store writes the same preference file
 * CachePreference reads, and signIn and signInNewUser use it to leave the app signed in. await
 * pumps the paused main looper one frame at a time until a condition holds or 30 seconds pass.
 */
package com.brisalio.glvo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import stub.api.ApiStubServer;
import stub.api.StubState;

/** What the job tests share: the stand-in API server the app is pointed at, and waiting for it. */
public final class AppRun {
    public static final ApiStubServer server = ApiStubServer.start();

    static {
        // Set in the static initializer, so the property exists before any test reaches the app
        // through this class.
        System.setProperty("glvo.api.url", server.baseUrl());
    }

    private AppRun() {
    }

    /** Stores a preference the way CachePreference does (file "cache"). */
    public static void store(String key, String value) {
        // commit writes synchronously, so the value is in place before the next activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("cache", Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    /** A new user of the stand-in server, set up by setup, then signed in on the app. */
    public static StubState.User signInNewUser(String phone, Consumer<StubState.User> setup) {
        StubState.User user = new StubState.User();
        user.phone = phone;
        // Tokens follow token-<phone>, the same form signIn stores for 13800138000.
        user.token = "token-" + phone;
        // setup runs before the user is put in the map, so the server never sees a half-built
        // user.
        setup.accept(user);
        synchronized (server.state()) {
            server.state().users.put(phone, user);
        }
        store("token", user.token);
        return user;
    }

    /** Signs the seeded user in, as a finished login leaves it. */
    public static void signIn() {
        store("token", "token-13800138000");
        store("userType", "NORMAL");
    }

    /**
     * Runs the main looper until the condition holds (requests and timers finish on other threads).
     * Frames come one per round (16 ms of the looper's clock): the Home tab's bubbles animate for
     * ever, so frames that moved the clock on by themselves would keep idle() busy for good.
     */
    public static void await(BooleanSupplier condition) {
        // With the choreographer paused, frames advance only when idleFor moves the clock.
        ShadowChoreographer.setPaused(true);
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // One 16 ms step per round, then the condition is checked; the 30 s limit is
            // wall-clock time, not looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 30 s");
            try {
                // Sleeping 20 ms lets work on other threads progress before the next looper step.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
