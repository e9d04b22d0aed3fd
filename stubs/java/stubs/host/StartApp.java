/*
 * Builds and sets up, under Robolectric, the single activity that answers the launcher intent.
 * waitFor then steps the main looper until the logo screen has asked to start another activity,
 * and the intent it started builds the next screen, which is waited on until its banner dots
 * exist. loading walks a view tree, asking ImageLoader whether any ImageView still has a URI
 * loading, so the simulated clock stands still while images arrive. The role index read from
 * GlobalValueManager is printed with its ROLES name, or ? when out of range.
 */
package stubs.host;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.manager.GlobalValueManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServer;

/**
 * Stand-in for the Android host, which is not available here: the README's start command
 * (mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false). It starts the server
 * stand-in, launches the app's MAIN/LAUNCHER activity on a 960x540 TV under Robolectric the way
 * a launcher does, lets time pass until the logo screen opens the home screen, writes a
 * screenshot of both screens to ${build.dir}/screenshots and prints what the home screen shows.
 * Not a test: its name keeps it out of a plain mvn test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class StartApp {

    private static final String[] ROLES = {"no account", "grandpa", "grandma", "grandfather",
        "grandmother", "father", "mother", "son", "daughter"};

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(9090, 9091);
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
            assertEquals("launcher activities", 1, found.size());
            String name = found.get(0).activityInfo.name;
            launch.setClassName(context, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            System.out.println("Launcher: " + name);
            Activity logo = Robolectric.buildActivity(
                    Class.forName(name).asSubclass(Activity.class), launch).setup().get();

            // Time passes (the main clock in 100 ms steps) while nothing loads over the network,
            // until the logo screen starts the next one.
            View logoIv = logo.findViewById(R.id.logo_iv);
            waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null, logoIv);
            File dir = new File(System.getProperty("build.dir", "target"), "screenshots");
            screenshot(logo, new File(dir, "logo.png"));
            Intent next = shadowOf(logo).getNextStartedActivity();
            System.out.println("Logo screen: finishing " + logo.isFinishing() + ", opens "
                    + next.getComponent().getShortClassName());

            Activity home = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            ViewGroup flipper = home.findViewById(R.id.ad_view_flipper);
            ViewGroup dots = home.findViewById(R.id.ad_point_layout);
            waitFor(() -> dots.getChildCount() > 0, flipper);
            screenshot(home, new File(dir, "home.png"));

            GlobalValueManager values = GlobalValueManager.getInstance(home);
            String role = values.getString(home, "key_role_id");
            int r = Integer.parseInt(role);
            System.out.println("Home screen: " + flipper.getChildCount() + " banners in the flipper, "
                    + dots.getChildCount() + " dots, " + values.getAdList().size() + " cached; active role "
                    + role + " (" + (r >= 0 && r < ROLES.length ? ROLES[r] : "?") + "), "
                    + values.getUserInfoList().size() + " members");
            System.out.println("Screenshots: " + dir.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Runs the main looper until done holds, 30 s at most. While an image of a view under
     * images is still downloading only real time passes, else the main clock moves on too.
     */
    private static void waitFor(BooleanSupplier done, View images) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(getMainLooper()).idle();
            if (!loading(images)) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            Thread.sleep(10);
        }
        while (loading(images) && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static boolean loading(View v) {
        if (ImageLoader.getInstance().isInited() && v instanceof ImageView
                && ImageLoader.getInstance().getLoadingUriForView((ImageView) v) != null) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (loading(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Draws the screen's decor view into a bitmap of its size and writes it as PNG. */
    private static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot " + file.getName() + ": " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
