// Stand-in for Minecraft's SkinManager: the skin a profile's textures property names, or a default chosen from the UUID.
package net.minecraft.client.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    public PlayerSkin getInsecureSkin(GameProfile profile) {
        for (Property textures : profile.getProperties().get("textures")) {
            try {
                String json = new String(Base64.getDecoder().decode(textures.value()), StandardCharsets.UTF_8);
                JsonObject skin = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("textures").getAsJsonObject("SKIN");
                String url = skin.get("url").getAsString();
                boolean slim = skin.has("metadata") && "slim".equals(skin.getAsJsonObject("metadata").get("model").getAsString());
                // Returned at once; Minecraft's gives the default skin until the download
                // finishes.
                return new PlayerSkin(ResourceLocation.withDefaultNamespace("skins/" + url.substring(url.lastIndexOf('/') + 1)),
                        slim ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE);
            } catch (RuntimeException malformed) {
                break;
            }
        }
        // Only two defaults, chosen by hash parity; Minecraft has several.
        return Math.floorMod(profile.getId().hashCode(), 2) == 0
                ? new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/slim/alex.png"), PlayerSkin.Model.SLIM)
                : new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"), PlayerSkin.Model.WIDE);
    }
}
