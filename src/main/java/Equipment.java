/**
 * One equipment piece of /equip.dat, as GameScreen2.loadEquips reads it; slot is the equipment
 * slot it is worn in.
 */
public class Equipment {
	String name;
	String description;
	short icon;
	short slot;
	short price;
	short sellPrice;
	short attack;
	short defense;
	short hpBonus;
	short mpBonus;
	short critRate;
	short level;
}
