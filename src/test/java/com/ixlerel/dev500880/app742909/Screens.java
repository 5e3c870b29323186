package com.ixlerel.dev500880.app742909;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app's screens as Android does, and runs what they posted. */
final class Screens {

    private Screens() {
    }

    /** The manifest's launcher intent, resolved as the home screen does. */
    static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** Creates, starts, resumes and shows the screen the intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Collects the app's local broadcasts of the given actions, in order. */
    static List<Intent> record(String... actions) {
        final List<Intent> received = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter(actions));
        return received;
    }

    /** A filter for the app's local broadcasts of the given actions. */
    static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();

        for (String action : actions)
            filter.addAction(action);

        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    /**
     * Runs the IntentServices the app started, one after another, as Android would, until none is
     * left; returns the intents that started other services.
     */
    @SuppressWarnings("unchecked")
    static List<Intent> runStartedServices() throws ClassNotFoundException {
        List<Intent> others = new ArrayList<Intent>();
        idle();

        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; idle()) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());

            if (android.app.IntentService.class.isAssignableFrom(type))
                runIntentService((Class<? extends android.app.IntentService>) type, intent);
            else
                others.add(intent);
        }

        return others;
    }

    static void runIntentService(Class<? extends android.app.IntentService> type, Intent intent) {
        android.app.IntentService service = Robolectric.buildIntentService(type, intent).create().get();

        try {
            java.lang.reflect.Method handle = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }

        service.onDestroy();
    }

    /** Lets background tasks end and runs what they posted, until the condition holds. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
