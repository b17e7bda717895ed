// Stand-in for the app's server (see NorvezaServer): the endpoints of the own-server ads.
package server;

import java.util.Map;

public class AdHandler extends PartHandler {

    public AdHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
    }
}
