package com.dratatix.util.enumerations;

/**
 * A means to specify the granularity of a certain entity.
 */
public enum INTERVAL_GRANULARITY {
	/**
	 * Only ThreeMin through Weekly have a fixed length in seconds; Yearly, Quaterly and Monthly do
	 * not.
	 */
	Yearly, Quaterly, Monthly, Weekly, Daily, Hourly, QuarterHourly, ThreeMin;
	/**
	 * Return the number of seconds in one 'unit' of the frequency.
	 * 
	 * @return Return the number of seconds in one 'unit' of the frequency. If the value is not available -1 is returned
	 */
	public int toSeconds(){		
		// Callers must check for -1 before using the result as a duration.
		switch (this) {
		case ThreeMin:
			return 60 * 3;
		case QuarterHourly:
			return 60 * 15;
		case Hourly:
			return 60 * 60;
		case Daily:
			// For example, 24 * 60 * 60 = 86400 seconds.
			return 24 * 60 * 60;
		case Weekly:
			return 7 * 24 * 60 * 60;
		default:
			return -1;
		}
	}
	
	
}
