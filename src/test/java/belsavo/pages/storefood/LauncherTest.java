/*
 * Robolectric tests of the Launcher activity's first-run form, of how it routes by saved
 * preferences, and of its delayed token fetch. Each test sets prefs(), starts Launcher and checks
 * the next activity or the view shown. The token test swaps FirebaseInstanceId for a mock so that
 * it can complete the fetch after the activity is gone.
 */
package belsavo.pages.storefood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.provider.FirebaseInitProvider;

import java.time.Duration;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LauncherTest extends AppTest {

    @Test
    public void firstRunFormChecksTheNameAndSavesTheUser() {
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        // Submitting with an empty name sets the name field's error and starts nothing.
        launcher.findViewById(R.id.btn_signup).performClick();
        assertEquals("الاسم", ((TextInputLayout) launcher.findViewById(R.id.input_layout_name)).getError().toString());
        assertNull(nextActivity(launcher));

        ((EditText) launcher.findViewById(R.id.input_name)).setText("Ali");
        ((EditText) launcher.findViewById(R.id.input_phone)).setText("+20 100-123");
        // The phone keeps only its digits, so "+20 100-123" becomes "20100123". With both fields
        // set the user is saved and city opens.
        launcher.findViewById(R.id.btn_signup).performClick();
        assertEquals("Ali", prefs().getString("user_name", null));
        assertEquals("20100123", prefs().getString("user_phone", null));
        assertEquals(city.class.getName(), nextActivity(launcher).getComponent().getClassName());
    }

    @Test
    public void routesByTheSavedState() {
        // A set "block" flag shows the block view, whose text ends with the saved fatura_id.
        prefs().edit().putBoolean("block", true).putString("fatura_id", "7").commit();
        TextView block = Robolectric.setupActivity(Launcher.class).findViewById(R.id.block);
        assertTrue(block.getText().toString().endsWith("7"));

        // Unblocked, with a full user and "delev" set, Launcher goes straight to talabak.
        prefs().edit().putBoolean("block", false).putBoolean("delev", true)
                .putString("user_name", "Ali").putString("user_phone", "1").putString("user_email", "t").commit();
        assertEquals(talabak.class.getName(), nextActivity(Robolectric.setupActivity(Launcher.class)).getComponent().getClassName());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the block view is not in the layout. After the network is
        // restored, tapping nonet retries, and with "delev" still set from above it reaches
        // talabak.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<Launcher> offline = Robolectric.buildActivity(Launcher.class).setup();
        assertNull(offline.get().findViewById(R.id.block));
        shadowOf(cm).setActiveNetworkInfo(network);
        offline.get().findViewById(R.id.nonet).performClick();
        // Drains the looper so the retry posted by the click has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(talabak.class.getName(), nextActivity(offline.get()).getComponent().getClassName());
    }

    @Test
    public void tokenFetchTwoSecondsAfterStartIsSavedOnceItComes() {
        // FirebaseInitProvider is set up so the real token call can run. After three seconds the
        // form is still shown and user_email is still empty.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "belsavo.pages.storefood.firebaseinitprovider");
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(launcher.findViewById(R.id.input_name));
        assertEquals("", prefs().getString("user_email", ""));

        // a token that comes after the launcher has already moved on to the next screen is saved
        prefs().edit().putString("user_name", "Ali").putString("user_phone", "1").commit();
        // getInstance is mocked to return a task completed by hand, so the result can arrive after
        // the activity is destroyed.
        try (MockedStatic<FirebaseInstanceId> firebase = Mockito.mockStatic(FirebaseInstanceId.class)) {
            FirebaseInstanceId instanceId = Mockito.mock(FirebaseInstanceId.class);
            InstanceIdResult result = Mockito.mock(InstanceIdResult.class);
            Mockito.when(result.getToken()).thenReturn("token");
            TaskCompletionSource<InstanceIdResult> fetch = new TaskCompletionSource<>();
            Mockito.when(instanceId.getInstanceId()).thenReturn(fetch.getTask());
            firebase.when(FirebaseInstanceId::getInstance).thenReturn(instanceId);
            // With name and phone saved, Launcher moves on to city at once. The fetch still starts
            // within the three-second idle that follows.
            ActivityController<Launcher> moved = Robolectric.buildActivity(Launcher.class).setup();
            assertEquals(city.class.getName(), nextActivity(moved.get()).getComponent().getClassName());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            moved.pause().stop().destroy();
            // Completing the task after destroy must still write the token to user_email.
            fetch.setResult(result);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("token", prefs().getString("user_email", ""));
        }
    }
}
