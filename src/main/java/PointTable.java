/**
 * Stand-in for the phone's billing: the game's charge points and whether each is paid. There is
 * no billing service here, so it always answers unpaid: every point stays chargeable and
 * pointValues (read by scripts as point[n]) stays 0.
 */
public class PointTable {
	/** The charge id of each point, by the number a script's chargePoint names. */
	static byte[] chargeIds = { 1, 2, 3 };
	/** 1 once a point is paid; nothing here ever pays one. */
	static int[] pointValues = new int[chargeIds.length];

	/** True while the point with this charge id is unpaid. */
	static boolean isChargeable(int id) {
		for (int i = 0; i < chargeIds.length; i++) {
			if (chargeIds[i] == id)
				return pointValues[i] == 0;
		}
		return false;
	}
}
