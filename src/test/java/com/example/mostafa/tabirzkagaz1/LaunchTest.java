/*
 * Checks the launcher screen, Register1, under Robolectric. With no saved user it stays on its
 * mobile form. With a name and tel saved in the "User" preferences, it forwards straight to
 * MainActivity.
 */
package com.example.mostafa.tabirzkagaz1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void newUserSeesTheMobileForm() {
        // Started with the package's launch intent, the same intent the system uses to open the
        // app.
        Register1 launcher = Robolectric.buildActivity(Register1.class,
                RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage("com.example.mostafa.tabirzkagaz1")).setup().get();
        assertNotNull(launcher.findViewById(R.id.e2));
        assertNotNull(launcher.getSupportActionBar());
        // A null next intent means Register1 started no other screen.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void savedUserGoesStraightToTheMainScreen() {
        // commit writes synchronously, so the values are stored before Register1 is created and
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).edit()
                .putString("name", "علی").putString("tel", "09120000000").commit();
        Register1 launcher = Robolectric.setupActivity(Register1.class);
        // Robolectric records started intents instead of launching them, so the redirect is
        // checked by its target class name.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
