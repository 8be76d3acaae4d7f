// Stand-in for the streaming service's API server: serves every endpoint that the app's ServerApi
// calls, on the loopback interface, from catalogue.json and in-memory accounts. Mails (activation
// codes, new passwords, invitations, contact messages) are written to its log.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import standin.Catalogue.Category;
import standin.Catalogue.Channel;
import standin.Catalogue.Show;
import standin.Catalogue.Vod;

/**
 * Serves the streaming app's HTTP API from memory: handle parses each request, route dispatches on
 * the first path segment, and the reply's Java type picks JSON, PNG, HLS playlist or plain text.
 * Calls to route and the synchronized accessors all hold the server's monitor, so accounts,
 * sessions, captchas, invites, ratings, view counts and granted streams change in one order.
 * Session-bound endpoints find the account by the "sid" parameter and answer "99" without one.
 * Playback endpoints check the account's entitlement, then grant two stream tokens whose playlists
 * this same server serves under /stream/.
 */
public class ApiServer {

    /**
     * A relative path, so it is resolved against the process's working directory.
     */
    public static final String CATALOGUE = "stubs/standin/catalogue.json";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Source of captcha texts, activation codes, reset passwords and invite keys.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Seven-segment digits: bit order a b c d e f g; rectangles {x, y, w, h} of each segment. */
    private static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    /**
     * Each rectangle is placed relative to a digit's top-left corner inside a 24 by 44 pixel box;
     * bit s of a DIGITS entry selects SEGMENTS[s].
     */
    private static final int[][] SEGMENTS = {{4, 0, 16, 4}, {20, 4, 4, 16}, {20, 24, 4, 16}, {4, 40, 16, 4},
            {0, 24, 4, 16}, {0, 4, 4, 16}, {4, 20, 16, 4}};

    /** A referral code of getinvitecode.php, sent to a friend by sendinvite.php. */
    private static class Invite {
        /**
         * The account that got the code; only it may send the code or see it in its list.
         */
        Account from;
        String key, friendname, emailto;
        /**
         * Epoch seconds; sent stays 0 until sendinvite.php mails the code, and register.php
         * accepts only a code that was sent.
         */
        long issued, sent;
    }

    /**
     * Read by the playback and listing endpoints and shared with every Account made here.
     */
    final Catalogue catalogue;
    private final HttpServer http;
    private final List<String> log = new ArrayList<>();
    /**
     * Accounts are only appended, so an account's id is its position plus one.
     */
    private final List<Account> accounts = new ArrayList<>();
    /**
     * Session id from slogin.php to account; entries are only added, so a sid stays valid until
     * the server stops.
     */
    private final Map<String, Account> sessions = new HashMap<>();
    /**
     * Keyed by the client's sid parameter; capt.php overwrites the text and a successful
     * register.php removes it.
     */
    private final Map<String, String> captchas = new HashMap<>();
    /**
     * Insertion order keeps listinvitecode.php's rows in the order the codes were issued.
     */
    private final Map<String, Invite> invites = new LinkedHashMap<>();
    /** Item key ("vod/ID", "cat/ID", "ch/ID", "schedule/CHANNEL/RDATETIME") -> account id -> stars. */
    private final Map<String, Map<Integer, Float>> ratings = new HashMap<>();
    /**
     * "vod/ID" to the number of loadvod.php and loadvod2.php grants; category views are summed
     * from these.
     */
    private final Map<String, Integer> views = new HashMap<>();
    /** Granted stream token -> its m3u8 playlist. */
    private final Map<String, String> streams = new HashMap<>();

    /** Arguments: port (0 = a free one), catalogue path (default CATALOGUE). */
    public static void main(String[] args) throws IOException {
        // Port 0 makes the system pick a free port, which baseUrl then reports.
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : CATALOGUE);
        System.out.println("API server at " + server.baseUrl());
    }

    public static ApiServer start(int port) throws IOException {
        return start(port, CATALOGUE);
    }

    public static ApiServer start(int port, String cataloguePath) throws IOException {
        return new ApiServer(port, Catalogue.load(cataloguePath));
    }

    private ApiServer(int port, Catalogue catalogue) throws IOException {
        // Set before any image is drawn so java.awt can render the PNGs on a machine without a
        // display.
        System.setProperty("java.awt.headless", "true");
        this.catalogue = catalogue;
        // Bound to the loopback address, so only this machine can reach it; backlog 0 leaves the
        // system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        // Requests run on pooled threads in parallel, but route itself is serialized by the
        // synchronized block in handle.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** For example "http://127.0.0.1:41234/", the value for the app's "api.base.url" property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        // Delay 0 stops the server at once without waiting for exchanges in progress.
        http.stop(0);
    }

    /** The mails sent so far, one line each: "mail to ADDRESS: TEXT". */
    public synchronized List<String> log() {
        // A copy, so the caller's list neither changes later nor clashes with a request adding a
        // mail.
        return new ArrayList<>(log);
    }

    public synchronized Account account(String email) {
        for (Account a : accounts) {
            // Case-insensitive match; a null email matches nothing and gives null.
            if (a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    /** The text of the captcha image last served for this sid. */
    public synchronized String captcha(String sid) {
        // Null until capt.php has been called with this sid, and again after a successful
        // registration with it.
        return captchas.get(sid);
    }

    /** A new, not yet active account; its activation code is mailed. */
    public synchronized Account addAccount(String name, String email, String password, String phone, String referral) {
        // Six digits padded with zeros, e.g. 4821 becomes "004821"; ids start at 1.
        Account a = new Account(catalogue, accounts.size() + 1, name, email, password, phone, referral,
                String.format("%06d", RANDOM.nextInt(1000000)));
        accounts.add(a);
        mail(email, "activation code " + a.activekey);
        return a;
    }

    /**
     * Pairs go into a LinkedHashMap in argument order, so the JSON fields come out in that order;
     * keys must be Strings and the argument count even, or the cast or the index throws.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Map<String, String> p = new HashMap<>();
            // Query parameters are read first and body parameters second, so a form field
            // overrides a query field of the same name.
            params(exchange.getRequestURI().getRawQuery(), p);
            params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            // The leading slash is dropped before splitting: "/channel/7" gives {"channel", "7"},
            // and "/" gives {""}, which route answers with null, hence a 404.
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            Object reply;
            synchronized (this) {
                // The Host header and client address are passed on: links are built against the
                // host the client used, and proxycheck.php matches the address.
                reply = route(exchange.getRequestMethod(), path, p, exchange.getRequestHeaders().getFirst("Host"),
                        exchange.getRemoteAddress().getAddress().getHostAddress());
            }
            // Null means no such endpoint or item.
            if (reply == null) {
                status = 404;
                body = "{\"error\":\"404\"}".getBytes(StandardCharsets.UTF_8);
            } else if (reply instanceof byte[]) {
                type = "image/png";
                body = (byte[]) reply;
            } else if (reply instanceof String) {
                // Text replies are the playlists from /stream/ and the "0" or "1" answers of the
                // rating calls.
                type = path[0].equals("stream") ? "application/vnd.apple.mpegurl" : "text/plain; charset=utf-8";
                body = ((String) reply).getBytes(StandardCharsets.UTF_8);
            } else {
                // Everything else is a Map or List built with map() and written as JSON.
                body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, e.g. a malformed date in schbydate.php, becomes a 500 with a JSON error
            // body instead of a dropped connection.
            status = 500;
            body = "{\"error\":\"500\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        // Closing the exchange ends the response and releases the connection.
        exchange.close();
    }

    /**
     * Decodes form-encoded text: "a=1&b" gives a="1" and b="", and '+' becomes a space; null or
     * empty input adds nothing.
     */
    private static void params(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private Object route(String method, String[] path, Map<String, String> p, String host, String ip) throws IOException {
        // Epoch seconds, taken once so every check in this call sees the same time.
        long now = System.currentTimeMillis() / 1000;
        // A missing or unknown sid gives a null account, which the session-bound branches answer
        // with "99".
        Account a = sessions.get(p.getOrDefault("sid", ""));
        switch (path[0]) {
            case "capt.php":
                // Five digits padded with zeros, e.g. 731 becomes "00731"; a new request for the
                // same sid replaces the expected text.
                String text = String.format("%05d", RANDOM.nextInt(100000));
                captchas.put(p.getOrDefault("sid", ""), text);
                return png(text, 0xE8E8E8);
            case "register.php":
                return register(p);
            case "active.php":
                // Only a not yet active account matches, so a code used once is refused with
                // 11010.
                for (Account x : accounts) {
                    if (!x.active && x.activekey.equals(p.get("id"))) {
                        x.active = true;
                        return map("error", "0");
                    }
                }
                return map("error", "11010");
            case "reactivemail.php":
                // account() also locks this server; the lock is already held here, and Java
                // monitors are reentrant.
                Account r = account(p.get("email"));
                if (r == null) {
                    return map("error", "11009");
                }
                if (r.active) {
                    return map("error", "11011");
                }
                mail(r.email, "activation code " + r.activekey);
                return map("error", "0");
            case "slogin.php":
                return login(p, now);
            case "forgetpassword.php":
                Account f = account(p.get("email"));
                if (f == null) {
                    return map("errorcode", "11009");
                }
                if (!f.active) {
                    return map("errorcode", "11008");
                }
                // Eight digits padded with zeros replace the old password at once, before the mail
                // is written.
                f.password = String.format("%08d", RANDOM.nextInt(100000000));
                mail(f.email, "new password " + f.password);
                return map("errorcode", "0");
            case "resetpassword.php":
                if (a == null) {
                    return map("errorcode", "99");
                }
                // The session's account must give its current password, and the new one needs at
                // least 4 characters.
                if (!a.password.equals(p.get("oldpassword"))) {
                    return map("errorcode", "7777");
                }
                if (p.getOrDefault("newpassword", "").length() < 4) {
                    return map("errorcode", "407");
                }
                a.password = p.get("newpassword");
                return map("errorcode", "0");
            case "loaduser.php":
                return a == null ? map("error", "99")
                        : map("error", "0", "exoplaybackbuffer", a.playbackBuffer, "exominbuffer", a.minBuffer);
            case "proxycheck.php":
                for (Catalogue.Country c : catalogue.countries) {
                    if (ip.startsWith(c.prefix)) {
                        return map("error", 0, "country", c.country);
                    }
                }
                return map("error", 1);
            case "channels.php":
                // "0" lists TV groups and "1" radio groups, matched as the group's isradio text;
                // TV is the default.
                return channels(p.getOrDefault("isradio", "0"), now);
            case "channel":
                // "/channel" without an id looks up "" and gets the same error as an unknown id.
                Channel ch = catalogue.channel(path.length > 1 ? path[1] : "");
                if (ch == null) {
                    return map("error", 1);
                }
                Map<String, Object> info = channel(ch, now);
                // isinfav is 1 only with a session whose favourites hold "ch/ID".
                info.put("isinfav", a != null && a.favourites.contains("ch/" + ch.id) ? 1 : 0);
                return map("error", 0, "result", info);
            case "schbydate.php":
                return schedule(p, a, host, now);
            case "weekday.php":
                return weekdays(catalogue.channel(p.get("channel")), now);
            case "loadrecord.php":
                return loadRecord(p, a, host, now);
            case "chls.php":
                return loadLive(p, a, host, now);
            case "vodnew.php":
                return vodNew(a, host);
            case "vodcatemain.php":
                List<Object> mains = new ArrayList<>();
                for (Category c : catalogue.categories) {
                    // Parent 0 marks a top-level category.
                    if (c.parent == 0) {
                        mains.add(category(c, a, host));
                    }
                }
                return map("results", mains);
            case "vodcatesubs.php":
                List<Object> sons = new ArrayList<>();
                for (Category c : catalogue.categories) {
                    // Sub-categories are matched as text against the id parameter, leaving out
                    // type "3" categories, which catList lists with their show.
                    if (String.valueOf(c.parent).equals(p.get("id")) && !c.type.equals("3")) {
                        sons.add(category(c, a, host));
                    }
                }
                if (p.containsKey("page")) {
                    // Paged only when "page" is sent; page 2 with the default size 40 returns rows
                    // 41 to 80.
                    sons = page(sons, (int) number(p.get("page")), (int) number(p.getOrDefault("pagesize", "40")));
                }
                return map("results", map("subetcs", map("sons", sons)));
            case "vodcatelist.php":
                return catList(p, a, host);
            case "loadvod.php":
                return loadVod(p, a, host, now);
            case "loadvod2.php":
                return loadVod2(p, a, host, now);
            case "myfav.php":
                return favourite(p, a, host, now);
            case "star.php":
                String key = null;
                String vodid = p.getOrDefault("vodid", "");
                String showid = p.getOrDefault("tvshowid", "");
                // A vodid naming a movie or episode wins; with an empty vodid, tvshowid is tried
                // as a category before a channel, so an id used by both rates the category.
                if (catalogue.movie(vodid) != null || catalogue.episode(vodid) != null) {
                    key = "vod/" + vodid;
                } else if (vodid.isEmpty() && catalogue.category(showid) != null) {
                    key = "cat/" + showid;
                } else if (vodid.isEmpty() && catalogue.channel(showid) != null) {
                    key = "ch/" + showid;
                }
                return rate(a, key, p.get("tostar"));
            case "starrecord.php":
                Channel rc = catalogue.channel(p.get("channel"));
                // Only when catalogue.show finds a show of that channel for rdatetime is there a
                // key, built from the raw rdatetime text; otherwise rate answers "0".
                boolean aired = rc != null && catalogue.show(rc, number(p.get("rdatetime"))) != null;
                return rate(a, aired ? "schedule/" + rc.id + "/" + p.get("rdatetime") : null, p.get("tostar"));
            case "user":
                return user(method, path, p, a, now);
            case "paymenthistory.php":
                if (a == null) {
                    return map("error", "99");
                }
                // Years as "yyyy" text in reverse order, so the newest year comes first;
                // equal-width digit strings sort like the numbers.
                Map<String, List<Object>> years = new TreeMap<>(Comparator.reverseOrder());
                // Walking the invoices backwards puts each year's newest payment first, since
                // Account.pay appends them as they are made.
                for (int i = a.invoices.size() - 1; i >= 0; i--) {
                    Map<String, Object> invoice = a.invoices.get(i);
                    // created is stored by Account.pay as a boxed long, hence the Long cast.
                    years.computeIfAbsent(Catalogue.format((Long) invoice.get("created"), "yyyy"),
                            y -> new ArrayList<>()).add(invoice);
                }
                return map("error", "0", "results", years);
            case "getinvitecode.php":
            case "sendinvite.php":
            case "listinvitecode.php":
                return invite(path[0], p, a, now);
            case "search.php":
                // Lowercased here because matches compares against lowercased texts; an empty key
                // matches every name.
                return search(p.getOrDefault("key", "").toLowerCase(Locale.ROOT), a, host, now);
            case "sendemail.php":
                // Email and message are required; a missing name or subject appears as "null" in
                // the mail line.
                if (p.getOrDefault("email", "").isEmpty() || p.getOrDefault("message", "").isEmpty()) {
                    return map("errorcode", "1");
                }
                mail("support", "from " + p.get("name") + " <" + p.get("email") + ">: " + p.get("subject") + ": "
                        + p.get("message"));
                return map("errorcode", "0");
            case "notice.php":
                return catalogue.notices;
            case "apps":
                return map("result", map("version", catalogue.latest.version, "versionName",
                        catalogue.latest.versionName, "url", "http://" + host + "/" + catalogue.latest.url));
            case "stream":
                // The last segment without ".m3u8" is the token; an unknown token gives null and
                // so a 404.
                return streams.get(path[path.length - 1].replace(".m3u8", ""));
            case "pic":
                // The picture name's digits are drawn, e.g. "ch12.png" shows 12; OR-ing 0x808080
                // into its hash sets the top bit of each colour byte, giving a light background
                // that differs by name.
                return png(path[path.length - 1].replaceAll("\\D", ""), path[path.length - 1].hashCode() | 0x808080);
            default:
                return null;
        }
    }

    private void mail(String to, String text) {
        String line = "mail to " + to + ": " + text;
        // Kept for log() and echoed to standard output.
        log.add(line);
        System.out.println(line);
    }

    /** The digits drawn as seven-segment figures on a plain background, as PNG. */
    private static byte[] png(String digits, int background) throws IOException {
        // The width is a 20-pixel margin on each side plus 32 pixels per digit, so five captcha
        // digits give 200 by 64 pixels.
        BufferedImage image = new BufferedImage(40 + 32 * digits.length(), 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(background));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        for (int i = 0; i < digits.length(); i++) {
            // Callers pass only '0' to '9': capt.php formats a number and the pic case strips
            // every non-digit.
            int segments = DIGITS[digits.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((segments >> s & 1) != 0) {
                    int[] r = SEGMENTS[s];
                    // Each digit's 24 by 44 box starts 20 pixels in and 10 down, 32 pixels after
                    // the previous one.
                    g.fillRect(20 + 32 * i + r[0], 10 + r[1], r[2], r[3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Missing or non-numeric text gives -1 instead of an exception; null lands here too, as
     * Long.parseLong reports it with NumberFormatException.
     */
    private static long number(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        // Pages are 1-based: page 3 of size 40 over 95 items starts at 80 and ends at 95, giving
        // 15; page 0 or below acts as page 1, and a page past the end gives an empty list.
        int from = Math.max(0, (page - 1) * size);
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
    }

    private static boolean matches(String key, String... texts) {
        for (String text : texts) {
            // The key must already be lowercase; null texts are skipped.
            if (text != null && text.toLowerCase(Locale.ROOT).contains(key)) {
                return true;
            }
        }
        return false;
    }

    // ---- accounts

    private Object register(Map<String, String> p) {
        String sid = p.getOrDefault("sid", "");
        // The captcha is checked before anything else and kept on failure, so a form with field
        // errors can be sent again with the same captcha.
        if (captchas.get(sid) == null || !captchas.get(sid).equals(p.get("captcha"))) {
            return map("error", 11007);
        }
        // All field errors are gathered so the reply lists them together, e.g. a one-letter name
        // and a bad phone give [402, 406].
        List<Integer> errors = new ArrayList<>();
        String name = p.getOrDefault("name", "").trim();
        if (name.isEmpty()) {
            errors.add(401);
        } else if (name.length() < 2) {
            errors.add(402);
        } else if (!name.matches("[\\p{L} '.-]+")) {
            errors.add(403);
        }
        String email = p.getOrDefault("email", "").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.add(404);
        }
        String phone = p.getOrDefault("phone", "");
        if (phone.isEmpty()) {
            errors.add(405);
        } else if (!phone.matches("\\d{5,15}")) {
            errors.add(406);
        }
        String password = p.getOrDefault("password", "");
        if (password.length() < 4) {
            errors.add(407);
        } else if (!password.matches("\\S+")) {
            errors.add(408);
        }
        if (!password.equals(p.get("repassword"))) {
            errors.add(409);
        }
        String referral = p.getOrDefault("referral", "");
        Invite invite = invites.get(referral);
        // A referral must be a code mailed with sendinvite.php that no account has used yet; an
        // empty referral passes.
        if (!referral.isEmpty() && (invite == null || invite.sent == 0 || referred(referral) != null)) {
            errors.add(421);
        }
        if (!errors.isEmpty()) {
            return map("error", 11000, "result", map("error", errors));
        }
        // Checked only after the field errors, so a mismatched repeat address is reported alone.
        if (!email.equalsIgnoreCase(p.get("reemail"))) {
            return map("error", 11017);
        }
        if (account(email) != null) {
            return map("error", 11113);
        }
        // Phone uniqueness compares area code plus number, the form stored in the account.
        String fullPhone = p.getOrDefault("phonearea", "") + phone;
        for (Account other : accounts) {
            if (other.phone.equals(fullPhone)) {
                return map("error", 11114);
            }
        }
        // Removed only on success, so the same captcha text cannot register a second account.
        captchas.remove(sid);
        addAccount(name, email, password, fullPhone, referral);
        return map("error", 0);
    }

    private Object login(Map<String, String> p, long now) {
        // The "user" parameter is the e-mail address, matched ignoring case.
        Account a = account(p.get("user"));
        if (a == null) {
            return map("error", "11009");
        }
        if (!a.password.equals(p.get("pass"))) {
            return map("error", "11302");
        }
        if (!a.active) {
            // An inactive account gets no sid; isactive 0 and its address come back instead.
            return map("error", "0", "isactive", 0, "email", a.email);
        }
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, a);
        Map<String, Object> reply = map("error", "0", "sid", sid);
        // The account's fields follow sid in the reply, in the order Account.fields gives them.
        reply.putAll(a.fields(now));
        return reply;
    }

    /**
     * The account registered with this referral code, or null while no account has used it.
     */
    private Account referred(String key) {
        for (Account a : accounts) {
            if (a.referral.equals(key)) {
                return a;
            }
        }
        return null;
    }

    private Object invite(String call, Map<String, String> p, Account a, long now) {
        if (a == null) {
            return map("errorcode", "99");
        }
        if (call.equals("getinvitecode.php")) {
            // Any watchable package will do, as needsFull is false; otherwise the entitlement
            // code, e.g. "998" while frozen, is the reply.
            String code = a.entitlement(false, now);
            if (!code.equals("0")) {
                return map("errorcode", code);
            }
            int recent = 0;
            for (Invite i : invites.values()) {
                // Counts this account's codes issued in the last 86400 seconds; with five already
                // there, a sixth is refused with 30001.
                if (i.from == a && i.issued > now - 86400) {
                    recent++;
                }
            }
            if (recent >= 5) {
                return map("errorcode", "30001");
            }
            Invite i = new Invite();
            i.from = a;
            // Hex text of a random long, up to 16 characters.
            i.key = Long.toHexString(RANDOM.nextLong());
            i.issued = now;
            invites.put(i.key, i);
            return map("errorcode", "0", "results", map("referral", i.key));
        }
        if (call.equals("sendinvite.php")) {
            Invite i = invites.get(p.getOrDefault("uniquekey", ""));
            // Only the issuing account may send a code, and only once.
            if (i == null || i.from != a) {
                return map("errorcode", "30017");
            }
            if (i.sent != 0) {
                return map("errorcode", "30010");
            }
            // A friend who already has an account cannot be invited.
            if (account(p.get("emailto")) != null) {
                return map("errorcode", "30023");
            }
            i.friendname = p.get("name");
            i.emailto = p.get("emailto");
            i.sent = now;
            mail(i.emailto, i.friendname + ", " + a.name + " invites you to join; referral code " + i.key);
            return map("errorcode", "0");
        }
        // listinvitecode.php lists sent codes only, with status "0" not yet used, "1" used by an
        // account that has not paid, "2" used by one that has.
        List<Object> list = new ArrayList<>();
        for (Invite i : invites.values()) {
            if (i.from == a && i.sent != 0) {
                Account friend = referred(i.key);
                list.add(map("id", i.key, "fromid", String.valueOf(a.id), "uniquekey", i.key, "friendname",
                        i.friendname, "emailto", i.emailto, "em", i.emailto, "created", String.valueOf(i.sent),
                        "updated", String.valueOf(i.sent),
                        "status", friend == null ? "0" : friend.paid() ? "2" : "1"));
            }
        }
        return map("errorcode", "0", "results", list);
    }

    // ---- live TV, radio and recordings

    private Map<String, Object> channel(Channel c, long now) {
        // odid repeats chid under a second name; gname comes from the channel's group, which must
        // exist.
        Map<String, Object> m = map("id", c.id, "chid", c.chid, "odid", c.chid, "gid", c.group, "name", c.name,
                "ename", c.ename, "image", c.image, "isradio", c.isradio, "ishd", c.ishd,
                "gname", catalogue.group(c.group).gname);
        // catalogue.current's show for now, if any; without one the "show" field is left out.
        Show s = catalogue.current(c, now);
        if (s != null) {
            // lengthtime is in seconds, from the programme's minutes: a 45-minute programme gives
            // 2700.
            m.put("show", map("name", s.programme.name, "ename", s.programme.ename, "genre", s.programme.genre,
                    "description", s.programme.description, "time", Catalogue.format(s.start, "HH:mm"),
                    "lengthtime", s.programme.min * 60, "rdatetime", s.start,
                    "rdate", Catalogue.format(s.start, "dd-MM-yyyy")));
        }
        return m;
    }

    private Object channels(String isradio, long now) {
        List<Object> groups = new ArrayList<>();
        for (Catalogue.Group g : catalogue.groups) {
            // isradio is compared as text, "0" or "1".
            if (g.isradio.equals(isradio)) {
                List<Object> list = new ArrayList<>();
                for (Channel c : catalogue.channels) {
                    if (c.group == g.id) {
                        list.add(channel(c, now));
                    }
                }
                groups.add(map("id", g.id, "gname", g.gname, "egname", g.egname, "isradio", g.isradio,
                        "channels", list));
            }
        }
        return map("results", groups);
    }

    private static Map<String, Object> programme(Show s) {
        // Numbers stay numbers here; recordRow replaces some of them with strings.
        return map("channel", String.valueOf(s.channel.id), "rdatetime", s.start, "lengthtime", s.programme.min * 60,
                "time", Catalogue.format(s.start, "HH:mm"), "name", s.programme.name, "ename", s.programme.ename,
                "genre", s.programme.genre, "description", s.programme.description);
    }

    private Map<String, Object> recordRow(Show s, Account a, String host) {
        // The same key form that favourites, positions and ratings use for a recorded show.
        String key = "schedule/" + s.channel.id + "/" + s.start;
        LocalDate day = Catalogue.day(s.start);
        Map<String, Object> m = programme(s);
        // putAll replaces rdatetime and lengthtime with string forms, kept in their first
        // positions by the LinkedHashMap; wday counts Sunday as 1, so Monday's ISO value 1 becomes
        // 2 and Sunday's 7 becomes 1.
        m.putAll(map("rdatetime", String.valueOf(s.start), "lengthtime", String.valueOf(s.programme.min * 60),
                "rdate", Catalogue.format(s.start, "dd-MM-yyyy"),
                "wday", String.valueOf(day.getDayOfWeek().getValue() % 7 + 1),
                "weekno", String.valueOf(day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)),
                "channelname", s.channel.name, "chid", s.channel.chid, "odid", s.channel.chid,
                "isradio", s.channel.isradio, "ishd", s.channel.ishd, "logo", s.channel.image,
                "showpic", "//" + host + "/pic/ch" + s.channel.id + ".png", "isinfav", favourite(a, key),
                "star", stars(key), "startotal", String.valueOf(ratings.getOrDefault(key, new HashMap<>()).size()),
                "isAlreadySeen", a != null && a.positions.containsKey(key),
                "position", a == null ? 0 : a.positions.getOrDefault(key, 0)));
        return m;
    }

    /** Guide: programmes keyed by channel id. Record list (record=1): a channel's recordings of a date. */
    private Object schedule(Map<String, String> p, Account a, String host, long now) {
        Channel c = catalogue.channel(p.get("cid"));
        String date = p.getOrDefault("date", "");
        // Without a date the guide spans today and tomorrow; with an ISO yyyy-MM-dd date, just
        // that day, and a malformed date throws so handle answers 500.
        LocalDate day = date.isEmpty() ? Catalogue.day(now) : LocalDate.parse(date);
        long from = Catalogue.startOf(day);
        long to = Catalogue.startOf(day.plusDays(date.isEmpty() ? 2 : 1));
        // record=1 lists one channel's recordings as an array; an unknown cid gives an empty
        // array.
        if ("1".equals(p.get("record"))) {
            List<Object> rows = new ArrayList<>();
            if (c != null) {
                for (Show s : catalogue.records(c, from, to, now)) {
                    rows.add(recordRow(s, a, host));
                }
            }
            return rows;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Channel ch : catalogue.channels) {
            // cid "all" lists every channel; otherwise only the matching one, so an unknown cid
            // gives an empty object.
            if (ch == c || "all".equals(p.get("cid"))) {
                List<Object> list = new ArrayList<>();
                for (Show s : catalogue.shows(ch, from, to)) {
                    list.add(programme(s));
                }
                result.put(String.valueOf(ch.id), list);
            }
        }
        return result;
    }

    /** The days that hold recordings of the channel, newest first. */
    private Object weekdays(Channel c, long now) {
        List<Object> days = new ArrayList<>();
        // Looks back recorddays days counting today; a null channel gives an empty list.
        for (int i = 0; c != null && i < catalogue.recorddays; i++) {
            LocalDate d = Catalogue.day(now).minusDays(i);
            if (!catalogue.records(c, Catalogue.startOf(d), Catalogue.startOf(d.plusDays(1)), now).isEmpty()) {
                // Same Sunday-first day numbering as recordRow.
                days.add(map("date", d.toString(), "wday", String.valueOf(d.getDayOfWeek().getValue() % 7 + 1)));
            }
        }
        return days;
    }

    /** Two granted stream links (main and fallback) on this server for one title. */
    private List<String> streamLinks(String host, String title, boolean live) {
        List<String> links = new ArrayList<>();
        // Two tokens, each with its own playlist, so the app has a fallback link.
        for (int i = 0; i < 2; i++) {
            String token = UUID.randomUUID().toString();
            // One 10-second segment; a live playlist has no #EXT-X-ENDLIST, so an HLS player
            // treats it as still growing.
            streams.put(token, "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n"
                    + "#EXTINF:10.0," + title + "\n" + token + "/0.ts\n" + (live ? "" : "#EXT-X-ENDLIST\n"));
            // Absolute link against the client's Host, so the app fetches the playlist from this
            // same server.
            links.add("http://" + host + "/stream/" + token + ".m3u8");
        }
        return links;
    }

    /** The reply of a playback call that the account's package refuses (or "99": no session). */
    private static Map<String, Object> refusal(Account a, String code, long now) {
        // endtime is the frozen-until or expiry time from Account.endtime.
        return a == null ? map("error", "99") : map("error", code, "endtime", a.endtime(now));
    }

    private Object loadLive(Map<String, String> p, Account a, String host, long now) {
        // Live TV needs any valid package (needsFull false); recordings and VOD pass true, so a
        // basic package gets "101" there but not here.
        String code = a == null ? "99" : a.entitlement(false, now);
        if (!code.equals("0")) {
            return refusal(a, code, now);
        }
        Channel c = catalogue.channel(p.get("cid"));
        if (c == null) {
            return map("error", "1");
        }
        List<Object> groups = new ArrayList<>();
        for (String link : streamLinks(host, c.ename, true)) {
            // Each link is wrapped in its own one-element list: two groups of one link.
            groups.add(Arrays.asList(link));
        }
        return map("error", "0", "fulllinks", groups, "endtime", a.endtime(now));
    }

    private Object loadRecord(Map<String, String> p, Account a, String host, long now) {
        String code = a == null ? "99" : a.entitlement(true, now);
        if (!code.equals("0")) {
            return refusal(a, code, now);
        }
        Channel c = catalogue.channel(p.get("channel"));
        long start = number(p.get("time"));
        // Only a recording that catalogue.records returns for this one-second window and that
        // starts exactly at time is granted; otherwise error 1.
        List<Show> found = c == null ? new ArrayList<>() : catalogue.records(c, start, start + 1, now);
        if (found.isEmpty() || found.get(0).start != start) {
            return map("error", "1");
        }
        List<Object> groups = new ArrayList<>();
        for (String link : streamLinks(host, c.ename + " " + found.get(0).programme.ename, false)) {
            groups.add(Arrays.asList(map("playurl", link)));
        }
        return map("error", "0", "results", map("fulllinks", groups), "endtime", a.endtime(now));
    }

    // ---- video on demand

    private String stars(String key) {
        Map<Integer, Float> votes = ratings.getOrDefault(key, new HashMap<>());
        float sum = 0;
        for (float v : votes.values()) {
            sum += v;
        }
        // Mean of all votes to one decimal with a dot separator: votes 4 and 5 give "4.5", none
        // gives "0.0".
        return String.format(Locale.ROOT, "%.1f", votes.isEmpty() ? 0 : sum / votes.size());
    }

    private Object rate(Account a, String key, String tostar) {
        float stars;
        try {
            // A missing or non-numeric tostar answers "0".
            stars = Float.parseFloat(tostar);
        } catch (NumberFormatException | NullPointerException e) {
            return "0";
        }
        if (a == null || key == null || stars <= 0 || stars > 5
                || ratings.computeIfAbsent(key, k -> new HashMap<>()).putIfAbsent(a.id, stars) != null) {
            return "0";
        }
        return "1";
    }

    private static String favourite(Account a, String key) {
        // "1" only with a session whose favourites hold the key.
        return a != null && a.favourites.contains(key) ? "1" : "0";
    }

    private Map<String, Object> vod(Vod v, Account a, String host) {
        String key = "vod/" + v.id;
        // Protocol-relative picture link on the same host, served by route's "pic" case.
        String pic = "//" + host + "/pic/" + v.pic;
        Map<String, Object> m = map("id", String.valueOf(v.id), "cateid", String.valueOf(v.cateid), "name", v.name,
                "ename", v.ename, "year", v.year, "genre", v.genre, "description", v.description,
                "created", String.valueOf(v.created()), "updated", String.valueOf(v.created()),
                "length", String.valueOf(v.length), "views", String.valueOf(views.getOrDefault(key, 0)),
                "stars", stars(key), "pic", pic, "showpic", pic, "picture", pic,
                "isAlreadySeen", a != null && a.positions.containsKey(key),
                "position", a == null ? 0 : a.positions.getOrDefault(key, 0));
        // episodeno 0 marks a movie; an episode counts as favourite when its season or that
        // season's parent show is.
        if (v.episodeno == 0) {
            m.put("isinfav", favourite(a, key));
        } else {
            // The episode's season must be in the catalogue for season.id to be read.
            Category season = catalogue.category(String.valueOf(v.cateid));
            boolean fav = favourite(a, "cat/" + season.id).equals("1") || favourite(a, "cat/" + season.parent).equals("1");
            m.putAll(map("episodeno", String.valueOf(v.episodeno), "vodlist", String.valueOf(v.episodeno),
                    "isinfav", fav ? "1" : "0"));
        }
        return m;
    }

    private Map<String, Object> category(Category c, Account a, String host) {
        String key = "cat/" + c.id;
        int seen = 0;
        // A category's views are the movies filed directly under it plus the episodes whose season
        // or show it is, so a show's count sums all its seasons.
        for (Vod v : catalogue.movies) {
            seen += v.cateid == c.id ? views.getOrDefault("vod/" + v.id, 0) : 0;
        }
        for (Vod v : catalogue.episodes) {
            Category season = catalogue.category(String.valueOf(v.cateid));
            seen += season.id == c.id || season.parent == c.id ? views.getOrDefault("vod/" + v.id, 0) : 0;
        }
        return map("id", String.valueOf(c.id), "name", c.name, "ename", c.ename, "year", c.year,
                "description", c.description, "showpic", "//" + host + "/pic/" + c.pic,
                "picture", Arrays.asList(map("small", "//" + host + "/pic/" + c.pic)),
                "stars", stars(key), "views", String.valueOf(seen), "gotoact", c.type,
                "isepisode", c.type.equals("2") ? "1" : "0", "isinfav", favourite(a, key));
    }

    private List<Vod> newest(List<Vod> list) {
        List<Vod> sorted = new ArrayList<>(list);
        // Newest first by created; the ten newest are kept.
        sorted.sort((x, y) -> y.created.compareTo(x.created));
        return sorted.subList(0, Math.min(10, sorted.size()));
    }

    private Object vodNew(Account a, String host) {
        List<Object> episodes = new ArrayList<>();
        Map<String, Object> cates = new LinkedHashMap<>();
        for (Vod e : newest(catalogue.episodes)) {
            episodes.add(vod(e, a, host));
            Category season = catalogue.category(String.valueOf(e.cateid));
            Category show = catalogue.category(String.valueOf(season.parent));
            // Keyed by season id, so several new episodes of one season share one [season, show]
            // entry.
            cates.put(String.valueOf(season.id), Arrays.asList(
                    map("id", String.valueOf(season.id), "name", season.name, "ename", season.ename,
                            "description", season.description),
                    map("id", String.valueOf(show.id), "name", show.name, "ename", show.ename)));
        }
        List<Object> movies = new ArrayList<>();
        for (Vod m : newest(catalogue.movies)) {
            movies.add(vod(m, a, host));
        }
        return map("results", map("newvodms", map("episodes", episodes, "movies", movies), "cates", cates));
    }

    /** A movie list's movies, or a show's (its first season's) or a season's episodes, by page. */
    private Object catList(Map<String, String> p, Account a, String host) {
        Category c = catalogue.category(p.get("id"));
        if (c == null) {
            return map("results", map());
        }
        // Page and size are at least 1, with defaults 1 and 30.
        int page = (int) Math.max(1, number(p.getOrDefault("page", "1")));
        int size = (int) Math.max(1, number(p.getOrDefault("pagesize", "30")));
        List<Object> seasons = new ArrayList<>();
        Category listed = c;
        // For a season, its show's other seasons are listed too; for any other category its own id
        // is taken as the show.
        int show = c.type.equals("3") ? c.parent : c.id;
        for (Category s : catalogue.categories) {
            if (s.type.equals("3") && s.parent == show) {
                seasons.add(category(s, a, host));
                // For a show (type "2") the first of its seasons in catalogue order is listed
                // instead.
                if (listed.type.equals("2")) {
                    listed = s;
                }
            }
        }
        List<Object> items = new ArrayList<>();
        // Episodes for a season, movies otherwise; a show with no seasons stays type "2" and lists
        // movies filed under it.
        for (Vod v : listed.type.equals("3") ? catalogue.episodes : catalogue.movies) {
            if (v.cateid == listed.id) {
                items.add(vod(v, a, host));
            }
        }
        // Ceiling division with at least one page: 65 items by 30 give 3 pages.
        int pages = Math.max(1, (items.size() + size - 1) / size);
        Map<String, Object> subshows = map("totp", String.valueOf(pages), "page", String.valueOf(page),
                "vodms", page(items, page, size));
        Map<String, Object> results = map("cate", map("id", String.valueOf(listed.id), "name", listed.name,
                "ename", listed.ename), "subshows", subshows);
        if (listed.type.equals("3")) {
            List<Object> ranges = new ArrayList<>();
            for (int i = 1; i <= pages; i++) {
                // Item ranges per page: 65 items by 30 give 1-30, 31-60 and 61-65.
                ranges.add(map("s", (i - 1) * size + 1, "e", Math.min(i * size, items.size())));
            }
            subshows.put("epipages", ranges);
            results.put("checksea", map("sons", seasons));
        }
        return map("results", results);
    }

    private Object loadVod(Map<String, String> p, Account a, String host, long now) {
        String code = a == null ? "99" : a.entitlement(true, now);
        if (!code.equals("0")) {
            return refusal(a, code, now);
        }
        Vod v = catalogue.movie(p.get("vodid"));
        if (v == null) {
            return map("error", "1");
        }
        // Each grant counts as a view, before the links are made.
        views.merge("vod/" + v.id, 1, Integer::sum);
        List<Object> groups = new ArrayList<>();
        for (String link : streamLinks(host, v.ename, false)) {
            groups.add(Arrays.asList(link));
        }
        Map<String, Object> info = vod(v, a, host);
        // Only the favourite, seen and position fields of the movie go back with the links.
        return map("error", "0", "fulllinks", groups, "vodinfo", map("isinfav", info.get("isinfav"),
                "isAlreadySeen", info.get("isAlreadySeen"), "position", info.get("position")),
                "endtime", a.endtime(now));
    }

    private Object loadVod2(Map<String, String> p, Account a, String host, long now) {
        String code = a == null ? "99" : a.entitlement(true, now);
        if (!code.equals("0")) {
            return refusal(a, code, now);
        }
        // loadvod2.php serves episodes only; a movie id gives error 1.
        Vod v = catalogue.episode(p.get("vodid"));
        if (v == null) {
            return map("error", "1");
        }
        views.merge("vod/" + v.id, 1, Integer::sum);
        List<Object> groups = new ArrayList<>();
        for (String link : streamLinks(host, v.ename, false)) {
            // Each link's group carries a full episode record with its own playurl.
            Map<String, Object> item = vod(v, a, host);
            item.put("playurl", link);
            groups.add(Arrays.asList(item));
        }
        return map("error", "0", "fulllinks", groups, "endtime", a.endtime(now));
    }

    // ---- per account

    private Object favourite(Map<String, String> p, Account a, String host, long now) {
        if (a == null) {
            return map("error", "99");
        }
        String stfor = p.getOrDefault("stfor", "");
        // stfor 99 lists favourites in the order added; "schedule/..." keys are stored but not
        // listed here.
        if (stfor.equals("99")) {
            List<Object> live = new ArrayList<>();
            List<Object> vod = new ArrayList<>();
            List<Object> tvshow = new ArrayList<>();
            for (String key : a.favourites) {
                String[] k = key.split("/");
                if (k[0].equals("ch")) {
                    live.add(map("channel", channel(catalogue.channel(k[1]), now)));
                } else if (k[0].equals("vod")) {
                    Vod v = catalogue.movie(k[1]);
                    Category c = catalogue.category(String.valueOf(v.cateid));
                    vod.add(map("show", vod(v, a, host), "category", map("id", String.valueOf(c.id), "name", c.name,
                            "ename", c.ename, "stars", stars(key))));
                } else if (k[0].equals("cat")) {
                    tvshow.add(map("category", category(catalogue.category(k[1]), a, host)));
                }
            }
            return map("error", "0", "results", map("live", live, "vod", vod, "tvshow", tvshow));
        }
        String ch = p.getOrDefault("ch", "");
        String vodid = p.getOrDefault("vodid", "");
        String key = null;
        // stfor picks the kind: 0 channel, 1 scheduled show, 2 movie, 3 category; the item must
        // exist, else error 1.
        if (stfor.equals("0") && catalogue.channel(ch) != null) {
            key = "ch/" + ch;
        } else if (stfor.equals("1") && catalogue.channel(ch) != null
                && catalogue.show(catalogue.channel(ch), number(p.get("datetime"))) != null) {
            key = "schedule/" + ch + "/" + p.get("datetime");
        } else if (stfor.equals("2") && catalogue.movie(vodid) != null) {
            key = "vod/" + vodid;
        } else if (stfor.equals("3") && catalogue.category(vodid) != null) {
            key = "cat/" + vodid;
        }
        if (key == null) {
            return map("error", "1");
        }
        // act 1 adds and act 11 removes; the set ignores duplicates, and any other act changes
        // nothing but still answers error 0.
        if ("1".equals(p.get("act"))) {
            a.favourites.add(key);
        } else if ("11".equals(p.get("act"))) {
            a.favourites.remove(key);
        }
        return map("error", "0");
    }

    /** user/reminders[/CHANNEL/RDATETIME] and user/position/(vod/ID | schedule/CHANNEL/RDATETIME). */
    private Object user(String method, String[] path, Map<String, String> p, Account a, long now) {
        if (a == null) {
            return map("error", 99);
        }
        if (path.length > 2 && path[1].equals("position")) {
            // "user/position/vod/12" gives key "vod/12", the form vod() and recordRow read as the
            // watch position.
            String key = String.join("/", Arrays.copyOfRange(path, 2, path.length));
            if (method.equals("POST")) {
                a.positions.put(key, (int) number(p.get("position")));
                return map("error", 0);
            }
            return map("error", 0, "result", map("position", a.positions.getOrDefault(key, 0)));
        }
        // DELETE user/reminders/CHANNEL/RDATETIME removes that key; an absent one still answers
        // error 0.
        if (method.equals("DELETE") && path.length > 3) {
            a.reminders.remove(path[2] + "/" + path[3]);
            return map("error", 0);
        }
        if (method.equals("POST")) {
            Channel c = catalogue.channel(p.get("channel"));
            Show s = c == null ? null : catalogue.show(c, number(p.get("rdatetime")));
            // Only shows that exist and start after now can get a reminder; the key uses the
            // show's own start.
            if (s == null || s.start <= now) {
                return map("error", 1);
            }
            a.reminders.add(c.id + "/" + s.start);
            return map("error", 0, "result", reminder(a, s));
        }
        List<Object> list = new ArrayList<>();
        // Past reminders stay stored but are left out of the list.
        for (String key : a.reminders) {
            String[] k = key.split("/");
            Show s = catalogue.show(catalogue.channel(k[0]), Long.parseLong(k[1]));
            if (s != null && s.start > now) {
                list.add(reminder(a, s));
            }
        }
        return map("error", 0, "result", list);
    }

    private static Map<String, Object> reminder(Account a, Show s) {
        // The id joins account, channel and start, e.g. "3-7-1700000000"-style, so one account has
        // one reminder per show.
        String id = a.id + "-" + s.channel.id + "-" + s.start;
        LocalDate day = Catalogue.day(s.start);
        return map("_id", id, "id", id, "uid", String.valueOf(a.id), "channel", s.channel.id, "rdatetime", s.start,
                "isActive", true, "isHidden", false,
                "show", map("name", s.programme.name, "description", s.programme.description,
                        "genre", s.programme.genre, "lengthtime", s.programme.min * 60,
                        "time", Catalogue.format(s.start, "HH:mm"), "rdatetime", s.start, "channel", s.channel.id,
                        "wday", day.getDayOfWeek().getValue() % 7 + 1,
                        "weekno", day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)));
    }

    // ---- search

    private Object search(String key, Account a, String host, long now) {
        List<Object> tv = new ArrayList<>();
        List<Object> radio = new ArrayList<>();
        // Recordings grouped by "yy-MM-dd" date text, newest date first; fixed-width text sorts
        // like the dates.
        Map<String, Map<String, List<Object>>> records = new TreeMap<>(Comparator.reverseOrder());
        for (Channel c : catalogue.channels) {
            if (matches(key, c.name, c.ename)) {
                Map<String, Object> m = channel(c, now);
                List<Object> next = new ArrayList<>();
                // Each matching channel carries its guide for the next six hours.
                for (Show s : catalogue.shows(c, now, now + 6 * 3600)) {
                    next.add(programme(s));
                }
                m.put("schedule", next);
                m.put("isinfav", favourite(a, "ch/" + c.id));
                (c.isradio.equals("0") ? tv : radio).add(m);
            }
            // Every recording up to now is searched, whether or not the channel's own name
            // matched.
            for (Show s : catalogue.records(c, 0, now, now)) {
                if (matches(key, s.programme.name, s.programme.ename)) {
                    records.computeIfAbsent(Catalogue.format(s.start, "yy-MM-dd"), d -> new LinkedHashMap<>())
                            .computeIfAbsent(c.name, n -> new ArrayList<>()).add(recordRow(s, a, host));
                }
            }
        }
        List<Object> shows = new ArrayList<>();
        for (Category c : catalogue.categories) {
            // Only type "2" categories are searched, not their seasons or movie lists.
            if (c.type.equals("2") && matches(key, c.name, c.ename)) {
                shows.add(category(c, a, host));
            }
        }
        List<Object> movies = new ArrayList<>();
        for (Vod v : catalogue.movies) {
            if (matches(key, v.name, v.ename)) {
                movies.add(vod(v, a, host));
            }
        }
        return map("results", map("channel", tv, "radio", radio, "record", records,
                "vod", map("tvshow", shows, "movie", movies)));
    }
}
