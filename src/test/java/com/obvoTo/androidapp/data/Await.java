/*
 * Test helpers that start each data test from empty storage and run one media load to completion.
 * freshDb deletes the app database and everything under the public DCIM folder, then asks
 * DatabaseHandler for its instance. load builds a LoadMediaContentAsyncTask around a callback that
 * stores the delivered list and counts calls, starts it with gettingData, and waits until the
 * task's status is FINISHED. Tests call freshDb in setup and then load once for each list they
 * check.
 */
package com.obvoTo.androidapp.data;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.obvoTo.androidapp.TestSupport;
import com.obvoTo.androidapp.async.LoadMediaContentAsyncTask;
import com.obvoTo.androidapp.interfaces.AsyncResponse;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.utility.DatabaseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

/** A fresh database and DCIM; a load run to its end. */
final class Await {
    /**
     * Deletion runs before getInstance, so tests that use the returned handler see no rows or
     * files left by an earlier test.
     */
    static DatabaseHandler freshDb(Application app) {
        app.deleteDatabase("obvoTo.db");
        delete(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        return DatabaseHandler.getInstance(app);
    }

    /**
     * Depth first: children are removed before their folder, because File.delete fails on a folder
     * that is not empty. listFiles gives null for a plain file or a missing path, which ends the
     * recursion. Failed deletes are ignored.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** Runs a load; fails unless its list came exactly once, on the main thread. */
    static ArrayList<MediaContent> load(Function<AsyncResponse, LoadMediaContentAsyncTask> make) {
        AtomicReference<List<MediaContent>> out = new AtomicReference<>();
        AtomicInteger calls = new AtomicInteger();
        LoadMediaContentAsyncTask task = make.apply(new AsyncResponse() {
            @Override
            public void processFinish(List<MediaContent> output) {
                // A main-thread call adds 1 and any other call adds 100, so the total is 1 only
                // for exactly one main-thread call. Two main-thread calls give 2, and one
                // background call gives 100.
                calls.addAndGet(Looper.myLooper() == Looper.getMainLooper() ? 1 : 100);
                out.set(output);
            }

            @Override
            public void processFinish(int type, List<MediaContent> sortedList) {
                // A load run through this helper must never use the two-argument callback.
                throw new AssertionError();
            }
        });
        task.gettingData();
        TestSupport.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        if (calls.get() != 1) {
            throw new AssertionError("calls " + calls);
        }
        // Reached only after exactly one processFinish call; the cast requires that call to have
        // passed an ArrayList.
        return (ArrayList<MediaContent>) out.get();
    }
}
