// Stand-in for Minecraft's Tiers: the vanilla tool materials the example and tests use, with their attack bonus.
package net.minecraft.world.item;

public enum Tiers implements Tier {
    WOOD(0), IRON(2), DIAMOND(3);

    private final float attackDamageBonus;

    Tiers(float attackDamageBonus) { this.attackDamageBonus = attackDamageBonus; }

    @Override public float getAttackDamageBonus() { return attackDamageBonus; }
}
