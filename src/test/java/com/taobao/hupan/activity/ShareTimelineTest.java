package com.taobao.hupan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.Comment;
import com.taobao.hupan.model.CurrentUserInfo;
import com.taobao.hupan.model.OfflineTopic;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.User;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ApiServer;

/**
 * Publishing a text topic (ShareActivity → OfflineTopicManager → TopicUploadTask → url_conversations)
 * and the main timeline (ShareListActivity: the page of url_activities, cached and shown first next time);
 * a text comment on the details screen (ShareDetailsActivity); against the API stand-in started
 * in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTimelineTest {

	@Before
	public void setUp() throws Exception {
		ApiServer.start(ApiServer.resourcePort());
		// an account on the stand-in, signed in as the login screens leave it
		HupanApplication app = HupanApplication.getInstance();
		URL register = new URL(app.getString(R.string.url_email_register)
				+ "email=xiaohu@example.com&password=secret7&username=" + URLEncoder.encode("小湖", "UTF-8"));
		JSONObject data;
		try (InputStream in = register.openStream()) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
		}
		CurrentUserInfo info = new CurrentUserInfo();
		info.setUserId(data.getLong("user_id"));
		info.setToken(data.getString("token"));
		app.setLoginedUserInfo(info);
		app.initDB(info.getUserId());
		User me = new User();
		me.setUserId(info.getUserId());
		me.setUserName("小湖");
		DatabaseManager.getInstance().syncInsert(User.class, me.getContentValues());
	}

	@After
	public void tearDown() {
		ApiServer.stop();
		// the database manager outlives the test's application: let the next test open its own
		DatabaseManager.getInstance().recycle();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private static List<String> texts(List<Topic> topics) {
		List<String> texts = new ArrayList<String>();
		for (Topic topic : topics) {
			texts.add(topic.getText());
		}
		return texts;
	}

	/** The server's id of the uploaded topic with this text, 0 while there is none. */
	private static long uploaded(String text) {
		List<Topic> topics = DatabaseManager.getInstance().select(Topic.class, null, null);
		for (int i = 0; topics != null && i < topics.size(); i++) {
			if (text.equals(topics.get(i).getText()) && topics.get(i).getTopicId() > 0) {
				return topics.get(i).getTopicId();
			}
		}
		return 0;
	}

	/** Publishes a text topic from the compose screen and waits for its upload. */
	private static long publish(String text) throws InterruptedException {
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		((EditText) share.findViewById(R.id.create_text)).setText(text);
		share.findViewById(R.id.share_publish_save).performClick();
		assertTrue(share.isFinishing());
		await(() -> uploaded(text) > 0);
		return uploaded(text);
	}

	private static List<String> commentTexts(ShareDetailsActivity details) {
		List<String> texts = new ArrayList<String>();
		for (Comment comment : details.mComments) {
			if (comment != null) {
				texts.add(comment.getText());
			}
		}
		return texts;
	}

	private static ShareDetailsActivity openDetails(long topicId) {
		Intent intent = new Intent().putExtra("topic_id", topicId);
		return Robolectric.buildActivity(ShareDetailsActivity.class, intent).setup().get();
	}

	@Test
	public void aPublishedTextTopicReachesTheTimelineWhichShowsItFromTheCacheNextTime() throws Exception {
		publish("湖边散步");
		assertEquals(null, DatabaseManager.getInstance().select(OfflineTopic.class, null, null));
		DatabaseManager.getInstance().syncDelete(Topic.class, null, null);

		// nothing cached: the first page comes from the server and is cached
		ShareListActivity first = Robolectric.buildActivity(ShareListActivity.class).setup().get();
		await(() -> texts(first.mTopicList).contains("湖边散步"));
		await(() -> uploaded("湖边散步") > 0);

		// opened again, the cached topics show before any answer
		ShareListActivity again = Robolectric.buildActivity(ShareListActivity.class).create().get();
		assertTrue(texts(again.mTopicList).contains("湖边散步"));
	}

	@Test
	public void aTextCommentIsPostedToTheServerAndShownOnTheDetails() throws Exception {
		long topicId = publish("湖边散步");
		ShareDetailsActivity details = openDetails(topicId);
		assertEquals("湖边散步", details.mTopicDetails.getText());
		assertEquals(View.VISIBLE, details.findViewById(R.id.comment_bar_main).getVisibility());
		((EditText) details.findViewById(R.id.edittext)).setText("真美");
		details.findViewById(R.id.send_btn).performClick();
		await(() -> commentTexts(details).contains("真美"));
		assertEquals("", ((EditText) details.findViewById(R.id.edittext)).getText().toString());

		// opened again, the topic shows the comment
		ShareDetailsActivity again = openDetails(topicId);
		await(() -> commentTexts(again).contains("真美"));
	}
}
