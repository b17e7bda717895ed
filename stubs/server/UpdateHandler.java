// Stand-in for the app's server (see NorvezaServer): the endpoints of app update, hotfix and push.
package server;

import java.util.Map;

public class UpdateHandler extends PartHandler {

    public UpdateHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
    }
}
