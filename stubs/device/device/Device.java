// Stand-in for the phone: under Robolectric it acts as the OS (launcher activity, back stack,
// activity results, the app's services), the screen (frames while it waits) and a plain web
// renderer, and runs a script of user steps. Not a test; stubs/start runs it with
// -Dtest=device.Device -Ddevice.script=FILE [-Ddevice.qualifiers=...].
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;

import edu.harvard.hbsp.coursepack.ShadowNullStateWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = Device.ScreenWebView.class)
public class Device {
    /** A WebView takes the frame its parent lays out, as on a phone; Robolectric's keeps none. */
    @Implements(WebView.class)
    public static class ScreenWebView extends ShadowNullStateWebView {
        @RealObject private WebView web;

        @Implementation protected boolean setFrame(int left, int top, int right, int bottom) {
            return web.new PrivateAccess().super_setFrame(left, top, right, bottom);
        }
    }

    private static final String HANDSET = "w360dp-h640dp-port-xhdpi";

    /** An activity on the back stack, with the request code it was started for (-1: none). */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean resumed;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /**
     * What the renderer has of a WebView: the loads it last saw (each load call leaves a new
     * object, told apart by identity), and the page now loaded.
     */
    private static class Page {
        Object dataWithBase;
        Object data;
        String url;
        String location; // the page's URL, or null for HTML loaded as data
        String html;
    }

    private static final Pattern ELEMENT_ID = Pattern.compile("\\sid\\s*=\\s*[\"']([^\"']*)[\"']");

    private final Deque<Entry> stack = new ArrayDeque<>(); // top first
    private final Map<WebView, Page> pages = new WeakHashMap<>();
    private Bitmap frameBuffer;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;
    private int startId;
    private int toastsSeen;
    private volatile Throwable uncaught;

    @Test public void run() throws Exception {
        RuntimeEnvironment.setQualifiers(System.getProperty("device.qualifiers", HANDSET));
        ShadowView.setUseRealViewAnimations(true); // run by the frames drawn while waiting
        // Only the first uncaught exception is kept, and check() raises it at the next pass of
        // follow(); on Android the default handler ends the process at once.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (uncaught == null) uncaught = e;
        });
        app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        PackageManager pm = app.getPackageManager();

        // Each service of the manifest runs as one instance; binding to it gets its binder.
        ServiceInfo[] declared = pm.getPackageInfo(pkg, PackageManager.GET_SERVICES).services;
        // Every manifest service is created here, before any activity, and its onBind answer is
        // handed to every later bindService, with no unbind or destroy; Android creates a service
        // only when it is started or bound.
        for (ServiceInfo info : declared == null ? new ServiceInfo[0] : declared) {
            Intent intent = new Intent().setClassName(pkg, info.name);
            ServiceController<? extends Service> service =
                    Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create();
            services.put(info.name, service);
            shadowOf(app).setComponentNameAndServiceForBindService(
                    intent.getComponent(), service.get().onBind(intent));
        }

        Intent launch = pm.getLaunchIntentForPackage(pkg);
        if (launch == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        push(launch, -1);
        follow();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("device.script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                step(line);
                follow();
            } catch (Throwable e) {
                System.out.println("FAILED at: " + line);
                throw e;
            }
        }
    }

    private void step(String line) throws Exception {
        String[] parts = line.split("\\s+", 3);
        String arg = parts.length > 1 ? line.substring(parts[0].length()).trim() : "";
        switch (parts[0]) {
            case "type":
                View field = find(parts[1]);
                if (!(field instanceof EditText)) throw new AssertionError(parts[1] + " is no EditText");
                field.requestFocus();
                ((EditText) field).setText(parts.length > 2 ? parts[2] : "");
                break;
            case "click":
                click(find(arg));
                break;
            case "tap":
                tap(find(arg));
                break;
            case "pull":
                pull(find(arg));
                break;
            case "scroll":
                View list = find(arg);
                if (list instanceof AbsListView) ((AbsListView) list).scrollListBy(list.getHeight());
                else list.scrollBy(0, list.getHeight());
                break;
            case "menu":
                menu(arg);
                break;
            case "dialog":
                Dialog d = dialog();
                int which = arg.equals("positive") ? android.R.id.button1
                        : arg.equals("negative") ? android.R.id.button2 : 0;
                View button = d == null || which == 0 ? null : d.findViewById(which);
                if (button == null || !button.isShown()) throw new AssertionError("no dialog button " + arg);
                button.performClick();
                break;
            case "back":
                if (popup() != null) popup().dismiss();
                else if (dialog() != null) dialog().onBackPressed();
                else top().onBackPressed();
                break;
            case "wait":
                waitIdle();
                break;
            case "show":
                System.out.print(screen());
                // Only the latest toast's text is printed, even when several were shown since the
                // last show step, while Android displays each queued toast in turn.
                if (ShadowToast.shownToastCount() > toastsSeen) {
                    toastsSeen = ShadowToast.shownToastCount();
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
                break;
            case "shot":
                shot(arg);
                break;
            default:
                throw new AssertionError("unknown step: " + line);
        }
    }

    // ---- The OS part: activities and services the app starts or finishes

    /** Handles, one at a time, what the app asked of the OS: new activities, services, finishes. */
    private void follow() throws Exception {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            check();
            ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
            if (started != null) {
                push(started.intent, started.requestCode);
                continue;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                ServiceController<? extends Service> controller = service.getComponent() == null ? null
                        : services.get(service.getComponent().getClassName());
                if (controller == null) System.out.println("-> external service: " + service.toUri(0));
                else controller.withIntent(service).startCommand(0, ++startId);
                continue;
            }
            if (render()) continue;
            Entry finished = null;
            for (Entry e : stack) {
                if (finished == null && e.activity().isFinishing()) finished = e;
            }
            if (finished == null) break;
            if (finished == stack.peek()) {
                pop();
            } else {
                stack.remove(finished);
                destroy(finished);
            }
        }
    }

    /**
     * Each start makes a new instance on top of one stack: intent flags and launch modes are not
     * read, so FLAG_ACTIVITY_CLEAR_TOP or singleTop never reuse an activity as they do on Android.
     */
    private void push(Intent intent, int requestCode) throws Exception {
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        // An intent for another app, or one that resolves to nothing, is only printed, where
        // Android would open that app or throw ActivityNotFoundException.
        if (resolved == null || !resolved.activityInfo.packageName.equals(app.getPackageName())) {
            System.out.println("-> external: " + intent.toUri(0));
            return;
        }
        String name = resolved.activityInfo.name;
        System.out.println("-> " + name.substring(name.lastIndexOf('.') + 1));
        Entry below = stack.peek();
        if (below != null) pause(below);
        Entry e = new Entry(Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), intent), requestCode);
        stack.push(e);
        e.controller.create();
        if (e.activity().isFinishing()) {
            e.stopped = true; // finished in onCreate: straight on to onDestroy
        } else {
            e.controller.start().postCreate(null).resume().visible();
            e.resumed = true;
        }
        if (below != null) stop(below);
    }

    /** Finishes the top activity; the one below gets its result and comes back. */
    private void pop() {
        Entry e = stack.pop();
        pause(e);
        Entry below = stack.peek();
        if (below != null) {
            if (below.stopped) below.controller.restart();
            below.stopped = false;
            if (e.requestCode >= 0) {
                ShadowActivity finished = shadowOf(e.activity());
                shadowOf(below.activity()).callOnActivityResult(
                        e.requestCode, finished.getResultCode(), finished.getResultIntent());
            }
            below.controller.resume();
            below.resumed = true;
        }
        destroy(e);
        if (below == null) System.out.println("(no activity left: the app has closed)");
    }

    private static void destroy(Entry e) {
        stop(e);
        e.controller.destroy();
        System.out.println("<- " + e.activity().getClass().getSimpleName() + " finished");
    }

    private static void pause(Entry e) {
        if (e.resumed) e.controller.pause();
        e.resumed = false;
    }

    private static void stop(Entry e) {
        pause(e);
        if (!e.stopped) e.controller.stop();
        e.stopped = true;
    }

    private Activity top() {
        if (stack.isEmpty()) throw new AssertionError("no activity is running");
        return stack.peek().activity();
    }

    private void check() {
        Throwable e = uncaught;
        if (e != null) throw new AssertionError("uncaught exception in a background thread", e);
    }

    /**
     * Runs frames (the looper's clock along with real time) until the screen settles: unchanged for
     * 0.5 s with nothing pending, or for 3 s (a blinking cursor keeps the looper busy for good).
     */
    private void waitIdle() throws Exception {
        long deadline = System.currentTimeMillis() + 20_000;
        long stableSince = System.currentTimeMillis();
        String last = "";
        while (System.currentTimeMillis() < deadline) {
            frame();
            follow();
            String now = stack.isEmpty() ? "" : screen();
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince >= (busy() ? 3000 : 500)) {
                return;
            }
        }
        System.out.println("(wait: still busy after 20 s)");
    }

    /**
     * One frame of 16 ms: the app's threads get real time, the looper's clock moves on, and the
     * screen is drawn, which is what runs view animations, scrollers and drawer slides.
     */
    private void frame() throws Exception {
        Thread.sleep(16);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        if (!stack.isEmpty()) draw();
    }

    /** Main-looper work due within 2 s (delays, animations) or a running AsyncTask. */
    private static boolean busy() {
        long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
        return (next != 0 && next - SystemClock.uptimeMillis() < 2000)
                || (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor
                        && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0);
    }

    // ---- The screen: views, dialogs, menus

    /** The newest showing dialog of the top activity, or null. */
    private Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && activityOf(d.getContext()) == top()) return d;
        }
        return null;
    }

    /** The top activity's showing popup window, or null. */
    private PopupWindow popup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing()
                && activityOf(popup.getContentView().getContext()) == top() ? popup : null;
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** A shown view by resource id name, else the first shown view whose text is the argument. */
    private View find(String arg) {
        Dialog d = dialog();
        List<View> roots = new ArrayList<>();
        if (popup() != null) roots.add(popup().getContentView().getRootView());
        if (d != null) roots.add(d.getWindow().getDecorView());
        roots.add(decor());
        String pkg = app.getPackageName();
        int id = arg.contains(":") ? app.getResources().getIdentifier(arg, null, null)
                : app.getResources().getIdentifier(arg, "id", pkg);
        if (id == 0) id = app.getResources().getIdentifier(arg, "id", "android");
        for (View root : roots) {
            View v = id == 0 ? null : root.findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        for (View root : roots) {
            View v = findText(root, arg);
            if (v != null) return v;
        }
        throw new AssertionError("no view '" + arg + "' on screen");
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view or its nearest clickable ancestor (a list row goes to its AdapterView). */
    private static void click(View v) {
        // The click goes to the view or an ancestor with no hit test, so a view covered by another
        // still gets it, whereas a phone gives the touch to the topmost view under the finger.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int position = list.getPositionForView(p);
                list.performItemClick(p, position, list.getItemIdAtPosition(position));
                return;
            }
            if (p.isClickable()) {
                // A disabled clickable view fails the step here, while on a phone a tap on it is
                // taken with no click.
                if (!p.isEnabled()) throw new AssertionError("view is disabled");
                p.performClick();
                return;
            }
        }
        throw new AssertionError("nothing clickable there");
    }

    /** Selects an options item through the action bar's menu, as a tap on it would. */
    private void menu(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        Toolbar bar = toolbar(decor());
        Menu menu = bar == null ? null : bar.getMenu();
        if (id == 0 || menu == null || menu.findItem(id) == null || !menu.findItem(id).isVisible()
                || !menu.findItem(id).isEnabled()) {
            throw new AssertionError("no menu item " + name);
        }
        menu.performIdentifierAction(id, 0);
    }

    private static Toolbar toolbar(View v) {
        if (v instanceof Toolbar) return (Toolbar) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Toolbar bar = toolbar(((ViewGroup) v).getChildAt(i));
                if (bar != null) return bar;
            }
        }
        return null;
    }

    private View decor() {
        return top().getWindow().getDecorView();
    }

    /** The top activity's name and the texts on screen, with the showing dialog's below. */
    private String screen() {
        StringBuilder sb = new StringBuilder("== " + top().getClass().getSimpleName() + "\n");
        Toolbar bar = toolbar(decor());
        if (bar != null) texts(bar, null, sb); // the action bar first
        texts(decor(), bar, sb);
        Dialog d = dialog();
        if (d != null) {
            sb.append("  -- dialog\n");
            texts(d.getWindow().getDecorView(), null, sb);
        }
        if (popup() != null) {
            sb.append("  -- popup\n");
            texts(popup().getContentView().getRootView(), null, sb);
        }
        return sb.toString();
    }

    private void texts(View v, View skip, StringBuilder sb) {
        if (v == skip || !v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        String page = v instanceof WebView ? pageText((WebView) v) : "";
        if (!page.isEmpty()) sb.append("  ").append(page.replace("\n", "\n    ")).append('\n');
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            if (t instanceof EditText) {
                text = "[" + (text.isEmpty() && t.getHint() != null ? "(" + t.getHint() + ")" : text) + "]";
            } else if (t instanceof CompoundButton) {
                text = (((CompoundButton) t).isChecked() ? "(on) " : "(off) ") + text;
            } else if (t.isClickable() && !text.isEmpty()) {
                text = "<" + text + ">";
            }
            if (!text.isEmpty()) sb.append("  ").append(text.replace("\n", "\n    "))
                    .append(t.isEnabled() ? "" : " (disabled)").append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), skip, sb);
            }
        }
    }

    /** Draws the screen, and any showing dialog over it, to target/device/NAME.png. */
    private void shot(String name) throws Exception {
        Bitmap bitmap = draw();
        File file = new File("target/device", name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }

    /** Draws the screen, and any showing dialog over it, into the frame buffer. */
    private Bitmap draw() {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        if (frameBuffer == null || frameBuffer.getWidth() != metrics.widthPixels
                || frameBuffer.getHeight() != metrics.heightPixels) {
            frameBuffer = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels,
                    Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(frameBuffer);
        canvas.drawColor(Color.BLACK);
        // Only the activity window and one dialog are drawn: popup windows, toasts and any second
        // dialog are left out of the frame, though a phone's screen would show them.
        drawWindow(decor(), canvas);
        Dialog d = dialog();
        if (d != null) {
            WindowManager.LayoutParams lp = d.getWindow().getAttributes();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(lp.dimAmount * 255), 0, 0, 0));
            }
            View dialogDecor = d.getWindow().getDecorView();
            Rect at = new Rect();
            Gravity.apply(lp.gravity, dialogDecor.getWidth(), dialogDecor.getHeight(),
                    new Rect(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight()), lp.x, lp.y, at);
            canvas.translate(at.left, at.top);
            drawWindow(dialogDecor, canvas);
        }
        return frameBuffer;
    }

    /** Draws a window at the frame's time, which view animations run by, as its ViewRootImpl would. */
    private static void drawWindow(View root, Canvas canvas) {
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        root.draw(canvas);
    }

    // ---- Touch: taps on pages, drags

    /** A tap on a page outside its links: the page's handleLinks.js tells its ReaderClickListener. */
    private void tap(View v) throws Exception {
        WebView web = shownWebView(v);
        Page page = web == null ? null : pages.get(web);
        Object listener = web == null ? null : shadowOf(web).getJavascriptInterface("ReaderClickListener");
        if (listener == null || page == null || page.html == null || !page.html.contains("handleLinks.js")) {
            throw new AssertionError("no page there that takes taps");
        }
        listener.getClass().getMethod("onReaderClick").invoke(listener);
    }

    private static WebView shownWebView(View v) {
        List<WebView> webs = new ArrayList<>();
        webViews(v, webs);
        for (WebView web : webs) {
            if (web.isShown() && web.getGlobalVisibleRect(new Rect())) return web;
        }
        return null;
    }

    /** A finger's drag down the view, from near its top over half its height, 16 ms a move. */
    private void pull(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 10f;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // The looper clock moves 16 ms between moves, but no frame is drawn and no real time
            // passes, unlike a phone, which redraws during the drag.
            touch(down, MotionEvent.ACTION_MOVE, x, y + v.getHeight() / 2f * i / 10);
        }
        touch(down, MotionEvent.ACTION_UP, x, y + v.getHeight() / 2f);
    }

    private void touch(long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        // Every touch goes to the top activity's window in its own coordinates, even while a
        // dialog or popup shows, whereas Android sends it to the window under the finger.
        top().dispatchTouchEvent(event);
        event.recycle();
    }

    // ---- The web renderer: it loads no resources and runs no script, but finishes each page
    // load and answers the reader's pagination as paginate.js would, with one page a chunk.

    /** Finishes new page loads and runs new javascript: URLs; true if it did anything. */
    private boolean render() throws Exception {
        boolean acted = false;
        List<WebView> webs = new ArrayList<>();
        if (!stack.isEmpty()) webViews(decor(), webs);
        if (dialog() != null) webViews(dialog().getWindow().getDecorView(), webs);
        for (WebView web : webs) {
            ShadowWebView shadow = shadowOf(web);
            Page page = pages.computeIfAbsent(web, w -> new Page());
            String url = shadow.getLastLoadedUrl();
            boolean script = url != null && url.startsWith("javascript:");
            String finished = null;
            if (url != page.url && !script) {
                page.location = finished = url;
                page.html = null;
            }
            ShadowWebView.LoadData data = shadow.getLastLoadData();
            if (data != page.data) {
                page.data = data;
                page.location = null;
                page.html = data.data;
                finished = "data:" + data.mimeType + ",";
            }
            ShadowWebView.LoadDataWithBaseURL withBase = shadow.getLastLoadDataWithBaseURL();
            if (withBase != page.dataWithBase) {
                page.dataWithBase = withBase;
                page.location = null;
                page.html = withBase.data;
                finished = withBase.baseUrl;
            }
            boolean newScript = script && url != page.url;
            if (newScript) runScript(web, page, url);
            page.url = url;
            // Only onPageFinished is called, once per new load, with none of the onPageStarted,
            // shouldOverrideUrlLoading or progress callbacks a real WebView sends around a load.
            if (finished != null && shadow.getWebViewClient() != null) {
                shadow.getWebViewClient().onPageFinished(web, finished);
            }
            acted |= finished != null || newScript;
        }
        return acted;
    }

    /** paginate(w) answers through the page's Paginator: one page, with every element id. */
    private static void runScript(WebView web, Page page, String url) throws Exception {
        // Other javascript: URLs do nothing, and evaluateJavascript calls are never seen, since
        // render reads only the last loaded URL, where a real WebView would run both.
        Object paginator = shadowOf(web).getJavascriptInterface("Paginator");
        if (!url.startsWith("javascript:paginate(") || paginator == null || page.html == null
                || !page.html.contains("paginate.js")) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (Matcher m = ELEMENT_ID.matcher(page.html); m.find(); ) ids.add(m.group(1));
        Map<String, Object> map = new HashMap<>();
        map.put("pagePositions", List.of(0));
        map.put("pagedIds", List.of(ids));
        paginator.getClass().getMethod("onJSPaginationFinished", String.class)
                .invoke(paginator, new Gson().toJson(map));
    }

    private static void webViews(View v, List<WebView> found) {
        if (v instanceof WebView) found.add((WebView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            webViews(((ViewGroup) v).getChildAt(i), found);
        }
    }

    /** A page as `show` prints it: its URL, or the text of its HTML. */
    private String pageText(WebView web) {
        Page page = pages.get(web);
        if (page == null || (page.html == null && page.location == null)) return "";
        if (page.html == null) return "web page: " + page.location;
        String html = page.html.replaceAll("(?is)<(head|script|style)\\b.*?</\\1\\s*>", " ");
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString()
                .replaceAll("\\s*\n\\s*", "\n").trim();
    }
}
