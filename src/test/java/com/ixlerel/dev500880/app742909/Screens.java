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
    static List<Intent> runStartedServices(android.app.Service... running) throws ClassNotFoundException {
        List<Intent> others = new ArrayList<Intent>();
        idle();

        next:
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; idle()) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());

            for (android.app.Service service : running) {
                if (service.getClass() == type) {
                    // Robolectric lists the intents a screen binds with too; Android starts nothing for them
                    if (intent.getAction() != null && !AudioService.ACTION_START.equals(intent.getAction()))
                        service.onStartCommand(intent, 0, 1);
                    continue next;
                }
            }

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

    /** A running AudioService that the player screens bind to, as Android binds them. */
    static AudioService audioService() {
        AudioServiceTest.registerMedia();
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), service.onBind(null));
        return service;
    }

    /** A running offline cache that the player screens bind to, on mounted shared storage. */
    static AudioCacheService cacheService() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        AudioCacheService.putCacheMap(PlayerCache.CACHE_FILE, null); // the registry outlives a test
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        android.content.ComponentName name = new android.content.ComponentName(RuntimeEnvironment.getApplication(), AudioCacheService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(name), name, service.onBind(null));
        return service;
    }

    /** The intent that starts the app's screen of the given class. */
    static Intent screen(Class<? extends Activity> type) {
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), type.getName());
    }

    /** The context menu a long press on a row builds, through the row's own listener. */
    static android.view.Menu contextMenu(android.view.View row) {
        com.android.internal.view.menu.ContextMenuBuilder menu =
                new com.android.internal.view.menu.ContextMenuBuilder(row.getContext());
        row.createContextMenu(menu);
        return menu;
    }

    /** The item of a context menu's group. */
    static android.view.MenuItem item(android.view.Menu menu, int group) {
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getGroupId() == group)
                return menu.getItem(i);
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
