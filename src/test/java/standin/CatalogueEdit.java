package standin;

/** Test data: the stand-in's latest app version and the country proxycheck.php names (tests put them back). */
public final class CatalogueEdit {

    public static void latest(ApiServer server, String version, String versionName) {
        synchronized (server) {
            server.catalogue.latest.version = version;
            server.catalogue.latest.versionName = versionName;
        }
    }

    public static void country(ApiServer server, String country) {
        synchronized (server) {
            server.catalogue.countries.get(0).country = country;
        }
    }
}
