/**
 * One item of /item.dat, as GameScreen2.loadItems reads it. useType 1 is used on pickup; 0 and 2
 * go to the inventory.
 */
public class Goods {
	String name;
	String description;
	short icon;
	short price;
	short sellPrice;
	/** Heals this much hp when used. */
	short hpBonus;
	/** Adds this much rage when used. */
	short mpBonus;
	short attackBonus;
	short defenseBonus;
	short duration;
	short useType;
	/** Read by Actor.applyItem; item.dat has no column for them, so they stay 0. */
	int expGain, hpGain;
}
