package standin;

import java.util.ArrayList;

/**
 * Test data: a TV channel with no programmes added to the stand-in's catalogue, taken out again on
 * close so that other tests see the catalogue as shipped.
 */
public final class ExtraChannel implements AutoCloseable {
    private final ApiServer server;
    private final Catalogue.Channel channel = new Catalogue.Channel();

    /** Channel id in group (of catalogue.json), with channel number chid and name (Hebrew and English). */
    public ExtraChannel(ApiServer server, int id, int group, String chid, String name) {
        this.server = server;
        channel.id = id;
        channel.group = group;
        channel.chid = chid;
        channel.name = channel.ename = name;
        channel.image = "/logos/" + id + ".png";
        channel.isradio = "0";
        channel.ishd = "0";
        channel.programmes = new ArrayList<>();
        synchronized (server) {
            server.catalogue.channels.add(channel);
        }
    }

    @Override
    public void close() {
        synchronized (server) {
            server.catalogue.channels.remove(channel);
        }
    }
}
