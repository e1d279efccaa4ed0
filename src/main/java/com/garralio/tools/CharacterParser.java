package com.garralio.tools;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Spells Chinese characters in pinyin through pinyin4j; every other character is kept as it is.
 */
public class CharacterParser {
	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * "小A站" gives "xiaoAzhan". A character with several readings takes its first one.
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyin == null) {
				buffer.append(c);
			} else {
				// pinyin4j ends each reading with its tone digit and writes ü as "u:".
				buffer.append(pinyin[0].replaceAll("\\d", "").replace("u:", "v"));
			}
		}
		return buffer.toString();
	}
}
