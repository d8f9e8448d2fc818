package com.example.mostafa.tabirzkagaz1;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shop.ShopServer;

/** Runs the server stand-in for a test and points the app's addresses at it through the JVM's proxy. */
public class ShopServerRule extends ExternalResource {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ShopServer server;

    @Override
    protected void before() throws Throwable {
        server = new ShopServer(0, new PrintStream(out, true, "UTF-8"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    void stop() {
        server.stop();
    }

    /** What the stand-in printed: the SMS it sent and the orders it kept. */
    String output() {
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The last code sent by SMS to this mobile. */
    String smsCode(String mobile) {
        Matcher m = Pattern.compile("SMS to " + mobile + ": (\\d+)").matcher(output());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Clicks a send button and lets its AsyncTask reach onPostExecute. */
    static void send(View button) throws InterruptedException {
        button.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        long deadline = System.currentTimeMillis() + 10000;
        while (progress.isShowing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("no answer in time", progress.isShowing());
    }
}
