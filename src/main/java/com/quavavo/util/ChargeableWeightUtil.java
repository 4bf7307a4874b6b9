/*
 * Computes chargeable weight as the larger of the actual weight and a volume-based weight whose
 * factor depends on the transport mode.
 */
package com.quavavo.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class ChargeableWeightUtil {
	
	public static final String MODA_AIR = "AIR";
	public static final String MODA_ROAD = "ROAD";
	public static final String MODA_SEA = "SEA";
	
	public static final BigDecimal AIR_DIVIDER = new BigDecimal("0.006");
	public static final BigDecimal ROAD_DIVIDER = new BigDecimal("0.004");
	public static final BigDecimal TON_DIVIDER = new BigDecimal("1");
	
	/**
	 * Air divides the volume by 0.006, rounded half-up to 2 decimals, so 0.3 gives 50.00, which
	 * beats a weight of 40. Sea compares the volume as it is. Any other mode, including null,
	 * counts as road: 0.3 / 0.004 gives 75.00. A null total throws NullPointerException.
	 */
	public static BigDecimal calculateChargeableWeight(BigDecimal totalWeight, BigDecimal totalVolume, String moda) {
		BigDecimal converted = null;
		if (MODA_AIR.equalsIgnoreCase(moda)) {
			converted = totalVolume.divide(AIR_DIVIDER, 2, RoundingMode.HALF_UP);
			return getBiggestAmount(converted, totalWeight);
		} else if (MODA_SEA.equalsIgnoreCase(moda)) {
			converted = totalVolume.multiply(TON_DIVIDER);
			return getBiggestAmount(converted, totalWeight);
		}
		
		// else road
		converted = totalVolume.divide(ROAD_DIVIDER, 2, RoundingMode.HALF_UP);
		
		return getBiggestAmount(converted, totalWeight);		
	}
	
	
	/**
	 * compareTo ignores scale and a tie returns value1, so 50.00 against 50 returns the converted
	 * 50.00.
	 */
	private static BigDecimal getBiggestAmount(BigDecimal value1, BigDecimal value2) {
        int comparison = value1.compareTo(value2);

        if(comparison < 0)
            return value2;
        else
            return value1;
    }
}
