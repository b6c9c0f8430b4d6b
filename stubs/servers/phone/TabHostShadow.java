// Stand-in for what Robolectric's TabHost leaves out of a phone: tabs whose content is an activity
// (TabSpec.setContent(Intent), run by the platform's LocalActivityManager). Choosing such a tab
// starts its activity as a child of the TabActivity (once; a later choice shows the same one),
// shows the child's window in the layout's tab content, makes it the group's current activity and resumes
// it while the previously shown child is paused; the children follow the TabActivity's resume,
// pause and destroy. The tabs' indicators show in the layout's tab bar (the chosen one selected)
// and choose their tab when tapped; when the TabActivity chose none itself, its first tab is
// chosen. Registered in src/test/resources/robolectric.properties.
package phone;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowTabHost;

@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {
    @RealObject
    private TabHost host;
    private final Map<String, ActivityController<? extends Activity>> children = new HashMap<>();
    private final Set<Activity> resumed = new HashSet<>();
    private ActivityController<? extends Activity> shown;
    private boolean parentResumed;
    /** A tab was chosen (Robolectric's getCurrentTab says 0 before any is). */
    private boolean chosen;

    @Implementation
    @Override
    protected void setCurrentTab(int index) {
        super.setCurrentTab(index);
        chosen = true;
        // The tabs are added to the TabActivity's own TabHost (getTabHost()), not to the layout's.
        if (!(host.getContext() instanceof TabActivity) || host != ((TabActivity) host.getContext()).getTabHost()) return;
        Activity parent = (Activity) host.getContext();
        View tabs = parent.findViewById(android.R.id.tabs);
        if (tabs instanceof TabWidget) ((TabWidget) tabs).setCurrentTab(index);
        TabHost.TabSpec spec = getCurrentTabSpec();
        Intent intent = Shadow.<ShadowTabSpec>extract(spec).getContentAsIntent();
        if (intent == null) return;
        ActivityController<? extends Activity> child = children.get(spec.getTag());
        if (child == null) {
            if (children.isEmpty()) follow(parent);
            child = Robolectric.buildActivity(activityClass(intent), intent);
            Shadow.<ShadowActivity>extract(child.get()).setParent(parent);
            child.create().start().postCreate(null);
            children.put(spec.getTag(), child);
        }
        if (child == shown) return;
        pause(shown);
        shown = child;
        // Robolectric's TabActivity.getTabHost() is a TabHost of its own, outside the layout.
        ViewGroup content = parent.findViewById(android.R.id.tabcontent);
        for (int i = 0; i < content.getChildCount(); i++) content.getChildAt(i).setVisibility(View.GONE);
        View window = child.get().getWindow().getDecorView();
        if (window.getParent() == null) {
            content.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        window.setVisibility(View.VISIBLE);
        Shadow.<ShadowActivityGroup>extract(parent).setCurrentActivity(child.get());
        if (parentResumed) resume(child);
    }

    /**
     * As the platform's TabHost: the tab's indicator shows in the layout's tab bar (the
     * TabActivity's @android:id/tabs), a tap on it chooses the tab, and the first tab is chosen
     * (here once the TabActivity's start has run, if it chose none itself).
     */
    @Implementation
    @Override
    protected void addTab(TabHost.TabSpec spec) {
        super.addTab(spec);
        if (!(host.getContext() instanceof TabActivity) || host != ((TabActivity) host.getContext()).getTabHost()) return;
        View indicator = Shadow.<ShadowTabSpec>extract(spec).getIndicatorAsView();
        View tabs = ((Activity) host.getContext()).findViewById(android.R.id.tabs);
        if (indicator != null && tabs instanceof TabWidget) {
            host.removeView(indicator);
            int index = ((TabWidget) tabs).getTabCount();
            ((TabWidget) tabs).addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            indicator.setOnClickListener(v -> host.setCurrentTab(index));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!chosen) host.setCurrentTab(0);
        });
    }

    /** The shown child is resumed and paused with the TabActivity, and every child ends with it. */
    private void follow(Activity parent) {
        parentResumed = parent.isResumed();
        parent.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostResumed(Activity activity) {
                parentResumed = true;
                resume(shown);
            }

            @Override
            public void onActivityPrePaused(Activity activity) {
                parentResumed = false;
                pause(shown);
            }

            @Override
            public void onActivityPreDestroyed(Activity activity) {
                for (ActivityController<? extends Activity> child : children.values()) {
                    pause(child);
                    child.stop().destroy();
                }
                children.clear();
                shown = null;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void resume(ActivityController<? extends Activity> child) {
        if (child != null && resumed.add(child.get())) child.resume();
    }

    private void pause(ActivityController<? extends Activity> child) {
        if (child != null && resumed.remove(child.get())) child.pause();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
