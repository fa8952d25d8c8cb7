/*
 * A JUnit rule that starts a fresh stub API server and resets process-wide state before each test,
 * then closes the server after it. Tests call launch to start the app and waitFor to run the main
 * looper until what they expect has happened. The system properties set here are read when the app
 * runs, so before has to finish before any activity is built.
 */
package com.obmeno.freeappsnow;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.obmeno.freeappsnow.repository.AppState;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.ApiStubServer;

/**
 * Runs the app as its host does here: the stub API server on this machine, the app pointed at it by
 * freeappsnow.api.url, and MainActivity started by Robolectric through the manifest's launcher intent.
 */
public class AppHost extends ExternalResource {
    /**
     * Public and writable: a test may close it and put a new server in its place, and after closes
     * whichever one is here at the end.
     */
    public ApiStubServer server;

    @Override
    protected void before() throws Exception {
        // Retrofit hands its callbacks to the main looper only where it sees Android's VM.
        System.setProperty("java.vm.name", "Dalvik");
        // Tests take the address from url(), never from the number passed here.
        server = new ApiStubServer(0);
        System.setProperty("freeappsnow.api.url", server.url());
        // Turned off for every test, so a flag left on by an earlier test, such as the
        // exchange-rate one, cannot change this test's prices.
        AppState.INSTANCE.setShowConvertedPrice(false);
        // Material's snackbar queue is a process-wide singleton: one still current when the last test ended would keep
        // this test's snackbars waiting behind it.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        // Nulling the static field drops the old queue, along with any snackbar it still holds.
        snackbars.set(null, null);
    }

    @Override
    protected void after() {
        server.close();
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launch() throws Exception {
        // Resolved from the manifest, so the test starts whichever activity the manifest declares
        // as launcher, with the intent a launcher would send.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obmeno.freeappsnow");
        // The unchecked cast assumes the launcher activity is MainActivity; any other class would
        // only fail later, where it is used as one.
        Class<MainActivity> activity = (Class<MainActivity>) Class.forName(launcher.getComponent().getClassName());
        // setup takes the activity through create, start and resume before returning the
        // controller.
        return Robolectric.buildActivity(activity, launcher).setup();
    }

    /** Runs the main looper, its clock 20 ms a step, until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 steps of 20 ms give 10 s of looper time. The real sleep after each check also lets
        // work on other threads, such as the server and network calls, move on.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked only after the first idle, so even one that is already true
            // costs a step.
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
