// Stand-in for the app's server (see NorvezaServer): the endpoints of payment: buying, balance, recharge, monthly, tickets.
package server;

import java.util.Map;

public class PayHandler extends PartHandler {

    public PayHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
    }
}
