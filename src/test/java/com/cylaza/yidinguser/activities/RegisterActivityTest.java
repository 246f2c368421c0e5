/*
 * Runs the registration form against the Harness server up to the password step. It then points
 * Common's base URL at a loopback HttpServer that answers every request with status 400 and
 * whatever body the AtomicReference holds. Each case sets that body, taps submit and waits for the
 * expected dialog message. A body with neither ModelState nor Message ends in the server_exception
 * toast instead.
 */
package com.cylaza.yidinguser.activities;

import android.view.View;

import com.cylaza.yidinguser.Harness;
import com.cylaza.yidinguser.R;
import com.cylaza.yidinguser.helper.Common;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.cylaza.yidinguser.AccountTest.click;
import static com.cylaza.yidinguser.AccountTest.type;
import static org.junit.Assert.assertEquals;

/**
 * Which message a refused registration shows: of the 400 reply's ModelState keys the last present
 * of "", "model.UserName", "model.Password" wins, any of them over "Message". The stand-in never
 * refuses with all three, so a reply server on this machine answers the registration.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void modelStateMessageOrder() throws Exception {
        // Port 0 on the loopback address lets the system pick a free port, which is read back
        // through getAddress.
        HttpServer refuser = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicReference<String> reply = new AtomicReference<>();
        refuser.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = reply.get().getBytes(StandardCharsets.UTF_8);
            // The declared length matches the body bytes, so the reply is sent whole with status
            // 400.
            exchange.sendResponseHeaders(400, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refuser.start();
        try (Harness harness = Harness.start()) {
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            type(register, R.id.et_phone, "13912345678");
            click(register, R.id.btn_submit);
            View passwords = register.findViewById(R.id.passwordWrapper);
            // Submitting the phone alone runs the code step, and the password fields appear once
            // it answers.
            Harness.await(() -> passwords.getVisibility() == View.VISIBLE, 10_000);
            type(register, R.id.et_code, "123456");
            type(register, R.id.editText_username, "xiaohong");
            type(register, R.id.editText_password, "hong2024");
            type(register, R.id.editText_password2, "hong2024");
            // The base URL changes only after the code step, so only the registration submits
            // reach the refuser.
            Common.setBaseUrl("http://127.0.0.1:" + refuser.getAddress().getPort());

            // Expected winners: all three keys give P, as model.Password comes last;
            // model.UserName with the empty key gives U1, the first of its list; the empty key
            // alone gives E; and no ModelState gives M.
            String[][] cases = {
                    {"{'Message':'M','ModelState':{'model.Password':['P'],'model.UserName':['U'],'':['E']}}", "P"},
                    {"{'Message':'M','ModelState':{'model.UserName':['U1','U2'],'':['E']}}", "U1"},
                    {"{'Message':'M','ModelState':{'':['E']}}", "E"},
                    {"{'Message':'M'}", "M"},
            };
            for (String[] c : cases) {
                // Single quotes keep the cases readable and are turned into double quotes for
                // valid JSON.
                reply.set(c[0].replace('\'', '"'));
                click(register, R.id.btn_submit);
                Harness.await(() -> c[1].equals(Harness.dialogMessage()), 10_000);
            }
            reply.set("{}");
            click(register, R.id.btn_submit);
            Harness.await(() -> ShadowToast.getLatestToast() != null, 10_000);
            assertEquals(register.getString(R.string.server_exception), ShadowToast.getTextOfLatestToast());
        } finally {
            // The refuser is stopped with no delay, also when a case fails.
            refuser.stop(0);
        }
    }
}
