package com.zallevan.officehelper.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zallevan.officehelper.AppTestSupport;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.result.AuthorTokenInfo;
import com.zallevan.officehelper.protocol.send.GetAuthorToken;
import com.zallevan.officehelper.protocol.send.UserLogin;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Which callback a reply of the stand-in server reaches through HttpProtocolService and HttpRequest
 * (a good login is the sign-in of the screen tests).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpProtocolServiceTest {

	@Test
	public void replyReachesItsCallback() throws Exception {
		// result other than 0: the server's msg goes to onFailure
		UserLogin login = new UserLogin();
		login.setUserId("zhangsan");
		login.setPassword(StringUtil.textToBase64("wrong" + "PASSWORD_SALT_PLACEHOLDER"));
		Object[] got = send("/helper/login/do", login, "POST.NOTOKEN", ProtocolType.USERINFO);
		assertEquals("onFailure", got[0]);
		assertFalse(StringUtil.isBlank(got[1].toString()));

		// GETWITHOUTRESULT: the bare body, without result and msg, is the typed reply
		GetAuthorToken token = new GetAuthorToken();
		token.setClient_id("com.example.notes");
		token.setClient_secret("notes-secret");
		got = send("/oauth/token", token, "GETWITHOUTRESULT", ProtocolType.GETAUTHORTOKEN);
		assertEquals("onSuccess", got[0]);
		assertFalse(StringUtil.isBlank(((AuthorTokenInfo) got[1]).getAccess_token()));

		// an HTTP error (a refused client answers 401) ends in OnErrorResult
		token.setClient_secret("wrong");
		got = send("/oauth/token", token, "GETWITHOUTRESULT", ProtocolType.GETAUTHORTOKEN);
		assertEquals("OnErrorResult", got[0]);
	}

	private static GetAuthorToken notesToken() {
		GetAuthorToken token = new GetAuthorToken();
		token.setClient_id("com.example.notes");
		token.setClient_secret("notes-secret");
		return token;
	}

	@Test
	public void cancelDropsTheRequestsSentBeforeItOnly() throws Exception {
		StubServer server = AppTestSupport.server();
		Got cancelled = new Got();
		Got next = new Got();
		synchronized (server) { // the server answers no request until the block ends
			HttpProtocolService.sendProtocol(server.url() + "/oauth/token", notesToken(), "GETWITHOUTRESULT", ProtocolType.GETAUTHORTOKEN, cancelled);
			Thread.sleep(300);
			HttpProtocolService.cancel();
			HttpProtocolService.sendProtocol(server.url() + "/oauth/token", notesToken(), "GETWITHOUTRESULT", ProtocolType.GETAUTHORTOKEN, next);
		}
		assertEquals("onSuccess", next.await("the request sent after cancel")[0]);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(cancelled.got[0]);
	}

	/** {callback name, its argument} once the callback has run on the main looper. */
	private static Object[] send(String path, Object param, String method, ProtocolType type) throws Exception {
		Got got = new Got();
		HttpProtocolService.sendProtocol(AppTestSupport.server().url() + path, param, method, type, got);
		return got.await(method + " " + path);
	}

	/** Records the callback that ran and its argument. */
	private static class Got extends RequestResult {
		final Object[] got = new Object[2];

		@Override
		public void onSuccess(Object o) {
			got[0] = "onSuccess";
			got[1] = o;
		}

		@Override
		public void onFailure(CharSequence error) {
			got[0] = "onFailure";
			got[1] = error;
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			got[0] = "OnErrorResult";
			got[1] = error;
		}

		Object[] await(String what) throws Exception {
			AppTestSupport.await(what, () -> got[0] != null);
			return got;
		}
	}
}
