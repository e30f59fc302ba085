package belsavo.pages.storefood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTest {

    @Test
    public void firstRunFormChecksTheNameAndSavesTheUser() {
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        launcher.findViewById(R.id.btn_signup).performClick();
        assertEquals("الاسم", ((TextInputLayout) launcher.findViewById(R.id.input_layout_name)).getError().toString());
        assertNull(nextActivity(launcher));

        ((EditText) launcher.findViewById(R.id.input_name)).setText("Ali");
        ((EditText) launcher.findViewById(R.id.input_phone)).setText("+20 100-123");
        launcher.findViewById(R.id.btn_signup).performClick();
        assertEquals("Ali", prefs().getString("user_name", null));
        assertEquals("20100123", prefs().getString("user_phone", null));
        assertEquals(city.class.getName(), nextActivity(launcher).getComponent().getClassName());
    }
}
