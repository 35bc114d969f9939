/*
 * Drives the app's API singleton and its async commands against the HTTP middleware that the base
 * class runs, and checks what the app builds from that server's replies. Several tests clear the
 * server's sessions first. The next API call then needs a new session key before it can answer,
 * and a channel count of 6 afterwards shows the call went through. Tests that touch sessions first
 * run InitCommand, so the shared API state starts from a freshly loaded session.
 */
package com.calvezo.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvezo.app.AppTestBase;
import com.calvezo.app.api.model.Channel;
import com.calvezo.app.api.model.Group;
import com.calvezo.app.api.model.Session;
import com.calvezo.app.api.model.User;
import com.calvezo.app.util.AsyncTaskManager.Command.InitCommand;
import com.calvezo.app.util.AsyncTaskManager.Command.LoginCommand;
import com.calvezo.middleware.Middleware;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class MiddlewareTest extends AppTestBase {

	@Test
	public void initLoadsTheChannelsAndGroupsOfTheDataFile() {
		// InitCommand returns a Map whose "channels" entry is a Hashtable keyed by channel id.
		// get(1) and get(6) autobox to Integer, so these lookups find a channel only if the keys
		// are Integer.
		Map data = (Map) new InitCommand(RuntimeEnvironment.getApplication()).run();

		Hashtable channels = (Hashtable) data.get("channels");
		assertEquals(6, channels.size());
		assertEquals("CalveZo News", ((Channel) channels.get(1)).getTitle());
		assertEquals("vod", ((Channel) channels.get(6)).getType());
		Vector groups = (Vector) data.get("groups");
		assertEquals("News", ((Group) groups.get(0)).getTitle());
		assertEquals(3, groups.size());
		// The featured group is read from the API singleton, not from the returned Map, so the
		// init run above must also leave it there.
		assertEquals("Featured", API.getInstance().getFeaturedGroup().getTitle());
	}

	@Test
	public void sessionEndedByTheServerRenewsItself() throws Exception {
		new InitCommand().run();
		String key = Session.getSession();

		// expireSessions clears the server's session map, so the key held in Session is refused on
		// the next call.
		middleware.expireSessions();

		assertEquals(6, API.getInstance().getChannels().size());
		// A different key shows that getChannels obtained a new session before answering instead
		// of reusing the old one.
		assertNotEquals(key, Session.getSession());
	}

	@Test
	public void failedOrRefusedSessionRenewalEndsTheCallOnlyAndIsTriedAgainLater() throws Exception {
		new InitCommand().run();
		middleware.expireSessions();
		// With code 503 and a reason in the init reply, the renewal is refused, and the test
		// expects that reason inside the exception message.
		middleware.putInit("code", 503);
		middleware.putInit("reason", "Maintenance");
		renewalFails("Internal error: Maintenance");
		// Once the code is removed, the next call renews and returns all 6 channels, so the
		// earlier failure left no lasting state.
		middleware.removeInit("code");
		assertEquals(6, API.getInstance().getChannels().size());

		// the new session's middleware does not know it
		Middleware other = new Middleware(0);
		// Port 0 lets the system pick a free port for this second server, whose session map starts
		// empty.
		other.start();
		// The init reply now names the second server, which does not know the key the first server
		// handed out, so this renewal fails too.
		middleware.putInit("middleware", other.getBaseUrl());
		middleware.expireSessions();
		renewalFails("Cant init session");
		middleware.removeInit("middleware");
		assertEquals(6, API.getInstance().getChannels().size());
		other.stop();
	}

	/**
	 * fail() throws an AssertionError, which is not an Exception, so a call that unexpectedly
	 * succeeds still fails the test instead of being caught here.
	 */
	private static void renewalFails(String message) {
		try {
			API.getInstance().getChannels();
			fail();
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void responsesKeepAllTheirLines() throws Exception {
		String playlist = middleware.getBaseUrl() + "/stream/1/high.m3u8";
		// The playlist is several newline-separated lines. Comparing the raw UTF-8 bytes read
		// through URL with httpGet's content shows that no line or line break is dropped.
		assertEquals(new String(new URL(playlist).openStream().readAllBytes(), "UTF-8"), API.getInstance().httpGet(playlist).getContent());
	}

	@Test
	public void channelsKeepAllTheirFieldsThroughTheirByteForm() {
		Hashtable channels = (Hashtable) ((Map) new InitCommand(RuntimeEnvironment.getApplication()).run()).get("channels");
		Channel copy = new Channel();
		// Defaults of freshly built objects, checked before the copy is filled.
		assertFalse(copy.isFake());
		assertFalse(new User().isError());

		// Round-trips channel 1 through toByteArray and fromByteArray into a separate object. An
		// empty field is expected back as an empty string, not null.
		copy.fromByteArray(((Channel) channels.get(1)).toByteArray());
		assertEquals("calvezo-news", copy.getAlias());
		assertEquals("", copy.getLogoExtraBig());
		assertTrue(copy.isUpnpEnabled());
		assertEquals("CalveZo News News", copy.getTags());
		copy.fromByteArray(((Channel) channels.get(6)).toByteArray());
		assertEquals("http://www.example.com/calvezo/vod", copy.getVodUrl());
	}

	@Test
	public void loginNeedsTheRightPassword() {
		// A wrong password makes LoginCommand return null instead of throwing.
		assertNull(new LoginCommand("demo@example.com", "wrong").run());

		User user = (User) new LoginCommand("demo@example.com", "demo123").run();
		assertEquals("demo", user.getNickname());
	}
}
