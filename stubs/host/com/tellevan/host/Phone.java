package com.tellevan.host;

// Stand-in for the phone's system side under Robolectric: it starts the activities the app asks
// for, finishes them, and shows what is on the screen (a picture and the texts of the top window).

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Phone {
    /** A person taps at most about twice a second (the app drops faster taps, by the wall clock). */
    private static final long TAP_INTERVAL_MS = 600;
    private static long lastTap;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    /** The intents the app sent to other apps (a mail app, the system settings), oldest first. */
    public final List<Intent> others = new ArrayList<>();

    /** A phone with Bluetooth LE whose user has allowed what the app asks for. */
    public Phone() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** Taps the app's icon: starts the launcher activity of the manifest. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Lets the given time pass, starting the activities the app asks for and closing those it
     * finishes. The app's own background loopers (HandlerThreads) get through their work too.
     */
    public void run(long millis) {
        for (long t = 0; t <= millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t == 0 ? 0 : 100));
            idleBackgroundLoopers();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next);
            }
            closeFinished();
        }
    }

    private static void idleBackgroundLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive() && !isQuitting(looper)) {
                shadowOf(looper).idle();
            }
        }
    }

    private static boolean isQuitting(Looper looper) {
        try {
            Field quitting = MessageQueue.class.getDeclaredField("mQuitting");
            quitting.setAccessible(true);
            return quitting.getBoolean(looper.getQueue());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes every activity of the app, as when the user swipes it away. */
    public void closeAll() {
        for (ActivityController<? extends Activity> controller : stack) {
            controller.get().finish();
        }
        while (!stack.isEmpty()) {
            close(stack.remove(stack.size() - 1));
        }
        run(0);
    }

    /** Presses the back key on the top activity. */
    public void back() {
        top().onBackPressed();
        run(0);
    }

    /** Starts an activity as the system would for this intent. */
    public void start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            others.add(intent);
            System.out.println("[phone] not handled here: " + intent);
            return;
        }
        intent = delivered(intent);
        try {
            Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            int launchMode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
            boolean singleTask = launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
            if (singleTask || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = 0; i < stack.size(); i++) {
                    if (stack.get(i).get().getClass() != cls) {
                        continue;
                    }
                    // Those above it close; a single-top or single-task one gets the intent, any
                    // other closes too and a new one starts.
                    for (int j = stack.size() - 1; j > i; j--) {
                        stack.get(j).get().finish();
                        close(stack.remove(j));
                    }
                    ActivityController<? extends Activity> found = stack.get(i);
                    if (singleTask || launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                            || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        if (stopped.remove(found)) {
                            found.restart();
                        } else {
                            found.pause();
                        }
                        found.newIntent(intent).resume();
                        run(0);
                        return;
                    }
                    found.get().finish();
                    closeFinished();
                    break;
                }
            }
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            if (stack.size() > 0) {
                stopped.add(stack.get(stack.size() - 1).stop());
            }
            stack.add(controller);
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The intent as the started activity gets it: the system carries it over in a Parcel, so its
     * extras are copies, not the sender's objects.
     */
    private Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(app.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    private void closeFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            ActivityController<? extends Activity> controller = stack.remove(i);
            if (!wasTop) {
                close(controller);
                continue;
            }
            controller.pause();
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> next = stack.get(stack.size() - 1);
                stopped.remove(next);
                next.restart().resume();
            }
            controller.stop().destroy();
        }
    }

    private void close(ActivityController<? extends Activity> controller) {
        if (!stopped.remove(controller)) {
            controller.pause().stop();
        }
        controller.destroy();
    }

    /** The windows of the top activity (its own, then its dialogs and popups), bottom to top. */
    public List<View> windows() {
        List<View> result = new ArrayList<>();
        Activity top = top();
        if (top == null) {
            return result;
        }
        View decor = top.getWindow().getDecorView();
        Object appToken = top.getWindow().getAttributes().token;
        for (View root : rootViews()) {
            if (!root.isAttachedToWindow() || root.getVisibility() != View.VISIBLE) {
                continue;
            }
            Object token = ((WindowManager.LayoutParams) root.getLayoutParams()).token;
            if (root == decor || (token != null && (token == appToken || token == decor.getWindowToken()))) {
                result.add(root);
            }
        }
        // The window manager stacks windows by type: the activity's own window under its dialogs
        // and popups.
        result.sort((a, b) -> Integer.compare(((WindowManager.LayoutParams) a.getLayoutParams()).type,
                ((WindowManager.LayoutParams) b.getLayoutParams()).type));
        return result;
    }

    /** The view with this id on the top windows, the topmost first; null when none is shown. */
    @SuppressWarnings("unchecked")
    public <T extends View> T find(int id) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return (T) view;
            }
        }
        return null;
    }

    /** Taps the view with this id, then lets the app handle it. */
    public void click(int id) {
        View view = find(id);
        if (view == null) {
            throw new AssertionError("no view shown with id " + top().getResources().getResourceName(id));
        }
        tap(view);
    }

    /** Taps this view (e.g. one found in a list row), then lets the app handle it. */
    public void click(View view) {
        tap(view);
    }

    private void tap(View view) {
        long wait = lastTap + TAP_INTERVAL_MS - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        lastTap = System.currentTimeMillis();
        view.performClick();
        run(0);
    }

    /** Taps the shown view whose text is this, then lets the app handle it. */
    public void click(String text) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = withText(windows.get(i), text);
            if (view != null) {
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                tap(view);
                return;
            }
        }
        throw new AssertionError("no view shown with text " + text);
    }

    private View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text shown on the top windows, in drawing order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View window : windows()) {
            collect(window, texts);
        }
        return texts;
    }

    private void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Puts a finger on the view at (fx, fy), fractions of its width and height, slides it to
     * (tx, ty) and lifts it there (a tap when both points are the same), then lets the app handle it.
     */
    public void touch(View view, float fx, float fy, float tx, float ty) {
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth();
        float h = view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fx * w, fy * h, 0));
        for (int i = 1; i <= 4; i++) {
            float x = (fx + (tx - fx) * i / 4) * w;
            float y = (fy + (ty - fy) * i / 4) * h;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, tx * w, ty * h, 0));
        run(0);
    }

    /** Draws the top windows into one picture the size of the screen and writes it as PNG. */
    public void screenshot(File file) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if (window != decor && (params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            if (window != decor && at[0] == 0 && at[1] == 0) {
                at = place(params, window, bitmap);
            }
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static int[] place(WindowManager.LayoutParams params, View window, Bitmap screen) {
        int x = params.x;
        int y = params.y;
        int horizontal = params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = params.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (horizontal == Gravity.CENTER_HORIZONTAL || params.gravity == Gravity.CENTER) {
            x += (screen.getWidth() - window.getWidth()) / 2;
        } else if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) {
            x = screen.getWidth() - window.getWidth() - x;
        }
        if (vertical == Gravity.CENTER_VERTICAL || params.gravity == Gravity.CENTER) {
            y += (screen.getHeight() - window.getHeight()) / 2;
        } else if (vertical == Gravity.BOTTOM) {
            y = screen.getHeight() - window.getHeight() - y;
        }
        return new int[]{x, y};
    }

    @SuppressWarnings("unchecked")
    private static List<View> rootViews() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
