// Stand-in for the streaming service's API server: one subscriber account with its package and
// its own data (favourites, watch positions, reminders, invoices).
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Account {

    public final int id;
    public final String name, email, phone, referral;
    /** The code mailed at registration; active.php?id=CODE activates the account. */
    public final String activekey;
    public String password;
    public boolean active;
    /** loaduser.php: the player's buffer sizes in ms. */
    public int playbackBuffer = 2500, minBuffer = 15000;

    final long regtime = System.currentTimeMillis() / 1000;
    final List<Map<String, Object>> invoices = new ArrayList<>();
    /** Keys "ch/ID", "schedule/CHANNEL/RDATETIME", "vod/ID", "cat/ID". */
    final Set<String> favourites = new LinkedHashSet<>();
    /** Keys "vod/ID" and "schedule/CHANNEL/RDATETIME" -> seconds. */
    final Map<String, Integer> positions = new HashMap<>();
    /** Keys "CHANNEL/RDATETIME". */
    final Set<String> reminders = new LinkedHashSet<>();

    private final Catalogue catalogue;
    private Catalogue.Package pack;
    private long ptime, expires, frozenUntil;
    private boolean suspended;

    Account(Catalogue catalogue, int id, String name, String email, String password, String phone,
            String referral, String activekey) {
        this.catalogue = catalogue;
        this.id = id;
        this.name = name;
        this.email = email;
        this.password = password;
        this.phone = phone;
        this.referral = referral;
        this.activekey = activekey;
    }

    /** A payment: the package (catalogue id) for days more, with an invoice paid by card. */
    public synchronized void pay(String packageId, int days, String card) {
        long now = System.currentTimeMillis() / 1000;
        pack = catalogue.pack(packageId);
        ptime = now;
        expires = Math.max(expires, now) + days * 86400L;
        invoices.add(ApiServer.map("paymentid", id * 1000 + invoices.size() + 1, "created", now,
                "amount", Double.parseDouble(pack.price), "currency", pack.currency, "pricestr", pack.pricestr,
                "card", card));
    }

    public synchronized void freeze(int days) {
        frozenUntil = System.currentTimeMillis() / 1000 + days * 86400L;
    }

    public synchronized void suspend() {
        suspended = true;
    }

    synchronized boolean paid() {
        return pack != null;
    }

    /** "0" may watch; else 997 suspended, 998 frozen, 999 no or expired package, 101 basic package. */
    synchronized String entitlement(boolean needsFull, long now) {
        if (suspended) {
            return "997";
        }
        if (frozenUntil > now) {
            return "998";
        }
        if (pack == null || expires <= now) {
            return "999";
        }
        return needsFull && !pack.full ? "101" : "0";
    }

    synchronized long endtime(long now) {
        return frozenUntil > now ? frozenUntil : expires;
    }

    /** The account's fields as slogin.php sends them. */
    synchronized Map<String, Object> fields(long now) {
        Catalogue.Package p = pack != null ? pack : new Catalogue.Package();
        return ApiServer.map("id", String.valueOf(id), "name", name, "email", email, "phone", phone,
                "regtime", String.valueOf(regtime), "isactive", active ? 1 : 0, "activekey", activekey,
                "expires", String.valueOf(expires), "ptime", String.valueOf(ptime),
                "status", suspended ? "2" : frozenUntil > now ? "1" : "0",
                "package", ApiServer.map("id", p.id, "name", p.name, "price", p.price, "pricestr", p.pricestr,
                        "pgname", p.pgname, "description", p.description));
    }
}
