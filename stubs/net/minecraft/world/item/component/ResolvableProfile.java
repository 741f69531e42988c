// Stand-in of Minecraft's ResolvableProfile: the player profile a head shows.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.UUIDUtil;

public record ResolvableProfile(GameProfile profile) {
    /**
     * Only id and name are stored; Minecraft's codec also keeps profile properties such as skin
     * textures.
     */
    public static final Codec<ResolvableProfile> CODEC = RecordCodecBuilder.<GameProfile>create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("id").forGetter(GameProfile::id),
            Codec.STRING.fieldOf("name").forGetter(GameProfile::name)
    ).apply(i, GameProfile::new)).xmap(ResolvableProfile::new, ResolvableProfile::profile);

    public static ResolvableProfile createResolved(GameProfile profile) { return new ResolvableProfile(profile); }
}
