package backend;

/**
 * The one place that joins the route modules to the server; BackendServer.start calls it.
 */
public final class Routes {

    private Routes() {
    }

    public static void registerAll(BackendServer s) {
        SignRoutes.register(s);
        HomeRoutes.register(s);
        AddressRoutes.register(s);
        SettingsRoutes.register(s);
        WalletRoutes.register(s);
        PhotoRoutes.register(s);
        OrderRoutes.register(s);
        OrderingRoutes.register(s);
        ProfileRoutes.register(s);
    }
}
