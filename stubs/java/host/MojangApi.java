// Stand-in for Mojang's web API (name to UUID) and session server (UUID to profile with textures), on loopback.
package host;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.yggdrasil.ProfileResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MojangApi implements MinecraftSessionService, AutoCloseable {
    private static final String LOOKUP = "/users/profiles/minecraft/";

    private record Account(String name, UUID id, String skinUrl, boolean slim) {}

    private final Map<String, Account> byName = new ConcurrentHashMap<>();
    private final Map<UUID, Account> byId = new ConcurrentHashMap<>();
    private final HttpServer server;

    public MojangApi() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(LOOKUP, this::lookUp);
        server.start();
    }

    /** The base URL to hand to the echoclones.mojangApi setting. */
    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void addAccount(String name, UUID id, String skinUrl, boolean slim) {
        Account account = new Account(name, id, skinUrl, slim);
        byName.put(name.toLowerCase(Locale.ROOT), account);
        byId.put(id, account);
    }

    private void lookUp(HttpExchange exchange) throws IOException {
        Account account = byName.get(exchange.getRequestURI().getPath().substring(LOOKUP.length()).toLowerCase(Locale.ROOT));
        if (account == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = String.format("{\"id\": \"%s\", \"name\": \"%s\"}", account.id().toString().replace("-", ""), account.name())
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    @Override
    public ProfileResult fetchProfile(UUID profileId, boolean requireSecure) {
        Account account = byId.get(profileId);
        if (account == null) return null;
        // Lacks the timestamp field that Mojang's session server puts in this textures value.
        String textures = String.format("{\"profileId\": \"%s\", \"profileName\": \"%s\", \"textures\": {\"SKIN\": {\"url\": \"%s\"%s}}}",
                account.id().toString().replace("-", ""), account.name(), account.skinUrl(),
                account.slim() ? ", \"metadata\": {\"model\": \"slim\"}" : "");
        GameProfile profile = new GameProfile(account.id(), account.name());
        profile.getProperties().put("textures", new Property("textures", Base64.getEncoder().encodeToString(textures.getBytes(StandardCharsets.UTF_8))));
        return new ProfileResult(profile);
    }

    @Override public void close() { server.stop(0); }
}
