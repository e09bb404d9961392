/*
 * Produces a long id from half of a random UUID, with the sign removed by Math.abs; a time-seeded
 * coin flip picks the lower or upper 64 bits.
 */
package br.usp.ime.mac0416.receitanet.util;

import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

public class IDGenerator {

	public static Long generate() {
		Random r = new Random(Calendar.getInstance().getTimeInMillis());
		if (r.nextBoolean()) {
			return Math.abs(UUID.randomUUID().getLeastSignificantBits());
		}
		
		return Math.abs(UUID.randomUUID().getMostSignificantBits());
	}
}
