package com.garralio.until;

public class Phone {

	// A mainland China mobile number: 11 digits, 1 then 3-9.
	public static boolean isPhoneNumberValid(String number) {
		return number.matches("1[3-9]\\d{9}");
	}
}
