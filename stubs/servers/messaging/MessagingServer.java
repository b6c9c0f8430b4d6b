// Stand-in for the messaging server (SoapConstants.SERVICE_URL: /Messaging.asmx on the local HTTPS
// server): answers the app's SOAP 1.1 calls in the ASMX form (MethodResponse/MethodResult, one
// element a field) from its own state: users by number with display name, code (password), avatar
// and push id, and the changes of name and photo each made; sign-ups pending per device until the
// phone's text arrives; log tokens, each with the actions logged with it; the
// messages users send each other, each waiting in the recipient's inbox until acknowledged; the
// first fix of each user (RobotStart). It serves the users' photos over HTTP (userpics.example). It
// texts codes, calls numbers and pushes to devices through a Carrier (the phone network stand-in).
package messaging;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import local.Local;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MessagingServer implements HttpHandler {
    public static final String NAMESPACE = "http://messaging.example/";
    public static final String PATH = "/Messaging.asmx";

    /** What the server asks of the phone network. Numbers are international digits. */
    public interface Carrier {
        void text(String from, String to, String text);

        void call(String to, String speech);

        void push(String pushId, String message);
    }

    static class User {
        String number, countryCode, name, password, pushId;
        byte[] avatar;
        /** The changes of name and photo the user made (SetSMSName, AvatarSet), in order. */
        final List<String> changes = new ArrayList<>();
    }

    /** A sign-up by text from the phone, asked for by RegistrationTypeCheck. */
    static class Pending {
        String pushId, code, countryCode;
    }

    /** This server's own number, which takes sign-up texts and sends codes. */
    public final String number;
    /** MCC -> calling code of the countries whose phones can text the server's number. */
    private final Map<String, String> textCountries;
    private Carrier carrier;
    final Map<String, User> users = new HashMap<>();
    private final Map<String, Pending> pendingByKey = new HashMap<>();
    /** Per log token (LogTokenGet), the actions logged with it (LogAction), in order. */
    private final Map<String, List<String>> logs = new LinkedHashMap<>();
    private final Random random = new Random();

    public MessagingServer(String number, Map<String, String> textCountries) {
        this.number = number;
        this.textCountries = textCountries;
    }

    /** Puts this server at /Messaging.asmx on the local HTTPS server (started if it is not). */
    public MessagingServer start() throws Exception {
        HttpsServer https = Local.https();
        try {
            https.removeContext(PATH);
        } catch (IllegalArgumentException none) {
            // no server there yet
        }
        https.createContext(PATH, this);
        HttpServer http = Local.http();
        try {
            http.removeContext(PHOTOS);
        } catch (IllegalArgumentException none) {
            // no server there yet
        }
        http.createContext(PHOTOS, this::servePhoto);
        return this;
    }

    public synchronized void setCarrier(Carrier carrier) {
        this.carrier = carrier;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        byte[] reply;
        int code = 200;
        try {
            Element call = firstChild(body(exchange.getRequestBody().readAllBytes()));
            Map<String, String> args = new HashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) args.put(n.getLocalName(), text((Element) n));
            }
            String method = call.getLocalName();
            Map<String, Object> result;
            synchronized (this) {
                result = answer(method, args);
            }
            reply = envelope("<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>"
                    + fields(result) + "</" + method + "Result></" + method + "Response>");
        } catch (Exception e) {
            code = 500;
            reply = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>");
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(code, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /**
     * One SOAP method: its request fields in (an array's items joined by commas), its result fields
     * out (a list of field maps is an array of elements).
     */
    Map<String, Object> answer(String method, Map<String, String> a) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Status", "OK");
        String status = "OK";
        User user = users.get(digits(a.get("Username")));
        switch (method) {
            case "LogTokenGet": {
                String token = Long.toHexString(random.nextLong());
                logs.put(token, new ArrayList<>());
                r.put("Token", token);
                break;
            }
            case "LogAction":
                if (logs.containsKey(a.get("TempUserId"))) {
                    logs.get(a.get("TempUserId")).add(a.get("LogType") + (empty(a.get("Value")) ? "" : " " + a.get("Value")));
                } else {
                    status = "You_are_not_registered";
                }
                break;
            case "RegistrationTypeCheck": {
                String countryCode = textCountries.get(a.get("MCC"));
                String code = "", message = "", mobileNumber = "";
                if (countryCode == null || empty(a.get("Token"))) {
                    status = "Not_available";
                } else {
                    Pending p = new Pending();
                    p.pushId = a.get("Token");
                    p.code = newCode();
                    p.countryCode = countryCode;
                    String key = Integer.toString(100000 + random.nextInt(900000));
                    pendingByKey.put(key, p);
                    status = "Available";
                    code = p.code;
                    message = "Sign me up " + key;
                    mobileNumber = number;
                }
                r.put("Code", code);
                r.put("Message", message);
                r.put("MobileNumber", mobileNumber);
                break;
            }
            case "RegistrationGetNumber2": {
                User u = null;
                for (User each : users.values()) {
                    if (Objects.equals(each.pushId, a.get("Token")) && Objects.equals(each.password, a.get("Code"))) u = each;
                }
                if (u == null) {
                    status = "User_is_not_registered";
                } else {
                    u.name = a.get("SmsName");
                }
                r.put("CountryCode", u == null ? "" : u.countryCode);
                r.put("Username", u == null ? "" : u.number);
                break;
            }
            case "Profile":
                status = check(a, user);
                if (status.equals("OK")) {
                    if (!empty(a.get("DisplayName"))) user.name = a.get("DisplayName");
                } else if (status.equals("You_are_not_registered")) {
                    status = "User_is_not_registered";
                }
                break;
            case "RegistrationRequest":
                if (empty(digits(a.get("Username")))) {
                    status = "Username_is_blank";
                } else {
                    if (user == null) {
                        user = new User();
                        user.number = digits(a.get("Username"));
                        users.put(user.number, user);
                    }
                    user.name = a.get("DisplayName");
                    textCode(user);
                }
                break;
            case "PasswordChangeRequest":
                if (user == null) {
                    status = "User_is_not_registered";
                } else {
                    textCode(user);
                }
                break;
            case "RegistrationRequestCall":
                if (user == null || user.password == null) {
                    status = "User_is_not_registered";
                } else {
                    carrier.call(user.number, "Your code is " + String.join(" ", user.password.split("")));
                }
                break;
            case "SetSMSName":
                status = check(a, user);
                if (status.equals("OK") && !Objects.equals(user.name, a.get("SMSName"))) {
                    user.changes.add("name \"" + user.name + "\" -> \"" + a.get("SMSName") + "\"");
                    user.name = a.get("SMSName");
                }
                break;
            case "SetiAndroidToken":
                status = check(a, user);
                if (status.equals("OK")) user.pushId = a.get("AndroidToken");
                break;
            case "AvatarSet":
                status = check(a, user);
                if (status.equals("OK") && !empty(a.get("Avatar"))) {
                    byte[] avatar = Base64.getMimeDecoder().decode(a.get("Avatar"));
                    user.changes.add("photo " + (user.avatar == null ? "none" : user.avatar.length + " bytes") + " -> " + avatar.length + " bytes");
                    user.avatar = avatar;
                }
                break;
            // Messages between users: each waits in the recipient's inbox until acknowledged.
            case "CheckMessages2":
                status = check(a, user);
                r.put("Messages", status.equals("OK") ? new ArrayList<>(inbox(user.number)) : new ArrayList<>());
                break;
            case "CheckMessagesReceived":
                status = check(a, user);
                if (status.equals("OK")) {
                    List<String> ids = List.of(a.getOrDefault("MessageIds", "").split(","));
                    inbox(user.number).removeIf(m -> ids.contains(m.get("MessageId")));
                }
                break;
            case "RobotStart":
                status = check(a, user);
                if (status.equals("OK")) firstFixes.put(user.number, a.get("Latitude") + "," + a.get("Longitude") + " ±" + a.get("Accuracy") + " m");
                break;
            case "SendMessageWithLocation":
            case "SendMessageWithChat": {
                status = check(a, user);
                Map<String, String> m = status.equals("OK") ? message(user, a) : null;
                if (m == null) {
                    if (status.equals("OK")) status = "User_is_not_registered";
                    r.put("MessageId", "0");
                    r.put("InvitationParameter", user == null ? "" : user.name + " invites you to Echo: https://messaging.example/");
                    break;
                }
                if (method.equals("SendMessageWithChat")) {
                    m.put("Chat", a.get("Chat"));
                } else {
                    // A shared location answers the request named by ParentMessageId.
                    m.put("MessageParentId", empty(a.get("ParentMessageId")) ? "0" : a.get("ParentMessageId"));
                    m.put("Latitude", a.get("Latitude"));
                    m.put("Longitude", a.get("Longitude"));
                    m.put("Accuracy", a.get("Accuracy"));
                    m.put("IndoorVenue", a.getOrDefault("IndoorVenue", ""));
                }
                r.put("MessageId", m.get("MessageId"));
                break;
            }
            // Live sessions: the suggestion (LiveViewSetup), its accept and a stop (LiveViewStatusSet)
            // reach the other user as LiveView messages; the live server runs an accepted one.
            case "LiveViewSetup":
            case "LiveViewStatusSet": {
                status = check(a, user);
                Live live = status.equals("OK") ? live(user.number, a.get("ToMobileNo")) : null;
                String liveStatus = method.equals("LiveViewSetup") ? "Request_Waitnig" : a.get("LiveViewStatus");
                if (status.equals("OK") && liveStatus.equals("LiveView_Request_Accept") && (live == null || live.accepted != 0)) {
                    status = "LiveView_not_found";
                }
                Map<String, String> m = status.equals("OK") ? message(user, a) : null;
                if (m == null) {
                    if (status.equals("OK")) status = "User_is_not_registered";
                    break;
                }
                if (method.equals("LiveViewSetup")) {
                    live = new Live();
                    live.from = user.number;
                    live.to = digits(a.get("ToMobileNo"));
                    live.minutes = Integer.parseInt(a.get("SessionTimeout"));
                    live.id = Long.parseLong(m.get("MessageId"));
                    lives.add(live);
                } else if (liveStatus.equals("LiveView_Request_Accept")) {
                    live.accepted = System.currentTimeMillis();
                } else if (live != null) {
                    live.stopped = true;
                }
                place(user.number, Double.parseDouble(a.get("Latitude")), Double.parseDouble(a.get("Longitude")),
                        Double.parseDouble(a.get("Accuracy")));
                m.put("MessageType", "LiveView");
                m.put("LiveViewStatus", liveStatus);
                m.put("LiveViewId", live == null ? "0" : Long.toString(live.id));
                m.put("LiveViewTimeOut", live == null ? "0" : Integer.toString(live.minutes));
                m.put("Latitude", a.get("Latitude"));
                m.put("Longitude", a.get("Longitude"));
                m.put("Accuracy", a.get("Accuracy"));
                m.put("IndoorVenue", a.getOrDefault("IndoorVenue", ""));
                break;
            }
            // Meeting places: the search (MeetingPlaces), a suggestion, and its acceptance (SendMessage).
            case "SearchMeetingPlace":
                status = check(a, user);
                r.put("Location_Items", status.equals("OK") ? MeetingPlaces.search(a) : new ArrayList<>());
                break;
            case "SendMessageWithMeetingPlace":
            case "SendMessage": {
                status = check(a, user);
                Map<String, String> m = status.equals("OK") ? message(user, a) : null;
                if (m == null) {
                    if (status.equals("OK")) status = "User_is_not_registered";
                    r.put("MessageId", "0");
                    break;
                }
                if (method.equals("SendMessage")) {
                    // An acceptance (Meeting_place_Accepted) of the suggestion named by ParentMessageId.
                    m.put("MessageParentId", a.get("ParentMessageId"));
                } else {
                    m.put("MessageType", "Meeting_place");
                    for (String field : new String[] { "MeetingPlaceId", "MeetingPlaceMethod", "MeetingPlaceType", "LocationName",
                            "LocationStreetAddress", "Latitude", "Longitude", "Chat" }) {
                        m.put(field, a.getOrDefault(field, ""));
                    }
                }
                r.put("MessageId", m.get("MessageId"));
                break;
            }
            // The contacts check (CheckContactsCallback): which of the phone book's numbers are users.
            case "CheckContacts": {
                status = check(a, user);
                List<String> registered = new ArrayList<>();
                for (String number : a.getOrDefault("MobileNumbers", "").split(",")) {
                    User u = users.get(digits(number));
                    if (status.equals("OK") && u != null && u.password != null) registered.add(number);
                }
                r.put("MobileNumbers", registered);
                break;
            }
            default:
                throw new IllegalArgumentException("No method " + method);
        }
        r.put("Status", status);
        return r;
    }

    /** What the server keeps of a user, "" when it has no such user. */
    public synchronized String describe(String number) {
        User u = users.get(digits(number));
        return u == null ? "" : "+" + u.number + " \"" + u.name + "\" code " + u.password + ", push id " + u.pushId + ", "
                + (u.avatar == null ? "no photo" : "photo " + u.avatar.length + " bytes");
    }

    /**
     * A text to the server's number: a phone's sign-up text (as RegistrationTypeCheck asked for)
     * makes the sender's number a user with the pending code, and the server pushes to that device.
     */
    public synchronized void receiveText(String from, String text) {
        Pending p = pendingByKey.remove(text.replaceAll("\\D", ""));
        if (p == null) return;
        User u = users.get(digits(from));
        if (u == null) {
            u = new User();
            u.number = digits(from);
            users.put(u.number, u);
        }
        u.countryCode = p.countryCode;
        u.password = p.code;
        u.pushId = p.pushId;
        carrier.push(p.pushId, "registered");
    }

    /** Status of a call that names a user and a password; "OK" when they match. */
    private static String check(Map<String, String> a, User user) {
        if (empty(digits(a.get("Username")))) return "Username_is_blank";
        if (user == null || user.password == null) return "You_are_not_registered";
        if (empty(a.get("Password"))) return "Your_password_is_empty";
        return user.password.equals(a.get("Password")) ? "OK" : "Your_password_is_wrong";
    }

    /** A new code (three letters, three digits) becomes the user's password and is texted to them. */
    private void textCode(User user) {
        user.password = newCode();
        carrier.text(number, user.number, "Your code is " + user.password);
    }

    private String newCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 3; i++) code.append((char) ('a' + random.nextInt(26)));
        return code.append(100 + random.nextInt(900)).toString();
    }

    static String digits(String number) {
        return number == null ? "" : number.replaceAll("\\D", "");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Element body(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Node body = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml))
                .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
        if (body == null) throw new IllegalArgumentException("No SOAP body");
        return (Element) body;
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        throw new IllegalArgumentException("No element in " + parent.getLocalName());
    }

    /** Elements for the fields; a list's items (field maps or values) are elements named for it without its last letter (Messages: Message). */
    @SuppressWarnings("unchecked")
    private static String fields(Map<String, ?> values) {
        StringBuilder xml = new StringBuilder();
        for (Map.Entry<String, ?> e : values.entrySet()) {
            xml.append('<').append(e.getKey()).append('>');
            if (e.getValue() instanceof List) {
                String item = e.getKey().substring(0, e.getKey().length() - 1);
                for (Object each : (List<?>) e.getValue()) {
                    xml.append('<').append(item).append('>').append(each instanceof Map ? fields((Map<String, ?>) each) : escape(String.valueOf(each)))
                            .append("</").append(item).append('>');
                }
            } else {
                xml.append(escape(String.valueOf(e.getValue())));
            }
            xml.append("</").append(e.getKey()).append('>');
        }
        return xml.toString();
    }

    /** An element's text, or its child elements' texts joined by commas (an array). */
    private static String text(Element element) {
        List<String> items = new ArrayList<>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) items.add(n.getTextContent());
        }
        return items.isEmpty() ? element.getTextContent() : String.join(",", items);
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // Messages between users (CheckMessages2 and the Send methods).

    /** Per user number: the messages sent to them and not yet acknowledged, in order. */
    private final Map<String, List<Map<String, String>>> inboxes = new HashMap<>();
    /** Per user number: the first fix the app sent with RobotStart. */
    private final Map<String, String> firstFixes = new HashMap<>();
    private long lastMessageId = 1000;

    /** The first fix a user's app sent (RobotStart), null before. */
    public synchronized String firstFix(String number) {
        return firstFixes.get(digits(number));
    }

    /** How many messages wait for a user. */
    public synchronized int waiting(String number) {
        return inbox(number).size();
    }

    /** A user's waiting messages (kept by the server: the same list each time). */
    synchronized List<Map<String, String>> inbox(String number) {
        return inboxes.computeIfAbsent(digits(number), n -> new ArrayList<>());
    }

    /**
     * A new message from the sender to the registered user a.ToMobileNo, of a.MessageType, in that
     * user's inbox: every field that CheckMessages2 answers, empty unless said here; the caller
     * fills in those of its type. Null when there is no such registered user.
     */
    Map<String, String> message(User from, Map<String, String> a) {
        User to = users.get(digits(a.get("ToMobileNo")));
        if (to == null || to.password == null) return null;
        Map<String, String> m = new LinkedHashMap<>();
        for (String field : new String[] { "MessageId", "MessageParentId", "MessageType", "Chat", "FromMobileNo", "FromDisplayName",
                "DateCreated", "Latitude", "Longitude", "Accuracy", "IndoorVenue", "MeetingPlaceType", "MeetingPlaceMethod",
                "MeetingPlaceId", "LocationName", "LocationStreetAddress", "LiveViewId", "LiveViewStatus", "LiveViewTimeOut",
                "AvatarUrl", "AvatarChangeDate" }) {
            m.put(field, "");
        }
        m.put("MessageId", Long.toString(++lastMessageId));
        m.put("MessageParentId", "0");
        m.put("MessageType", a.get("MessageType"));
        m.put("FromMobileNo", from.number);
        m.put("FromDisplayName", from.name);
        if (from.avatar != null) m.put("AvatarUrl", "http://userpics.example" + PHOTOS + from.number + "-" + Integer.toHexString(Arrays.hashCode(from.avatar)) + ".jpg");
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        m.put("DateCreated", utc.format(new Date()));
        inbox(to.number).add(m);
        return m;
    }

    /** Where the users' photos are served (the AvatarUrl of their messages: a new address for each new photo). */
    static final String PHOTOS = "/userpics/";

    private void servePhoto(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PHOTOS.length());
        User u;
        synchronized (this) {
            u = users.get(name.replaceAll("-.*", ""));
        }
        if (u == null || u.avatar == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, u.avatar.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(u.avatar);
        }
    }

    // Live sessions (LiveViewSetup, LiveViewStatusSet) and what the live server (live.LiveServer) asks.

    /** A live session one user asked another for: it runs from the accept for its minutes, until stopped. */
    static class Live {
        String from, to;
        int minutes;
        long id, accepted;
        boolean stopped;
    }

    final List<Live> lives = new ArrayList<>();
    /** Per user number: the last place the user gave (latitude, longitude, accuracy, time in ms). */
    private final Map<String, double[]> places = new HashMap<>();

    /** True when the number is a user with that password. */
    public synchronized boolean signedIn(String number, String password) {
        Map<String, String> a = new HashMap<>();
        a.put("Username", number);
        a.put("Password", password);
        return check(a, users.get(digits(number))).equals("OK");
    }

    public synchronized String nameOf(String number) {
        User u = users.get(digits(number));
        return u == null ? "" : u.name;
    }

    /** Keeps where the user is now (a live update or the place a call carries). */
    public synchronized void place(String number, double latitude, double longitude, double accuracy) {
        places.put(digits(number), new double[] { latitude, longitude, accuracy, System.currentTimeMillis() });
    }

    /** The user's last place: latitude, longitude, accuracy, time in ms; null when none. */
    public synchronized double[] placeOf(String number) {
        return places.get(digits(number));
    }

    /** The accepted sessions with this user that still run: the other user's number, the seconds left. */
    public synchronized Map<String, Integer> liveWith(String number) {
        Map<String, Integer> with = new LinkedHashMap<>();
        for (Live live : lives) {
            long left = (live.accepted + live.minutes * 60000L - System.currentTimeMillis()) / 1000;
            if (live.stopped || live.accepted == 0 || left <= 0) continue;
            if (live.from.equals(digits(number))) with.put(live.to, (int) left);
            if (live.to.equals(digits(number))) with.put(live.from, (int) left);
        }
        return with;
    }

    /** The latest session between the two users that was not stopped, or null. */
    private Live live(String number, String other) {
        Live found = null;
        for (Live live : lives) {
            boolean between = live.from.equals(digits(number)) && live.to.equals(digits(other))
                    || live.to.equals(digits(number)) && live.from.equals(digits(other));
            if (between && !live.stopped) found = live;
        }
        return found;
    }

    /** The actions logged with a log token (LogAction), in order; empty for a token the server never gave. */
    public synchronized List<String> logged(String token) {
        return new ArrayList<>(logs.getOrDefault(token, List.of()));
    }

    /** The changes of name and photo a user made (SetSMSName, AvatarSet), in order. */
    public synchronized List<String> changes(String number) {
        User u = users.get(digits(number));
        return u == null ? List.of() : new ArrayList<>(u.changes);
    }

    /** The live sessions with this user, oldest first: who asked whom for how long, and their state now. */
    public synchronized String lives(String number) {
        StringBuilder held = new StringBuilder();
        for (Live live : lives) {
            if (!live.from.equals(digits(number)) && !live.to.equals(digits(number))) continue;
            held.append(held.length() == 0 ? "" : "; ").append("+").append(live.from).append(" -> +").append(live.to).append(" ")
                    .append(live.minutes).append(" min, ").append(live.stopped ? "stopped" : live.accepted == 0 ? "waiting"
                            : liveWith(number).containsKey(live.from.equals(digits(number)) ? live.to : live.from) ? "running" : "expired");
        }
        return held.toString();
    }
}
