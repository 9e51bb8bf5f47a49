/*
 * Runs the app under Robolectric the way its launcher does and records what it shows, with no
 * assertions. launch resolves the launcher intent; start builds that activity, then the one it
 * starts next. It then waits for the bottom bar, taps each bar item, and dumps the shown page and
 * saves a PNG of it. Runner replaces native graphics with legacy graphics when the native library
 * is not on the class path, and launch reads the mode in effect to decide whether PNGs can be
 * drawn.
 */
package com.renvaren.android.antiradar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renvaren.android.antiradar.adapters.ViewPagerAdapter;
import com.renvaren.android.antiradar.utils.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.pluginapi.config.ConfigurationStrategy;
import org.robolectric.plugins.HierarchicalConfigurationStrategy.ConfigurationImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does: the manifest's launcher activity, then the activity it
 * forwards to; saves a PNG of the logo and, once it has played, shows each page of the bottom
 * bar, prints its view tree and saves a PNG of it in target/screenshots/. Not part of `mvn test` (the name matches no
 * surefire include); run it with
 * `mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false`.
 * Where Robolectric's native graphics library for the machine is missing (it was on Linux Arm)
 * it runs with legacy graphics and prints the trees only.
 */
@RunWith(AppLauncher.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    /**
     * The test fails only if a step throws, for example a view or class that cannot be found.
     */
    @Test
    public void launch() throws Exception {
        // MapFragment's bindService creates and binds the real LocationService.
        System.setProperty("robolectric.bindRealServices", "true");
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher activity is built first; its shadow reports the intent it started, which is
        // then built as the real screen.
        Intent next = shadowOf(start(launcher)).getNextStartedActivity();
        Activity activity = start(next);
        System.out.println("launched " + launcher.getComponent().getShortClassName()
                + " -> " + next.getComponent().getShortClassName());
        // Reads the mode Runner settled on, not the class annotation, so the legacy fallback skips
        // screenshots.
        boolean pngs = ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE;
        if (pngs)
            screenshot(activity.getWindow().getDecorView(), "logo.png");

        BottomNavigationView bar = activity.findViewById(R.id.bottomNavigation);
        // Polls up to 100 times 100 ms, i.e. 10 s of looper time, for the logo to end and the bar
        // to show, and goes on even if it never does.
        for (int i = 0; i < 100 && bar.getVisibility() != View.VISIBLE; i++)
            idle(100);
        CustomViewPager pager = activity.findViewById(R.id.mainViewPager);
        ViewPagerAdapter pages = (ViewPagerAdapter) pager.getAdapter();
        if (!pngs)
            System.out.println("no native graphics on this machine: view trees only, no screenshots");

        for (int i = 0; i < bar.getMenu().size(); i++) {
            MenuItem item = bar.getMenu().getItem(i);
            // Clicks the item's own view as a tap would, so the app's listener does the page
            // switch.
            bar.findViewById(item.getItemId()).performClick();
            // Gives the page switch and its animations 2 s of looper time before reading the page.
            idle(2000);
            String name = app.getResources().getResourceEntryName(item.getItemId());
            System.out.println("\n== page " + pager.getCurrentItem() + ": " + name + " ==");
            // The fragment is taken from the adapter at the pager's current item, so the dump
            // follows the page actually shown.
            dump(pages.getItem(pager.getCurrentItem()).getView(), "");
            if (pngs)
                screenshot(activity.getWindow().getDecorView(), "page" + i + "-" + name + ".png");
        }
        System.out.println("\n== bottom bar ==");
        dump(bar, "");
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws if the class named by the intent is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(100);
        return activity;
    }

    private static void idle(long ms) {
        // The main looper is paused under Robolectric; this moves its clock forward and runs the
        // tasks that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void screenshot(View view, String name) {
        File out = new File("target/screenshots/" + name);
        try {
            // beside the test classes (target/test-classes/robolectric.properties)
            File testClasses = new File(ClassLoader.getSystemResource("robolectric.properties").toURI()).getParentFile();
            // Writes beside the test classes directory, so the location does not depend on the
            // working directory; the relative default only names the file if this lookup fails.
            out = new File(testClasses.getParentFile(), "screenshots/" + name);
            // createBitmap throws on a zero width or height, e.g. a view never laid out, and the
            // catch below reports it instead.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("screenshot " + out);
        } catch (Throwable e) {
            // Catching Throwable means a graphics failure prints a line rather than ending the
            // run.
            System.out.println("no screenshot " + name + ": " + e);
        }
    }

    private static void dump(View v, String indent) {
        // A view that is not visible is skipped with its whole subtree.
        if (v == null || v.getVisibility() != View.VISIBLE)
            return;
        String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Leaves are printed always and containers only with an id, which keeps the dump short;
        // each level is indented two spaces more.
        if (!(v instanceof ViewGroup) || !id.isEmpty())
            System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    /** Robolectric's runner, with legacy graphics where the native graphics library is missing. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass, injector());
        }

        private static org.robolectric.util.inject.Injector injector() {
            // The default strategy is built once and wrapped, so each test's configuration still
            // comes from it.
            ConfigurationStrategy strategy = defaultInjector().build().getInstance(ConfigurationStrategy.class);
            return defaultInjector().bind(ConfigurationStrategy.class, (testClass, method) -> {
                ConfigurationStrategy.Configuration config = strategy.getConfig(testClass, method);
                if (nativeGraphics())
                    return config;
                ConfigurationImpl legacy = new ConfigurationImpl();
                // Copies every entry into a new configuration, then overrides only the graphics
                // mode.
                for (Map.Entry<Class<?>, Object> entry : config.map().entrySet())
                    put(legacy, entry.getKey(), entry.getValue());
                legacy.put(GraphicsMode.Mode.class, GraphicsMode.Mode.LEGACY);
                return legacy;
            }).build();
        }

        @SuppressWarnings("unchecked")
        private static <T> void put(ConfigurationImpl config, Class<T> key, Object value) {
            // Lets an entry read as Class<?> and Object be put back under the typed put with one
            // unchecked cast.
            config.put(key, (T) value);
        }

        /** Whether the native graphics library for this machine is on the class path. */
        private static boolean nativeGraphics() {
            String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
            // Maps JVM arch names onto the directory names searched, e.g. amd64 becomes x86_64 and
            // arm64 becomes aarch64.
            String arch = System.getProperty("os.arch").replace("amd64", "x86_64").replace("arm64", "aarch64");
            // E.g. Linux on amd64 gives native/linux/x86_64/, where
            // mapLibraryName("android_runtime") becomes libandroid_runtime.so.
            String dir = "native/" + (os.startsWith("mac") ? "mac" : os.startsWith("windows") ? "windows" : "linux") + "/" + arch + "/";
            // android-all (Android V on) or Robolectric's nativeruntime jar holds it
            for (String name : new String[]{"android_runtime", "libandroid_runtime", "robolectric-nativeruntime"})
                if (Runner.class.getClassLoader().getResource(dir + System.mapLibraryName(name)) != null)
                    return true;
            // If none of the three names is found, Runner switches the test to legacy graphics.
            return false;
        }
    }
}
