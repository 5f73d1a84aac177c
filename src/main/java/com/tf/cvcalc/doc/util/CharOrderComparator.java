/*
 * Orders cell values for sorting: numbers come before strings, and booleans come after other
 * values. Strings are ranked by their first character, and a locale collator breaks ties. The
 * constructor fills the rank table once from a per-locale text resource, where each character's
 * position in the file is its rank. getInstance builds one shared instance lazily. setTableOrder
 * switches between ranking every first character by the table and a mode where Latin letters and
 * ligatures are ordered by compareLatinLigatures.
 */
package com.tf.cvcalc.doc.util;

import com.tf.common.debug.Debug;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * CharOrder 텍스트 파일을 이용한 정렬의 판단을 할 수 있게
 * Java의 Collator를 활용하기위한 Utility class... 
 */
public class CharOrderComparator implements Comparator {
	/**
	 * Set once, so the locale passed to the first getInstance call fixes the table and collator
	 * for every later caller.
	 */
	private static CharOrderComparator instance = null;
	private Collator collator;
	/**
	 * Indexed by char value, so every UTF-16 code unit has a slot; characters absent from the
	 * resource keep rank 0 and sort before every listed one.
	 */
	private int[] charOrderTable = new int[65536];
	private boolean tableOrder;
	private CharOrderComparator(Locale locale){
		collator = Collator.getInstance(locale);
		StringBuffer path = new StringBuffer("CharOrder");
		String lang = locale.toString();
		// Any locale string other than these four, such as "en" from Locale.ENGLISH, loads the _en
		// table.
		if(lang.equals("ko_KR")){
			path.append("_ko");
		}else if(lang.equals("ja_JP")){
			path.append("_ja");
		}else if(lang.equals("zh_CN")){
			path.append("_zh_CN");
		}else if(lang.equals("zh_TW")){
			path.append("_zh_TW");
		}else{
			path.append("_en");
		}
		path.append(".txt");
		
		Reader reader = null;
		try{
			InputStream input = CharOrderComparator.class.getResourceAsStream(
					"/com/tf/calc/doc/resources/sort/"+ path.toString());
			reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			int c;
			// Ranks start at 1 so that 0 can mean the character was never listed.
			int index = 1;
			charOrderTable = new int[65536];
					
			// 파일에 나온 순서대로 각 문자의 정렬 순위를 매긴다
			while((c = reader.read())>-1){
				charOrderTable[c] = index;
				index++;
			}
		}catch(Exception e){
			// On a failed open or read, ranks set before the failure stay, and all other
			// characters tie at 0 and fall through to the collator.
			if(Debug.DEBUG){
				e.printStackTrace();
			}
		}finally{
			// Closing the reader closes the resource stream under it.
			if(reader != null){
				try{
					reader.close();
				}catch(Exception e){
					// Nothing more is read from it.
				}
			}
		}
		// Starts in the mode where Latin first letters use the ligature ordering.
		tableOrder = false;
	}
	
	public static final CharOrderComparator getDefault(){
		return getInstance(Locale.ENGLISH);
	}
	
	/**
	 * Synchronized so that two threads cannot both see null and build separate instances.
	 */
	public static final synchronized CharOrderComparator getInstance(Locale l){
		if(instance == null){
			instance = new CharOrderComparator(l);
		}
		
		return instance;
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		if (o1 instanceof Number && o2 instanceof Number) {
			if ( ((Number)o1).doubleValue() < ((Number)o2).doubleValue() ) {
				return -1;
			}
			if ( ((Number)o1).doubleValue() > ((Number)o2).doubleValue() ) {
				return 1;
			}
			return 0;
		} else if (o1 instanceof String  && o2 instanceof String) {
			String s1 = (String)o1;
			String s2 = (String)o2;

			// Empty strings equal each other and sort before any non-empty string, which also
			// keeps the charAt(0) calls below from failing.
			if (s1.equals("") && s2.equals("")) {
				return 0;
			}
			if (!s1.equals("") && s2.equals("")) {
				return 1;
			}
			if (s1.equals("") && !s2.equals("")) {
				return -1;
			}
			
			// Only the first character is ranked; the rest of each string matters only when the
			// first characters tie.
			char c1 = s1.charAt(0);
			char c2 = s2.charAt(0);
			
			int result;
			
			if (tableOrder) {
				// If 'b' appears later in the file than 'a', "b..." sorts after "a..."; on equal
				// ranks the collator compares the strings in their original case.
				if (charOrderTable[c1] > charOrderTable[c2]) {
					return 1;
				} else if (charOrderTable[c1] < charOrderTable[c2]) {
					return -1;
				} else {
					return collator.compare(s1, s2);
				}
			} else {
				boolean b1 = isLatinLetter(c1);
				boolean b2 = isLatinLetter(c2);
				// For example, "Æther" vs "goat" gives compareLatinLigatures('Æ','g') = -1, which
				// is returned without reaching the collator.
				if (b1 && b2) {
					result = compareLatinLigatures(c1, c2);
					if (result == 0) {
						return collator.compare(s1.toUpperCase(), s2.toUpperCase());
					} else {
						return result;
					}
				} else { // 문자 table에 따라 비교
					// A Latin letter paired with a non-Latin character also takes this path.
					if (charOrderTable[c1] > charOrderTable[c2]) {
						return 1;
					} else if (charOrderTable[c1] < charOrderTable[c2]) {
						return -1;
					} else {
						return collator.compare(s1.toUpperCase(), s2.toUpperCase());
					}
				}
			}
		} else if (o1 instanceof Number  && o2 instanceof String) {
			return -1;
		} else if (o1 instanceof String  && o2 instanceof Number) {
			return 1;
		} else if (o1 instanceof Boolean && o2 instanceof Boolean) {
			// FALSE < TRUE
			if ( (Boolean)o1 == false && (Boolean)o2 == true){
				return -1;
			}else if((Boolean)o1 == true && (Boolean)o2 == false){
				return 1;
			}
			return 0;
		} else if (o1 instanceof Comparable && o2 instanceof Comparable && !(o1 instanceof Boolean) && !(o2 instanceof Boolean)) {
			return ( ((Comparable)o1).compareTo(o2) );
		} else if (o1 instanceof Boolean) {
			return 1;
		} else if (o2 instanceof Boolean) {
			return -1;
		}

		// Pairs matching no branch, such as two non-comparable objects, compare as equal.
		return 0;
	}

	private static boolean isLatinLetter(char c)
	{
		if (
			(c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') ||		// 영문 alphabet
			(c == 'Æ')		||
			(c == 'æ')		||
			(c == 'ð')		||
			(c == 'Ð')		||
			(c == 'Œ')		||
			(c == 'œ')		||
			(c == 'ß')		||
			(c == 'Þ')		||
			(c == 'þ')
		)
		{
			return true;
		}

		return false;
	}
	
	/** Latin ligature의 경우, 비교시는 2자 합자로 간주하되, 결과는 단일문자로 간주함
	 * - 'Æ' vs 'g' = -1 ( = 'ae' < 'g')
	 * - 'æ' vs 'a' = 1 ( = 'ae' > 'a')
	 * - 'æ' vs 'æ' = 0 ( = 'ae' = 'ae')
	 */
	private static int compareLatinLigatures(char c1, char c2)
	{
		// Folds both cases of each ligature to one form, so that 'Æ' and 'æ' rank alike; thorn
		// folds to 'Þ' and the others fold to lowercase.
		if (c1 == 'Æ') c1 = 'æ';
		if (c2 == 'Æ') c2 = 'æ';
		if (c1 == 'Ð') c1 = 'ð';
		if (c2 == 'Ð') c2 = 'ð';
		if (c1 == 'Œ') c1 = 'œ';
		if (c2 == 'Œ') c2 = 'œ';
		if (c1 == 'þ') c1 = 'Þ';
		if (c2 == 'þ') c2 = 'Þ';
		
		// Upper case to Lower case
		char tc1 = c1 >= 'A' && c1<= 'Z'? (char)(c1 + 0x20) : c1;
		char tc2 = c2 >= 'A' && c2<= 'Z'? (char)(c2 + 0x20) : c2;
		int k = 0;
		
		// Each ligature ranks just after its first letter: æ between a and b, ð between d and e, œ
		// between o and p, ß between s and t, Þ between t and u. A ligature against itself leaves
		// k at 0.
		switch (tc1)
		{
		/* Case 1 : c1이 합자인 경우 */
		case 'æ':			
			if (tc2 == 'a')
			{
				k = 1;
			}
			else if (
				(tc2 >= 'b' && tc2 <= 'z') ||
				(tc2 == 'ð') ||
				(tc2 == 'œ') ||
				(tc2 == 'ß') ||
				(tc2 == 'Þ') )
			{
				k = -1;
			}
			break;
		case 'ð':			
			if (tc2 >= 'a' && tc2 <= 'd' || (tc2 == 'æ') )
			{
				k = 1;
			}
			else if (
				(tc2 >= 'e' && tc2 <= 'z') ||
				(tc2 == 'œ') ||
				(tc2 == 'ß') ||
				(tc2 == 'Þ') )
			{
				k = -1;
			}
			break;
		case 'œ':			
			if (tc2 >= 'a' && tc2 <= 'o' || (tc2 == 'æ') || (tc2 == 'ð') )
			{
				k = 1;
			}
			else if (
				(tc2 >= 'p' && tc2 <= 'z') ||
				(tc2 == 'ß') ||
				(tc2 == 'Þ') )
			{
				k = -1;
			}
			break;
		case 'ß':			
			if (tc2 >= 'a' && tc2 <= 's' || (tc2 == 'æ') || (tc2 == 'ð') || (tc2 == 'œ') )
			{
				k = 1;
			}
			else if (
				(tc2 >= 't' && tc2 <= 'z') ||
				(tc2 == 'Þ') )
			{
				k = -1;
			}
			break;
		case 'Þ':			
			if (tc2 >= 'a' && tc2 <= 't' || (tc2 == 'æ') || (tc2 == 'ð') || (tc2 == 'œ') || (tc2 == 'ß') )
			{
				k = 1;
			}
			else if (tc2 >= 'u' && tc2 <= 'z')
			{
				k = -1;
			}
			break;
			
		/* Case 2 : c2가 합자이거나 둘 다 일반 문자인 경우 */
		default:
			switch (tc2)
			{
			case 'æ':
				// tc1 is never a ligature here; for example, 'a' vs 'æ' gives -1 and 'c' vs 'æ'
				// gives 1.
				k = tc1 >= 'b' ? 1 : -1;
				break;
			case 'ð':
				k = tc1 >= 'e' ? 1 : -1;
				break;
			case 'œ':
				k = tc1 >= 'p' ? 1 : -1;
				break;
			case 'ß':
				k = tc1 >= 't' ? 1 : -1;
				break;
			case 'Þ':
				k = tc1 >= 'u' ? 1 : -1;
				break;
			default:
				// Two plain letters compare by lowercased code, so 'B' vs 'a' gives 1.
				if (tc1 > tc2)
				{
					k = 1;
				}
				else if (tc1 < tc2)
				{
					k = -1;
				}
				else
				{
					k = 0;
				}
			}
			break;
		}
		
		return k;
	}

	public boolean isTableOrder() {
		return tableOrder;
	}

	public void setTableOrder(boolean tableOrder) {
		this.tableOrder = tableOrder;
	}
}
