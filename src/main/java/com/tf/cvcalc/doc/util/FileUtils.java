package com.tf.cvcalc.doc.util;

import com.tf.cvcalc.doc.AppEnvironment;
import com.tf.cvcalc.doc.PositionedString;
import com.tf.cvcalc.doc.CalcSettings;

import java.awt.Toolkit;
import java.util.Locale;

/**
 * Excel의 문서에서 필요한 FileUtils class
 */
public class FileUtils {

    /**
     * 한국어 Locale을 사용하는지 검사한다
     * 
     * @param l
     *            Check할 Locale
     * @return 한국어 Locale을 사용하면 <code>true</code> 아니면 <code>false</code>
     */
    public static boolean isKoreanLocale(Locale l) {
        // Uses Locale.equals, so only exactly "ko" or "ko_KR" match.
        for (int i = 0; i < koreanLocales.length; i++) {
            if (koreanLocales[i].equals(l))
                return true;
        }
        return false;
    }

    public static final Locale[] koreanLocales = { Locale.KOREA, Locale.KOREAN, };

    // FIXME 빈번한 toolkit호출을 피할 만한 대안이 있지 않을까?
    public static final Toolkit defaultToolkit = Toolkit.getDefaultToolkit();

    /**
     * 인자로 주어진 값의 타당성을 검증하고 기본값을 돌려준다.
     * 
     * @param number
     *            타당성을 검증할 값
     * @param defaultValue
     *            기본값
     * @return 기본값 또는 입력으로 주어진 값
     */
    public static int toIntOrDefault(Object number, int defaultValue) {
        // Only Integer is accepted. Long, Short or a numeric String returns defaultValue.
        if (number != null && number instanceof Integer)
            return ((Integer) number).intValue();
        else
            return defaultValue;
    }

    public static String getFileSeparator() {
        return System.getProperty("file.separator", "\\"); //$NON-NLS-1$
    }

    /**
     * 마지막 경로 구분자까지의 문자열을 리턴한다.
     * 
     * @return 리턴된 문자열
     */
    public static final String getParentPath(String path) {
        // Both separators are treated alike. "a\\b/c.txt" gives "a\\b/", and a path with no
        // separator gives "".
        int index = path.replace('\\', '/').lastIndexOf("/");
        return path.substring(0, index + 1);
    }

    /**
     * 문서의 name에 들어있는 Root Prefix를 얻는다.
     * Ex) getRootPrefix("A:\\test\\") 리턴 : "A:"
     * 찾지 못하면 null을 리턴한다.
     */
    public static final String getRootPrefix(String name) {
        String prefix = null;
        String fileSeparator = "\\";
        if (isHttpUrl(name)) {
            fileSeparator = "/";
        }
        int i = name.indexOf(new StringBuffer().append(":").append(fileSeparator).toString());
        if (i == -1) {
            return prefix;
        }
        return name.substring(0, i + 1);
    }

    /**
     * 파일 패스에서 실제 데이터명을 추출한다.
     */
    public static final String getFileName(String path) {
        int index;
        // With no separator lastIndexOf is -1, so the whole path is returned. A trailing separator
        // gives "".
        path = path.replace('\\', '/');
        index = path.lastIndexOf('/');
        return path.substring(++index);
    }

    /**
     * Wildcard Search(* : 0~n개 ? : 0~1개)
     */
    public static boolean matchesWildcard(String name, String tmpWildCard) {
        int index = 0;
        boolean wildcardFound = false;

        // A "\E" in the text would end the quote early, so it closes the quote, is matched as an
        // escaped backslash and 'E', and reopens it.
        if (hasWildcard(tmpWildCard)) {
            tmpWildCard = tmpWildCard.replace("\\E", "\\E\\\\E\\Q");
        }
        // Wildcard 문자열*을 regex문자열로 바꾸어준다.
        while ((index = tmpWildCard.indexOf("*", index)) != -1) {
            wildcardFound = true;
            tmpWildCard = new StringBuffer().append(tmpWildCard.substring(0, index)).append("\\E.*\\Q")
                    .append(tmpWildCard.substring(index + 1)).toString();
            // Skips the inserted characters so the loop never finds its own '*' or '?' again.
            index += 6;
        }
        index = 0;
        // Wildcard 문자열?을 regex문자열로 바꾸어준다.
        while ((index = tmpWildCard.indexOf("?", index)) != -1) {
            wildcardFound = true;
            tmpWildCard = new StringBuffer().append(tmpWildCard.substring(0, index)).append("\\E.?\\Q")
                    .append(tmpWildCard.substring(index + 1)).toString();
            index += 6;
        }
        // Wildcard 문자열에 와일드 카드기호가 있을 경우
        if (wildcardFound) {
            // String.matches must match the whole name, not a part of it; (?s) lets '*' and '?'
            // match a line break too.
            return name.matches("(?s)\\Q" + tmpWildCard + "\\E");
        } else {
            // 와일드카드 기호가 없을 경우
            return name.equals(tmpWildCard);
        }
    }

    /** 문자열에 Wildcard 기호(*, ?)가 있는지 검사한다.
     */
    public static boolean hasWildcard(String text) {
        if (text.indexOf("*") > -1) {
            return true;
        } else if (text.indexOf("?") > -1) {
            return true;
        } else {
            return false;
        }
    }

	/** 주어진 파일 경로를 현재 문서 기준의 resource path로 바꾸어 PositionedString으로 돌려준다.
	 * @param filePath the file path
	 */
	public static PositionedString toResourcePath(String filePath) {
		/*
		 * 1. FilePath (현재 경로)
		 * 2. getFileName(FilePath)가 있으면 지움 
		 * 3. Path 구분자는 Unicode 03으로 수정
		 */
		int resId = -1;
		
		StringBuffer result = new StringBuffer("");
		
		AppEnvironment appEnv = AppEnvironment.getInstance();
		CalcSettings calcSettings  = appEnv.getSettings();
		
		if(calcSettings == null){
			// With no settings, an empty string with resId -1 is returned.
			return new PositionedString(result.toString(), null, 1, -1);
		}
		String currentFilePath = calcSettings.getProperties().getProperty("String Path", "");
		// This is the directory part of the current file. "C:\\d\\a.xls" gives "C:\\d\\".
		String beginPathName = currentFilePath.substring(0, currentFilePath.lastIndexOf(getFileName(currentFilePath)));
			
		String relativePath = null;
		
		if(filePath.startsWith(beginPathName)){
			int index = beginPathName.length();
			relativePath = filePath.substring(index);
			relativePath = relativePath.replace('\\', '/');
		} else {
			String currentFilePathName = getRootPrefix(currentFilePath);
			String filePathName = getRootPrefix(filePath);
			// A path without a drive prefix, such as "/tmp/b.xls", has the empty prefix.
			if(currentFilePathName == null){
				currentFilePathName = "";
			}
			if(filePathName == null){
				filePathName = "";
			}
			
			// resId 1 means a different root, with its drive letter, if any, written first. resId 2
			// means the same root.
			if(!currentFilePathName.equals(filePathName)) {
				// 다른 Root인 경우 드라이브 문자를 붙인다
				resId = 1;
				if(filePathName.length() > 0){
					result.append(filePathName.toCharArray()[0]);
				}
			} else {
				resId = 2;
			}
			
			int index = filePathName.length();
			relativePath = filePath.substring(index);
			relativePath = relativePath.replace('\\', '/');
			// Drops the separator that follows the prefix. For "D:\\x\\y.xls" the result is
			// "x/y.xls".
			if(relativePath.startsWith("/")){
				relativePath = relativePath.substring(1);
			}
		}

		char[]chr = relativePath.toCharArray();
		for(int i = 0; i<chr.length;i++){
		    // Each '/' becomes char 0x03 and brackets are dropped. "x/[y].xls" gives "x", 0x03,
		    // "y.xls".
		    if(chr[i] == '/'){
		        result.append((char)0x03);
		    }else if(chr[i] == '['
		            || chr[i] == ']') {
		    	; // '[', ']'는 제외
		    }else{
		        result.append(chr[i]);
		    }
		}
		
		return new PositionedString(result.toString(), null, 1, resId);
	}
    
	public static boolean isHttpUrl(String name) {
		return name != null && name.toLowerCase(Locale.US).startsWith("http://"); //$NON-NLS-1$
	}

	public static boolean isXmlFile(String name) {
		return name != null && name.toLowerCase(Locale.US).endsWith(".xml"); //$NON-NLS-1$
	}

	public static boolean isHtmlFile(String name) {
		return name != null && (name.toLowerCase(Locale.US).endsWith(".htm") 
				|| name.toLowerCase(Locale.US).endsWith(".html")); //$NON-NLS-1$
	}

	public static boolean isCsvFile(String name) {
		return name != null && name.toLowerCase(Locale.US).endsWith(".csv"); //$NON-NLS-1$
	}

	public static boolean isTextFile(String name) {
		return name != null && name.toLowerCase(Locale.US).endsWith(".txt"); //$NON-NLS-1$
	}
}
