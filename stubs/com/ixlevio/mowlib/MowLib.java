// Replacement of mowlib's mod class: registers the library's components, transport types and items.
package com.ixlevio.mowlib;

import com.ixlevio.mowlib.items.CBColorPickerItem;
import com.ixlevio.mowlib.items.tools.FilterToolItem;
import com.ixlevio.mowlib.registry.MowLibDataComponents;
import com.ixlevio.mowlib.transport.TransportTypes;
import com.ixlevio.mowlib.workcard.WorkCardItem;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("mowlib")
public class MowLib {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mowlib");
    public static final DeferredItem<FilterToolItem> FILTER_TOOL = ITEMS.registerItem("filter_tool", FilterToolItem::new);
    public static final DeferredItem<CBColorPickerItem> COLOR_PICKER = ITEMS.registerItem("color_picker", CBColorPickerItem::new);
    public static final DeferredItem<WorkCardItem> WORK_CARD = ITEMS.registerItem("work_card", WorkCardItem::new);

    public MowLib(IEventBus modBus, ModContainer container) {
        MowLibDataComponents.COMPONENTS.register(modBus);
        TransportTypes.TYPES.register(modBus);
        ITEMS.register(modBus);
    }
}
