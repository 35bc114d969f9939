// Stand-in for the CalveZo TV middleware server (not served by any registry): the /api, /ajax and /checkout calls that
// com.calvezo.app.api.API makes, worked from middleware-data.json and in-memory state, plus the stream and DVR files it links to.
package com.calvezo.middleware;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Middleware implements HttpHandler
{
	private static final String[] CHANNEL_FIELDS = { "id", "title", "alias", "group", "content_rating", "adult_content", "is_free",
		"is_free_sd_mode", "upnp_enabled", "type", "web_url", "vod_library_url", "logo", "big_logo", "extra_big_logo" };

	private static class User
	{
		int id;
		String email, password, nickname, facebookToken, country, city;
		boolean allowDvr;
		List<Integer> subscriptions = new ArrayList<Integer>();
		List<Integer> cart = new ArrayList<Integer>();
	}

	private static class Reply extends Exception
	{
		final int status;

		Reply(int status, String reason)
		{
			super(reason);
			this.status = status;
		}
	}

	private final HttpServer mServer;
	private final JSONObject mData;
	private final JSONObject mInit;
	private int mDvrQuota;
	private int mNextId = 1;
	private final Map<String, User> mSessions = new HashMap<String, User>();
	private final List<User> mUsers = new ArrayList<User>();
	private final List<JSONObject> mRecordings = new ArrayList<JSONObject>();
	private final List<Map<String, String>> mBrokenReports = new ArrayList<Map<String, String>>();

	/** Binds to 127.0.0.1:port (0 = any free port) and loads middleware-data.json from the classpath. */
	public Middleware(int port) throws Exception
	{
		InputStream in = Middleware.class.getResourceAsStream("/middleware-data.json");
		try
		{
			mData = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
		finally
		{
			in.close();
		}
		mInit = mData.getJSONObject("init");
		mDvrQuota = mData.getInt("dvr_quota");
		JSONArray users = mData.getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
		{
			JSONObject u = users.getJSONObject(i);
			User user = addUser(u.getString("email"), u.getString("password"), u.getString("nickname"));
			user.allowDvr = u.getBoolean("allow_dvr");
			user.country = u.optString("country", null);
			user.city = u.optString("city", null);
		}
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this);
	}

	public void start()
	{
		mServer.start();
	}

	public void stop()
	{
		mServer.stop(0);
	}

	public int getPort()
	{
		return mServer.getAddress().getPort();
	}

	/** The value for API.androidApiUrl, e.g. http://127.0.0.1:18080 */
	public String getBaseUrl()
	{
		return "http://127.0.0.1:" + getPort();
	}

	/** Sets a top-level init key (value: String, Number, Boolean, org.json JSONObject or JSONArray), e.g. an ad section. */
	public synchronized void putInit(String key, Object value) throws Exception
	{
		mInit.put(key, value);
	}

	public synchronized void removeInit(String key)
	{
		mInit.remove(key);
	}

	/** Ends every session: the next call with an old key gets 410. */
	public synchronized void expireSessions()
	{
		mSessions.clear();
	}

	/** The parameters of each /ajax/reportBrokenChannel call, in order. */
	public synchronized List<Map<String, String>> getBrokenReports()
	{
		return new ArrayList<Map<String, String>>(mBrokenReports);
	}

	/** Marks a subscription as bought by the user with that e-mail (login then lists it with state 1). */
	public synchronized void grantSubscription(String email, int subscriptionId)
	{
		User u = findUser(email);
		if (u != null && !u.subscriptions.contains(subscriptionId))
		{
			u.subscriptions.add(subscriptionId);
		}
	}

	/** Number of recordings each user may hold. */
	public synchronized void setDvrQuota(int quota)
	{
		mDvrQuota = quota;
	}

	public synchronized void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod()))
		{
			q.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), "UTF-8")));
		}
		int status = 200;
		String type = "application/json";
		byte[] body;
		try
		{
			if (path.startsWith("/api/"))
			{
				body = api(path.substring(5), q).toString().getBytes("UTF-8");
			}
			else if (path.equals("/ajax/reportBrokenChannel"))
			{
				mBrokenReports.add(q);
				body = "{\"success\":true}".getBytes("UTF-8");
			}
			else if (path.startsWith("/stream/"))
			{
				channel(path.split("/")[2]);
				if (path.endsWith(".m3u8"))
				{
					type = "application/vnd.apple.mpegurl";
					String segment = path.substring(path.lastIndexOf('/') + 1).replace(".m3u8", ".ts");
					body = ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10,\n" + segment + "\n").getBytes("UTF-8");
				}
				else
				{
					type = "video/mp2t";
					body = transportStream();
				}
			}
			else if (path.startsWith("/dvr/file/"))
			{
				recording(null, path.substring(10).replace(".ts", ""));
				type = "video/mp2t";
				body = transportStream();
			}
			else if (path.equals("/checkout"))
			{
				type = "text/html";
				body = checkoutPage(q).getBytes("UTF-8");
			}
			else
			{
				throw new Reply(404, "Not found");
			}
		}
		catch (Exception e)
		{
			status = e instanceof Reply ? ((Reply) e).status : 500;
			type = "application/json";
			body = ("{\"reason\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}").getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private Object api(String method, Map<String, String> q) throws Exception
	{
		if (method.equals("init"))
		{
			String key = UUID.randomUUID().toString().replace("-", "");
			mSessions.put(key, null);
			return new JSONObject(mInit.toString()).put("session_key", key).put("server_time", now());
		}
		String key = q.get("session_key");
		if (key == null || !mSessions.containsKey(key))
		{
			throw new Reply(410, "Session expired");
		}
		User user = mSessions.get(key);
		if (method.equals("keepalive"))
		{
			return success();
		}
		else if (method.equals("channels"))
		{
			JSONArray out = new JSONArray();
			JSONArray channels = mData.getJSONArray("channels");
			for (int i = 0; i < channels.length(); i++)
			{
				JSONObject c = channels.getJSONObject(i);
				out.put(new JSONObject(c, CHANNEL_FIELDS).put("has_tvguide", c.has("tvguide")));
			}
			return out;
		}
		else if (method.equals("groups"))
		{
			JSONArray out = new JSONArray();
			JSONArray groups = mData.getJSONArray("groups");
			JSONArray channels = mData.getJSONArray("channels");
			for (int i = 0; i < groups.length(); i++)
			{
				JSONObject g = new JSONObject(groups.getJSONObject(i).toString());
				JSONArray ids = new JSONArray();
				for (int j = 0; j < channels.length(); j++)
				{
					if (channels.getJSONObject(j).getString("group").equals(g.getString("group")))
					{
						ids.put(channels.getJSONObject(j).getInt("id"));
					}
				}
				out.put(g.put("channels", ids).put("channel_count", ids.length()));
			}
			return out;
		}
		else if (method.startsWith("channel/"))
		{
			JSONObject c = channel(method.substring(8));
			// a paid channel plays for a preview only, unless the user's subscriptions hold it; a free-SD channel's low stream
			// is free (0, no timeout) for a logged-in user, while logged out it falls back to the preview (-1, not given)
			long watch = c.getBoolean("is_free") || subscribed(user, c.getInt("id")) ? -1 : mData.getLong("preview_seconds");
			JSONArray streams = new JSONArray();
			JSONArray list = c.getJSONArray("streams");
			for (int i = 0; i < list.length(); i++)
			{
				JSONObject s = new JSONObject(list.getJSONObject(i).toString());
				// a timeshift stream can be played from an earlier point: the app then appends &offset=<seconds>
				String query = c.optBoolean("timeshift") ? "?id=" + c.getInt("id") + "&sm=t" : "";
				s.put("url", getBaseUrl() + "/stream/" + c.getInt("id") + "/" + s.getString("quality") + ".m3u8" + query).put("watch-timeout", c.getBoolean("is_free_sd_mode") && s.getString("quality").equals("low") ? (user != null ? 0 : -1) : watch);
				streams.put(s);
			}
			String slot = c.optString("record_slot", "");
			return new JSONObject().put("streams", streams).put("watch-timeout", watch).put("has_tvguide", c.has("tvguide"))
				.put("is_interactive", false).put("preload_timeout", 0).put("preload_message", "")
				.put("serverside_record", slot.length() > 0).put("record_slot", slot).put("record_time", c.optLong("record_time", 1));
		}
		else if (method.startsWith("tvguide/"))
		{
			JSONObject c = channel(method.substring(8));
			JSONArray out = new JSONArray();
			JSONArray guide = c.optJSONArray("tvguide");
			for (int i = 0; guide != null && i < guide.length(); i++)
			{
				JSONObject p = guide.getJSONObject(i);
				long start = guideBase() + p.getLong("offset") * 60;
				long length = p.getLong("length") * 60;
				out.put(new JSONObject().put("programme", p.getString("programme")).put("channel_id", c.getInt("id"))
					.put("startdatetime", start).put("enddatetime", start + length).put("duration", hms(length))
					.put("programme_name", p.getString("name")).put("programme_description", p.getString("description"))
					.put("allow_dvr", p.getBoolean("allow_dvr")));
			}
			return out;
		}
		else if (method.equals("register"))
		{
			String email = q.get("email");
			String password = q.get("password");
			if (email == null || password == null || email.length() == 0 || password.length() == 0)
			{
				throw new Reply(403, "No request field");
			}
			if (findUser(email) != null)
			{
				throw new Reply(400, "This e-mail is already registered");
			}
			User u = addUser(email, password, email.split("@")[0]);
			u.allowDvr = true;
			mSessions.put(key, u);
			return userJson(u);
		}
		else if (method.equals("login"))
		{
			User u = findUser(q.get("login"));
			if (u == null || !md5(u.password).equals(q.get("password")))
			{
				throw new Reply(401, "Wrong login or password");
			}
			mSessions.put(key, u);
			return userJson(u);
		}
		else if (method.equals("facebookLogin"))
		{
			String token = q.get("token");
			if (token == null || token.length() == 0)
			{
				throw new Reply(403, "No request field");
			}
			User u = null;
			for (User each : mUsers)
			{
				if (token.equals(each.facebookToken))
				{
					u = each;
				}
			}
			if (u == null)
			{
				u = addUser("", UUID.randomUUID().toString(), "");
				u.email = "facebook" + u.id + "@example.com";
				u.nickname = "facebook" + u.id;
				u.facebookToken = token;
				u.allowDvr = true;
			}
			mSessions.put(key, u);
			return userJson(u);
		}
		else if (method.equals("passwordreset"))
		{
			if (findUser(q.get("email")) == null)
			{
				throw new Reply(404, "No user found");
			}
			return success();
		}
		else if (method.equals("logout"))
		{
			mSessions.put(key, null);
			return success();
		}
		else if (method.equals("subscriptions"))
		{
			return mData.getJSONArray("subscriptions");
		}
		else if (method.equals("checkout/cart"))
		{
			return user == null ? new JSONArray() : subscriptionsJson(user.cart);
		}
		else if (method.startsWith("checkout/add-to-cart/"))
		{
			int id = subscription(method.substring(21)).getInt("subscription_id");
			if (!loggedIn(user).cart.contains(id))
			{
				user.cart.add(id);
			}
			return success();
		}
		else if (method.startsWith("checkout/remove-from-cart/"))
		{
			loggedIn(user).cart.remove((Integer) subscription(method.substring(26)).getInt("subscription_id"));
			return success();
		}
		else if (method.equals("authtoken"))
		{
			return new JSONObject().put("autha", user == null ? "" : key).put("authb", user == null ? "" : md5(key + user.id));
		}
		else if (method.equals("accountLocation"))
		{
			String country = q.get("country");
			String city = q.get("city");
			if (country == null || city == null || country.length() == 0 || city.length() == 0)
			{
				throw new Reply(400, "Country and city are required");
			}
			loggedIn(user).country = country;
			user.city = city;
			return success();
		}
		else if (method.equals("dvradd"))
		{
			JSONObject c = channel(q.get("channel_id"));
			JSONArray guide = c.optJSONArray("tvguide");
			JSONObject programme = null;
			for (int i = 0; guide != null && i < guide.length(); i++)
			{
				if (guide.getJSONObject(i).getString("programme").equals(q.get("programme_id")))
				{
					programme = guide.getJSONObject(i);
				}
			}
			if (programme == null)
			{
				throw new Reply(404, "Programme not found");
			}
			if (!programme.getBoolean("allow_dvr"))
			{
				throw new Reply(403, "This programme cannot be recorded");
			}
			long start = guideBase() + programme.getLong("offset") * 60;
			int id = addRecording(dvrUser(user), c.getInt("id"), programme.getString("name"), start, programme.getLong("length") * 60);
			return success().put("recording_id", id);
		}
		else if (method.equals("dvr/saverec"))
		{
			dvrUser(user);
			JSONObject c = null;
			JSONArray channels = mData.getJSONArray("channels");
			for (int i = 0; i < channels.length(); i++)
			{
				String slot = channels.getJSONObject(i).optString("record_slot", "");
				if (slot.length() > 0 && slot.equals(q.get("record_slot")))
				{
					c = channels.getJSONObject(i);
				}
			}
			if (c == null)
			{
				throw new Reply(404, "Unknown record slot");
			}
			long length = Long.parseLong(q.get("end")) - Long.parseLong(q.get("start"));
			if (length < c.optLong("record_time", 1))
			{
				throw new Reply(400, "The recording is too short");
			}
			String title = q.containsKey("title") ? q.get("title") : c.getString("title");
			int id = addRecording(user, c.getInt("id"), title, now() - length, length);
			return success().put("recording_id", id);
		}
		else if (method.equals("dvr/list"))
		{
			JSONArray out = new JSONArray();
			for (JSONObject r : mRecordings)
			{
				if (r.getInt("user") == loggedIn(user).id)
				{
					long start = r.getLong("time_start");
					long end = start + r.getLong("length");
					int code = now() < start ? 0 : now() < end ? 2 : 3;
					String file = getBaseUrl() + "/dvr/file/" + r.getInt("id") + ".ts";
					JSONObject item = new JSONObject(r, new String[] { "id", "channel_id", "title", "time_start" })
						.put("duration", hms(r.getLong("length"))).put("status", code == 0 ? "Queued" : code == 2 ? "Recording" : "Recorded")
						.put("status_code", code).put("stream_url", file);
					if (code == 3)
					{
						item.put("download_link", file);
					}
					out.put(item);
				}
			}
			return new JSONObject().put("recordings", out);
		}
		else if (method.equals("dvrremove"))
		{
			mRecordings.remove(recording(loggedIn(user), q.get("recording_id")));
			return success();
		}
		throw new Reply(404, "Unknown method " + method);
	}

	private User addUser(String email, String password, String nickname)
	{
		User u = new User();
		u.id = mNextId++;
		u.email = email;
		u.password = password;
		u.nickname = nickname;
		mUsers.add(u);
		return u;
	}

	private User findUser(String login)
	{
		for (User u : mUsers)
		{
			if (login != null && (login.equalsIgnoreCase(u.email) || login.equals(u.nickname)))
			{
				return u;
			}
		}
		return null;
	}

	private User loggedIn(User user) throws Reply
	{
		if (user == null)
		{
			throw new Reply(401, "Please log in");
		}
		return user;
	}

	private User dvrUser(User user) throws Reply
	{
		if (!loggedIn(user).allowDvr)
		{
			throw new Reply(403, "Recording is not enabled for this account");
		}
		return user;
	}

	private int addRecording(User user, int channelId, String title, long start, long length) throws Exception
	{
		int count = 0;
		for (JSONObject r : mRecordings)
		{
			if (r.getInt("user") == user.id)
			{
				count++;
			}
		}
		if (count >= mDvrQuota)
		{
			throw new Reply(402, "No space left for recordings");
		}
		int id = mNextId++;
		mRecordings.add(new JSONObject().put("id", id).put("user", user.id).put("channel_id", channelId).put("title", title)
			.put("time_start", start).put("length", length));
		return id;
	}

	private JSONObject recording(User user, String id) throws Exception
	{
		for (JSONObject r : mRecordings)
		{
			if (String.valueOf(r.getInt("id")).equals(id) && (user == null || r.getInt("user") == user.id))
			{
				return r;
			}
		}
		throw new Reply(404, "Recording not found");
	}

	private JSONObject channel(String id) throws Exception
	{
		return find(mData.getJSONArray("channels"), "id", id, "Channel not found");
	}

	private JSONObject subscription(String id) throws Exception
	{
		return find(mData.getJSONArray("subscriptions"), "subscription_id", id, "Subscription not found");
	}

	private JSONObject find(JSONArray list, String key, String id, String reason) throws Exception
	{
		for (int i = 0; i < list.length(); i++)
		{
			if (list.getJSONObject(i).getString(key).equals(id))
			{
				return list.getJSONObject(i);
			}
		}
		throw new Reply(404, reason);
	}

	private JSONObject userJson(User u) throws Exception
	{
		JSONObject json = new JSONObject().put("id", u.id).put("email", u.email).put("nickname", u.nickname)
			.put("hash_md5", md5(u.password)).put("hash_bcam", md5("bcam:" + u.id)).put("hash_filmonnjs", md5("njs:" + u.id))
			.put("allow_dvr", u.allowDvr).put("subscriptions", subscriptionsJson(u.subscriptions));
		if (u.country != null)
		{
			json.put("home_location", new JSONObject().put("country", u.country).put("city", u.city));
		}
		return json;
	}

	private boolean subscribed(User user, int channelId) throws Exception
	{
		for (int i = 0; user != null && i < user.subscriptions.size(); i++)
		{
			JSONArray channels = subscription(String.valueOf(user.subscriptions.get(i))).getJSONArray("channels");
			for (int j = 0; j < channels.length(); j++)
			{
				if (channels.getInt(j) == channelId)
				{
					return true;
				}
			}
		}
		return false;
	}

	private JSONArray subscriptionsJson(List<Integer> ids) throws Exception
	{
		JSONArray out = new JSONArray();
		for (Integer id : ids)
		{
			JSONObject s = subscription(String.valueOf(id));
			out.put(new JSONObject().put("state", 1).put("subscription_id", id).put("type", s.getString("type"))
				.put("channels", s.getJSONArray("channels")));
		}
		return out;
	}

	private String checkoutPage(Map<String, String> q) throws Exception
	{
		User user = mSessions.get(q.get("autha"));
		if (user == null || !md5(q.get("autha") + user.id).equals(q.get("authb")))
		{
			return "<html><body><h1>CalveZo TV checkout</h1><p>Please log in from the app.</p></body></html>";
		}
		StringBuilder page = new StringBuilder("<html><body><h1>CalveZo TV checkout</h1><ul>");
		for (Integer id : user.cart)
		{
			JSONObject s = subscription(String.valueOf(id));
			page.append("<li>").append(s.getString("title")).append(": ").append(s.getString("price")).append(' ').append(s.getString("currency")).append("</li>");
		}
		return page.append("</ul></body></html>").toString();
	}

	private static JSONObject success() throws Exception
	{
		return new JSONObject().put("success", true);
	}

	private static Map<String, String> parseForm(String form) throws IOException
	{
		Map<String, String> map = new HashMap<String, String>();
		if (form != null && form.length() > 0)
		{
			for (String pair : form.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
				{
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	private static byte[] transportStream()
	{
		// a few MPEG-TS null packets
		byte[] ts = new byte[188 * 4];
		for (int i = 0; i < ts.length; i++)
		{
			ts[i] = (byte) (i % 188 == 0 ? 0x47 : i % 188 == 1 ? 0x1f : i % 188 == 3 ? 0x10 : 0xff);
		}
		return ts;
	}

	private static String hms(long seconds)
	{
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	// the guide's programme offsets count from the current half hour
	private static long guideBase()
	{
		return now() / 1800 * 1800;
	}

	private static long now()
	{
		return System.currentTimeMillis() / 1000;
	}

	static String md5(String s) throws Exception
	{
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
		{
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	public static void main(String[] args) throws Exception
	{
		Middleware middleware = new Middleware(Integer.parseInt(args[0]));
		middleware.start();
		System.out.println("CalveZo middleware stand-in on " + middleware.getBaseUrl());
	}
}
