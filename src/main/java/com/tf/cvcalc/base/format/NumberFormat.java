/*
 * Renders values as text under a spreadsheet format code, parsing the unchanging code again on
 * every call. sections() cuts the code at top-level ';', tokenize() turns one section into Tokens
 * (turning m and mm into minutes where they fit), and typeOf() classifies those tokens. format()
 * picks a section by sign or zero and routes it to the General/text path, to formatDateTokens()
 * with toDate(), or to formatNumberTokens(), which hands 'n/d' layouts to formatFraction().
 * formatText() and formatBoolean() use only the text section, and the static helpers build a new
 * format for each call.
 */
package com.tf.cvcalc.base.format;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * A number format: renders numbers, dates, booleans and text under a format code such as
 * "#,##0.00", "0%", "m/d/yyyy h:mm" or "0;(0);\"zero\";@". Up to four sections are separated by
 * ';' (positive, negative, zero, text). Date and time sections read the value as a day serial in
 * the 1900 date system (1 is 1900-01-01, with the leap day 1900-02-29 at 60) or the 1904 one
 * (0 is 1904-01-01). The code is the {@link #toString()} of the format.
 */
public class NumberFormat {

	/** Format type codes, as returned by {@link #getFormatType()}. */
	public static final int TYPE_GENERAL = 0;
	public static final int TYPE_NUMBER = 1;
	public static final int TYPE_DATE = 2;
	public static final int TYPE_TIME = 3;
	public static final int TYPE_DATE_TIME = 4;
	public static final int TYPE_TEXT = 5;
	public static final int TYPE_PERCENT = 6;

	/**
	 * "mmm" takes the first three letters of a month, "mmmm" the whole name and five or more m's
	 * the first letter. DAYS is indexed by toDate's weekday, where 0 is Sunday.
	 */
	private static final String[] MONTHS = { "January", "February", "March", "April", "May", "June", "July",
			"August", "September", "October", "November", "December" };
	private static final String[] DAYS = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
			"Saturday" };

	private final String code;

	public NumberFormat() {
		this("General");
	}

	public NumberFormat(String code) {
		this.code = code;
	}

	public String toString() {
		return code;
	}

	// ---------------------------------------------------------------- type tests

	/** The type code of this format's first section. */
	public int getFormatType() {
		// sections() always returns at least one entry, so get(0) holds even for "", which has no
		// tokens and is TYPE_GENERAL. Only the first section is read: "0;@" is TYPE_NUMBER.
		return typeOf(tokenize((String) sections(code).get(0)));
	}

	public static boolean isDateOrTimeFormat(int type) {
		return type == TYPE_DATE || type == TYPE_TIME || type == TYPE_DATE_TIME;
	}

	public static boolean isDateAndTimeFormat(int type) {
		return type == TYPE_DATE_TIME;
	}

	public static boolean isDateOnlyFormat(int type) {
		return type == TYPE_DATE;
	}

	public static boolean isTimeOnlyFormat(int type) {
		return type == TYPE_TIME;
	}

	public static boolean isNumberFormat(int type) {
		return type == TYPE_NUMBER || type == TYPE_PERCENT;
	}

	/** The alternate number format is the percent format, whose plain text keeps the percent. */
	public static boolean isAlternateFormat(int type) {
		return type == TYPE_PERCENT;
	}

	// ---------------------------------------------------------------- plain texts

	/**
	 * Plain text of a number, up to 15 significant digits; with alternate, as a percent.
	 * For example 2.0 gives "2", 0.125 gives "0.125" and, with alternate, "12.5%".
	 */
	public static String toDisplayText(double value, boolean alternate) {
		if (alternate) {
			return plainText(value * 100) + "%";
		}
		return plainText(value);
	}

	/** Date text ("m/d/yyyy") of a day serial. */
	public static String formatDate(double value, boolean date1904) {
		return new NumberFormat("m/d/yyyy").format(value, date1904);
	}

	/** Time text ("h:mm:ss AM/PM") of a day serial. */
	public static String formatTime(double value, boolean date1904) {
		return new NumberFormat("h:mm:ss AM/PM").format(value, date1904);
	}

	/** Date and time text ("m/d/yyyy h:mm:ss AM/PM") of a day serial. */
	public static String formatDateTime(double value, boolean date1904) {
		return new NumberFormat("m/d/yyyy h:mm:ss AM/PM").format(value, date1904);
	}

	private static String plainText(double value) {
		// The BigDecimal constructor rejects NaN and infinities, so these keep Java's own text,
		// such as "Infinity".
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return Double.toString(value);
		}
		if (value == 0) {
			return "0";
		}
		// The exact binary value is rounded to 15 significant digits, so 0.1 + 0.2
		// (0.30000000000000004) becomes 0.3 once the trailing zeros are stripped.
		BigDecimal bd = new BigDecimal(value).round(new MathContext(15, RoundingMode.HALF_UP)).stripTrailingZeros();
		// exp is the power of ten of the leading digit: 1234.5 has precision 5 and scale 1, so exp
		// is 3. Plain notation covers exp -9 to 14. Otherwise 1E15 gives "1E+15" and 1.23E-10
		// gives "1.23E-10", with at least two exponent digits.
		int exp = bd.precision() - bd.scale() - 1;
		if (exp >= 15 || exp < -9) {
			BigDecimal mant = bd.movePointLeft(exp);
			String sign = exp < 0 ? "-" : "+";
			int e = Math.abs(exp);
			return mant.toPlainString() + "E" + sign + (e < 10 ? "0" : "") + e;
		}
		return bd.toPlainString();
	}

	// ---------------------------------------------------------------- formatting

	/** Renders a number under this format; date sections use the given date system. */
	public char[] formatNumber(double value, boolean date1904) {
		return format(value, date1904).toCharArray();
	}

	/** Renders TRUE or FALSE through the text section of this format, if it has one. */
	public char[] formatBoolean(boolean value) {
		return formatText(value ? "TRUE" : "FALSE");
	}

	/** Renders a text through the text section ('@') of this format, if it has one. */
	public char[] formatText(String text) {
		// With four or more sections the fourth is used whether or not it holds '@', so
		// "0;0;0;\"x\"" turns any text into "x". With fewer sections only a first section of
		// TYPE_TEXT applies, so "0;@" returns the text unchanged.
		List sections = sections(code);
		List tokens = null;
		if (sections.size() >= 4) {
			tokens = tokenize((String) sections.get(3));
		} else {
			List first = tokenize((String) sections.get(0));
			if (typeOf(first) == TYPE_TEXT) {
				tokens = first;
			}
		}
		if (tokens == null) {
			return text.toCharArray();
		}
		StringBuffer sb = new StringBuffer();
		// Each '@' inserts the text and literals are copied; digit, date and other tokens write
		// nothing.
		for (int i = 0; i < tokens.size(); i++) {
			Token t = (Token) tokens.get(i);
			if (t.kind == Token.TEXT) {
				sb.append(text);
			} else if (t.kind == Token.LITERAL) {
				sb.append(t.text);
			}
		}
		return sb.toString().toCharArray();
	}

	private String format(double value, boolean date1904) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return plainText(value);
		}
		List sections = sections(code);
		String section = (String) sections.get(0);
		boolean negative = value < 0;
		boolean sign = negative;
		// A negative value with a second section is negated and loses its sign, since that section
		// writes its own marks: "0;(0)" renders -5 as "(5)". With one section the sign is kept and
		// written as a leading '-'.
		if (negative && sections.size() >= 2) {
			section = (String) sections.get(1);
			value = -value;
			sign = false;
		} else if (value == 0 && sections.size() >= 3) {
			section = (String) sections.get(2);
		}
		List tokens = tokenize(section);
		int type = typeOf(tokens);
		// The plain absolute value goes at the first General or '@' token, literals are kept and
		// everything else is dropped, so a section of literals only prints no number. The sign
		// comes before everything: "\"Total: \"General" renders -3 as "-Total: 3".
		if (type == TYPE_GENERAL || type == TYPE_TEXT) {
			String general = plainText(Math.abs(value));
			StringBuffer sb = new StringBuffer(sign ? "-" : "");
			boolean placed = false;
			for (int i = 0; i < tokens.size(); i++) {
				Token t = (Token) tokens.get(i);
				if (t.kind == Token.LITERAL) {
					sb.append(t.text);
				} else if (!placed && (t.kind == Token.GENERAL || t.kind == Token.TEXT)) {
					sb.append(general);
					placed = true;
				}
			}
			return sb.toString();
		}
		if (isDateOrTimeFormat(type)) {
			// Serials below 0 or after 9999-12-31 print as plain numbers: "m/d/yyyy" renders -1 as
			// "-1".
			if (!DateUtil.isValidDate(date1904, value)) {
				return plainText(value);
			}
			return formatDateTokens(tokens, value, date1904);
		}
		return formatNumberTokens(tokens, Math.abs(value), sign);
	}

	/**
	 * Works in four steps: it records which placeholders belong to the integer, fraction and
	 * exponent parts and which commas group or scale; it scales and rounds the value with
	 * BigDecimal; it fills out[] slot by slot; and it joins out[] with the fixed tokens.
	 */
	private static String formatNumberTokens(List tokens, double value, boolean sign) {
		// A '/' literal right after a digit placeholder, with a token after it, makes the section
		// a fraction, as in "# ?/?".
		for (int i = 1; i + 1 < tokens.size(); i++) {
			if (((Token) tokens.get(i)).text.equals("/") && ((Token) tokens.get(i - 1)).kind == Token.DIGIT) {
				return formatFraction(tokens, value, sign, i);
			}
		}
		// Find the digit placeholders of the integer, fraction and exponent parts.
		int dot = -1;
		int exp = -1;
		List intDigits = new ArrayList();
		List fracDigits = new ArrayList();
		List expDigits = new ArrayList();
		boolean grouping = false;
		int scale = 0;
		for (int i = 0; i < tokens.size(); i++) {
			Token t = (Token) tokens.get(i);
			if (t.kind == Token.DOT && dot < 0 && exp < 0) {
				dot = i;
			} else if (t.kind == Token.EXP) {
				exp = i;
			} else if (t.kind == Token.PERCENT) {
				// Each '%' multiplies again: "0%" turns 0.25 into 25, and "0%%" turns it into
				// 2500.
				value *= 100;
			} else if (t.kind == Token.DIGIT) {
				(exp >= 0 ? expDigits : dot >= 0 ? fracDigits : intDigits).add(Integer.valueOf(i));
			} else if (t.kind == Token.COMMA && exp < 0 && !intDigits.isEmpty()) {
				// A comma after an integer placeholder and before the exponent turns on grouping
				// when a digit follows before the point ("#,##0"). Otherwise it divides by 1000
				// once per comma: "0.0,," renders 1234567 as "1.2".
				if (dot < 0 && nextIsDigit(tokens, i)) {
					grouping = true;
				} else {
					scale++;
				}
			}
		}
		for (int i = 0; i < scale; i++) {
			value /= 1000;
		}
		int exponent = 0;
		int step = 1;
		// The exponent leaves intPlaces digits before the point. For "0.00E+00" with 12345,
		// floor(log10) is 4, so the value becomes 1.2345, rounds to 1.23 and prints as "1.23E+04".
		if (exp >= 0 && value != 0) {
			int intPlaces = Math.max(1, intDigits.size());
			exponent = (int) Math.floor(Math.log10(value)) - (intPlaces - 1);
			// For "##0.0E+0" with 12345, the exponent starts at 4 - 2 = 2 and becomes floorDiv(2 +
			// 2, 3) * 3 = 3, which gives "12.3E+3".
			if (!intDigits.isEmpty() && ((Token) tokens.get(((Integer) intDigits.get(0)).intValue())).text.equals("#")) {
				// "##0.0E+0" (engineering): the exponent is a multiple of the integer places
				step = intPlaces;
				exponent = Math.floorDiv(exponent + intPlaces - 1, step) * step;
			}
			value = value / Math.pow(10, exponent);
		}
		BigDecimal bd = new BigDecimal(value).setScale(fracDigits.size(), RoundingMode.HALF_UP);
		// For "0.0E+0" with 9.96, the value first rounds to 10.0; the exponent then grows by one
		// step and 0.996 is rounded again to give "1.0E+1".
		if (exp >= 0 && bd.precision() - bd.scale() > Math.max(1, intDigits.size())) {
			// rounding carried into a new digit
			exponent += step;
			bd = new BigDecimal(value / Math.pow(10, step)).setScale(fracDigits.size(), RoundingMode.HALF_UP);
		}
		String digits = bd.toPlainString();
		int p = digits.indexOf('.');
		String intPart = p < 0 ? digits : digits.substring(0, p);
		String fracPart = p < 0 ? "" : digits.substring(p + 1);
		// A value that rounds to zero drops its sign: -0.001 under "0.00" shows "0.00".
		if (bd.signum() == 0) {
			sign = false;
		}
		// A zero integer part is blanked, so '#' shows nothing and '0' pads: 0.5 is ".50" under
		// "#.00" and "0.50" under "0.00".
		if (intPart.equals("0")) {
			intPart = "";
		}

		String[] out = new String[tokens.size()];
		// Integer digits: right to left over the placeholders, the first one takes the rest.
		if (grouping) {
			// zeros counts the placeholders from the first '0' on, which sets the minimum integer
			// width. Commas go in every three digits from the right, and the whole string fills
			// the first placeholder: "000,000" renders 42 as "000,042".
			int zeros = 0;
			for (int i = 0; i < intDigits.size(); i++) {
				if (((Token) tokens.get(((Integer) intDigits.get(i)).intValue())).text.equals("0")) {
					zeros = intDigits.size() - i;
					break;
				}
			}
			StringBuffer s = new StringBuffer(intPart);
			while (s.length() < zeros) {
				s.insert(0, '0');
			}
			for (int i = s.length() - 3; i > 0; i -= 3) {
				s.insert(i, ',');
			}
			for (int i = 0; i < intDigits.size(); i++) {
				out[((Integer) intDigits.get(i)).intValue()] = i == 0 ? s.toString() : "";
			}
		} else {
			// "00" renders 123 as "123": the last placeholder takes 3 and the first takes the
			// remaining "12". "000" renders 5 as "005".
			int end = intPart.length();
			for (int i = intDigits.size() - 1; i >= 0; i--) {
				int at = ((Integer) intDigits.get(i)).intValue();
				String ph = ((Token) tokens.get(at)).text;
				if (i == 0) {
					out[at] = end > 0 ? intPart.substring(0, end) : pad(ph);
				} else if (end > 0) {
					out[at] = intPart.substring(end - 1, end);
					end--;
				} else {
					out[at] = pad(ph);
				}
			}
		}
		// Fraction digits: left to right; trailing zeros drop for '#' and become spaces for '?'.
		int last = -1;
		// last is the last fraction digit to show, meaning one that is not 0 or that sits on a '0'
		// placeholder: 1.5 is "1.5" under "0.0#" and "1.5 " under "0.??".
		for (int i = 0; i < fracDigits.size(); i++) {
			String ph = ((Token) tokens.get(((Integer) fracDigits.get(i)).intValue())).text;
			if (fracPart.charAt(i) != '0' || ph.equals("0")) {
				last = i;
			}
		}
		for (int i = 0; i < fracDigits.size(); i++) {
			int at = ((Integer) fracDigits.get(i)).intValue();
			out[at] = i <= last ? fracPart.substring(i, i + 1) : pad(((Token) tokens.get(at)).text);
		}
		// Exponent digits.
		if (exp >= 0) {
			// All exponent digits go to the first exponent placeholder, zero-padded to the
			// placeholder count. '+' is written unless the code used "E-", which shows only minus
			// signs: "0E-0" renders 1000 as "1E3".
			String e = String.valueOf(Math.abs(exponent));
			while (e.length() < expDigits.size()) {
				e = "0" + e;
			}
			Token t = (Token) tokens.get(exp);
			out[exp] = "E" + (exponent < 0 ? "-" : t.text.equals("-") ? "" : "+");
			for (int i = 0; i < expDigits.size(); i++) {
				out[((Integer) expDigits.get(i)).intValue()] = i == 0 ? e : "";
			}
		}
		StringBuffer sb = new StringBuffer(sign ? "-" : "");
		for (int i = 0; i < tokens.size(); i++) {
			Token t = (Token) tokens.get(i);
			if (out[i] != null) {
				sb.append(out[i]);
			} else if (t.kind == Token.DOT) {
				sb.append('.');
			} else if (t.kind == Token.PERCENT) {
				sb.append('%');
			} else if (t.kind == Token.LITERAL) {
				sb.append(t.text);
			}
		}
		return sb.toString();
	}

	/**
	 * A fraction such as "# ?/?" or "# ?/8": the whole part goes to the placeholders before the
	 * numerator, the rest becomes the closest fraction whose denominator fits the denominator
	 * placeholders (or equals the written denominator).
	 */
	private static String formatFraction(List tokens, double value, boolean sign, int slash) {
		// numStart backs up over the numerator placeholders. denEnd passes the denominator
		// placeholders, or a written denominator starting with 1 to 9, whose digits are collected
		// in fixed.
		int numStart = slash;
		while (numStart > 0 && ((Token) tokens.get(numStart - 1)).kind == Token.DIGIT) {
			numStart--;
		}
		int denEnd = slash + 1;
		StringBuffer fixed = new StringBuffer();
		while (denEnd < tokens.size() && (((Token) tokens.get(denEnd)).kind == Token.DIGIT
				|| ((Token) tokens.get(denEnd)).text.matches("[1-9]") || fixed.length() > 0
				&& ((Token) tokens.get(denEnd)).text.matches("[0-9]"))) {
			Token t = (Token) tokens.get(denEnd);
			if (t.kind == Token.LITERAL) {
				fixed.append(t.text);
			}
			denEnd++;
		}
		boolean hasInt = false;
		for (int i = 0; i < numStart; i++) {
			hasInt |= ((Token) tokens.get(i)).kind == Token.DIGIT;
		}
		// Without a placeholder before the numerator, the whole value becomes the fraction: "?/?"
		// renders 1.25 as "5/4".
		long whole = hasInt ? (long) Math.floor(value) : 0;
		double frac = value - whole;
		long num = 0;
		long den = 1;
		if (fixed.length() > 0) {
			// A written denominator is used as it stands, without reducing: "# ?/8" renders 2.3 as
			// "2 2/8".
			den = Long.parseLong(fixed.toString());
			num = Math.round(frac * den);
		} else {
			// n placeholders allow denominators up to 10^n - 1, and every one is tried. The 1e-12
			// slack keeps the smallest denominator on ties, so "# ?/?" renders 2.3333 as "2 1/3".
			long maxDen = (long) Math.pow(10, denEnd - slash - 1) - 1;
			double best = Double.MAX_VALUE;
			for (long d = 1; d <= maxDen; d++) {
				long n = Math.round(frac * d);
				double err = Math.abs(frac - (double) n / d);
				if (err < best - 1e-12) {
					best = err;
					num = n;
					den = d;
				}
			}
		}
		// A fraction that rounds to 1 carries into the whole part: 0.98 under "# ?/?" best matches
		// 1/1, so it shows "1" followed by blanks.
		if (hasInt && num == den) {
			whole++;
			num = 0;
		}
		StringBuffer sb = new StringBuffer(sign ? "-" : "");
		boolean intDone = false;
		for (int i = 0; i < tokens.size(); i++) {
			Token t = (Token) tokens.get(i);
			if (i == numStart) {
				// A zero fraction next to a whole part becomes blanks of the same width. The
				// numerator is right-aligned and the denominator left-aligned to their placeholder
				// counts, and i then jumps past the denominator.
				String n = num == 0 && hasInt ? "" : String.valueOf(num);
				String d = num == 0 && hasInt ? "" : fixed.length() > 0 ? fixed.toString() : String.valueOf(den);
				sb.append(padLeft(n, slash - numStart)).append(num == 0 && hasInt ? " " : "/");
				sb.append(padRight(d, fixed.length() > 0 ? d.length() : denEnd - slash - 1));
				i = denEnd - 1;
			} else if (t.kind == Token.DIGIT) {
				if (!intDone) {
					// The whole part is written once, at the first integer placeholder. When it is
					// 0 but a fraction follows, the placeholder pads instead: 0.5 under "# ?/?"
					// gives " 1/2".
					sb.append(whole != 0 || num == 0 ? String.valueOf(whole) : pad(t.text));
					intDone = true;
				}
			} else if (t.kind == Token.LITERAL) {
				sb.append(t.text);
			}
		}
		return sb.toString();
	}

	private static String padLeft(String s, int width) {
		while (s.length() < width) {
			s = " " + s;
		}
		return s;
	}

	private static String padRight(String s, int width) {
		while (s.length() < width) {
			s = s + " ";
		}
		return s;
	}

	private static boolean nextIsDigit(List tokens, int i) {
		return i + 1 < tokens.size() && ((Token) tokens.get(i + 1)).kind == Token.DIGIT;
	}

	private static String pad(String placeholder) {
		return placeholder.equals("0") ? "0" : placeholder.equals("?") ? " " : "";
	}

	/**
	 * Scans for AM/PM and the seconds fraction first, since both change how other tokens print,
	 * then splits the rounded time and writes each token.
	 */
	private static String formatDateTokens(List tokens, double value, boolean date1904) {
		boolean ampm = false;
		int fracDigits = 0;
		for (int i = 0; i < tokens.size(); i++) {
			Token t = (Token) tokens.get(i);
			if (t.kind == Token.AMPM) {
				ampm = true;
			} else if (t.kind == Token.SECFRAC) {
				fracDigits = t.text.length() - 1;
			}
		}
		// Time of day rounded to the shown precision of the seconds.
		double unit = Math.pow(10, fracDigits);
		// Rounding happens in ticks before the days are split off, so a time that rounds up to
		// midnight moves the date: 1.99999999 under "m/d h:mm:ss" prints day 2 at 0:00:00.
		long ticks = Math.round(value * 86400 * unit);
		long days = (long) Math.floor(ticks / (86400 * unit));
		long dayTicks = ticks - (long) (days * 86400 * unit);
		long secs = (long) (dayTicks / unit);
		long frac = dayTicks - (long) (secs * unit);
		int hour = (int) (secs / 3600);
		int minute = (int) (secs / 60 % 60);
		int second = (int) (secs % 60);
		int[] ymd = toDate((int) days, date1904);

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < tokens.size(); i++) {
			Token t = (Token) tokens.get(i);
			String s = t.text;
			int n = s.length();
			switch (t.kind) {
			case Token.LITERAL:
				sb.append(s);
				break;
			case Token.YEAR:
				sb.append(n <= 2 ? two(ymd[0] % 100) : String.valueOf(ymd[0]));
				break;
			case Token.MONTH:
				// m, mm, mmm and mmmm give 1, 01, Jan and January; five or more give J.
				sb.append(n == 1 ? String.valueOf(ymd[1]) : n == 2 ? two(ymd[1])
						: n == 3 ? MONTHS[ymd[1] - 1].substring(0, 3)
						: n == 4 ? MONTHS[ymd[1] - 1] : MONTHS[ymd[1] - 1].substring(0, 1));
				break;
			case Token.DAY:
				sb.append(n == 1 ? String.valueOf(ymd[2]) : n == 2 ? two(ymd[2])
						: n == 3 ? DAYS[ymd[3]].substring(0, 3) : DAYS[ymd[3]]);
				break;
			case Token.HOUR:
				int h = hour;
				// Any AM/PM token in the section switches to a 12-hour clock, where hour 0 shows
				// as 12 and hour 13 as 1.
				if (ampm) {
					h = h % 12;
					if (h == 0) {
						h = 12;
					}
				}
				sb.append(n == 1 ? String.valueOf(h) : two(h));
				break;
			case Token.MINUTE:
				sb.append(n == 1 ? String.valueOf(minute) : two(minute));
				break;
			case Token.SECOND:
				sb.append(n == 1 ? String.valueOf(second) : two(second));
				break;
			case Token.SECFRAC:
				// frac holds the remaining ticks, zero-padded to the written digits: ".00" with
				// 0.05 seconds prints ".05".
				String f = String.valueOf(frac);
				while (f.length() < n - 1) {
					f = "0" + f;
				}
				sb.append('.').append(f);
				break;
			case Token.ELAPSED:
				// Elapsed units include whole days, so "[h]" renders 1.5 as 36. At most one
				// leading zero is added to reach the written width.
				long total = s.startsWith("h") ? days * 24 + hour
						: s.startsWith("m") ? (days * 24 + hour) * 60 + minute
						: ((days * 24 + hour) * 60 + minute) * 60 + second;
				String e = String.valueOf(total);
				sb.append(e.length() < s.length() ? "0" + e : e);
				break;
			case Token.AMPM:
				// A/P and a/p give a single letter, in lower case when written in lower case; the
				// AM/PM token always prints "AM" or "PM".
				String mark = hour < 12 ? "AM" : "PM";
				if (n == 3) {
					mark = mark.substring(0, 1);
					if (Character.isLowerCase(s.charAt(0))) {
						mark = mark.toLowerCase();
					}
				}
				sb.append(mark);
				break;
			default:
				sb.append(s);
				break;
			}
		}
		return sb.toString();
	}

	private static String two(int v) {
		return v < 10 ? "0" + v : String.valueOf(v);
	}

	/**
	 * Year, month, day and weekday (0 is Sunday) of a day serial. In the 1900 system serial 0 is
	 * shown as 1900-01-00 and serial 60 as the leap day 1900-02-29.
	 */
	static int[] toDate(int serial, boolean date1904) {
		// Serial 0 is a Saturday (1900 system, leap day included) or a Friday (1904 system).
		int weekday = (serial + (date1904 ? 5 : 6)) % 7;
		// Serials 1 to 59 move up by one so that 60 can be the leap day and 61 maps to 1900-03-01;
		// serial 1 becomes 2, which lands on 1900-01-01.
		if (!date1904) {
			if (serial == 0) {
				return new int[] { 1900, 1, 0, 6 };
			}
			if (serial == 60) {
				return new int[] { 1900, 2, 29, 3 };
			}
			if (serial < 60) {
				serial++;
			}
		}
		// days since 1899-12-30 (a Saturday)
		long epochDay = (date1904 ? serial + 1462 : serial) - 25569L;
		// 25569 is the 1900 serial of 1970-01-01, which is LocalDate's epoch day 0. A 1904 serial
		// first gains 1462 to become a 1900 serial.
		java.time.LocalDate d = java.time.LocalDate.ofEpochDay(epochDay);
		return new int[] { d.getYear(), d.getMonthValue(), d.getDayOfMonth(), weekday };
	}

	// ---------------------------------------------------------------- parsing

	/** Splits a code into its sections at ';' outside quotes, brackets and escapes. */
	private static List sections(String code) {
		// Quotes and brackets are skipped to their closing mark, and '\\', '_' and '*' skip the
		// next character, so "\;" does not split. The rest after the last ';' is always added:
		// "0;" yields "0" and "", and that empty section renders negatives as "".
		List list = new ArrayList();
		int start = 0;
		boolean quoted = false;
		boolean bracket = false;
		for (int i = 0; i < code.length(); i++) {
			char c = code.charAt(i);
			if (quoted) {
				quoted = c != '"';
			} else if (bracket) {
				bracket = c != ']';
			} else if (c == '"') {
				quoted = true;
			} else if (c == '[') {
				bracket = true;
			} else if (c == '\\' || c == '_' || c == '*') {
				i++;
			} else if (c == ';') {
				list.add(code.substring(start, i));
				start = i + 1;
			}
		}
		list.add(code.substring(start));
		return list;
	}

	private static final class Token {
		static final int LITERAL = 0, DIGIT = 1, DOT = 2, COMMA = 3, PERCENT = 4, EXP = 5, TEXT = 6,
				GENERAL = 7, YEAR = 8, MONTH = 9, DAY = 10, HOUR = 11, MINUTE = 12, SECOND = 13,
				SECFRAC = 14, ELAPSED = 15, AMPM = 16;
		final int kind;
		String text;

		Token(int kind, String text) {
			this.kind = kind;
			this.text = text;
		}
	}

	private static List tokenize(String section) {
		List tokens = new ArrayList();
		char[] chars = section.toCharArray();
		int len = section.length();
		for (int i = 0; i < len; i++) {
			char c = section.charAt(i);
			char lc = Character.toLowerCase(c);
			// A quoted run becomes one literal; a negative findClose result is taken to mean the
			// run goes to the end.
			if (c == '"') {
				int end = NumberFormatUtil.findClose(chars, i + 1, '"');
				if (end < 0) {
					end = len;
				}
				tokens.add(new Token(Token.LITERAL, section.substring(i + 1, end)));
				i = end;
			} else if (c == '\\') {
				if (i + 1 < len) {
					tokens.add(new Token(Token.LITERAL, section.substring(i + 1, i + 2)));
				}
				i++;
			} else if (c == '_' || c == '*') {
				// "_x" (a space as wide as x) and "*x" (fill with x) stay marked with '\uFFFF' for
				// the renderer; Sheet.getPlainCellText drops such marks.
				tokens.add(new Token(Token.LITERAL, "\uFFFF" + section.substring(i, Math.min(i + 2, len))));
				i++;
			} else if (c == '[') {
				int end = NumberFormatUtil.findClose(chars, i + 1, ']');
				if (end < 0) {
					end = len;
				}
				String inner = section.substring(i + 1, end).toLowerCase();
				// Of bracketed parts, only runs of h, m or s are kept, as elapsed units; other
				// bracketed text, such as a colour, writes nothing.
				if (inner.matches("h+|m+|s+")) {
					tokens.add(new Token(Token.ELAPSED, inner));
				}
				i = end;
			} else if (NumberFormatUtil.matchesWord(chars, i, "General")) {
				tokens.add(new Token(Token.GENERAL, "General"));
				i += 6;
			} else if (NumberFormatUtil.matchesWord(chars, i, "AM/PM")) {
				tokens.add(new Token(Token.AMPM, "AM/PM"));
				i += 4;
			} else if (NumberFormatUtil.matchesWord(chars, i, "A/P")) {
				tokens.add(new Token(Token.AMPM, section.substring(i, i + 3)));
				i += 2;
			} else if (c == '0' || c == '#' || c == '?') {
				tokens.add(new Token(Token.DIGIT, String.valueOf(c)));
			} else if (c == '.') {
				// A '.' followed by zeros right after a seconds token becomes a seconds fraction
				// ("ss.00"). Otherwise it is a decimal point, and the zeros become digit
				// placeholders.
				int n = 0;
				while (i + 1 + n < len && section.charAt(i + 1 + n) == '0') {
					n++;
				}
				if (n > 0 && lastKind(tokens) == Token.SECOND) {
					tokens.add(new Token(Token.SECFRAC, section.substring(i, i + 1 + n)));
					i += n;
				} else {
					tokens.add(new Token(Token.DOT, "."));
				}
			} else if (c == ',') {
				tokens.add(new Token(Token.COMMA, ","));
			} else if (c == '%') {
				tokens.add(new Token(Token.PERCENT, "%"));
			} else if (lc == 'e' && i + 1 < len && (section.charAt(i + 1) == '+' || section.charAt(i + 1) == '-')) {
				tokens.add(new Token(Token.EXP, section.substring(i + 1, i + 2)));
				i++;
			} else if (c == '@') {
				tokens.add(new Token(Token.TEXT, "@"));
			} else if (lc == 'y' || lc == 'm' || lc == 'd' || lc == 'h' || lc == 's') {
				// A run of one date letter in any case becomes a single token: "YYYY" is a YEAR of
				// text "yyyy", and 'm' runs start out as months.
				int j = i;
				while (j < len && Character.toLowerCase(section.charAt(j)) == lc) {
					j++;
				}
				String run = section.substring(i, j).toLowerCase();
				int kind = lc == 'y' ? Token.YEAR : lc == 'd' ? Token.DAY : lc == 'h' ? Token.HOUR
						: lc == 's' ? Token.SECOND : Token.MONTH;
				tokens.add(new Token(kind, run));
				i = j - 1;
			} else {
				tokens.add(new Token(Token.LITERAL, String.valueOf(c)));
			}
		}
		// 'm' or 'mm' after an hour or before a second is a minute.
		for (int i = 0; i < tokens.size(); i++) {
			Token t = (Token) tokens.get(i);
			// An "m" or "mm" becomes a minute when the nearest non-literal before it is an hour or
			// elapsed unit, or the one after it is a second. So "h:mm" and "mm:ss" read minutes,
			// while "mmm" always stays a month.
			if (t.kind == Token.MONTH && t.text.length() <= 2
					&& (neighbourKind(tokens, i, -1) == Token.HOUR || neighbourKind(tokens, i, -1) == Token.ELAPSED
							|| neighbourKind(tokens, i, 1) == Token.SECOND)) {
				tokens.set(i, new Token(Token.MINUTE, t.text));
			}
		}
		return tokens;
	}

	private static int lastKind(List tokens) {
		return tokens.isEmpty() ? -1 : ((Token) tokens.get(tokens.size() - 1)).kind;
	}

	/** Kind of the nearest date/time token in the given direction, skipping literals. */
	private static int neighbourKind(List tokens, int i, int step) {
		for (int j = i + step; j >= 0 && j < tokens.size(); j += step) {
			int kind = ((Token) tokens.get(j)).kind;
			if (kind != Token.LITERAL) {
				return kind;
			}
		}
		return -1;
	}

	/**
	 * Date and time tokens outrank everything else. Digits then make a number, or a percent when a
	 * '%' is present. '@' counts only when there are no digits, and literals alone, General or no
	 * tokens at all give TYPE_GENERAL.
	 */
	private static int typeOf(List tokens) {
		boolean date = false;
		boolean time = false;
		boolean digits = false;
		boolean percent = false;
		boolean text = false;
		for (int i = 0; i < tokens.size(); i++) {
			switch (((Token) tokens.get(i)).kind) {
			case Token.YEAR:
			case Token.MONTH:
			case Token.DAY:
				date = true;
				break;
			case Token.HOUR:
			case Token.MINUTE:
			case Token.SECOND:
			case Token.ELAPSED:
			case Token.AMPM:
				time = true;
				break;
			case Token.DIGIT:
				digits = true;
				break;
			case Token.PERCENT:
				percent = true;
				break;
			case Token.TEXT:
				text = true;
				break;
			default:
				break;
			}
		}
		if (date && time) {
			return TYPE_DATE_TIME;
		}
		if (date) {
			return TYPE_DATE;
		}
		if (time) {
			return TYPE_TIME;
		}
		if (digits) {
			return percent ? TYPE_PERCENT : TYPE_NUMBER;
		}
		if (text) {
			return TYPE_TEXT;
		}
		return TYPE_GENERAL;
	}
}
