package phone;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for the phone's embedded activities (an ActivityGroup's LocalActivityManager, as a
 * TabActivity's tabs use it), which Robolectric leaves out: its own TabActivity, TabHost and
 * TabSpec shadows only record the tabs, so these shadows put the real ones back, and a tab's
 * activity is created, started and resumed the first time its tab shows, its window's view going
 * into the tab's content. Give the shadows to a test with
 * {@code @Config(shadows = {EmbeddedActivities.Host.class, EmbeddedActivities.Tabs.class,
 * EmbeddedActivities.Spec.class, EmbeddedActivities.Manager.class})}.
 */
public final class EmbeddedActivities {
    @Implements(TabActivity.class)
    public static class Host extends ShadowActivity {}

    @Implements(TabHost.class)
    public static class Tabs extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class Spec {}

    @Implements(LocalActivityManager.class)
    public static class Manager {
        private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
        private Activity current;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> controller = started.get(id);
            if (controller == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
                started.put(id, controller);
            }
            current = controller.get();
            return current.getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            return started.containsKey(id) ? started.get(id).get() : null;
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current;
        }
    }
}
