package com.norsaria.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The purpose of this class is to gather in a single class all the methods that may be used to operate convenient 
 * computations on numbers.
 */
public class NumberUtils {

	/**
	 * Default constructor. It is not used but defined to make sure that no instance can be built.
	 */
	private NumberUtils()
	{
		super();
	}

	/**
	 * Split an integer number into a list of individual digits, from the last digit to the first one. If the number
	 * is zero or negative an empty list is returned.
	 * 
	 * @param number
	 *            The number to process.
	 * @return a list of the individual digits of the number that are successively extracted using a modulo method.
	 */
	public static List<Integer> digits(final int number)
	{
		// 365 = 3 * 100 + 6 * 10 + 5.
		// 365 % 10 = 5 = last digit
		// 365 / 10 % 10 = 6 = middle digit
		// 365 / 100 % 10 = 3 = first digit
		final List<Integer> digits = new ArrayList<Integer>();
		// The least significant digit comes first, so reverse the list for reading order. Stopping
		// at zero gives an empty list for 0 rather than [0].
		for (int quotient = number; quotient > 0; quotient /= 10)
		{
			digits.add(quotient % 10);
		}

		return digits;
	}
}
