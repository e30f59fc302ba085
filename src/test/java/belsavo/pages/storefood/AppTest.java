package belsavo.pages.storefood;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the backend stand-in (stubs/backend.py) on the port the app's settings name, from a fresh
 * copy of its seed data, around each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Process backend;
    File data;

    @Before
    public void startBackend() throws Exception {
        FloatingWidgetService.actVisible = false;
        talabaklocation.tra = false;
        talabaklocation.tatabo3 = 0;
        data = File.createTempFile("data", ".json");
        Files.copy(new File("stubs/data.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        backend = new ProcessBuilder("python3", "stubs/backend.py", "8080", data.getPath())
                .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("localhost", 8080)) {
                return;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("backend did not start");
    }

    @After
    public void stopBackend() throws Exception {
        backend.destroy();
        backend.waitFor();
        data.delete();
    }

    /** The stand-in's data as it is now. */
    org.json.JSONObject data() throws Exception {
        return new org.json.JSONObject(new String(Files.readAllBytes(data.toPath()), "UTF-8"));
    }

    /** Replaces the stand-in's data; it reads the file on every request. */
    void save(org.json.JSONObject json) throws Exception {
        Files.write(data.toPath(), json.toString().getBytes("UTF-8"));
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, while the app's requests run. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static Intent nextActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The drawable resource an image shows. */
    static int drawable(View view) {
        return shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The views with this id under a view, in order. */
    static List<View> views(View view, int id) {
        List<View> out = new ArrayList<>();
        if (view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return out;
    }

    /** The texts shown by the TextViews under a view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
