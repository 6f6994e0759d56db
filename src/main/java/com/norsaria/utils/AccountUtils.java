package com.norsaria.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

/**
 * Helpers about the accounts of the device (needs the GET_ACCOUNTS permission).
 */
public class AccountUtils {

	private AccountUtils() {
		//not called
	}

	/**
	 * Name of the first account of the device that is an email address, or "" when there is none.
	 */
	public static String getEmail(Context context) {
		Account[] accounts = AccountManager.get(context).getAccounts();
		for (Account account : accounts) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				return account.name;
			}
		}
		return "";
	}
}
