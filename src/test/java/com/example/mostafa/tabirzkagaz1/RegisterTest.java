/*
 * Walks the three registration screens against ShopServerRule's server. Register1 submits the
 * mobile, Register2 the SMS code, and Register3 the name. Each passes "num" to the next, and
 * Register2 also passes "code". Since Robolectric starts nothing itself, every screen is built
 * from the intent the previous screen recorded. The tests cover the full path, a wrong code, a
 * mobile the server already knows, empty fields and a stopped server.
 */
package com.example.mostafa.tabirzkagaz1;

import static com.example.mostafa.tabirzkagaz1.ShopServerRule.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Registration through the server stand-in, screen by screen as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * A new server per test, so the server's codes, verified mobiles and names all start empty.
     */
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    /**
     * Each registration screen uses e2 as its one input and t7 as its send button. Returns null
     * when the screen started nothing.
     */
    private static Intent submit(Activity screen, String text) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.e2)).setText(text);
        send(screen.findViewById(R.id.t7));
        return shadowOf(screen).getNextStartedActivity();
    }

    private static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE);
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Compares by class name, since the intent names its target component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Registers a mobile up to Register3 and returns the intent that opens it. */
    private Intent verify(String mobile) throws InterruptedException {
        // Chains Register1 into Register2 with the real code from the server's output, then stops
        // before Register3. The mobile ends up verified on the server but without a name.
        Intent toCode = submit(Robolectric.setupActivity(Register1.class), mobile);
        // smsCode returns the code from the last "SMS to MOBILE: code" line printed for this
        // mobile.
        return submit(Robolectric.buildActivity(Register2.class, toCode).setup().get(), shop.smsCode(mobile));
    }

    @Test
    public void newUserRegistersWithMobileCodeAndName() throws InterruptedException {
        Register1 register1 = Robolectric.setupActivity(Register1.class);
        Intent toCode = submit(register1, "09121111111");
        assertOpens(Register2.class, toCode);
        assertEquals("09121111111", toCode.getStringExtra("num"));

        Register2 register2 = Robolectric.buildActivity(Register2.class, toCode).setup().get();
        String code = shop.smsCode("09121111111");
        Intent toName = submit(register2, code);
        assertOpens(Register3.class, toName);
        assertEquals("09121111111", toName.getStringExtra("num"));
        assertEquals(code, toName.getStringExtra("code"));
        // The tel is already saved after the code step, before any name is given.
        assertEquals("09121111111", user().getString("tel", ""));

        Register3 register3 = Robolectric.buildActivity(Register3.class, toName).setup().get();
        assertOpens(MainActivity.class, submit(register3, "مریم احمدی"));
        assertEquals("مریم احمدی", user().getString("name", ""));
        assertEquals("09121111111", user().getString("tel", ""));
    }

    @Test
    public void wrongCodeGoesBackToRegister1() throws InterruptedException {
        Intent toCode = submit(Robolectric.setupActivity(Register1.class), "09122222222");
        // Server codes are five digits. Choosing 22222 when the code happens to be 11111
        // guarantees the submitted code is wrong.
        String wrong = shop.smsCode("09122222222").equals("11111") ? "22222" : "11111";
        Register2 register2 = Robolectric.buildActivity(Register2.class, toCode).setup().get();
        assertOpens(Register1.class, submit(register2, wrong));
        // The failed code step saves no tel.
        assertEquals("", user().getString("tel", ""));
    }

    @Test
    public void knownMobileIsAnsweredWithItsNameOrAskedForOne() throws InterruptedException {
        // After this the server holds the mobile as verified with no name, so its SMS step answers
        // "insert_name".
        Intent toName = verify("09123333333");
        // verified, but no name given yet; on a new install, nothing is saved
        user().edit().clear().commit();
        Intent again = submit(Robolectric.setupActivity(Register1.class), "09123333333");
        // The "insert_name" answer sends Register1 straight to Register3, skipping the code step.
        assertOpens(Register3.class, again);
        assertEquals("09123333333", again.getStringExtra("num"));

        // Reuses the earlier Register3 intent to give the server a name for this mobile.
        submit(Robolectric.buildActivity(Register3.class, toName).setup().get(), "رضا");
        user().edit().clear().commit();
        Register1 register1 = Robolectric.setupActivity(Register1.class);
        // With a name known, the server answers with that name. Register1 then opens MainActivity
        // and saves the name and tel locally.
        assertOpens(MainActivity.class, submit(register1, "09123333333"));
        assertEquals("رضا", user().getString("name", ""));
        assertEquals("09123333333", user().getString("tel", ""));
    }

    @Test
    public void emptyFieldShowsItsErrorAndSendsNothing() {
        // An intent carrying only "num" is enough to set up Register2 and Register3.
        Intent toCode = new Intent().putExtra("num", "09124444444");
        for (Activity screen : new Activity[] {Robolectric.setupActivity(Register1.class),
                Robolectric.buildActivity(Register2.class, toCode).setup().get(),
                Robolectric.buildActivity(Register3.class, toCode).setup().get()}) {
            // performClick rather than send, since no progress dialog should appear.
            screen.findViewById(R.id.t7).performClick();
            assertNotNull(((EditText) screen.findViewById(R.id.e2)).getError());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
        // No dialog of any kind opened on any of the three screens.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", shop.output());
    }

    @Test
    public void noServerShowsTheConnectDialog() throws InterruptedException {
        shop.stop();
        Register1 register1 = Robolectric.setupActivity(Register1.class);
        // Null means Register1 started no next screen after the failure.
        assertNull(submit(register1, "09125555555"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = dialog.findViewById(R.id.connect_txt1);
        assertEquals("عدم دسترسی به اینترنت", message.getText().toString().trim());
        // connect_txt2 closes the dialog.
        dialog.findViewById(R.id.connect_txt2).performClick();
        assertFalse(dialog.isShowing());
    }
}
