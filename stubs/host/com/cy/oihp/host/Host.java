/*
 * Stand-in for the phone that runs the app: Robolectric is the Android host, and this class plays
 * the part of the system around the app. It starts the app from its launcher activity, keeps the
 * back stack (an activity that another one starts is created and resumed, a finished one is
 * destroyed and its result handed back), runs the main looper in step with real time so that
 * network answers and delayed work arrive, lets a user click, type and go back, and draws the
 * screen into a PNG file. The stand-ins in StandIns (the clinic server, the devices, WeChat) are
 * installed first. Used by AppHost (the start command) and by the tests.
 */
package com.cy.oihp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cy.oihp.SplashActivity;
import com.cy.oihp.data.UserData;
import com.cy.oihp.utils.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public class Host {

    /** How long `until` waits, in milliseconds. */
    public static final long UNTIL_TIMEOUT = 20000;
    private static final long TICK = 20;

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Entry requester;
        final int requestCode;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Entry requester, int requestCode) {
            this.controller = controller;
            this.activity = controller.get();
            this.requester = requester;
            this.requestCode = requestCode;
        }
    }

    private final Application app;
    private final List<Entry> stack = new ArrayList<>();
    private int toastsSeen;
    private String lastToast;
    private long lastToastAt = -1;
    private String serverAway;
    private ShadowActivity.PermissionsRequest askedFor;
    private ShadowActivity.PermissionsRequest answered;
    private Entry paused;

    public Host() {
        app = RuntimeEnvironment.getApplication();
        for (StandIn standIn : StandIns.ALL) standIn.install(app);
    }

    // ---- starting and the back stack ----

    /** Opens the app the way the launcher does. */
    public Host launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(intent, -1);
        settle();
        return this;
    }

    /** Ends every activity, as when the app's task is closed, and opens it again. */
    public Host restart() {
        closeAll();
        return launch();
    }

    /** Starts one activity directly, as another app or the system would. */
    public Host open(Intent intent) {
        start(intent, -1);
        settle();
        return this;
    }

    public Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).activity.isFinishing()) return stack.get(i).activity;
        }
        return null;
    }

    public Application app() {
        return app;
    }

    /** The installed stand-in of that class (a device, the server), for a test to look at or set. */
    public <T extends StandIn> T standIn(Class<T> type) {
        for (StandIn standIn : StandIns.ALL) {
            if (type.isInstance(standIn)) return type.cast(standIn);
        }
        throw new AssertionError("no stand-in " + type.getSimpleName());
    }

    /** A signed-in user, stored the way the app stores it after a login. */
    public static void signedIn(String id, String uname, String mobile) {
        UserData user = new UserData();
        user.id = id;
        user.uname = uname;
        user.mobile = mobile;
        Preferences.saveUserInfo(user);
    }

    public void closeAll() {
        for (int i = stack.size() - 1; i >= 0; i--) end(stack.get(i));
        stack.clear();
        settle();
    }

    private void start(Intent intent, int requestCode) {
        Class<? extends Activity> cls = resolve(intent);
        if (cls == null) {
            for (StandIn standIn : StandIns.ALL) {
                if (standIn.handle(this, intent)) return;
            }
            log("outside the app: " + intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) end(stack.get(i));
            stack.clear();
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.stopped && !below.activity.isFinishing()) below.controller.pause();
        Entry entry = new Entry(Robolectric.buildActivity(cls, intent), requestCode >= 0 ? below : null, requestCode);
        stack.add(entry);
        entry.controller.setup();
        log("screen: " + cls.getSimpleName());
        if (below != null && !below.stopped && !below.activity.isFinishing()) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> resolve(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info == null || info.activityInfo == null) return null;
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (!app.getPackageName().equals(component.getPackageName())) return null;
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void end(Entry entry) {
        if (entry.activity.isDestroyed()) return;
        if (!entry.stopped) {
            entry.controller.pause().stop();
            entry.stopped = true;
        }
        entry.controller.destroy();
    }

    /** Starts what was started, ends what finished; repeats until nothing changes. */
    private void settle() {
        boolean changed = true;
        while (changed) {
            changed = false;
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
                shadowOf(app).getNextStartedActivity();
                start(next.intent, next.requestCode);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry entry = stack.get(i);
                if (!entry.activity.isFinishing()) continue;
                boolean wasTop = i == stack.size() - 1;
                if (!entry.stopped) {
                    entry.controller.pause();
                }
                stack.remove(i);
                Entry back = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                if (wasTop && back != null && back.stopped) {
                    back.controller.restart();
                    back.stopped = false;
                }
                if (entry.requester != null && !entry.requester.activity.isDestroyed()) {
                    ShadowActivity result = shadowOf(entry.activity);
                    shadowOf(entry.requester.activity).callOnActivityResult(entry.requestCode,
                            result.getResultCode(), result.getResultIntent());
                }
                if (wasTop && back != null && !back.activity.isFinishing()) {
                    back.controller.resume();
                    log("screen: " + back.activity.getClass().getSimpleName());
                }
                if (!entry.stopped) {
                    entry.controller.stop();
                    entry.stopped = true;
                }
                entry.controller.destroy();
                changed = true;
                break;
            }
        }
        watchPermissionRequests();
    }

    // ---- time ----

    /** Lets ms milliseconds pass, for the app and for everything outside it. */
    public Host pump(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper(TICK, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(TICK);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            for (StandIn standIn : StandIns.ALL) standIn.tick(this);
            shadowOf(Looper.getMainLooper()).idle();
            settle();
            watchToasts();
        } while (SystemClock.uptimeMillis() < end);
        return this;
    }

    /** Waits until the text is on the screen, a toast or the top activity's class name. */
    public Host until(String what) {
        long end = SystemClock.uptimeMillis() + UNTIL_TIMEOUT;
        while (!shows(what)) {
            if (SystemClock.uptimeMillis() > end) {
                throw new AssertionError("not seen within " + UNTIL_TIMEOUT + " ms: " + what + " (screen: "
                        + (top() == null ? "none" : top().getClass().getSimpleName()) + ", last toast: " + lastToast + ")");
            }
            pump(100);
        }
        return this;
    }

    public boolean shows(String what) {
        Activity top = top();
        if (top != null && top.getClass().getSimpleName().equals(what)) return true;
        if (what.equals(lastToast) && SystemClock.uptimeMillis() - lastToastAt < 3500) return true;
        for (View root : roots()) {
            if (findText(root, what) != null) return true;
        }
        return false;
    }

    private void watchToasts() {
        int count = ShadowToast.shownToastCount();
        if (count != toastsSeen) {
            toastsSeen = count;
            lastToast = ShadowToast.getTextOfLatestToast();
            lastToastAt = SystemClock.uptimeMillis();
            log("toast: " + lastToast);
        }
    }

    public String lastToast() {
        return lastToast;
    }

    /**
     * Takes the clinic server out of the phone's reach (connections to it are refused) or puts it
     * back: the app finds it through the setting "clinic.server".
     */
    public Host serverReachable(boolean reachable) {
        if (!reachable && serverAway == null) {
            serverAway = System.getProperty("clinic.server");
            System.setProperty("clinic.server", "http://127.0.0.1:1");
        } else if (reachable && serverAway != null) {
            System.setProperty("clinic.server", serverAway);
            serverAway = null;
        }
        log("the clinic server is " + (reachable ? "back" : "out of reach"));
        return this;
    }

    // ---- what the user does ----

    /** Clicks the view with that id name, or with that text when the target is in quotes. */
    public Host click(String target) {
        View view = find(target);
        if (!view.performClick()) view.callOnClick();
        log("click " + target);
        return pump(300);
    }

    public Host longClick(String target) {
        find(target).performLongClick();
        log("long click " + target);
        return pump(300);
    }

    public Host type(String target, String text) {
        View view = find(target);
        ((EditText) view).setText(text);
        log("type " + target + " = " + text);
        return pump(100);
    }

    /** Taps row n of a list (ListView or RecyclerView) with that id name; long taps it if asked. */
    public Host item(String target, int n, boolean longTap) {
        View list = find(target);
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            View row = rowOf(adapterView, n);
            long id = adapterView.getAdapter().getItemId(n);
            if (longTap) {
                AdapterView.OnItemLongClickListener listener = adapterView.getOnItemLongClickListener();
                if (listener != null) listener.onItemLongClick(adapterView, row, n, id);
            } else {
                adapterView.performItemClick(row, n, id);
            }
        } else if (list instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) list;
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(n);
            if (holder == null) throw new AssertionError("no row " + n + " in " + target);
            if (longTap) holder.itemView.performLongClick();
            else holder.itemView.performClick();
        } else {
            throw new AssertionError(target + " is not a list");
        }
        log((longTap ? "long tap " : "tap ") + target + " row " + n);
        return pump(300);
    }

    /** Clicks the view with id name child in row n of a list (a row's own button). */
    public Host click(String target, int n, String child) {
        View list = find(target);
        View row;
        if (list instanceof RecyclerView) {
            RecyclerView.ViewHolder holder = ((RecyclerView) list).findViewHolderForAdapterPosition(n);
            if (holder == null) throw new AssertionError("no row " + n + " in " + target);
            row = holder.itemView;
        } else {
            row = rowOf((AdapterView<?>) list, n);
        }
        View view = row.findViewById(app.getResources().getIdentifier(child, "id", app.getPackageName()));
        if (view == null) throw new AssertionError("no view " + child + " in row " + n + " of " + target);
        view.performClick();
        log("click " + child + " in " + target + " row " + n);
        return pump(300);
    }

    private View rowOf(AdapterView<?> list, int n) {
        int first = list.getFirstVisiblePosition();
        View row = list.getChildAt(n - first);
        if (row == null) row = list.getAdapter().getView(n, null, (ViewGroup) list);
        return row;
    }

    /** Turns the shown time picker to H:MM, as the user turns its dial (then click "OK"). */
    public Host pickTime(String time) {
        String[] parts = time.split(":");
        ((TimePickerDialog) topDialog()).updateTime(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        log("time picker at " + time);
        return pump(100);
    }

    public Host back() {
        Activity top = top();
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (top != null) {
            top.onBackPressed();
        }
        log("back");
        return pump(300);
    }

    /** The user allows what the top activity asked for (runtime permissions). */
    public Host allowPermissions() {
        return answerPermissions(true);
    }

    /** The user denies what the top activity asked for. */
    public Host denyPermissions() {
        return answerPermissions(false);
    }

    private Host answerPermissions(boolean allow) {
        Activity top = top();
        ShadowActivity.PermissionsRequest request = askedFor;
        if (request == null) throw new AssertionError("no permission was asked for");
        if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? 0 : -1);
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        log((allow ? "allow " : "deny ") + String.join(",", request.requestedPermissions));
        askedFor = null;
        systemDialogCloses();
        return pump(300);
    }

    /**
     * A system screen (a permission request, the Bluetooth switch) comes over the top activity,
     * which pauses, and the answer is given; when it closes, the activity resumes.
     */
    public void systemDialog(Runnable answer) {
        systemDialogOpens();
        answer.run();
        systemDialogCloses();
    }

    private void systemDialogOpens() {
        Entry entry = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (paused != null || entry == null || entry.stopped || entry.activity.isFinishing()) return;
        entry.controller.pause();
        paused = entry;
    }

    private void systemDialogCloses() {
        if (paused == null) return;
        Entry entry = paused;
        paused = null;
        if (!entry.activity.isFinishing()) entry.controller.resume();
    }

    /** Shows the system's permission request when the top activity has just made one. */
    private void watchPermissionRequests() {
        Activity top = top();
        if (top == null) return;
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        askedFor = request;
        log("system asks for " + String.join(",", request.requestedPermissions));
        systemDialogOpens();
    }

    // ---- finding views ----

    public View find(String target) {
        for (View root : roots()) {
            View view;
            if (target.startsWith("\"") && target.endsWith("\"")) {
                view = findText(root, target.substring(1, target.length() - 1));
            } else {
                int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
                view = id == 0 ? null : findShown(root, v -> v.getId() == id);
            }
            if (view != null) return view;
        }
        throw new AssertionError("no view " + target + " on "
                + (top() == null ? "no screen" : top().getClass().getSimpleName()));
    }

    /** Text of the view with that id name. */
    public String text(String target) {
        return ((TextView) find(target)).getText().toString();
    }

    /** The windows on the screen, the topmost first: shown dialogs, then the top activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = dialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) roots.add(dialogs.get(i).getWindow().getDecorView());
        Activity top = top();
        if (top != null) roots.add(top.getWindow().getDecorView());
        return roots;
    }

    private Dialog topDialog() {
        List<Dialog> dialogs = dialogs();
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    /** The dialogs shown over the top activity, oldest first (a dialog goes with its activity). */
    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        Activity top = top();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Activity owner = ownerOf(dialog.getContext());
            if (dialog.isShowing() && dialog.getWindow() != null && (owner == null || owner == top)) shown.add(dialog);
        }
        return shown;
    }

    private static Activity ownerOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The first shown view, depth first, that matches. */
    private static View findShown(View view, Predicate<View> match) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        return findShown(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    // ---- the screen as a picture ----

    /** Draws the screen (the top activity, shown dialogs over it, a recent toast) into a PNG. */
    public File screenshot(String name) {
        Activity top = top();
        if (top == null) throw new AssertionError("no screen to draw");
        View decor = top.getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        drawWebViews(decor, canvas);
        for (Dialog dialog : dialogs()) {
            View view = dialog.getWindow().getDecorView();
            if (view.getWidth() == 0) continue;
            canvas.drawColor(0x80000000);
            canvas.save();
            canvas.translate((width - view.getWidth()) / 2f, (height - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        if (lastToast != null && SystemClock.uptimeMillis() - lastToastAt < 3500) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(height / 40f);
            float textWidth = paint.measureText(lastToast);
            float pad = height / 80f;
            RectF box = new RectF((width - textWidth) / 2 - pad, height * 0.85f - paint.getTextSize() - pad,
                    (width + textWidth) / 2 + pad, height * 0.85f + pad);
            paint.setColor(0xE0333333);
            canvas.drawRoundRect(box, pad, pad, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(lastToast, (width - textWidth) / 2, height * 0.85f, paint);
        }
        File file = new File(System.getProperty("app.screens", "target/screens"), name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        log("screenshot: " + file.getAbsolutePath());
        return file;
    }

    /** Robolectric renders no web page (nor sizes a WebView): each shown one gets the text it loaded. */
    private static void drawWebViews(View view, Canvas canvas) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            String text = data != null ? Html.fromHtml(data.data).toString() : shadowOf((WebView) view).getLastLoadedUrl();
            if (text == null) return;
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(view.getResources().getDisplayMetrics().density * 16);
            int[] at = new int[2];
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.getLocationInWindow(at);
            for (int i = 0; i < parent.indexOfChild(view); i++) at[1] = Math.max(at[1], parent.getChildAt(i).getBottom());
            int pad = (int) paint.getTextSize();
            canvas.save();
            canvas.translate(at[0] + pad, at[1] + pad);
            new StaticLayout(text, paint, view.getRootView().getWidth() - at[0] - 2 * pad, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, false).draw(canvas);
            canvas.restore();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) drawWebViews(((ViewGroup) view).getChildAt(i), canvas);
        }
    }

    static void log(String line) {
        System.out.println("[host] " + line);
    }
}
