// Stand-in for Minecraft's GameRenderer: keeps the stack shown by the item activation animation.
package net.minecraft.client.renderer;

import javax.annotation.Nullable;
import net.minecraft.world.item.ItemStack;

public class GameRenderer {
    @Nullable public ItemStack itemActivationItem;

    public void displayItemActivation(ItemStack stack) { itemActivationItem = stack; }
}
