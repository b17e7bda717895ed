// Stand-in for the app's server (see NorvezaServer): the endpoints of the bookstore, category, ranking and search.
package server;

import java.util.Map;

public class StoreHandler extends PartHandler {

    public StoreHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
    }
}
