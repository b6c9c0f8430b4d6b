/*
 * Runs LoginClient against a local login server that each test sets up, and Local.stop tears it
 * down after every test. login starts the client's asynchronous login and blocks on a latch until
 * the completion callback fires, failing after 30 s, so each test sees the finished outcome. Tests
 * cover a correct password, a wrong one, and a web server that does not serve the login page.
 */
package com.daltato.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import local.Local;
import login.LoginServer;

import org.apache.http.cookie.Cookie;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LoginClient's outcomes against the local login server at https://demo.example/login. */
@RunWith(RobolectricTestRunner.class)
public class LoginClientTest {
    @After public void stopServers() { Local.stop(); }

    private static LoginClient login(String username, String password) throws InterruptedException {
        LoginClient client = new LoginClient(username, password);
        CountDownLatch done = new CountDownLatch(1);
        // The latch's countDown is the completion callback, and await returns false if the 30 s
        // run out first.
        client.startLogin(done::countDown);
        assertTrue("login finished", done.await(30, TimeUnit.SECONDS));
        return client;
    }

    @Test
    public void theAccountsPasswordLogsInAndKeepsTheSession() throws Exception {
        LoginServer server = LoginServer.start().addAccount("ada", "s3cret");
        LoginClient client = login("ada", "s3cret");
        assertTrue(client.isLoggedIn());
        assertEquals(List.of("ada"), server.loggedIn());
        boolean session = false;
        // Passes if any cookie in the client's store is named sessionid.
        for (Cookie cookie : client.getHttpClient().getCookieStore().getCookies()) {
            session |= cookie.getName().equals("sessionid");
        }
        assertTrue("the client holds the session cookie", session);
    }

    @Test
    public void aWrongPasswordCannotBeVerified() throws Exception {
        LoginServer server = LoginServer.start().addAccount("ada", "s3cret");
        LoginClient client = login("ada", "guess");
        assertFalse(client.isLoggedIn());
        assertEquals(LoginClient.LoginError.COULD_NOT_VERIFY, client.getLoginError());
        // The failed login must leave the server with no logged-in account.
        assertTrue(server.loggedIn().isEmpty());
    }

    @Test
    public void noCsrfCookieIsAServerError() throws Exception {
        Local.https(); // the web server is up, but /login is not served: 404, no cookie
        LoginClient noCookie = login("ada", "s3cret");
        assertFalse(noCookie.isLoggedIn());
        assertEquals(LoginClient.LoginError.SERVER_ERROR, noCookie.getLoginError());
    }
}
