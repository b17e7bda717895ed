// Stand-in for the app's server (see NorvezaServer): the endpoints of the message centre and comments.
package server;

import java.util.Map;

public class MessageHandler extends PartHandler {

    public MessageHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
    }
}
