package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Test data for paging: a category of the stand-in's catalogue with more titles than one page
 * holds, taken out again on close so that other tests see the catalogue as shipped.
 */
public final class LongList implements AutoCloseable {
    private final ApiServer server;
    private final Catalogue.Category category = new Catalogue.Category();
    private final List<Catalogue.Vod> titles = new ArrayList<>();

    /** A movie list (type "1") under Movies, or a season (type "3") of The Coast, of count titles named "NAME i". */
    public LongList(ApiServer server, String type, String name, int count) {
        this.server = server;
        category.id = 900;
        category.parent = type.equals("3") ? 120 : 100;
        category.type = type;
        category.name = category.ename = name;
        category.year = "2024";
        category.description = name;
        category.pic = "c900.png";
        for (int i = 1; i <= count; i++) {
            Catalogue.Vod v = new Catalogue.Vod();
            v.id = 9000 + i;
            v.cateid = category.id;
            v.episodeno = type.equals("3") ? i : 0;
            v.length = 600;
            v.name = v.ename = name + " " + i;
            v.year = "2024";
            v.genre = v.description = name;
            v.created = "2000-01-01";
            v.pic = "m900.png";
            titles.add(v);
        }
        synchronized (server) {
            server.catalogue.categories.add(category);
            (type.equals("3") ? server.catalogue.episodes : server.catalogue.movies).addAll(titles);
        }
    }

    @Override
    public void close() {
        synchronized (server) {
            server.catalogue.categories.remove(category);
            server.catalogue.movies.removeAll(titles);
            server.catalogue.episodes.removeAll(titles);
        }
    }
}
