// Stand-in for the support library's LocalBroadcastManager (shrunk name): an in-process
// register/send whose broadcasts are delivered later on the main looper.
package android.support.v4.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class f {
    private static f instance;

    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private f(Context appContext) {
        this.appContext = appContext;
    }

    /** The manager of the given context's application. */
    public static synchronized f a(Context context) {
        Context appContext = context.getApplicationContext();
        // Unlike the support library, which keeps its first manager for good, this stub builds a
        // new manager with no registrations whenever the application context differs.
        if (instance == null || instance.appContext != appContext) {
            instance = new f(appContext);
        }
        return instance;
    }

    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (registrations) {
            registrations.add(new Registration(receiver, filter));
        }
    }

    public void a(BroadcastReceiver receiver) {
        synchronized (registrations) {
            registrations.removeIf(r -> r.receiver == receiver);
        }
    }

    /** Returns whether any receiver matched; those receive the intent later on the main looper. */
    public boolean a(final Intent intent) {
        String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
        final List<Registration> matched = new ArrayList<>();
        synchronized (registrations) {
            for (Registration r : registrations) {
                if (r.filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                        intent.getCategories(), "f") >= 0) {
                    matched.add(r);
                }
            }
        }
        if (matched.isEmpty()) {
            return false;
        }
        handler.post(() -> {
            for (Registration r : matched) {
                boolean registered;
                synchronized (registrations) {
                    registered = registrations.contains(r);
                }
                if (registered) {
                    r.receiver.onReceive(appContext, intent);
                }
            }
        });
        return true;
    }
}
