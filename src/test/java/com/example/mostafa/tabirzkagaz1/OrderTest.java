/*
 * Drives MainActivity's product list into Order and checks the form. Covers sending an order to
 * ShopServerRule's local server, filling in a saved user, the empty-count error, the no-connection
 * dialog, the back image and the footer link. open, fill and user are shared by every test. The
 * rule starts a new server for each test, so order numbers in its output start at 1 in each test.
 */
package com.example.mostafa.tabirzkagaz1;

import static com.example.mostafa.tabirzkagaz1.ShopServerRule.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's products, the order form, its back image and its footer. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Starts the server before each test and stops it afterwards. The proxy properties it sets
     * route the app's HTTP requests to that server.
     */
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    /** Taps the product at this position on the main screen and opens the Order it starts. */
    private static Order open(int position) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.list);
        // Passes a null view and uses the position as the row id. MainActivity's listener reads
        // only the position.
        list.performItemClick(null, position, position);
        // Robolectric records the intent without starting Order. The test then builds Order from
        // that same intent, so the extras arrive as they would in the app.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Order.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so the form is ready to read.
        return Robolectric.buildActivity(Order.class, intent).setup().get();
    }

    private static String text(Order order, int id) {
        return ((TextView) order.findViewById(id)).getText().toString();
    }

    /**
     * Only the name, tel and count vary. The address (e5) and note (e6) are fixed, and they show
     * up as the last two fields of the server's order line.
     */
    private static void fill(Order order, String name, String tel, String count) {
        ((EditText) order.findViewById(R.id.e1)).setText(name);
        ((EditText) order.findViewById(R.id.e2)).setText(tel);
        ((EditText) order.findViewById(R.id.e4)).setText(count);
        ((EditText) order.findViewById(R.id.e5)).setText("تهران، خیابان آزادی");
        ((EditText) order.findViewById(R.id.e6)).setText("تحویل صبح");
    }

    private static SharedPreferences user() {
        // The same preferences file that the app's screens use for the saved user.
        return RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE);
    }

    @Test
    public void tappedProductShowsOnTheOrderForm() {
        // Positions 0 and 2 are the first and third entries of R.array.products, so the expected
        // texts depend on that resource.
        Order byBand = open(0);
        assertEquals("کاغذ تحریر(A4)80 گرمی", text(byBand, R.id.t3_2));
        assertEquals("بند", text(byBand, R.id.t4_2));
        Order bySheet = open(2);
        assertEquals("کاغذ گلاسه(A4)150 گرمی", text(bySheet, R.id.t3_2));
        assertEquals("ورق", text(bySheet, R.id.t4_2));
    }

    @Test
    public void orderIsSentAndTheUserSavedTheFirstTime() throws InterruptedException {
        Order order = open(1);
        fill(order, "سارا کریمی", "09126666666", "12");
        // send waits until the progress dialog closes, meaning the request has finished and
        // onPostExecute has run.
        send(order.findViewById(R.id.t7));
        // The server prints "Order N: product id, count f3, f1, f2, f4, f5". Product 2 is the id
        // of the second resource entry, and N is 1 because the server is new for this test.
        assertEquals("Order 1: product 2, count 12, سارا کریمی, 09126666666, تهران، خیابان آزادی, تحویل صبح",
                shop.output().trim());
        assertEquals("سفارش با موفقیت ثبت شد", ShadowToast.getTextOfLatestToast());
        assertTrue(order.isFinishing());
        assertEquals("سارا کریمی", user().getString("name", ""));
        assertEquals("09126666666", user().getString("tel", ""));
        assertEquals("1", user().getString("num", ""));

        // A second order is sent with a different name and tel. The saved user keeps the first
        // order's values, while the server still receives the typed ones.
        Order second = open(1);
        fill(second, "نیما", "09127777777", "3");
        send(second.findViewById(R.id.t7));
        assertTrue(shop.output().contains("Order 2: product 2, count 3, نیما"));
        assertEquals("سارا کریمی", user().getString("name", ""));
        assertEquals("09126666666", user().getString("tel", ""));
    }

    @Test
    public void savedUserIsFilledIn() {
        // Saved before open so that Order finds the user when it is created.
        user().edit().putString("name", "علی").putString("tel", "09128888888").commit();
        Order order = open(0);
        assertEquals("علی", text(order, R.id.e1));
        assertEquals("09128888888", text(order, R.id.e2));
    }

    @Test
    public void emptyCountShowsItsErrorAndSendsNothing() {
        Order order = open(0);
        fill(order, "علی", "09128888888", "");
        // performClick rather than send, because send expects a progress dialog and none should
        // open here.
        order.findViewById(R.id.t7).performClick();
        assertNotNull(((EditText) order.findViewById(R.id.e4)).getError());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Empty output means no request reached the server.
        assertEquals("", shop.output());
    }

    @Test
    public void noServerShowsTheConnectDialog() throws InterruptedException {
        // The proxy properties still point at the now-closed port, so the app's request fails to
        // connect.
        shop.stop();
        Order order = open(0);
        fill(order, "علی", "09128888888", "5");
        send(order.findViewById(R.id.t7));
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.connect_txt1);
        // trim makes the assertion ignore surrounding whitespace in the dialog's text.
        assertEquals("عدم دسترسی به اینترنت", message.getText().toString().trim());
        // After the failure Order stays open instead of finishing.
        assertFalse(order.isFinishing());
    }

    @Test
    public void backImageGoesBack() {
        Order order = open(0);
        order.findViewById(R.id.btnback).performClick();
        assertTrue(order.isFinishing());
    }

    @Test
    public void footerOpensTheStudioSite() {
        Order order = open(0);
        // The footer view opens an ACTION_VIEW intent for a fixed web address.
        order.findViewById(R.id.copy).performClick();
        Intent browser = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.studio.example", browser.getDataString());
    }
}
