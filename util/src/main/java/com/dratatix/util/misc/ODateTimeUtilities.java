package com.dratatix.util.misc;

import com.olf.openjvs.ODateTime;
import com.olf.openjvs.OException;
import com.dratatix.util.exceptions.OLI_LIB_InvalidParameterException;

public class ODateTimeUtilities {

	/***
	 * compares two date times by date, then time
	 * 
	 * @return -1, 0 or 1 as the first is before, equal to or after the second
	 * @throws OLI_LIB_InvalidParameterException if one of them is null
	 */
	public static int compare(ODateTime first, ODateTime second)
			throws OException, OLI_LIB_InvalidParameterException {
		if (first == null || second == null) {
			throw new OLI_LIB_InvalidParameterException(
					"Unable to compare a date time with null");
		}
		// Time only breaks ties, since it orders moments within a single date.
		int result = Integer.compare(first.getDate(), second.getDate());
		if (result == 0) {
			result = Integer.compare(first.getTime(), second.getTime());
		}
		return result;
	}

	/***
	 * @return the seconds from start to end (negative if end is before start)
	 */
	public static int getSecondsBetweenGMT(ODateTime start, ODateTime end)
			throws OException {
		// Each day of difference counts as 86400 seconds, e.g. dates one day apart with start time
		// 3600 and end time 0 give 86400 - 3600 = 82800.
		return (end.getDate() - start.getDate()) * 86400 + end.getTime()
				- start.getTime();
	}
}
