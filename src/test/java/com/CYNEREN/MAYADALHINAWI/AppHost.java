package com.CYNEREN.MAYADALHINAWI;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays Android's part for the app's services under Robolectric: bindService reaches a created
 * AudioService and AudioCacheService, and pump() hands every start intent to its service, an
 * IntentService's on the calling thread, until none is left. The tracks' stand-in server runs.
 */
final class AppHost {
    final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Service> services = new HashMap<String, Service>();
    private final List<Intent> binds = new ArrayList<Intent>();

    AppHost() {
        StandInServer.start();
        // The cache first: AudioService binds it in onCreate.
        bind(new Intent(app, AudioCacheService.class));
        bind(new Intent("com.CYNEREN.MAYADALHINAWI.audio.action.START", null, app,
                AudioService.class));
    }

    /** Screens bind with these intents; Robolectric matches them by Intent.filterEquals. */
    private void bind(Intent intent) {
        binds.add(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                intent.getComponent(), service(intent.getComponent()).onBind(intent));
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        return (T) service(new ComponentName(app, type));
    }

    private Service service(ComponentName name) {
        Service service = services.get(name.getClassName());
        if (service == null) {
            try {
                service = Robolectric.buildService(
                        Class.forName(name.getClassName()).asSubclass(Service.class)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            services.put(name.getClassName(), service);
        }
        return service;
    }

    /**
     * Opens a screen as a user would: its row in the launcher is clicked and the activity the
     * launcher starts is built. Then the services do their work.
     */
    Activity open(String screen) {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = launcher.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (screen.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        Activity activity;
        try {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        pump();
        return activity;
    }

    /** Robolectric lists a bindService intent among the started ones too. */
    private boolean bound(Intent intent) {
        for (Intent bind : binds) {
            if (bind.filterEquals(intent)) {
                return true;
            }
        }
        return false;
    }

    /** Delivers the start intents sent so far, and those they send, then runs the main looper. */
    void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (bound(intent)) {
                continue;
            }
            handle(service(intent.getComponent()), intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Hands a start intent to its service: an IntentService's on the calling thread. */
    void handle(Service service, Intent intent) {
        try {
            if (service instanceof IntentService) {
                Method handle = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                service.onStartCommand(intent, 0, 1);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
