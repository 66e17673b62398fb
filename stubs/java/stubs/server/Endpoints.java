/*
 * The endpoints of the API stand-in server (ApiServer): one handler per url_* string resource,
 * each computing its answer from the request and the data held in memory here (users, friends,
 * topics with comments and likes, family and lover spaces, messages, notices, check-in places,
 * uploaded files). Shapes are those the app's parsers read (ModelJsonParser and the request
 * classes in unnamed/). Times are seconds except like_time, stamps and ping_time (milliseconds).
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import stubs.server.ApiServer.Fail;
import stubs.server.ApiServer.Raw;
import stubs.server.ApiServer.Request;
import stubs.server.ApiServer.Upload;
import unnamed.Md5Utils;

class Endpoints {

	interface Handler {
		Object handle(Request r) throws Exception;
	}

	/** Sign-in keys handed to the app for the third-party SDKs (url_oauth_info). */
	static final Map<String, String> OAUTH_KEYS = Map.of("qq", "100000001", "weibo", "2000000001");
	/** The assistant account: its topics carry no comment bar, the feedback thread is with it. */
	static final long ASSISTANT = 14003L;

	// ---------------------------------------------------------------- data

	static class User {
		long id;
		String name = "", phone = "", email = "", md5pass = "", gender = "", birthday = "", avatar = "", cover = "", outName = "";
		int outSite;
		boolean mailCheck, seeFriend = true;
		final Map<String, Boolean> push = new HashMap<String, Boolean>(Map.of("invited", true, "reply", true, "receive_share", true));
		long registerTime, modified, shakeTime;
		final Set<Long> friends = new LinkedHashSet<Long>();
		final Set<Long> requested = new LinkedHashSet<Long>();
		final Map<Long, Long> removed = new HashMap<Long, Long>();
		final Set<String> contacts = new LinkedHashSet<String>();
		/** users whose request or recommendation this user ignored */
		final Set<Long> ignored = new LinkedHashSet<Long>();
	}

	static class Topic {
		long id, author, parent, created, modified, clientTime;
		String text = "", source = "2", mapUrl = "";
		int privateLevel = 3, eventType;
		List<Long> crowdIds = new ArrayList<Long>();
		List<Long> shareWith = new ArrayList<Long>();
		JSONObject location;
		String soundUrl, soundName, photoUrl, videoUrl, videoImage;
		int soundLength, videoLength, width, height;
		boolean deleted, imageDeleted;
		final Map<Long, Long> likes = new LinkedHashMap<Long, Long>();
		final List<Comment> comments = new ArrayList<Comment>();
	}

	static class Comment {
		long id, topicId, author, time;
		String text = "", replyTo = "", soundUrl, soundName;
		int soundLength;
		boolean deleted;
	}

	static class Crowd {
		long id, owner, modified;
		int type;
		String name = "", cover = "";
		/** member id → crowd_relation: 0 invited, 1 joined */
		final Map<Long, Integer> members = new LinkedHashMap<Long, Integer>();
	}

	static class Message {
		long id, to, from, time, topicId, commentId, created;
		int type, messageType, crowdType, crowdRelation;
		String text = "";
		boolean seen;
	}

	static class Notice {
		long id, to, time;
		String name = "", content = "";
		boolean read;
	}

	static class Place {
		String name, add, reference;
		double lat, lng;

		Place(String name, String add, double lat, double lng, String reference) {
			this.name = name;
			this.add = add;
			this.lat = lat;
			this.lng = lng;
			this.reference = reference;
		}
	}

	static final Map<Long, User> users = new TreeMap<Long, User>();
	static final Map<String, Long> tokens = new HashMap<String, Long>();
	static final TreeMap<Long, Topic> topics = new TreeMap<Long, Topic>();
	static final Map<Long, Crowd> crowds = new TreeMap<Long, Crowd>();
	static final List<Message> messages = new ArrayList<Message>();
	static final List<Notice> notices = new ArrayList<Notice>();
	static final List<Place> places = new ArrayList<Place>();
	static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** phone number → the last check code texted to it */
	static final Map<String, String> smsCodes = new HashMap<String, String>();
	static final Set<String> verifiedPhones = new LinkedHashSet<String>();
	/** Taobao accounts (the outside account system): name → password */
	static final Map<String, String> taobao = new HashMap<String, String>();
	/** check-code challenges of the Taobao login: session id → code */
	static final Map<String, String> challenges = new HashMap<String, String>();
	static final Map<String, Long> oauthUsers = new HashMap<String, Long>();
	static final Map<Long, List<Comment>> feedback = new HashMap<Long, List<Comment>>();
	static long nextId;
	static final Random random = new Random();

	/** Area names by centre, for url_checkin_area (nearest within 100 km). */
	static final Object[][] AREAS = {
		{"中国,浙江省,杭州市,西湖区", 30.25961, 120.13004},
		{"中国,浙江省,杭州市,上城区", 30.24290, 120.16930},
		{"中国,浙江省,杭州市,江干区", 30.25740, 120.20520},
		{"中国,上海市,黄浦区", 31.23039, 121.47370},
		{"中国,北京市,东城区", 39.90872, 116.39748},
	};

	static {
		reset();
	}

	/** Empties every store and lays down the assistant, its welcome topic and the known places. */
	static synchronized void reset() {
		users.clear();
		tokens.clear();
		topics.clear();
		crowds.clear();
		messages.clear();
		notices.clear();
		places.clear();
		files.clear();
		smsCodes.clear();
		verifiedPhones.clear();
		taobao.clear();
		challenges.clear();
		oauthUsers.clear();
		feedback.clear();
		nextId = 10000;
		User a = new User();
		a.id = ASSISTANT;
		a.name = "湖畔小助手";
		a.registerTime = now() / 1000;
		users.put(a.id, a);
		Topic t = new Topic();
		t.id = newId();
		t.author = ASSISTANT;
		t.text = "欢迎来到湖畔，和好友、家人一起记录生活的点滴。有问题或建议，请在“湖畔小助手”里告诉我们。";
		t.created = t.modified = t.clientTime = now();
		topics.put(t.id, t);
		places.add(new Place("西湖", "浙江省杭州市西湖区龙井路1号", 30.25961, 120.13004, "ref-xihu"));
		places.add(new Place("断桥残雪", "浙江省杭州市西湖区北山街", 30.25880, 120.15180, "ref-duanqiao"));
		places.add(new Place("杭州东站", "浙江省杭州市江干区天城路1号", 30.29050, 120.21300, "ref-hzdong"));
		places.add(new Place("湖滨银泰", "浙江省杭州市上城区延安路258号", 30.25790, 120.16480, "ref-hubin"));
		places.add(new Place("人民广场", "上海市黄浦区人民大道", 31.23039, 121.47370, "ref-renmin"));
		places.add(new Place("天安门", "北京市东城区东长安街", 39.90872, 116.39748, "ref-tiananmen"));
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static synchronized long newId() {
		return ++nextId == ASSISTANT ? ++nextId : nextId;
	}

	/** The phone hash the app uploads with its contacts and reads back as md5_phone. */
	static String phoneHash(String phone) {
		return phone == null || phone.isEmpty() ? "" : Md5Utils.md5WithSalt(phone);
	}

	// ---------------------------------------------------------------- helpers

	static User me(Request r) {
		Long id = tokens.get(r.get("token"));
		if (id == null || (r.has("userId") && !String.valueOf(id).equals(r.get("userId")))) {
			throw new Fail(401, "登录已失效，请重新登录");
		}
		return users.get(id);
	}

	static User user(long id) {
		User u = users.get(id);
		if (u == null) {
			throw new Fail(404, "用户不存在");
		}
		return u;
	}

	static String login(User u) {
		String token = Md5Utils.md5Hex(u.id + ":" + now() + ":" + random.nextLong());
		tokens.put(token, u.id);
		return token;
	}

	static JSONObject tokenAnswer(User u, boolean first) throws Exception {
		return new JSONObject().put("token", login(u)).put("user_id", u.id).put("first", first);
	}

	static User newUser(String name) {
		User u = new User();
		u.id = newId();
		u.name = name == null ? "" : name;
		u.registerTime = now() / 1000;
		u.modified = now();
		users.put(u.id, u);
		Notice n = new Notice();
		n.id = newId();
		n.to = u.id;
		n.time = now() / 1000;
		n.name = users.get(ASSISTANT).name;
		n.content = "欢迎加入湖畔，" + u.name + "！";
		notices.add(n);
		return u;
	}

	static String newCode(int digits) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/** Texts a check code to the phone (printed, and kept for smsCode). */
	static void textCode(String phone) {
		String code = newCode(6);
		smsCodes.put(phone, code);
		System.out.println("ApiServer: SMS to " + phone + ": check code " + code);
	}

	static void checkCode(String phone, String code) {
		if (phone == null || code == null || !code.equals(smsCodes.get(phone))) {
			throw new Fail(1003, "验证码错误");
		}
	}

	static User byPhone(String phone) {
		for (User u : users.values()) {
			if (!phone.isEmpty() && phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	static User byLogin(String name) {
		for (User u : users.values()) {
			if (!name.isEmpty() && (name.equals(u.phone) || name.equalsIgnoreCase(u.email))) {
				return u;
			}
		}
		return null;
	}

	static boolean friends(long a, long b) {
		return users.containsKey(a) && users.get(a).friends.contains(b);
	}

	/** 0 friends, 1 asked and waiting, 2 none, as the app reads relation_status. */
	static int relation(User viewer, User other) {
		return viewer.friends.contains(other.id) ? 0 : viewer.requested.contains(other.id) ? 1 : 2;
	}

	/** Saves an uploaded file and answers its URL (images end in .jpg so the sized names work). */
	static String store(Request r, Upload u, String defaultExt) {
		if (u == null) {
			return null;
		}
		String ext = u.filename != null && u.filename.lastIndexOf('.') > 0 ? u.filename.substring(u.filename.lastIndexOf('.')) : defaultExt;
		if (ext.equalsIgnoreCase(".jpeg") || ext.equalsIgnoreCase(".png")) {
			ext = ".jpg";
		}
		String name = "f" + newId() + ext;
		files.put(name, u.bytes);
		return r.base + "files/" + name;
	}

	/** A stored file by name; a sized name (NAME_170x170.jpg) gets the original. */
	static synchronized Raw file(String name) {
		byte[] b = files.get(name);
		if (b == null) {
			b = files.get(name.replaceFirst("_\\d+x\\d+(\\.\\w+)?$", ".jpg"));
		}
		if (b == null) {
			return null;
		}
		String type = name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".3gp") ? "video/3gpp" : "application/octet-stream";
		return new Raw(type, b);
	}

	static int[] imageSize(byte[] bytes) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
			return img == null ? new int[2] : new int[] {img.getWidth(), img.getHeight()};
		} catch (Exception e) {
			return new int[2];
		}
	}

	static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
		"111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

	/** The Taobao login's check-code picture: its digits drawn as blocks on a PNG. */
	static synchronized Raw checkcodeImage(Request r) throws Exception {
		String code = challenges.get(r.get("session_id"));
		if (code == null) {
			return null;
		}
		int s = 6;
		BufferedImage img = new BufferedImage((code.length() * 4 + 1) * s, 7 * s, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, 0xffffff);
			}
		}
		for (int i = 0; i < code.length(); i++) {
			String g = DIGITS[code.charAt(i) - '0'];
			for (int p = 0; p < 15; p++) {
				if (g.charAt(p) == '1') {
					int x0 = (1 + i * 4 + p % 3) * s, y0 = (1 + p / 3) * s;
					for (int x = x0; x < x0 + s; x++) {
						for (int y = y0; y < y0 + s; y++) {
							img.setRGB(x, y, 0x202060);
						}
					}
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Raw("image/png", out.toByteArray());
	}

	// ---------------------------------------------------------------- JSON shapes

	static JSONObject author(User u) throws Exception {
		return new JSONObject().put("user_id", u.id).put("name", u.name).put("avatar", u.avatar);
	}

	/** Own profile (ModelJsonParser.parseUser). */
	static JSONObject userJson(User u) throws Exception {
		return author(u).put("phone_num", u.phone).put("email", u.email).put("gender", u.gender)
			.put("like_convs_num", likedCount(u)).put("create_convs_num", createdCount(u))
			.put("cover_url", u.cover).put("register_time", u.registerTime).put("out_name", u.outName)
			.put("out_site", u.outSite).put("mail_check", u.mailCheck).put("birthday", u.birthday);
	}

	/** Another user as the viewer sees them (ModelJsonParser.parseUserProfile). */
	static JSONObject profile(User viewer, User u) throws Exception {
		int common = commonFriends(viewer, u);
		return author(u).put("md5_phone", phoneHash(u.phone)).put("gender", u.gender).put("email", u.email)
			.put("shortname", u.name.isEmpty() ? "" : u.name.substring(0, 1)).put("full", u.name)
			.put("is_friend", viewer.friends.contains(u.id)).put("type", 0)
			.put("like_convs_num", likedCount(u)).put("create_convs_num", createdCount(u))
			.put("reason", common > 0 ? common + "个共同好友" : "").put("cover_url", u.cover)
			.put("relation_status", relation(viewer, u)).put("register_time", u.registerTime)
			.put("preferences_type", new JSONObject().put("see_friend", u.seeFriend));
	}

	static JSONObject crowdJson(Crowd c) throws Exception {
		return new JSONObject().put("crowd_id", c.id).put("crowd_name", c.name).put("crowd_cover", c.cover)
			.put("type", c.type).put("modify_time", c.modified / 1000);
	}

	/** A crowd member: profile + crowd_ids + crowd_relation (also the sync's UserRelation). */
	static JSONObject member(User viewer, Crowd c, long uid) throws Exception {
		return profile(viewer, users.get(uid)).put("crowd_ids", new JSONArray().put(c.id)).put("crowd_relation", c.members.get(uid));
	}

	static int createdCount(User u) {
		int n = 0;
		for (Topic t : topics.values()) {
			n += t.author == u.id && t.parent == 0 && !t.deleted ? 1 : 0;
		}
		return n;
	}

	static int likedCount(User u) {
		int n = 0;
		for (Topic t : topics.values()) {
			n += t.likes.containsKey(u.id) && !t.deleted ? 1 : 0;
		}
		return n;
	}

	static int commonFriends(User a, User b) {
		int n = 0;
		for (long f : a.friends) {
			n += b.friends.contains(f) ? 1 : 0;
		}
		return n;
	}

	static List<Topic> subTopics(Topic t) {
		List<Topic> subs = new ArrayList<Topic>();
		for (Topic s : topics.values()) {
			if (s.parent == t.id && !s.deleted) {
				subs.add(s);
			}
		}
		return subs;
	}

	static List<Comment> liveComments(Topic t) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : t.comments) {
			if (!c.deleted) {
				list.add(c);
			}
		}
		return list;
	}

	static JSONObject mainPost(User viewer, Topic t, boolean withSubPhotos) throws Exception {
		JSONObject p = new JSONObject();
		p.put("author", author(users.get(t.author))).put("post_time", t.created / 1000).put("private_level", t.privateLevel)
			.put("like", t.likes.containsKey(viewer.id)).put("isDelete", t.deleted).put("likes", t.likes.size())
			.put("like_time", t.likes.containsKey(viewer.id) ? t.likes.get(viewer.id) : 0)
			.put("comments", liveComments(t).size()).put("text", t.text).put("client_post_time", t.clientTime);
		JSONArray discussers = new JSONArray();
		Set<Long> seen = new LinkedHashSet<Long>();
		for (Comment c : liveComments(t)) {
			if (seen.add(c.author)) {
				discussers.put(new JSONObject().put("user_id", c.author).put("avatar", users.get(c.author).avatar));
			}
		}
		p.put("discussers", discussers);
		if (t.location != null) {
			p.put("location", new JSONObject().put("location_desc", t.location.optString("location_desc"))
				.put("latitude", t.location.optDouble("latitude", 0)).put("longitude", t.location.optDouble("longitude", 0)));
		}
		if (t.soundUrl != null) {
			p.put("sound", new JSONObject().put("name", t.soundName).put("length", t.soundLength).put("url", t.soundUrl));
		}
		if (t.photoUrl != null && !t.imageDeleted) {
			p.put("photos", new JSONArray().put(new JSONObject().put("url", t.photoUrl).put("width", t.width).put("height", t.height)));
		}
		if (withSubPhotos) {
			List<String> urls = new ArrayList<String>();
			if (t.photoUrl != null && !t.imageDeleted) {
				urls.add(t.photoUrl);
			}
			for (Topic s : subTopics(t)) {
				if (s.photoUrl != null) {
					urls.add(s.photoUrl);
				}
			}
			JSONArray multi = new JSONArray();
			for (int i = urls.size() - 1; i >= 0; i--) {
				multi.put(new JSONObject().put("url", urls.get(i)));
			}
			p.put("multi_photos_count", urls.size()).put("multi_photos", multi);
		}
		if (t.videoUrl != null) {
			p.put("video", new JSONObject().put("url", t.videoUrl).put("image_url", t.videoImage == null ? "" : t.videoImage).put("video_length", t.videoLength));
		}
		return p;
	}

	static JSONObject topicJson(User viewer, Topic t) throws Exception {
		JSONArray crowdIds = new JSONArray();
		int crowdType = 0;
		for (long c : t.crowdIds) {
			crowdIds.put(c);
			crowdType = crowds.containsKey(c) ? crowds.get(c).type : crowdType;
		}
		return new JSONObject().put("topic_id", t.id).put("source", t.source).put("type", 0).put("extend_param", "[]")
			.put("json_info", new JSONObject().put("map_url", t.mapUrl).put("event_type", t.eventType).put("image_delete", t.imageDeleted))
			.put("last_modified", t.modified).put("crowd_type", crowdType).put("crowd_ids", crowdIds)
			.put("main_post", mainPost(viewer, t, true));
	}

	static JSONObject commentJson(Comment c) throws Exception {
		JSONObject o = new JSONObject().put("comment_id", c.id).put("author", author(users.get(c.author)))
			.put("comment_topic_id", c.topicId).put("time", c.time).put("reply_to", c.replyTo).put("text", c.text);
		if (c.soundUrl != null) {
			o.put("sound", new JSONObject().put("length", c.soundLength).put("url", c.soundUrl).put("name", c.soundName));
		}
		return o;
	}

	// ---------------------------------------------------------------- who sees what

	static boolean inCrowd(User u, long crowdId) {
		Crowd c = crowds.get(crowdId);
		return c != null && Integer.valueOf(1).equals(c.members.get(u.id));
	}

	/** Whether the viewer may see a topic (own, friends', shared with them, or in their space). */
	static boolean visible(User viewer, Topic t) {
		Topic top = t.parent != 0 && topics.containsKey(t.parent) ? topics.get(t.parent) : t;
		if (top.author == viewer.id || top.author == ASSISTANT) {
			return true;
		}
		for (long c : top.crowdIds) {
			if (inCrowd(viewer, c)) {
				return true;
			}
		}
		return top.crowdIds.isEmpty() && (top.privateLevel == 3 && friends(top.author, viewer.id)
			|| top.privateLevel == 0 && top.shareWith.contains(viewer.id));
	}

	static Topic topic(User viewer, long id) {
		Topic t = topics.get(id);
		if (t == null || !visible(viewer, t)) {
			throw new Fail(404, "该分享不存在");
		}
		return t;
	}

	interface Filter {
		boolean accept(Topic t);
	}

	/**
	 * A page of top-level topics, newest first. Without start_id the newest pageSize; order=next
	 * the pageSize before start_id; order=pre those after start_id, and with a stamp also the older
	 * ones changed since it (deleted ones flagged isDelete).
	 */
	static JSONObject topicPage(User viewer, Request r, Filter filter) throws Exception {
		long start = r.num("start_id", 0);
		long stamp = r.num("stamp", 0);
		int size = (int) r.num("pageSize", r.num("page_size", 20));
		String order = r.get("order");
		JSONArray list = new JSONArray();
		for (Topic t : topics.descendingMap().values()) {
			if (t.parent != 0 || !visible(viewer, t) || !filter.accept(t) || list.length() >= size) {
				continue;
			}
			boolean take;
			if (start == 0) {
				take = !t.deleted;
			} else if ("next".equals(order)) {
				take = t.id < start && !t.deleted;
			} else {
				take = t.id > start && !t.deleted || stamp > 0 && t.id <= start && t.modified > stamp;
			}
			if (take) {
				list.put(topicJson(viewer, t));
			}
		}
		return new JSONObject().put("stamp", now()).put("topic", list);
	}

	// ---------------------------------------------------------------- messages

	static Message message(long to, long from, int type, String text, long topicId, long commentId) {
		if (to == from) {
			return null;
		}
		Message m = new Message();
		m.id = newId();
		m.to = to;
		m.from = from;
		m.type = type;
		m.text = text;
		m.topicId = topicId;
		m.commentId = commentId;
		m.time = now() / 1000;
		m.created = now();
		messages.add(m);
		return m;
	}

	static JSONObject messageJson(Message m) throws Exception {
		User from = users.get(m.from);
		return new JSONObject().put("message_id", m.id).put("type", m.type).put("uid", m.from).put("name", from.name)
			.put("avatar", from.avatar).put("text", m.text).put("time", m.time).put("message_type", m.messageType)
			.put("topic_id", m.topicId).put("comment_id", m.commentId).put("crowd_type", m.crowdType)
			.put("crowd_relation", m.crowdRelation).put("is_new", !m.seen);
	}

	/** Which push setting governs a message type. */
	static String pushKind(Message m) {
		return m.type == 2 || m.type == 3 ? "reply" : m.type == 4 ? "receive_share" : "invited";
	}

	// ---------------------------------------------------------------- crowds

	static Crowd crowd(User u, long id) {
		Crowd c = crowds.get(id);
		if (c == null || !c.members.containsKey(u.id)) {
			throw new Fail(404, "空间不存在");
		}
		return c;
	}

	static JSONArray members(User viewer, Crowd c) throws Exception {
		JSONArray a = new JSONArray();
		List<Long> ids = new ArrayList<Long>(c.members.keySet());
		// the others only: the lover space shows members[0] as the partner, and an empty list
		// tells the app that no one else is in the space
		ids.remove(viewer.id);
		for (long id : ids) {
			a.put(member(viewer, c, id));
		}
		return a;
	}

	// ---------------------------------------------------------------- the endpoints

	static final Map<String, Handler> HANDLERS = new LinkedHashMap<String, Handler>();

	static {
		// ---- accounts
		HANDLERS.put("url_get_code", r -> {
			String phone = r.get("phone_num");
			if (phone == null || !phone.matches("1\\d{10}")) {
				throw new Fail(1001, "请输入正确的手机号码");
			}
			if (byPhone(phone) != null) {
				throw new Fail(1002, "该手机号码已注册");
			}
			textCode(phone);
			return new JSONObject().put("status", true);
		});
		HANDLERS.put("url_check_code", r -> {
			checkCode(r.get("phone_num"), r.get("check_code"));
			verifiedPhones.add(r.get("phone_num"));
			return new JSONObject().put("status", true);
		});
		HANDLERS.put("url_register", r -> {
			String phone = r.get("phoneNum");
			if (phone == null || !verifiedPhones.contains(phone)) {
				throw new Fail(1003, "手机号码未验证");
			}
			if (byPhone(phone) != null) {
				throw new Fail(1002, "该手机号码已注册");
			}
			if (r.get("password") == null || r.get("password").length() < 6) {
				throw new Fail(1004, "密码至少6位");
			}
			User u = newUser(r.get("username"));
			u.phone = phone;
			u.md5pass = Md5Utils.md5Hex(r.get("password"));
			u.gender = r.has("gender") ? r.get("gender") : "";
			u.birthday = r.has("birthday") ? r.get("birthday") : "";
			String avatar = store(r, r.files.get("image"), ".jpg");
			u.avatar = avatar == null ? "" : avatar;
			verifiedPhones.remove(phone);
			activated(u);
			return tokenAnswer(u, true).put("user", userJson(u));
		});
		HANDLERS.put("url_email_register", r -> {
			String email = r.get("email");
			if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new Fail(1005, "请输入正确的邮箱地址");
			}
			if (byLogin(email) != null) {
				throw new Fail(1006, "该邮箱已注册");
			}
			if (r.get("password") == null || r.get("password").length() < 6) {
				throw new Fail(1004, "密码至少6位");
			}
			User u = newUser(r.get("username"));
			u.email = email;
			u.mailCheck = true;
			u.md5pass = Md5Utils.md5Hex(r.get("password"));
			return tokenAnswer(u, true);
		});
		HANDLERS.put("url_register_info", r -> {
			User u = me(r);
			updateProfile(r, u);
			String avatar = store(r, r.files.get("avatar"), ".jpg");
			if (avatar != null) {
				u.avatar = avatar;
			}
			return userJson(u);
		});
		HANDLERS.put("url_account_check_code", r -> {
			me(r);
			String phone = r.get("phoneNum");
			if (phone == null || !phone.matches("1\\d{10}")) {
				throw new Fail(1001, "请输入正确的手机号码");
			}
			if (byPhone(phone) != null) {
				throw new Fail(1002, "该手机号码已绑定");
			}
			textCode(phone);
			return new JSONObject().put("status", true);
		});
		HANDLERS.put("url_account_activating", r -> {
			User u = me(r);
			checkCode(r.get("phoneNum"), r.get("checkCode"));
			u.phone = r.get("phoneNum");
			u.modified = now();
			smsCodes.remove(u.phone);
			activated(u);
			return new JSONObject().put("status", true).put("user", userJson(u));
		});
		HANDLERS.put("url_login", r -> {
			User u = byLogin(r.get("username") == null ? "" : r.get("username"));
			if (u == null || u.md5pass.isEmpty() || !u.md5pass.equalsIgnoreCase(r.get("md5pass"))) {
				throw new Fail(403, "用户名或密码错误");
			}
			return tokenAnswer(u, false);
		});
		HANDLERS.put("url_tblogin", r -> {
			String name = r.get("username"), password = r.get("password");
			if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
				throw new Fail(403, "请输入淘宝账号和密码");
			}
			String session = r.get("session_id");
			if (session != null && !session.isEmpty()) {
				String code = challenges.remove(session);
				if (code == null || !code.equals(r.get("checkcode"))) {
					return challenge(r, "验证码错误，请重新输入");
				}
			}
			if (taobao.containsKey(name) && !taobao.get(name).equals(password)) {
				return challenge(r, "密码错误，请输入验证码后重试");
			}
			boolean first = !taobao.containsKey(name);
			taobao.put(name, password); // a Taobao name seen first is taken as an existing Taobao account
			Long id = oauthUsers.get("taobao:" + name);
			User u = id == null ? newUser(name) : users.get(id);
			u.outName = name;
			u.outSite = 1;
			oauthUsers.put("taobao:" + name, u.id);
			return tokenAnswer(u, first);
		});
		HANDLERS.put("url_oauth_info", r -> {
			String key = OAUTH_KEYS.get(r.get("provider"));
			if (key == null) {
				throw new Fail(1007, "不支持的登录方式");
			}
			return new JSONObject().put("appId", key).put("appKey", key);
		});
		HANDLERS.put("url_oauth_login", r -> {
			String provider = r.get("provider");
			String token = r.get("access_token");
			if (!OAUTH_KEYS.containsKey(provider) || token == null || token.isEmpty()) {
				throw new Fail(1008, "授权失败");
			}
			String key = provider + ":" + (r.has("openid") ? r.get("openid") : token);
			Long id = oauthUsers.get(key);
			User u = id == null ? newUser(("qq".equals(provider) ? "QQ用户" : "微博用户") + key.substring(key.length() - Math.min(4, key.length()))) : users.get(id);
			u.outSite = "qq".equals(provider) ? 2 : 3;
			u.outName = u.name;
			oauthUsers.put(key, u.id);
			return tokenAnswer(u, id == null);
		});
		HANDLERS.put("url_login_token", r -> {
			User u = me(r);
			return new JSONObject().put("token", login(u)).put("user_id", u.id);
		});
		HANDLERS.put("url_profile", r -> {
			User viewer = me(r);
			User u = r.has("uid") && !r.get("uid").isEmpty() ? user(r.num("uid", 0)) : viewer;
			if (r.has("PUT")) {
				if (u != viewer) {
					throw new Fail(403, "不能修改他人资料");
				}
				updateProfile(r, u);
			}
			return u == viewer ? userJson(u) : profile(viewer, u);
		});
		HANDLERS.put("url_upload_avatar", r -> {
			User u = me(r);
			String url = store(r, r.files.get("image"), ".jpg");
			if (url == null) {
				throw new Fail(1009, "请选择图片");
			}
			u.avatar = url;
			u.modified = now();
			return new JSONObject().put("url", url);
		});
		HANDLERS.put("url_update_cover", r -> {
			User u = me(r);
			String url = store(r, r.files.get("cover"), ".jpg");
			if (url == null) {
				throw new Fail(1009, "请选择图片");
			}
			u.cover = url;
			u.modified = now();
			return new JSONObject().put("url", url);
		});
		HANDLERS.put("url_setting_password", r -> {
			if (r.has("old_password")) {
				User u = me(r);
				if (!u.md5pass.equalsIgnoreCase(Md5Utils.md5Hex(r.get("old_password")))) {
					throw new Fail(1010, "原密码错误");
				}
				u.md5pass = Md5Utils.md5Hex(r.get("password"));
				tokens.values().removeIf(id -> id == u.id);
				return new JSONObject().put("status", true).put("token", login(u));
			}
			String phone = r.get("phone_num") == null ? "" : r.get("phone_num");
			User u = byPhone(phone);
			if (u == null) {
				throw new Fail(1011, "该手机号码未注册");
			}
			if (!r.has("check_code")) {
				textCode(phone);
				return new JSONObject().put("status", true);
			}
			checkCode(phone, r.get("check_code"));
			if (r.get("password") == null || r.get("password").length() < 6) {
				throw new Fail(1004, "密码至少6位");
			}
			u.md5pass = Md5Utils.md5Hex(r.get("password"));
			smsCodes.remove(phone);
			return new JSONObject().put("status", true);
		});
		HANDLERS.put("url_reset_password_code", r -> {
			checkCode(r.get("phone_num"), r.get("check_code"));
			return new JSONObject().put("status", true);
		});
		HANDLERS.put("url_forget_pwd", r -> {
			User u = byLogin(r.get("username") == null ? "" : r.get("username"));
			if (u == null || u.email.isEmpty()) {
				throw new Fail(1012, "该邮箱未注册");
			}
			System.out.println("ApiServer: mail to " + u.email + ": password reset link");
			return new JSONObject().put("status", true);
		});
		HANDLERS.put("activite_mail", r -> {
			User u = me(r);
			String email = r.get("email");
			if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new Fail(1005, "请输入正确的邮箱地址");
			}
			User other = byLogin(email);
			if (other != null && other != u) {
				throw new Fail(1006, "该邮箱已注册");
			}
			u.email = email;
			u.mailCheck = true;
			System.out.println("ApiServer: mail to " + email + ": activation link");
			return new JSONObject().put("update", true);
		});
		HANDLERS.put("url_preferences", r -> {
			User u = me(r);
			if (r.has("PUT")) {
				u.seeFriend = r.flag("friend");
				return new JSONObject().put("status", true);
			}
			return new JSONObject().put("preferences_type", new JSONObject().put("see_friend", u.seeFriend));
		});
		HANDLERS.put("url_push_msg", r -> {
			User u = me(r);
			if (r.has("PUT")) {
				boolean changed = false;
				for (String k : u.push.keySet()) {
					if (r.has(k)) {
						u.push.put(k, r.flag(k));
						changed = true;
					}
				}
				return new JSONObject().put("status", changed);
			}
			return new JSONObject().put("push_type", new JSONObject(u.push));
		});
		HANDLERS.put("url_check_version", r -> {
			boolean older = newer(r.get("clientVersion"), ApiServer.latestVersion);
			return new JSONObject().put("version_num", older ? ApiServer.latestVersion : "").put("update_url", r.base + "files/hupan-" + ApiServer.latestVersion + ".apk")
				.put("need_update", older).put("unallow_login", false)
				.put("desc", older ? "<p>湖畔 " + ApiServer.latestVersion + " 已发布，请升级。</p>" : "");
		});
		HANDLERS.put("url_holiday", r -> {
			JSONArray list = new JSONArray();
			for (long[] h : holidays()) {
				if (h[1] > now()) {
					list.put(new JSONObject().put("photos", new JSONArray().put(holidayImage(r, h[0]))).put("start_time", h[0] / 1000).put("end_time", h[1] / 1000));
				}
			}
			return list;
		});
		HANDLERS.put("url_ttid_check", r -> new Raw("text/plain", ("ok " + r.get("clt_act")).getBytes(StandardCharsets.UTF_8)));
		HANDLERS.put("url_track_type", r -> new JSONObject().put("track_type", r.get("track_type")));

		// ---- friends
		HANDLERS.put("url_all_friends", r -> {
			User viewer = me(r);
			User u = r.has("uid") ? user(r.num("uid", 0)) : viewer;
			if (u != viewer && (!u.seeFriend || !u.friends.contains(viewer.id))) {
				throw new Fail(400, "对方没有公开好友列表");
			}
			JSONArray list = new JSONArray();
			for (long id : u.friends) {
				list.put(profile(viewer, users.get(id)));
			}
			if (u == viewer) {
				for (long id : u.requested) {
					list.put(profile(viewer, users.get(id)));
				}
			}
			return new JSONObject().put("friends", list);
		});
		HANDLERS.put("url_circle_notice", r -> {
			User u = me(r);
			JSONArray list = new JSONArray();
			Set<Long> done = new LinkedHashSet<Long>();
			for (User other : users.values()) {
				if (other.requested.contains(u.id) && !u.friends.contains(other.id) && done.add(other.id)) {
					list.put(profile(u, other).put("reason", "请求加你为好友"));
				}
			}
			for (User other : users.values()) {
				if (other != u && other.id != ASSISTANT && !u.friends.contains(other.id) && !u.requested.contains(other.id)
						&& !done.contains(other.id) && !u.ignored.contains(other.id) && (commonFriends(u, other) > 0 || u.contacts.contains(phoneHash(other.phone)))) {
					done.add(other.id);
					list.put(profile(u, other).put("reason", u.contacts.contains(phoneHash(other.phone)) ? "手机通讯录好友" : commonFriends(u, other) + "个共同好友"));
				}
			}
			return new JSONObject().put("friends", list);
		});
		HANDLERS.put("url_circle_notice_add", r -> {
			User u = me(r);
			User other = user(r.arg(0));
			if (other == u) {
				throw new Fail(1013, "不能添加自己为好友");
			}
			addFriend(u, other);
			return new JSONObject().put("friend", profile(u, other));
		});
		HANDLERS.put("url_refuse_add", r -> {
			User u = me(r);
			User other = user(r.arg(0));
			other.requested.remove(u.id);
			u.ignored.add(other.id);
			return true;
		});
		HANDLERS.put("url_operate_friends", r -> {
			User u = me(r);
			long id = r.data().optLong("user_id", r.arg(0));
			User other = user(id);
			if (!u.friends.contains(id) && !u.requested.contains(id)) {
				throw new Fail(1014, "对方不是你的好友");
			}
			u.requested.remove(id);
			if (u.friends.remove(id)) {
				other.friends.remove(u.id);
				u.removed.put(id, now());
				other.removed.put(u.id, now());
			}
			return new JSONObject().put("user_id", id);
		});
		HANDLERS.put("url_search", r -> {
			User u = me(r);
			String q = r.pathArgs.isEmpty() || r.pathArgs.get(0).isEmpty() ? r.get("q") : java.net.URLDecoder.decode(r.pathArgs.get(0), StandardCharsets.UTF_8);
			JSONArray list = new JSONArray();
			if (q != null && !q.trim().isEmpty()) {
				q = new JSONArray("[\"" + q.trim() + "\"]").getString(0); // the app sends the keyword JSON-escaped
				for (User other : users.values()) {
					if (other != u && (other.name.contains(q) || q.equals(other.phone) || q.equalsIgnoreCase(other.email))) {
						list.put(profile(u, other));
					}
				}
			}
			return list;
		});
		HANDLERS.put("url_bump", r -> {
			User u = me(r);
			long t = now();
			u.shakeTime = t;
			JSONArray bump = new JSONArray(), potential = new JSONArray();
			for (User other : users.values()) {
				if (other != u && Math.abs(other.shakeTime - t) <= 10000) {
					bump.put(shakeItem(u, other, null)); // no reason: the row shows the common-friend count
				}
			}
			if (r.data().optBoolean("need_potential")) {
				for (User other : users.values()) {
					if (other != u && other.id != ASSISTANT && !u.friends.contains(other.id) && commonFriends(u, other) > 0) {
						potential.put(shakeItem(u, other, commonFriends(u, other) + "个共同好友"));
					}
				}
			}
			return new JSONObject().put("bump_user", bump).put("potential", potential);
		});
		HANDLERS.put("url_upload_contacts", r -> {
			User u = me(r);
			JSONArray contacts = r.data().optJSONArray("contacts");
			Set<String> hashes = new LinkedHashSet<String>();
			for (int i = 0; contacts != null && i < contacts.length(); i++) {
				String h = contacts.getJSONObject(i).optString("phone");
				if (!h.isEmpty()) {
					hashes.add(h);
				}
			}
			u.contacts.addAll(hashes);
			JSONArray activeds = new JSONArray();
			if (r.flag("need_result")) {
				for (User other : users.values()) {
					if (other != u && hashes.contains(phoneHash(other.phone))) {
						activeds.put(profile(u, other));
					}
				}
			}
			return new JSONObject().put("activeds", activeds).put("contacts_num", hashes.size());
		});
		HANDLERS.put("url_connections_num", r -> {
			User u = me(r);
			return new JSONObject().put("common_friends_num", commonFriends(u, user(r.arg(0))));
		});

		// ---- family and lover spaces
		HANDLERS.put("url_hupan_crowds", r -> {
			User u = me(r);
			if (r.has("type")) {
				int type = (int) r.num("type", 1);
				if (type != 1 && type != 2) {
					throw new Fail(1015, "空间类型错误");
				}
				for (Crowd c : crowds.values()) {
					if (c.type == type && Integer.valueOf(1).equals(c.members.get(u.id))) {
						return crowdJson(c);
					}
				}
				Crowd c = new Crowd();
				c.id = newId();
				c.type = type;
				c.owner = u.id;
				c.name = type == 1 ? u.name + "的家庭" : u.name + "的情侣空间";
				c.modified = now();
				c.members.put(u.id, 1);
				crowds.put(c.id, c);
				return crowdJson(c);
			}
			JSONArray list = new JSONArray();
			for (Crowd c : crowds.values()) {
				if (Integer.valueOf(1).equals(c.members.get(u.id))) {
					list.put(crowdJson(c));
				}
			}
			return new JSONObject().put("crowds", list);
		});
		HANDLERS.put("url_crowdsmembsers", r -> {
			User u = me(r);
			Crowd c = crowd(u, r.arg(0));
			if (!r.has("uids")) {
				return new JSONObject().put("members", members(u, c));
			}
			JSONArray success = new JSONArray();
			for (String s : r.get("uids").split(",")) {
				if (s.trim().isEmpty()) {
					continue;
				}
				long id = Long.parseLong(s.trim());
				User other = user(id);
				if (r.has("DELETE")) {
					if (c.members.remove(id) != null) {
						success.put(profile(u, other).put("crowd_ids", new JSONArray().put(c.id)).put("crowd_relation", -1));
					}
				} else if (!c.members.containsKey(id)) {
					if (c.type == 2 && c.members.size() >= 2) {
						throw new Fail(1016, "情侣空间只能有两个人");
					}
					c.members.put(id, 0);
					Message m = message(id, u.id, 6, u.name + (c.type == 1 ? "邀请你加入家庭空间" : "邀请你加入情侣空间"), 0, 0);
					if (m != null) {
						m.crowdType = c.type;
					}
					success.put(member(u, c, id));
				}
			}
			c.modified = now();
			return new JSONObject().put("success", success);
		});
		HANDLERS.put("url_hupan_crowds_confirm", r -> {
			User u = me(r);
			long inviter = r.num("uid", 0);
			int type = (int) r.num("type", 0);
			Crowd c = null;
			for (Crowd k : crowds.values()) {
				boolean match = r.has("crowd_id") ? k.id == r.num("crowd_id", 0) : k.type == type && k.members.containsKey(inviter);
				if (match && Integer.valueOf(0).equals(k.members.get(u.id))) {
					c = k;
				}
			}
			if (c == null) {
				throw new Fail(1017, "邀请已失效");
			}
			c.members.put(u.id, 1);
			c.modified = now();
			for (Message m : messages) {
				if (m.to == u.id && m.from == inviter && m.crowdType == c.type) {
					m.crowdRelation = 1;
				}
			}
			JSONArray success = new JSONArray();
			for (long id : c.members.keySet()) {
				if (id != u.id) {
					success.put(member(u, c, id));
				}
			}
			return new JSONObject().put("success", success).put("crowd", crowdJson(c));
		});
		HANDLERS.put("url_crowds_cover", r -> {
			User u = me(r);
			Crowd c = crowd(u, r.arg(0));
			String url = store(r, r.files.get("cover"), ".jpg");
			if (url == null) {
				throw new Fail(1009, "请选择图片");
			}
			c.cover = url;
			c.modified = now();
			return crowdJson(c);
		});
		HANDLERS.put("url_cancellovertopic", r -> {
			User u = me(r);
			Crowd c = crowd(u, r.arg(0));
			boolean update = false;
			for (Topic t : topics.values()) {
				if (t.crowdIds.contains(c.id) && !t.deleted) {
					t.deleted = true;
					t.modified = now();
					update = true;
				}
			}
			return new JSONObject().put("update", update);
		});

		// ---- sharing
		HANDLERS.put("url_conversations", r -> {
			User u = me(r);
			JSONObject d = r.data();
			Topic t = new Topic();
			t.id = newId();
			t.author = u.id;
			t.parent = d.optLong("parent_topic_id", 0);
			if (t.parent != 0) {
				Topic parent = topic(u, t.parent);
				if (parent.deleted) {
					throw new Fail(7001, "原分享已被删除");
				}
				t.crowdIds = parent.crowdIds;
				t.privateLevel = parent.privateLevel;
				parent.modified = now();
			}
			t.text = d.optString("context", "");
			t.eventType = d.optInt("event_type", 0);
			if (t.parent == 0) {
				t.privateLevel = d.optInt("private_level", 3);
			}
			t.clientTime = d.optLong("create_time", now());
			t.created = t.modified = now();
			t.source = r.has("source") ? r.get("source") : "2";
			t.location = d.optJSONObject("location");
			JSONArray cids = d.optJSONArray("crowd_ids");
			for (int i = 0; cids != null && i < cids.length(); i++) {
				if (!inCrowd(u, cids.getLong(i))) {
					throw new Fail(7001, "你已不在这个空间里");
				}
				t.crowdIds.add(cids.getLong(i));
			}
			JSONArray fl = d.optJSONArray("friend_list");
			for (int i = 0; fl != null && i < fl.length(); i++) {
				long fid = fl.getJSONObject(i).optLong("user_id");
				if (users.containsKey(fid)) {
					t.shareWith.add(fid);
				}
			}
			Upload image = r.files.get("image0");
			if (image != null) {
				t.photoUrl = store(r, image, ".jpg");
				int[] wh = imageSize(image.bytes);
				t.width = wh[0];
				t.height = wh[1];
			}
			if (r.files.containsKey("sound")) {
				t.soundUrl = store(r, r.files.get("sound"), ".amr");
				t.soundName = r.has("sound_name") ? r.get("sound_name") : r.files.get("sound").filename;
				t.soundLength = (int) r.num("sound_length", 0);
			}
			if (r.files.containsKey("video")) {
				t.videoUrl = store(r, r.files.get("video"), ".mp4");
				t.videoLength = (int) r.num("video_length", 0);
			}
			if (t.text.isEmpty() && t.photoUrl == null && t.soundUrl == null && t.videoUrl == null && t.location == null) {
				throw new Fail(1018, "分享内容不能为空");
			}
			topics.put(t.id, t);
			for (long fid : t.shareWith) {
				if (t.parent == 0 && users.get(fid).push.get("receive_share")) {
					message(fid, u.id, 4, u.name + "和你分享了内容", t.id, 0);
				}
			}
			JSONObject answer = new JSONObject().put("topic_id", t.id);
			if (t.parent != 0) {
				// an added photo of an existing topic: only the file URLs, the app patches its parent
				answer.put("images", new JSONArray().put(new JSONObject().put("url", t.photoUrl == null ? "" : t.photoUrl)));
			} else {
				JSONArray list = new JSONArray().put(topicJson(u, t));
				long start = r.num("start_id", 0);
				for (Topic o : topics.descendingMap().values()) {
					if (start > 0 && o.id > start && o.id != t.id && o.parent == 0 && !o.deleted && visible(u, o)) {
						list.put(topicJson(u, o));
					}
				}
				answer.put("topic_list", list);
			}
			if (t.soundUrl != null) {
				answer.put("sound", new JSONObject().put("url", t.soundUrl));
			}
			if (t.videoUrl != null) {
				answer.put("video", new JSONObject().put("url", t.videoUrl).put("image_url", ""));
			}
			return answer;
		});
		HANDLERS.put("url_activities", r -> {
			User u = me(r);
			int type = (int) r.num("type", 0);
			if (type == 8) {
				long crowdId = r.num("crowdId", 0);
				crowd(u, crowdId);
				return topicPage(u, r, t -> t.crowdIds.contains(crowdId));
			}
			if (type == 4) {
				return topicPage(u, r, t -> t.likes.containsKey(u.id));
			}
			if (type == 7) {
				long friend = r.num("friendId", 0);
				return topicPage(u, r, t -> t.author == friend && t.crowdIds.isEmpty());
			}
			return topicPage(u, r, t -> t.crowdIds.isEmpty());
		});
		HANDLERS.put("url_activities_mine", r -> {
			User u = me(r);
			return topicPage(u, r, t -> t.author == u.id && t.crowdIds.isEmpty());
		});
		HANDLERS.put("url_nav_topic", r -> {
			long start = r.num("start_id", 0);
			List<Topic> list = new ArrayList<Topic>();
			boolean fresh = start == 0;
			for (Topic t : topics.descendingMap().values()) {
				if (t.author == ASSISTANT && t.parent == 0 && !t.deleted) {
					list.add(t);
					fresh |= t.id > start;
				}
			}
			JSONArray a = new JSONArray();
			for (Topic t : fresh ? list : new ArrayList<Topic>()) {
				a.put(topicJson(users.get(ASSISTANT), t));
			}
			return new JSONObject().put("topic", a);
		});
		HANDLERS.put("url_conversation_content", r -> {
			User u = me(r);
			Topic t = topics.get(r.arg(0));
			if (t == null || !visible(u, t)) {
				throw new Fail(404, "该分享不存在");
			}
			// the conversation's stamp is one past the topic's, which the lists hand out: only an app
			// handed this conversation (and so its comments) since the topic last changed has it
			if (r.has("last_modified") && r.num("last_modified", -1) == t.modified + 1) {
				return new JSONObject().put("need_update", false);
			}
			JSONObject d = topicJson(u, t).put("need_update", true).put("last_modified", t.modified + 1);
			long commentId = r.num("comment_id", 0);
			boolean commentDeleted = false;
			for (Comment c : t.comments) {
				commentDeleted |= c.id == commentId && c.deleted;
			}
			d.put("comment_deleted", commentDeleted);
			JSONArray subs = new JSONArray();
			for (Topic s : subTopics(t)) {
				subs.put(new JSONObject().put("topic_id", s.id).put("json_info", new JSONObject().put("event_type", s.eventType)).put("main_post", mainPost(u, s, false)));
			}
			d.put("sub_detail_list", subs);
			List<Comment> live = liveComments(t);
			JSONArray list = new JSONArray();
			for (Comment c : live.subList(Math.max(0, live.size() - 20), live.size())) {
				list.put(commentJson(c));
			}
			return d.put("comment_list", list);
		});
		HANDLERS.put("url_comment_list", r -> {
			User u = me(r);
			Topic t = topic(u, r.arg(0));
			long start = r.num("start_id", 0);
			int size = (int) r.num("pageSize", 10);
			boolean older = !"next".equals(r.get("order"));
			List<Comment> picked = new ArrayList<Comment>();
			for (Comment c : liveComments(t)) {
				if (start == 0 || (older ? c.id < start : c.id > start)) {
					picked.add(c);
				}
			}
			if (older) {
				picked = picked.subList(Math.max(0, picked.size() - size), picked.size());
			} else if (picked.size() > size) {
				picked = picked.subList(0, size);
			}
			JSONArray list = new JSONArray();
			for (Comment c : picked) {
				list.put(commentJson(c));
			}
			return new JSONObject().put("comment_list", list);
		});
		HANDLERS.put("url_post", r -> {
			User u = me(r);
			Topic t = topic(u, r.arg(0));
			if (t.deleted) {
				throw new Fail(404, "该分享已删除");
			}
			JSONObject d = r.data();
			Comment c = new Comment();
			c.id = newId();
			c.topicId = t.id;
			c.author = u.id;
			c.time = now() / 1000;
			c.text = d.optString("context", "");
			long replyTo = d.optLong("comment_id", 0);
			Comment target = null;
			for (Comment k : t.comments) {
				target = k.id == replyTo && !k.deleted ? k : target;
			}
			if (target != null) {
				c.replyTo = users.get(target.author).name;
			}
			if (r.files.containsKey("sound")) {
				c.soundUrl = store(r, r.files.get("sound"), ".amr");
				c.soundName = r.has("sound_name") ? r.get("sound_name") : r.files.get("sound").filename;
				c.soundLength = (int) r.num("sound_length", 0);
			}
			if (c.text.isEmpty() && c.soundUrl == null) {
				throw new Fail(1019, "评论内容不能为空");
			}
			t.comments.add(c);
			t.modified = now();
			if (users.get(t.author).push.get("reply")) {
				message(t.author, u.id, 2, c.text.isEmpty() ? "[语音]" : c.text, t.id, c.id);
			}
			if (target != null && target.author != t.author && users.get(target.author).push.get("reply")) {
				message(target.author, u.id, 3, c.text.isEmpty() ? "[语音]" : c.text, t.id, c.id);
			}
			return commentJson(c);
		});
		HANDLERS.put("url_del_comment", r -> {
			User u = me(r);
			Topic t = topic(u, r.arg(0));
			long id = r.arg(1);
			for (Comment c : t.comments) {
				if (c.id == id && !c.deleted) {
					if (c.author != u.id && t.author != u.id) {
						throw new Fail(403, "只能删除自己的评论");
					}
					c.deleted = true;
					t.modified = now();
					return new JSONObject().put("status", true);
				}
			}
			return new JSONObject().put("status", false);
		});
		HANDLERS.put("url_like", r -> {
			User u = me(r);
			Topic t = topic(u, r.arg(0));
			boolean like = r.flag("like");
			boolean update = like ? t.likes.put(u.id, now()) == null : t.likes.remove(u.id) != null;
			if (update) {
				t.modified = now();
				if (like) {
					message(t.author, u.id, 1, u.name + "喜欢了你的分享", t.id, 0);
				}
			}
			return new JSONObject().put("update", update);
		});
		HANDLERS.put("url_del_topic", r -> {
			User u = me(r);
			Topic t = topic(u, r.arg(0));
			if (t.author != u.id) {
				throw new Fail(403, "只能删除自己的分享");
			}
			boolean imageDelete = false;
			if (r.flag("del_parent_only")) {
				imageDelete = t.photoUrl != null && !t.imageDeleted;
				t.imageDeleted = true;
			} else {
				t.deleted = true;
				for (Topic s : subTopics(t)) {
					s.deleted = true;
				}
			}
			t.modified = now();
			if (t.parent != 0 && topics.containsKey(t.parent)) {
				topics.get(t.parent).modified = now();
			}
			return new JSONObject().put("status", true).put("image_delete", imageDelete);
		});
		HANDLERS.put("url_share_members", r -> {
			User u = me(r);
			Topic t = topic(u, r.arg(0));
			JSONArray list = new JSONArray();
			for (long id : t.shareWith) {
				list.put(author(users.get(id)));
			}
			return list;
		});
		HANDLERS.put("url_message", r -> {
			User u = me(r);
			long start = r.num("start_id", 0);
			JSONArray list = new JSONArray();
			for (int i = messages.size() - 1; i >= 0; i--) {
				Message m = messages.get(i);
				if (m.to == u.id && m.id > start) {
					list.put(messageJson(m));
					m.seen = true;
				}
			}
			return new JSONObject().put("message", list);
		});
		HANDLERS.put("url_hupan_notices", r -> {
			User u = me(r);
			JSONArray list = new JSONArray();
			for (int i = notices.size() - 1; i >= 0; i--) {
				Notice n = notices.get(i);
				if (n.to == u.id) {
					list.put(new JSONObject().put("notice_id", n.id).put("name", n.name).put("content", n.content)
						.put("create_time", n.time).put("no_read", !n.read));
					n.read = true;
				}
			}
			return list;
		});
		HANDLERS.put("url_ping", Endpoints::ping);
		HANDLERS.put("url_feedback", r -> {
			User u = me(r);
			List<Comment> thread = feedback.computeIfAbsent(u.id, k -> new ArrayList<Comment>());
			if (r.has("text") || r.files.containsKey("sound")) {
				Comment c = new Comment();
				c.id = newId();
				c.author = u.id;
				c.time = now() / 1000;
				c.text = r.has("text") ? r.get("text") : "";
				if (r.files.containsKey("sound")) {
					c.soundUrl = store(r, r.files.get("sound"), ".amr");
					c.soundName = r.has("sound_name") ? r.get("sound_name") : r.files.get("sound").filename;
					c.soundLength = (int) r.num("sound_length", 0);
				}
				if (c.text.trim().isEmpty() && c.soundUrl == null) {
					throw new Fail(1019, "反馈内容不能为空");
				}
				thread.add(c);
				JSONObject answer = new JSONObject().put("comment_id", c.id).put("msg", "感谢你的反馈，我们会尽快回复");
				if (c.soundUrl != null) {
					answer.put("sound", new JSONObject().put("length", c.soundLength).put("url", c.soundUrl));
				}
				return answer;
			}
			long start = r.num("start_id", 0);
			int size = (int) r.num("page_size", 15);
			List<Comment> picked = new ArrayList<Comment>();
			for (Comment c : thread) {
				if (start == 0 || ("next".equals(r.get("order")) ? c.id > start : c.id < start)) {
					picked.add(c);
				}
			}
			picked = picked.subList(Math.max(0, picked.size() - size), picked.size());
			JSONArray list = new JSONArray();
			for (Comment c : picked) {
				list.put(commentJson(c));
			}
			JSONObject d = new JSONObject().put("comment_list", list);
			if (start == 0) {
				Topic welcome = topics.firstEntry().getValue();
				d.put("author", author(users.get(ASSISTANT))).put("text", welcome.text).put("comments", thread.size());
			}
			return d;
		});

		// ---- places
		HANDLERS.put("url_checkin_area", r -> {
			double[] p = {r.real("latitude"), r.real("longitude")};
			String best = "中国,未知区域";
			double bestDist = 100000;
			for (Object[] a : AREAS) {
				double dist = Outside.distance(p, new double[] {(Double) a[1], (Double) a[2]});
				if (dist < bestDist) {
					bestDist = dist;
					best = (String) a[0];
				}
			}
			return best;
		});
		HANDLERS.put("url_checkin", r -> {
			double[] p = {r.real("latitude"), r.real("longitude")};
			double radius = r.has("radius") ? r.real("radius") : 5000;
			// the pickers URL-encode the keyword before the request encodes its parameters
			String keyword = r.get("keyword") == null ? "" : java.net.URLDecoder.decode(r.get("keyword"), StandardCharsets.UTF_8).trim();
			List<Place> near = new ArrayList<Place>();
			for (Place pl : places) {
				if (Outside.distance(p, new double[] {pl.lat, pl.lng}) <= radius && (keyword.isEmpty() || pl.name.contains(keyword) || pl.add.contains(keyword))) {
					near.add(pl);
				}
			}
			near.sort((a, b) -> Double.compare(Outside.distance(p, new double[] {a.lat, a.lng}), Outside.distance(p, new double[] {b.lat, b.lng})));
			JSONArray list = new JSONArray();
			for (Place pl : near) {
				list.put(new JSONObject().put("name", pl.name).put("add", pl.add).put("reference", pl.reference)
					.put("location", new JSONObject().put("lat", pl.lat).put("lng", pl.lng)));
			}
			return new JSONObject().put("mapdata", list);
		});
		HANDLERS.put("url_extendsMapLib", r -> {
			me(r);
			String name = r.get("name") == null ? "" : r.get("name").trim();
			if (name.isEmpty()) {
				throw new Fail(1020, "地点名称不能为空");
			}
			Place pl = new Place(name, "", r.real("latitude"), r.real("longitude"), "ref-" + newId());
			double[] p = {pl.lat, pl.lng};
			double bestDist = 100000;
			for (Object[] a : AREAS) {
				double dist = Outside.distance(p, new double[] {(Double) a[1], (Double) a[2]});
				if (dist < bestDist) {
					bestDist = dist;
					pl.add = ((String) a[0]).replace(",", "").replaceFirst("^中国", "");
				}
			}
			places.add(pl);
			return new JSONObject().put("reference", pl.reference);
		});
	}

	// ---------------------------------------------------------------- pieces of the handlers

	static JSONObject challenge(Request r, String msg) throws Exception {
		String session = Md5Utils.md5Hex("s" + newId() + random.nextLong()).substring(0, 16);
		challenges.put(session, newCode(4));
		return new JSONObject().put("session_id", session).put("checkcode_url", r.base + "checkcode?session_id").put("subMsg", msg);
	}

	static void updateProfile(Request r, User u) {
		if (r.has("name")) {
			if (r.get("name").trim().isEmpty()) {
				throw new Fail(1021, "名字不能为空");
			}
			u.name = r.get("name").trim();
		}
		if (r.has("gender")) {
			u.gender = r.get("gender");
		}
		if (r.has("birthday")) {
			u.birthday = r.get("birthday");
		}
		u.modified = now();
	}

	/** A user whose phone became known: a "friend activated" message to those who have the number. */
	static void activated(User u) {
		String h = phoneHash(u.phone);
		for (User other : users.values()) {
			if (other != u && other.contacts.contains(h)) {
				message(other.id, u.id, 5, u.name + "加入了湖畔", 0, 0);
			}
		}
	}

	static void addFriend(User u, User other) {
		if (u.friends.contains(other.id)) {
			return;
		}
		if (other.requested.remove(u.id)) {
			u.requested.remove(other.id);
			u.friends.add(other.id);
			other.friends.add(u.id);
			u.removed.remove(other.id);
			other.removed.remove(u.id);
			message(other.id, u.id, 6, u.name + "接受了你的好友请求", 0, 0);
		} else if (u.requested.add(other.id)) {
			message(other.id, u.id, 6, u.name + "请求加你为好友", 0, 0);
		}
	}

	static JSONObject shakeItem(User viewer, User u, String reason) throws Exception {
		return new JSONObject().put("userId", u.id).put("commonFriendNum", commonFriends(viewer, u))
			.put("isFriend", viewer.friends.contains(u.id)).put("name", u.name).put("avatar", u.avatar).put("reason", reason);
	}

	/** True when version a is older than version b (dotted numbers). */
	static boolean newer(String a, String b) {
		if (a == null || a.isEmpty()) {
			return false;
		}
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
			if (p != q) {
				return p < q;
			}
		}
		return false;
	}

	/** The holidays this server greets (first and last moment, ms): New Year's Day and National Day, this year and next. */
	static List<long[]> holidays() {
		List<long[]> list = new ArrayList<long[]>();
		int year = java.time.Year.now().getValue();
		for (int y = year; y <= year + 1; y++) {
			for (int[] md : new int[][] {{1, 1, 3}, {10, 1, 7}}) {
				java.time.ZonedDateTime s = java.time.LocalDate.of(y, md[0], md[1]).atStartOfDay(java.time.ZoneId.systemDefault());
				list.add(new long[] {s.toInstant().toEpochMilli(), s.plusDays(md[2]).toInstant().toEpochMilli() - 1000});
			}
		}
		list.sort((a, b) -> Long.compare(a[0], b[0]));
		return list;
	}

	/** A plain picture for a holiday, made once and kept with the files. */
	static String holidayImage(Request r, long start) throws Exception {
		String name = "holiday" + start + ".jpg";
		if (!files.containsKey(name)) {
			BufferedImage img = new BufferedImage(480, 800, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 480; x++) {
				for (int y = 0; y < 800; y++) {
					img.setRGB(x, y, 0xc0392b);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			files.put(name, out.toByteArray());
		}
		return r.base + "files/" + name;
	}

	/** url_ping: counts and changes since the last stamp the app got from here. */
	static Object ping(Request r) throws Exception {
		User u = me(r);
		long stamp = r.num("stamp", 0);
		long startTopic = r.num("start_topic_id", 0);
		JSONObject d = new JSONObject();
		long first = 0;
		int convs = 0;
		boolean family = false, lover = false;
		for (Topic t : topics.descendingMap().values()) {
			if (t.parent != 0 || t.deleted || !visible(u, t)) {
				continue;
			}
			if (t.crowdIds.isEmpty()) {
				first = Math.max(first, t.id);
				convs += t.author != u.id && t.id > startTopic ? 1 : 0;
			} else if (t.author != u.id && t.created > stamp) {
				int type = crowds.containsKey(t.crowdIds.get(0)) ? crowds.get(t.crowdIds.get(0)).type : 0;
				family |= type == 1;
				lover |= type == 2;
			}
		}
		int msgNum = 0, noticeNum = 0;
		JSONArray pushes = new JSONArray();
		for (Message m : messages) {
			if (m.to != u.id) {
				continue;
			}
			msgNum += m.seen ? 0 : 1;
			if (m.created > stamp && u.push.get(pushKind(m))) {
				JSONObject extras = new JSONObject().put("friend_id", String.valueOf(m.from));
				if (m.topicId != 0) {
					extras.put("topic_id", String.valueOf(m.topicId));
				}
				if (m.commentId != 0) {
					extras.put("comment_id", String.valueOf(m.commentId));
				}
				pushes.put(new JSONObject().put("iUserId", u.id).put("iDeviceToken", "").put("iActionLabel", "查看")
					.put("iMessage", (m.type == 2 || m.type == 3 ? users.get(m.from).name + "：" : "") + m.text).put("iSound", "default").put("iExtras", extras));
			}
		}
		for (Notice n : notices) {
			noticeNum += n.to == u.id && !n.read ? 1 : 0;
		}
		JSONArray changed = new JSONArray(), removed = new JSONArray(), actived = new JSONArray();
		for (long id : u.friends) {
			if (users.get(id).modified > stamp) {
				changed.put(profile(u, users.get(id)));
			}
		}
		for (Map.Entry<Long, Long> e : u.removed.entrySet()) {
			if (e.getValue() > stamp) {
				removed.put(new JSONObject().put("user_id", e.getKey()));
			}
		}
		for (User other : users.values()) {
			if (other != u && !other.phone.isEmpty() && u.contacts.contains(phoneHash(other.phone)) && other.registerTime * 1000 > stamp
					&& !u.friends.contains(other.id)) {
				actived.put(profile(u, other));
			}
		}
		JSONArray crowdList = new JSONArray(), familyMembers = new JSONArray(), loverMembers = new JSONArray();
		for (Crowd c : crowds.values()) {
			if (!Integer.valueOf(1).equals(c.members.get(u.id)) || c.modified <= stamp) {
				continue;
			}
			crowdList.put(crowdJson(c));
			JSONArray into = c.type == 1 ? familyMembers : loverMembers;
			for (long id : c.members.keySet()) {
				if (id != u.id) {
					into.put(member(u, c, id));
				}
			}
		}
		return d.put("first_topic_id", first).put("msg_num", msgNum).put("notice_num", noticeNum).put("convs_num", convs)
			.put("ping_time", now()).put("new_topic", convs > 0).put("new_crowd_fimaly_convs", family)
			.put("new_crowd_lover_convs", lover).put("android_version", ApiServer.latestVersion).put("pushes", pushes)
			.put("friends", new JSONObject().put("changed", changed).put("removed", removed)).put("actived", actived)
			.put("crowds", crowdList).put("crowd_fimaly_member", familyMembers).put("crowd_lover_member", loverMembers)
			.put("update_crowd_fimaly_member", familyMembers.length() > 0).put("update_crowd_lover_member", loverMembers.length() > 0)
			.put("promotion_img_url", "").put("promotion_end_time", "0");
	}
}
