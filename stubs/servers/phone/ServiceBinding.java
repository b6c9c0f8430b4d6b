// Stand-in for the binding half of Android's service manager. Robolectric's own bindService hands
// the connection a null binder and counts the bind as a start; this shadow of ContextImpl
// (registered in src/test/resources/robolectric.properties) takes the app's bindService and
// unbindService calls instead, and Phone.step() runs them on the main thread as a phone does: the
// bound service of the app is created unless it runs already (the same one a start runs), its
// onBind binder is handed to the connection's onServiceConnected, and when its last connection is
// unbound it hears onUnbind and is destroyed, unless it was started and not stopped. It also notes
// each stopService with the number of starts made before it, so Phone runs starts and stops in order.
package phone;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ServiceBinding extends ShadowContextImpl {
    /** Binds and unbinds not run yet: the intent (null for an unbind) and the connection. */
    private static final Queue<Object[]> requests = new ArrayDeque<>();
    /** The connections bound, and the intent each was bound with. */
    private static final Map<ServiceConnection, Intent> bound = new HashMap<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return false;
        }
        requests.add(new Object[] { new Intent(intent), connection });
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        // A bind not run yet goes with it: the connection never hears of the service.
        requests.removeIf(request -> request[0] != null && request[1] == connection);
        requests.add(new Object[] { null, connection });
    }

    /** The app's stopService calls not run yet: the intent, and how many starts the app had made before it. */
    static final Queue<Object[]> stops = new ConcurrentLinkedQueue<>();

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        stops.add(new Object[] { intent, shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().size() });
        return super.stopService(intent);
    }

    /** A new phone: nothing bound (Robolectric resets only its own shadows between tests). */
    static void clear() {
        requests.clear();
        stops.clear();
        bound.clear();
    }

    static boolean isBound(String name) {
        for (Intent intent : bound.values()) {
            if (intent.getComponent().getClassName().equals(name)) return true;
        }
        return false;
    }

    /** Runs the binds and unbinds asked for since the last turn. */
    static void run(Phone phone) {
        for (Object[] request; (request = requests.poll()) != null; ) {
            ServiceConnection connection = (ServiceConnection) request[1];
            if (request[0] != null) {
                Intent intent = (Intent) request[0];
                ServiceController<? extends Service> service = phone.service(intent);
                bound.put(connection, intent);
                connection.onServiceConnected(intent.getComponent(), service.get().onBind(intent));
            } else {
                Intent intent = bound.remove(connection);
                String name = intent == null ? null : intent.getComponent().getClassName();
                if (name != null && !isBound(name)) {
                    phone.services.get(name).get().onUnbind(intent);
                    phone.end(name);
                }
            }
        }
    }
}
