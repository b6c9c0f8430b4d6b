// Stand-in for the SDK's login server, https://demo.example/login (com.daltato.login.LoginClient),
// on the local HTTPS server (local.Local). It keeps accounts (user name, password). A GET answers
// the login form and sets a new csrftoken cookie. A POST of the form (username, password,
// csrfmiddlewaretoken) logs the user in when the token is one it gave out and the same as the
// request's csrftoken cookie, and the password is the account's: it sets a sessionid cookie and
// answers a welcome page. Anything else is answered with the form and "Login failed".
package login;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import local.Local;

public final class LoginServer {
    private static final String FORM = "<form method=\"post\"><input name=\"username\">"
            + "<input name=\"password\" type=\"password\"><input type=\"submit\"></form>";

    private final Map<String, String> accounts = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final List<String> loggedIn = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    /** Adds the server's path to the local HTTPS server (started if it is not). */
    public static LoginServer start() throws Exception {
        LoginServer server = new LoginServer();
        Local.https().createContext("/login", server::serve);
        return server;
    }

    public synchronized LoginServer addAccount(String username, String password) {
        accounts.put(username, password);
        return this;
    }

    /** The users logged in so far, in order. */
    public synchronized List<String> loggedIn() {
        return new ArrayList<>(loggedIn);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("GET")) {
            String token = newKey();
            tokens.add(token);
            exchange.getResponseHeaders().add("Set-Cookie", "csrftoken=" + token + "; Path=/");
            Local.reply(exchange, 200, "text/html", "<html><body>" + FORM + "</body></html>");
            return;
        }
        Map<String, String> form = Local.form(exchange);
        String token = form.get("csrfmiddlewaretoken");
        String user = form.get("username");
        if (token != null && tokens.contains(token) && token.equals(cookie(exchange, "csrftoken"))
                && user != null && accounts.containsKey(user) && accounts.get(user).equals(form.get("password"))) {
            loggedIn.add(user);
            exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + newKey() + "; Path=/");
            Local.reply(exchange, 200, "text/html", "<html><body>Welcome, " + user + ".</body></html>");
        } else {
            Local.reply(exchange, 200, "text/html", "<html><body><p>Login failed</p>" + FORM + "</body></html>");
        }
    }

    private String newKey() {
        return new BigInteger(128, random).toString(16);
    }

    private static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                String[] nameValue = pair.trim().split("=", 2);
                if (nameValue.length == 2 && nameValue[0].equals(name)) return nameValue[1];
            }
        }
        return null;
    }
}
