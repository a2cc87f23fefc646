package com.telravio.agent.samsung.utils;

import android.app.enterprise.Account;
import android.text.TextUtils;

public final class CompareUtil {
	private static final String TAG = "CompareUtil";

	private CompareUtil() {

	}

	/**
	 * Returns 0 only when the email matches the account's mEmailAddress and -1 otherwise, which is
	 * enough for the equality check in isDuplicate.
	 */
	public static final class ComparableEmailAccount implements Comparable<Account> {

		private String mEmail;

		public ComparableEmailAccount(String email) {
			mEmail = email;
		}

		@Override
		public int compareTo(Account another) {
			// TextUtils.equals treats two null values as equal.
			return TextUtils.equals(mEmail, another.mEmailAddress) ? 0 : -1;
		}
	}

	/**
	 * Checks whether any of the source items compares equal to the target.
	 * 
	 * @return true when target is equal to one of the source items
	 */
	public static <T, V> boolean isDuplicate(Comparable<V> target, @SuppressWarnings("unchecked") V... source) {
		// A null array and an empty array both return false.
		if (source != null) {
			for (V item : source) {
				if (target.compareTo(item) == 0) {
					LogUtil.debug(TAG, "checkAccountWasDuplicate");
					return true;
				}
			}
			LogUtil.debug(TAG, "checkAccountNotDuplicate");
			return false;
		} else {
			LogUtil.debug(TAG, "checkNoValueToCompare");
			return false;
		}
	}
}
