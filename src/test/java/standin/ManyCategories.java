package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Test data for paging a grid of categories: count movie lists (type "1") named "NAME i" under one
 * category of the stand-in's catalogue, taken out again on close so that other tests see the
 * catalogue as shipped.
 */
public final class ManyCategories implements AutoCloseable {
    private final ApiServer server;
    private final List<Catalogue.Category> categories = new ArrayList<>();

    public ManyCategories(ApiServer server, int parent, String name, int count) {
        this.server = server;
        for (int i = 1; i <= count; i++) {
            Catalogue.Category c = new Catalogue.Category();
            c.id = 1000 + i;
            c.parent = parent;
            c.type = "1";
            c.name = c.ename = name + " " + i;
            c.year = "2024";
            c.description = name;
            c.pic = "c900.png";
            categories.add(c);
        }
        synchronized (server) {
            server.catalogue.categories.addAll(categories);
        }
    }

    @Override
    public void close() {
        synchronized (server) {
            server.catalogue.categories.removeAll(categories);
        }
    }
}
