// Stand-in of Minecraft's MerchantOffers: a trader's list of offers.
package net.minecraft.world.item.trading;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public static final Codec<MerchantOffers> CODEC = MerchantOffer.CODEC.listOf().xmap(MerchantOffers::new, offers -> offers);

    public MerchantOffers() {}

    private MerchantOffers(List<MerchantOffer> offers) { super(offers); }

    /** A deep copy: each offer copied. */
    public MerchantOffers copy() {
        MerchantOffers copy = new MerchantOffers();
        for (MerchantOffer offer : this) copy.add(offer.copy());
        return copy;
    }
}
