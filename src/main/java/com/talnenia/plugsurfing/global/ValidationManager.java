package com.talnenia.plugsurfing.global;

import java.util.Calendar;

/**
 * The field checks of the app's forms.
 */
public class ValidationManager {

	public static boolean isValidUsername(String username) {
		return username != null && username.trim().length() > 0;
	}

	/** A new user name: 3 to 30 letters, digits, dots, dashes or underscores. */
	public static boolean isValidRegUsername(String username) {
		return username != null && username.matches("[A-Za-z0-9._-]{3,30}");
	}

	/** At least 6 characters. */
	public static boolean isValidPassword(String password) {
		return password != null && password.length() >= 6;
	}

	public static boolean isValidEmail(String email) {
		return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
	}

	/** 12 to 19 digits whose Luhn checksum holds; spaces are ignored. */
	public static boolean isValidCardNumber(String number) {
		if (number == null)
			return false;
		String digits = number.replace(" ", "");
		if (!digits.matches("[0-9]{12,19}"))
			return false;
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			int digit = digits.charAt(digits.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit *= 2;
				if (digit > 9)
					digit -= 9;
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	public static boolean isValidCVC(String cvc) {
		return cvc != null && cvc.matches("[0-9]{3,4}");
	}

	public static boolean isValidExpirationMonth(String month) {
		return month != null && month.matches("[0-9]{1,2}") && Integer.parseInt(month) >= 1
				&& Integer.parseInt(month) <= 12;
	}

	/** A four-digit year, this one or one of the next twenty. */
	public static boolean isValidExpirationYear(String year) {
		if (year == null || !year.matches("[0-9]{4}"))
			return false;
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		return Integer.parseInt(year) >= thisYear && Integer.parseInt(year) <= thisYear + 20;
	}

	public static boolean isValidCardholderName(String name) {
		return name != null && name.trim().length() >= 2;
	}
}
