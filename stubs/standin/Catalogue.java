// Stand-in for the streaming service's API server: its catalogue (catalogue.json) and the daily
// programme schedule computed from it against the clock.
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Catalogue {

    static final ZoneId TZ = ZoneId.of("Asia/Jerusalem");

    public static class Latest {
        String version, versionName, url;
    }

    public static class Notice {
        String title, contents;
    }

    /** proxycheck.php: the country of client addresses starting with prefix. */
    public static class Country {
        String prefix, country;
    }

    public static class Package {
        String id, name, price, pricestr, pgname, description, currency;
        /** false: live channels only; VOD and recordings answer 101 (basic package). */
        boolean full;
    }

    public static class Group {
        int id;
        String gname, egname, isradio;
    }

    /** One programme of the daily list: starts at "HH:mm" (Asia/Jerusalem), lasts min minutes. */
    public static class Programme {
        String at, name, ename, genre, description;
        int min;
    }

    public static class Channel {
        int id, group;
        String chid, name, ename, image, isradio, ishd;
        List<Programme> programmes;
    }

    /** type "0" nested category, "1" movie list, "2" TV show, "3" season (parent is the show). */
    public static class Category {
        int id, parent;
        String type, name, ename, year, description, pic;
    }

    /** A movie (cateid = movie list) or an episode (cateid = season, episodeno set). */
    public static class Vod {
        int id, cateid, episodeno, length;
        String name, ename, year, genre, description, created, pic;

        long created() {
            return LocalDate.parse(created).atStartOfDay(TZ).toEpochSecond();
        }
    }

    /** One airing of a programme on a channel. */
    public static class Show {
        final Channel channel;
        final Programme programme;
        final long start;

        Show(Channel channel, Programme programme, long start) {
            this.channel = channel;
            this.programme = programme;
            this.start = start;
        }

        long end() {
            return start + programme.min * 60L;
        }
    }

    Latest latest;
    List<Notice> notices;
    List<Country> countries;
    List<Package> packages;
    int recorddays;
    List<Group> groups;
    List<Channel> channels;
    List<Category> categories;
    List<Vod> movies;
    List<Vod> episodes;

    static Catalogue load(String path) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Catalogue.class);
        }
    }

    static String format(long time, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochSecond(time).atZone(TZ));
    }

    static LocalDate day(long time) {
        return Instant.ofEpochSecond(time).atZone(TZ).toLocalDate();
    }

    static long startOf(LocalDate day) {
        return day.atStartOfDay(TZ).toEpochSecond();
    }

    /** Airings of channel c that overlap [from, to). */
    List<Show> shows(Channel c, long from, long to) {
        List<Show> list = new ArrayList<>();
        for (LocalDate d = day(from).minusDays(1); !d.isAfter(day(to)); d = d.plusDays(1)) {
            for (Programme p : c.programmes) {
                Show s = new Show(c, p, d.atTime(LocalTime.parse(p.at)).atZone(TZ).toEpochSecond());
                if (s.start < to && s.end() > from) {
                    list.add(s);
                }
            }
        }
        list.sort((a, b) -> Long.compare(a.start, b.start));
        return list;
    }

    Show current(Channel c, long now) {
        List<Show> list = shows(c, now, now + 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The airing that starts exactly at start, or null. */
    Show show(Channel c, long start) {
        for (Show s : shows(c, start, start + 1)) {
            if (s.start == start) {
                return s;
            }
        }
        return null;
    }

    /** Ended airings starting in [from, to) that are still kept as recordings (last recorddays days). */
    List<Show> records(Channel c, long from, long to, long now) {
        List<Show> list = new ArrayList<>();
        from = Math.max(from, startOf(day(now).minusDays(recorddays - 1)));
        for (Show s : shows(c, from, Math.min(to, now))) {
            if (s.start >= from && s.end() <= now) {
                list.add(s);
            }
        }
        return list;
    }

    private static <T> T find(List<T> list, Predicate<T> test) {
        for (T item : list) {
            if (test.test(item)) {
                return item;
            }
        }
        return null;
    }

    Channel channel(String id) {
        return find(channels, c -> String.valueOf(c.id).equals(id));
    }

    Group group(int id) {
        return find(groups, g -> g.id == id);
    }

    Category category(String id) {
        return find(categories, c -> String.valueOf(c.id).equals(id));
    }

    Vod movie(String id) {
        return find(movies, v -> String.valueOf(v.id).equals(id));
    }

    Vod episode(String id) {
        return find(episodes, v -> String.valueOf(v.id).equals(id));
    }

    Package pack(String id) {
        return find(packages, p -> p.id.equals(id));
    }
}
