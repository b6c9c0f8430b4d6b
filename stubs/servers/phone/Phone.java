// Stand-in for the parts of the phone that Robolectric leaves out around the app: its activity
// manager (an activity the app starts is opened on top and the one below is paused and stopped; a
// finished one is destroyed, a copy of its result goes back to the activity that asked, and the one
// below comes back to the front; the front task it reports is the top activity, or the home screen
// after home()), its service manager (a service of the app's that it starts is created once and
// handed each start; stopService or stopSelf destroys it unless it is bound; binding in
// ServiceBinding), the window manager turning the screen to the orientation the top activity asks
// for, the user's picture gallery and camera and the contacts app's insert screen, the phone book
// (PhoneBook), a mounted SD card, the GPS receiver (gpsFix), the phone network (PhoneNetwork), and
// when one is set the walker whose wifi and sensors the phone reports (Walker). The intents the app
// starts for other apps (mail, browser) are kept: started(action) hands them over. waitFor lets the app's threads,
// the servers and the network run until what the user waits for has happened.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import messaging.MessagingServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class Phone {
    public final Application app;
    public final PhoneNetwork network;
    /** The phone's contacts (ContactsContract's provider). */
    public final PhoneBook phoneBook = PhoneBook.install();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Activity> stopped = new ArrayList<>();
    /** Started and not yet opened: the intent, and the activity that asked for its result (or null). */
    private final List<Object[]> started = new ArrayList<>();
    private final Map<Activity, Object[]> resultFor = new HashMap<>();
    /** The app's services that run, by class name; those started; how many started intents were handed on. */
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<String> startedServices = new HashSet<>();
    private int startsSeen;
    /** The user is on the home screen (another app's task is in front). */
    private boolean atHome;
    /** The person carrying the phone, when it walks (null: it lies still, hearing nothing). */
    public Walker walker;

    public Phone(Application app, MessagingServer server, String number, String mcc) {
        this.app = app;
        this.network = new PhoneNetwork(app, server, number, mcc);
        ServiceBinding.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Opens an activity on top, as the phone does for an intent the app (or the user) started. */
    public Activity open(Intent intent) throws ClassNotFoundException {
        return open(new Object[] { intent, null });
    }

    /** Waits until the app starts an activity of that class, and opens it. */
    public Activity open(Class<? extends Activity> type) throws ClassNotFoundException {
        return open(started(type.getName()));
    }

    private Activity open(Object[] start) throws ClassNotFoundException {
        Intent intent = (Intent) start[0];
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity below = top();
        if (below != null && !stopped.contains(below)) {
            controllerOf(below).pause().stop();
            stopped.add(below);
        }
        atHome = false;
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().visible();
        stack.add(controller);
        if (start[1] != null) resultFor.put(controller.get(), start);
        step();
        return controller.get();
    }

    /** Waits until the app starts an activity of that class name (or an action, for another app). */
    public Object[] started(String name) {
        Object[][] found = new Object[1][];
        waitFor("the start of " + name, () -> {
            for (Object[] start : started) {
                Intent intent = (Intent) start[0];
                if (name.equals(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName())) {
                    started.remove(start);
                    found[0] = start;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * The gallery: waits for the app to ask for a picture (ACTION_GET_CONTENT); the user picks one,
     * and the gallery writes it where the app asked (EXTRA_OUTPUT) and answers OK.
     */
    public void pickPicture() throws IOException {
        givePicture(Intent.ACTION_GET_CONTENT, picture(Color.rgb(0x3A, 0x8F, 0xD8)));
    }

    /**
     * The camera app: waits for the app to ask for a photo (ACTION_IMAGE_CAPTURE); the user takes
     * one (640x480), and the camera writes it where the app asked (EXTRA_OUTPUT) and answers OK.
     */
    public void takePhoto() throws IOException {
        givePicture(MediaStore.ACTION_IMAGE_CAPTURE, picture(Color.rgb(0x2E, 0xA0, 0x43), 640, 480));
    }

    /**
     * Another app answers the app's ask for a picture: cropped as the ask's extras say (crop "true",
     * aspectX:aspectY, centred), it is written where the ask says (EXTRA_OUTPUT), and the answer is OK.
     */
    private void givePicture(String action, byte[] picture) throws IOException {
        Object[] ask = started(action);
        Intent asked = (Intent) ask[0];
        int aspectX = asked.getIntExtra("aspectX", 0), aspectY = asked.getIntExtra("aspectY", 0);
        if ("true".equals(asked.getStringExtra("crop")) && aspectX > 0 && aspectY > 0) {
            Bitmap whole = BitmapFactory.decodeByteArray(picture, 0, picture.length);
            int width = Math.min(whole.getWidth(), whole.getHeight() * aspectX / aspectY), height = width * aspectY / aspectX;
            picture = jpeg(Bitmap.createBitmap(whole, (whole.getWidth() - width) / 2, (whole.getHeight() - height) / 2, width, height));
        }
        Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            out.write(picture);
        }
        shadowOf((Activity) ask[1]).receiveResult((Intent) ask[0], Activity.RESULT_OK, new Intent());
        step();
    }

    /**
     * The contacts app's insert screen: waits for the app to open it (ACTION_INSERT, the name
     * given as an extra); the user adds the number and saves, and the new contact's uri goes back.
     */
    public void insertContact(String number) {
        Object[] ask = started(Intent.ACTION_INSERT);
        Intent insert = (Intent) ask[0];
        Uri contact = phoneBook.add(insert.getStringExtra(ContactsContract.Intents.Insert.NAME), 0, number);
        shadowOf((Activity) ask[1]).receiveResult(insert, Activity.RESULT_OK, new Intent().setData(contact));
        step();
    }

    /** The home button: the screen on top is stopped and the home screen is in front, until the next open(). */
    public void home() {
        Activity below = top();
        if (below != null && !stopped.contains(below)) {
            controllerOf(below).pause().stop();
            stopped.add(below);
        }
        atHome = true;
        step();
    }

    /** A square photo as the phone's camera makes it (JPEG): a face on a background of that colour. */
    public static byte[] picture(int background) {
        return picture(background, 300, 300);
    }

    private static byte[] picture(int background, int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(background);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0xF4, 0xC2, 0x7A));
        canvas.drawCircle(width / 2f, height / 2f, 100, paint);
        return jpeg(picture);
    }

    private static byte[] jpeg(Bitmap picture) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** The phone is switched off: its open activities end, top first, and its services end. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.remove(i);
            if (!stopped.remove(controller.get())) controller.pause().stop();
            controller.destroy();
        }
        step();
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        services.clear();
        startedServices.clear();
    }

    /** The activity on top of the screen. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The top activity that is not finishing (the one that starts what a finishing one's listener asks for). */
    private Activity front() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing()) return stack.get(i).get();
        }
        return null;
    }

    /** One turn: the network moves, the app's main thread runs, finished activities end. */
    public void step() {
        // The front task, as ActivityManager.getRunningTasks tells it: the top activity, or the home screen.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = atHome || top() == null ? new ComponentName("com.android.launcher", "Home") : top().getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(front));
        // The services that run, as ActivityManager.getRunningServices tells them.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        network.step();
        if (walker != null) walker.step();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            Activity from = front();
            ShadowActivity.IntentForResult forResult = from == null ? null : shadowOf(from).getNextStartedActivityForResult();
            started.add(new Object[] { intent, forResult != null && forResult.requestCode >= 0 ? asker(from) : null });
        }
        runServices();
        turnScreen();
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            Activity activity = controller.get();
            if (activity.isFinishing()) {
                stack.remove(controller);
                Intent result = carried(shadowOf(activity).getResultIntent());
                if (!stopped.remove(activity)) controller.pause().stop();
                controller.destroy();
                Object[] start = resultFor.remove(activity);
                if (start != null) {
                    shadowOf((Activity) start[1]).receiveResult((Intent) start[0], shadowOf(activity).getResultCode(), result);
                }
            }
        }
        // The activity below a finished one comes to the front again (unless the user is at home).
        Activity below = top();
        if (below != null && !atHome && stopped.remove(below)) controllerOf(below).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates and starts or binds the app's services it asked for, and destroys the ones stopped. */
    private void runServices() {
        for (Map.Entry<String, ServiceController<? extends Service>> service : new ArrayList<>(services.entrySet())) {
            if (shadowOf(service.getValue().get()).isStoppedBySelf() && startedServices.remove(service.getKey())) {
                end(service.getKey());
            }
        }
        // Starts and stops in the order the app made them: each stop after the starts made before it.
        List<Intent> starts = shadowOf(app).getAllStartedServices();
        for (Object[] next; (next = ServiceBinding.stops.poll()) != null || startsSeen < starts.size(); ) {
            for (int upTo = next == null ? starts.size() : (int) next[1]; startsSeen < upTo; startsSeen++) {
                Intent intent = starts.get(startsSeen);
                if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) continue;
                startedServices.add(intent.getComponent().getClassName());
                service(intent).get().onStartCommand(intent, 0, startsSeen + 1);
            }
            Intent stop = next == null ? null : (Intent) next[0];
            if (stop != null && stop.getComponent() != null && startedServices.remove(stop.getComponent().getClassName())) {
                end(stop.getComponent().getClassName());
            }
        }
        ServiceBinding.run(this);
    }

    /** The app's service that the intent names: the one that runs, or a new one, created. */
    ServiceController<? extends Service> service(Intent intent) {
        ServiceController<? extends Service> service = services.get(intent.getComponent().getClassName());
        if (service == null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                service = Robolectric.buildService(type, intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(intent.getComponent().getClassName(), service);
        }
        return service;
    }

    /** Destroys the service unless it is still started or bound. */
    void end(String name) {
        if (!startedServices.contains(name) && !ServiceBinding.isBound(name)) services.remove(name).destroy();
    }

    /** The activity, or the tab's activity shown in it (a TabActivity's child asks through it). */
    private static Activity asker(Activity from) {
        Activity current = from instanceof ActivityGroup ? ((ActivityGroup) from).getCurrentActivity() : null;
        return current != null ? current : from;
    }

    /**
     * The window manager: the screen turns to the orientation the top activity asks for (its
     * activity is made again in the new configuration, as the platform does).
     */
    private void turnScreen() {
        Activity top = top();
        if (top == null || top.isFinishing()) return;
        int asked = top.getRequestedOrientation();
        boolean landscape = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !landscape || asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && landscape) {
            RuntimeEnvironment.setQualifiers(landscape ? "+port" : "+land");
            controllerOf(top).configurationChange().visible();
        }
    }

    /** The GPS receiver gets a fix (Robolectric's location manager hands it to the app's listeners). */
    public void gpsFix(double latitude, double longitude, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        step();
    }

    /** The copy of an intent that the phone carries between activities (what a parcel makes). */
    private static Intent carried(Intent intent) {
        if (intent == null) return null;
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Runs the phone until the condition holds (20 s at most). */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            step();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get() == activity) return controller;
        }
        throw new IllegalStateException(activity + " is not open");
    }

    /** The screen, written as a PNG: the activity's window, and a dialog over it when one shows. */
    public void screenshot(Activity activity, File file) throws IOException {
        step();
        View root = activity.getWindow().getDecorView();
        // The frame's time is the clock's, as the phone's renderer gives it, so animations show where they are.
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawARGB(0x99, 0, 0, 0);
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
