package backend;

/**
 * The one place that joins the route modules to the server; BackendServer.start calls it.
 */
public final class Routes {

    private Routes() {
    }

    public static void registerAll(BackendServer s) {
        // Each route module adds one line here, e.g. SignRoutes.register(s);
        HomeRoutes.register(s);
        AddressRoutes.register(s);
        WalletRoutes.register(s);
        ProfileRoutes.register(s);
    }
}
