package com.zallevan.officehelper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class StringUtilTest {

	@Test
	public void textToBase64IsUtf8OnOneLine() {
		String text = "pässwörd密码-" + "PASSWORD_SALT_PLACEHOLDER" + "-long enough to pass the 76 character line limit";
		String encoded = StringUtil.textToBase64(text);

		assertFalse(encoded.contains("\n"));
		assertEquals(text, new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8));
	}

	@Test
	public void encodeUrlEncodesSpacesAndNonAsciiOnly() {
		assertEquals("http://h/img/a%20b/%E5%BC%A0.png?x=1&y=%2F",
				StringUtil.encodeUrl(" http://h/img/a b/张.png?x=1&y=%2F "));
		assertEquals("", StringUtil.encodeUrl(null));
	}

	@Test
	public void getPingYinGivesSearchableLowerCasePinyin() {
		assertEquals("zhangsan", StringUtil.getPingYin("张三"));
		assertEquals("lvxiaoming", StringUtil.getPingYin("吕小明"));
		assertEquals("Tom wang2", StringUtil.getPingYin("Tom 王2"));
		assertEquals("", StringUtil.getPingYin(null));
	}
}
