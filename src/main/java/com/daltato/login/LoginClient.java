/*
 * Logs a user in through a web form on a background thread: it first GETs the login page to read
 * the CSRF token from the cookie the server sets, then POSTs the credentials with that token on
 * the same HTTP client, so cookies carry across both requests. The outcome is recorded in loggedIn
 * or loginError, and the completion callback runs on the login thread unless cancel was called
 * first. The client returned by getHttpClient keeps the cookies from these requests for later use.
 */
package com.daltato.login;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginClient {
    private static final Logger logger = LoggerFactory.getLogger(LoginClient.class);

    /**
     * COULD_NOT_VERIFY means the server answered but rejected the login; HTTP_ERROR means the host
     * could not be reached; SERVER_ERROR covers any other I/O failure, including a missing token
     * cookie.
     */
    public enum LoginError {
        COULD_NOT_VERIFY,
        HTTP_ERROR,
        SERVER_ERROR
    }

    private final String username;
    private final String password;
    private final DefaultHttpClient httpClient;
    private boolean loggedIn;
    private Runnable completionCallback;
    /**
     * Read and written under this object's lock, shared with the final check in doLogin, so once
     * cancel returns the callback will not start.
     */
    private boolean cancelled;
    private LoginError loginError;

    public LoginClient(String username, String password) {
        this.username = username;
        this.password = password;
        this.httpClient = new DefaultHttpClient();

        loggedIn = false;
        cancelled = false;
    }

    /**
     * Each call starts a new thread, and the callback runs on that thread, not on the caller's.
     */
    public void startLogin(Runnable completionCallback) {
        this.completionCallback = completionCallback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                doLogin();
            }
        }, "LoginThread").start();
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
    
    public LoginError getLoginError() {
        return loginError;
    }

    public DefaultHttpClient getHttpClient() {
        return httpClient;
    }

    public void cancel() {
        synchronized (this) {
            cancelled = true;
        }
    }

    private void doLogin() {
        try {
            String csrfToken = fetchCsrfToken();

            HttpPost loginPost = new HttpPost("https://demo.example/login");
            List<NameValuePair> params = Lists.newArrayList();
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("csrfmiddlewaretoken", csrfToken));
            loginPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = httpClient.execute(loginPost);
            logger.info("Login post status: " + response.getStatusLine());
            // Failure is detected by text in the page, not by status code, so any response body
            // without "Login failed" counts as a login.
            String responseText = EntityUtils.toString(response.getEntity());
            if (responseText.contains("Login failed")) {
                logger.error("Login failed ({}): {}", response.getStatusLine().getStatusCode(), responseText);
                this.loginError = LoginError.COULD_NOT_VERIFY;
            }
            else {
                loggedIn = true;
            }

        }
        catch (HttpHostConnectException e) {
            // HttpHostConnectException is an IOException, so it must be caught before the general
            // IOException clause.
            logger.error("Login failure: ", e);
            this.loginError = LoginError.HTTP_ERROR;
        }
        catch (IOException e) {
            logger.error("Login failure: ", e);
            this.loginError = LoginError.SERVER_ERROR;
        }
        // Reached after success and after each caught failure; any other exception ends the thread
        // without running the callback.
        synchronized (this) {
            if (cancelled) {
                logger.info("Login was cancelled, not invoking callback.");
            } else {
                completionCallback.run();
            }
        }
    }

    private String fetchCsrfToken() throws IOException {
        HttpGet httpGet = new HttpGet("https://demo.example/login");
        HttpResponse response = httpClient.execute(httpGet);
        logger.info("Initial login request status: " + response.getStatusLine());
        // Reading the body consumes the response so the same client can send the POST; the text
        // itself is unused.
        EntityUtils.toString(response.getEntity());
        // The token is read from the client's cookie store, so a csrftoken cookie left by an
        // earlier request on this client would also match.
        for (Cookie cookie : httpClient.getCookieStore().getCookies()) {
            if (cookie.getName().equals("csrftoken")) {
                return cookie.getValue();
            }
        }
        // Thrown as an IOException so doLogin records SERVER_ERROR.
        throw new IOException("Missing csrftoken cookie!");
    }
}
