package com.Dalvanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherOpensLoginScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.Dalvanex.app");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull((EditText) activity.findViewById(R.id.loginEmail));
        assertNotNull((EditText) activity.findViewById(R.id.loginPassword));
        assertEquals("Login", ((Button) activity.findViewById(R.id.btnLogin)).getText().toString());
    }

    @Test
    public void loginWithoutAnsweringServerShowsLoginError() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginEmail)).setText("crew@example.com");
        ((EditText) activity.findViewById(R.id.loginPassword)).setText("secret");
        activity.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor(() -> "Login error".equals(ShadowToast.getTextOfLatestToast()));
    }
}
