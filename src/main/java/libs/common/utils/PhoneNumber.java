/*
 * Checks phone number strings against regular expressions, maps an address to an area code by
 * matching place names, and reports whether a mobile network is available. Each regex check
 * compiles its pattern on every call and needs the whole string to match.
 */
package libs.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

public class PhoneNumber {
	public enum PhoneNumberType {
		PHONE, MOBLIE, WITHOUT_AREA_NUMBER, NONE
	}

	/**
	 * Returns true when any TYPE_MOBILE entry reports isAvailable. Every entry is checked.
	 */
	public static boolean isMobileNetworkAvailable(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] infos = connMgr.getAllNetworkInfo();
		boolean result = false;
		for (NetworkInfo info : infos) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				if (info.isAvailable()) {
					result = true;
				}
			}
		}
		return result;
	}

	private static boolean regexMatch(String pattern, String source) {
		return Pattern.compile(pattern).matcher(source).matches();
	}

	/**
	 * @param address
	 *            地址
	 * @return 地址的區碼
	 */
	public static String getAreaNumberByAddress(String address) {
		// AREA_NUMBER[i] pairs with PATTERN_ARR[i], and the first match wins, so order matters.
		// For example, the 金門縣烏坵鄉 pattern (0826) is tried before the broader 金門 one (082), and 南投
		// (049) before 台中 (04).
		String[] AREA_NUMBER = new String[] { "02", "049", "04", "037", "03",
				"05", "06", "07", "089", "0826", "082", "0836", "08" };

		String[] PATTERN_ARR = new String[] {
				".*((台|臺)北|(新北)|(基隆)|(龜山鄉迴龍))+.*",
				".*((南投)|(彰化縣芬園鄉)|(烏日區溪尾里))+.*",
				".*((台|臺)中|(彰化)|(卓蘭鎮))+.*",
				".*(苗栗)+.*",
				".*((桃園)|(新竹)|(花蓮)|(宜蘭))+.*",
				".*((嘉義)|(雲林))+.*",
				".*((台|臺)南|(澎湖))+.*",
				".*(高雄)+.*",
				".*((台|臺)東)+.*",
				".*(金門縣烏坵鄉)+.*",
				".*(金門)+.*",
				".*((馬祖)|(連江))+.*",
				".*(屏東)+.*" };

		for (int i = 0; i < PATTERN_ARR.length; ++i) {
			if (regexMatch(PATTERN_ARR[i], address)) {
				return AREA_NUMBER[i];
			}
		}
		// Returns null when no place name matches.
		return null;
	}

	public static boolean isMobilePhoneNumber(String num) {
		// Matches 09, two digits, then two groups of three digits with optional hyphens, such as
		// "0912-345-678".
		return regexMatch("09\\d{2}-?\\d{3}-?\\d{3}", num);
	}

	public static boolean isPhoneNumber(String num) {
		// Matches an area code of 0 plus 1 to 3 digits, with optional parentheses and hyphens,
		// such as "(02)2345-6789".
		return regexMatch("\\(?0\\d{1,3}\\)?-?\\d{3,4}-?\\d{3,4}", num);
	}

	public static boolean isPhoneNumberWithoutAreaNumber(String num) {
		// Matches 6 to 8 digits with an optional hyphen, such as "2345-6789".
		return regexMatch("\\d{3,4}-?\\d{3,4}", num);
	}

	public static boolean isValidNumber(String num) {
		return isPhoneNumber(num) || isMobilePhoneNumber(num) || isPhoneNumberWithoutAreaNumber(num);
	}

	/**
	 * Overlaps are decided by test order. "02345678" is WITHOUT_AREA_NUMBER, and "0912345678",
	 * which also fits the PHONE pattern, is tested as MOBLIE first.
	 */
	public static PhoneNumberType getPhoneNumberType(String num) {
		return isPhoneNumberWithoutAreaNumber(num) ?
				PhoneNumberType.WITHOUT_AREA_NUMBER : isMobilePhoneNumber(num) ? PhoneNumberType.MOBLIE : isPhoneNumber(num) ? PhoneNumberType.PHONE : PhoneNumberType.NONE;
	}
}
