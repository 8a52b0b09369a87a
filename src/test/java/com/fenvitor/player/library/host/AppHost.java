package com.fenvitor.player.library.host;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric: starts the stand-in API server on the port that
 * {@code an_player_api} names, gives Robolectric's media player the server's media (the device's part),
 * starts SingleScreenActivity as the launcher intent does, lets the main looper run until the screen
 * settles, prints the screen, taps views and writes the screen as a PNG.
 */
public class AppHost {

    /** One second of media time per tick of the fake clock would end short media too soon: an hour. */
    private static final int MEDIA_DURATION_MS = 60 * 60 * 1000;

    private final ApiServer server;
    private final ActivityController<SingleScreenActivity> controller;
    private int shots;

    private AppHost(ApiServer server, ActivityController<SingleScreenActivity> controller) {
        this.server = server;
        this.controller = controller;
    }

    /** Starts the server on {@code dataDir} and the app with the given intent extras (may be empty). */
    public static AppHost start(File dataDir, Map<String, String> extras) throws IOException {
        // The server is up before the app starts (test classes load the app lazily), as on a device.
        ApiServer server = ApiServer.start(ApiServer.DEFAULT_PORT, dataDir);
        String api = RuntimeEnvironment.getApplication().getString(R.string.an_player_api);
        if (URI.create(api).getPort() != server.getPort()) {
            server.stop();
            throw new IllegalStateException("an_player_api does not name the server's port: " + api);
        }
        // The device's wall clock: framework code (DateUtils.isToday) reads the looper's fake clock.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowMediaPlayer.setMediaInfoProvider(AppHost::mediaInfo);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(RuntimeEnvironment.getApplication(), SingleScreenActivity.class);
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        AppHost host = new AppHost(server, Robolectric.buildActivity(SingleScreenActivity.class, intent));
        host.controller.setup();
        host.settle();
        return host;
    }

    /** A copy of stubs/data whose station layout is {@code layoutJson}, for a test's own layout. */
    public static File dataWithLayout(String layoutJson) throws IOException {
        Path copy = Files.createTempDirectory("data");
        Path source = Paths.get("stubs/data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = copy.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        Files.write(copy.resolve("stations/station1/layout.json"), layoutJson.getBytes(StandardCharsets.UTF_8));
        return copy.toFile();
    }

    /** The device's part of playback: media that the server (or a local file) has plays, other media fails. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String path = ReflectionHelpers.getField(source, "dataSource");
        boolean exists;
        if (path.startsWith("http")) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                connection.setRequestMethod("HEAD");
                exists = connection.getResponseCode() == 200;
                connection.disconnect();
            } catch (IOException e) {
                exists = false;
            }
        } else {
            exists = new File(path.replace("file://", "")).isFile();
        }
        return exists ? new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0) : null;
    }

    public SingleScreenActivity getActivity() {
        return controller.get();
    }

    public ApiServer getServer() {
        return server;
    }

    /** Runs the main looper (and the fake clock with it) until the printed screen has not changed for 1.5 s. */
    public void settle() {
        String last = null;
        int stable = 0;
        long end = System.currentTimeMillis() + 20000;
        while (stable < 15 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawFrame();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            String now = screen();
            stable = now.equals(last) ? stable + 1 : 0;
            last = now;
        }
    }

    /** Draws each window as a device's frame does, so that scroll animations (pager, tab strip) advance. */
    private static void drawFrame() {
        for (View root : roots()) {
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** Each shown view, indented by depth: its class, its id name and its text. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        for (View root : roots()) {
            print(root, 0, out);
        }
        return out.toString();
    }

    /** The windows' root views (the activity's, then dialogs and pop-ups), as the window manager holds them. */
    private static List<View> roots() {
        return new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
    }

    private void print(View view, int depth, StringBuilder out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getSimpleName());
        String id = idName(view);
        if (id != null) {
            line.append(" #").append(id);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getContentDescription() != null) {
            line.append(" [").append(view.getContentDescription()).append(']');
        }
        if (view.isSelected()) {
            line.append(" (selected)");
        }
        out.append(line).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Taps as a user would: {@code back} presses Back, {@code long:X} long-taps X, {@code scroll:X} scrolls X
     * to its end, {@code Nx:X} taps X N times quickly (no settling in between), otherwise X is a view's id
     * name or its text (or content description), looked up in the topmost window first, and touched at its
     * middle. Then the screen settles.
     */
    public void tap(String what) {
        List<View> roots = roots();
        View top = roots.get(roots.size() - 1);
        if (what.equals("back") && top == getActivity().getWindow().getDecorView()) {
            getActivity().onBackPressed();
        } else if (what.equals("back")) {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (what.startsWith("long:")) {
            clickable(find(what.substring(5))).performLongClick();
        } else if (what.startsWith("scroll:")) {
            View list = find(what.substring(7));
            if (list instanceof android.support.v7.widget.RecyclerView) {
                android.support.v7.widget.RecyclerView recycler = (android.support.v7.widget.RecyclerView) list;
                recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
                recycler.scrollBy(0, 10000);
            } else {
                list.scrollBy(0, 10000);
            }
        } else if (what.matches("\\d+x:.+")) {
            View view = find(what.substring(what.indexOf(':') + 1));
            for (int i = Integer.parseInt(what.substring(0, what.indexOf('x'))); i > 0; i--) {
                touch(view);
            }
        } else {
            touch(find(what));
        }
        settle();
    }

    /** A finger's down and up at the middle of the view's shown part, sent to its window. */
    private static void touch(View view) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        int[] window = new int[2];
        view.getLocationInWindow(window);
        int[] screen = new int[2];
        view.getLocationOnScreen(screen);
        float x = shown.exactCenterX() + window[0] - screen[0];
        float y = shown.exactCenterY() + window[1] - screen[1];
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(down);
        // No looper run in between: under native graphics the fake clock can jump past the long-press timeout.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private View clickable(View view) {
        View v = view;
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v != null ? v : view;
    }

    /** The first shown view whose id name, text or content description is {@code what}. */
    public View find(String what) {
        List<View> found = new ArrayList<>();
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0 && found.isEmpty(); i--) {
            collect(roots.get(i), what, found);
        }
        if (found.isEmpty()) {
            throw new IllegalArgumentException("No view shows '" + what + "'\n" + screen());
        }
        return found.get(0);
    }

    private void collect(View view, String what, List<View> found) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (what.equals(idName(view))
                || (view instanceof TextView && what.equalsIgnoreCase(((TextView) view).getText().toString()))
                || (view.getContentDescription() != null && what.equalsIgnoreCase(view.getContentDescription().toString()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), what, found);
            }
        }
    }

    /** Draws the window into target/screens/screen-N.png (Robolectric's native graphics) and answers the file. */
    public File screenshot() throws IOException {
        View root = getActivity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/screen-" + (++shots) + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public void stop() {
        controller.pause().stop().destroy();
        server.stop();
    }
}
