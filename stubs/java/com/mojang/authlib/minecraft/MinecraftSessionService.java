// Stand-in for authlib's MinecraftSessionService: fills in an account's profile by UUID.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.yggdrasil.ProfileResult;
import java.util.UUID;
import javax.annotation.Nullable;

public interface MinecraftSessionService {
    @Nullable ProfileResult fetchProfile(UUID profileId, boolean requireSecure);
}
