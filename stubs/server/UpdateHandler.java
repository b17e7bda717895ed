// Stand-in for the app's server (see NorvezaServer): the endpoints of app update, hotfix and push.
// The hotfix check speaks the upgrade client's protocol: a 16-byte header, then the UpgParam
// message. The answer offers, for each requested component, the patch that data/hotfix.json lists
// for the app's version (its file under data/files, with its size and MD5), or no new version.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.uc.upgrade.pb.UpgradeProtocol;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

public class UpdateHandler extends PartHandler {
    private static final int HEADER_SIZE = 16;

    public UpdateHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
        routes.put("/upgrade/index.xhtml?from=pb_query", this::upgrade);
    }

    private Reply upgrade(Request request) throws Exception {
        byte[] body = request.getBody();
        // byte 2 = 0x1f marks a body encrypted by the security guard, which no one here can read
        if (body.length < HEADER_SIZE || body[2] == 0x1f) {
            return new Reply(400, "text/plain; charset=utf-8",
                    "expected an unencrypted upgrade request".getBytes(StandardCharsets.UTF_8));
        }
        UpgradeProtocol.UpgParam param =
                UpgradeProtocol.UpgParam.parseFrom(Arrays.copyOfRange(body, HEADER_SIZE, body.length));
        UpgradeProtocol.UpgRet.Builder answer = UpgradeProtocol.UpgRet.newBuilder();
        String appVersion = param.getPackInfo().getVer();
        for (UpgradeProtocol.Component component : param.getComponentsList()) {
            JsonObject patch = findPatch(appVersion, component.getName());
            if (patch == null) {
                continue;
            }
            String path = patch.get("file").getAsString();
            byte[] file = Files.readAllBytes(new File(new File(data.getDir(), "files"), path).toPath());
            answer.setUpdRst(4).addCompRet(UpgradeProtocol.ComponentRet.newBuilder()
                    .setName(component.getName())
                    .setVerName(patch.get("version").getAsString())
                    .setSecUrl(request.baseUrl() + "/files/" + path)
                    .setSize(file.length)
                    .setMd5(md5(file))
                    .build());
        }
        byte[] message = answer.build().toByteArray();
        byte[] framed = new byte[HEADER_SIZE + message.length];
        framed[0] = 0x60;
        framed[3] = (byte) 0xd0;
        System.arraycopy(message, 0, framed, HEADER_SIZE, message.length);
        return new Reply(200, "application/octet-stream", framed);
    }

    /** data/hotfix.json: {"patches": [{"appVersion", "component", "version", "file"}]}. */
    private JsonObject findPatch(String appVersion, String component) throws Exception {
        File list = new File(data.getDir(), "hotfix.json");
        if (!list.isFile()) {
            return null;
        }
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(list.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement element : root.getAsJsonArray("patches")) {
            JsonObject patch = element.getAsJsonObject();
            if (appVersion.equals(patch.get("appVersion").getAsString())
                    && component.equals(patch.get("component").getAsString())) {
                return patch;
            }
        }
        return null;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
