/*
 * Gives the app one shared pool of four threads for background work and one Handler that posts
 * Runnables to the main thread.
 */
package com.valtevel.ashizmet.clss;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Uygulama genelinde tek havuz + tek Handler. */
public class HelperExecutor {
    public static final ExecutorService ioExecutor = Executors.newFixedThreadPool(4);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnIo(Runnable r) { ioExecutor.execute(r); }
    public static void runOnUi(Runnable r) { mainHandler.post(r); }
    /**
     * After shutdown the pool accepts no new tasks, so any later runOnIo call is rejected.
     */
    public static void shutdown() { ioExecutor.shutdown(); }
}
