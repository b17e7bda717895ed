// Stand-in for the app's server (see NorvezaServer): the endpoints of the user, sign-in and account.
package server;

import java.util.Map;

public class UserHandler extends PartHandler {

    public UserHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
    }
}
