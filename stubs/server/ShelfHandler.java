// Stand-in for the app's server (see NorvezaServer): the endpoints of the bookshelf and read history.
package server;

import java.util.Map;

public class ShelfHandler extends PartHandler {

    public ShelfHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
    }
}
