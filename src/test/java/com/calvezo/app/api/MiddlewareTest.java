package com.calvezo.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.calvezo.app.AppTestBase;
import com.calvezo.app.api.model.Channel;
import com.calvezo.app.api.model.Group;
import com.calvezo.app.api.model.Session;
import com.calvezo.app.api.model.User;
import com.calvezo.app.util.AsyncTaskManager.Command.InitCommand;
import com.calvezo.app.util.AsyncTaskManager.Command.LoginCommand;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class MiddlewareTest extends AppTestBase {

	@Test
	public void initLoadsTheChannelsAndGroupsOfTheDataFile() {
		Map data = (Map) new InitCommand(RuntimeEnvironment.getApplication()).run();

		Hashtable channels = (Hashtable) data.get("channels");
		assertEquals(6, channels.size());
		assertEquals("CalveZo News", ((Channel) channels.get(1)).getTitle());
		assertEquals("vod", ((Channel) channels.get(6)).getType());
		Vector groups = (Vector) data.get("groups");
		assertEquals("News", ((Group) groups.get(0)).getTitle());
		assertEquals(3, groups.size());
		assertEquals("Featured", API.getInstance().getFeaturedGroup().getTitle());
	}

	@Test
	public void sessionEndedByTheServerRenewsItself() throws Exception {
		new InitCommand().run();
		String key = Session.getSession();

		middleware.expireSessions();

		assertEquals(6, API.getInstance().getChannels().size());
		assertNotEquals(key, Session.getSession());
	}

	@Test
	public void loginNeedsTheRightPassword() {
		assertNull(new LoginCommand("demo@example.com", "wrong").run());

		User user = (User) new LoginCommand("demo@example.com", "demo123").run();
		assertEquals("demo", user.getNickname());
	}
}
