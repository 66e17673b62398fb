/*
 * Each test registers and signs in one account on an ApiServer started in setUp, then builds
 * screens with Robolectric, clicks their views and polls with await until background work shows up
 * in the activity's fields or in DatabaseManager tables. Topics are created in two ways. publish
 * goes through the compose screen and the upload queue and waits for the server id. post and call
 * hit the server's URLs directly, so nothing passes through local tables. The helpers texts,
 * commentTexts and uploaded reduce screen or database state to texts or ids for assertions. Tests
 * share nothing but the server and the database, both reset in tearDown.
 */
package com.taobao.hupan.activity;

import static com.taobao.hupan.activity.ScreenTests.await;
import static com.taobao.hupan.activity.ScreenTests.call;
import static com.taobao.hupan.activity.ScreenTests.register;
import static com.taobao.hupan.activity.ScreenTests.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.AbsListView;
import android.widget.EditText;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.Comment;
import com.taobao.hupan.model.Crowd;
import com.taobao.hupan.model.Message;
import com.taobao.hupan.model.OfflineTopic;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.push.AlarmPushManager;
import com.taobao.hupan.view.AsyncListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

/**
 * Publishing a text topic (ShareActivity → OfflineTopicManager → TopicUploadTask → url_conversations)
 * and the main timeline (ShareListActivity: the page of url_activities, cached and shown first next time);
 * a text comment, a like, deleting a comment and the topic on the details screen (ShareDetailsActivity);
 * the screens around them: favourites, my and another user's home page, messages and notices, who a
 * topic was shared with, the feedback thread, the entry screen's topics, the family space, and what the
 * timeline's buttons and rows open; against the API stand-in started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTimelineTest {

	/**
	 * Registration response of the signed-in account; its user_id and token fill the URLs built by
	 * befriend, post and the tests, and setUp replaces it for every test.
	 */
	private JSONObject account;

	/**
	 * Formats a string resource with arguments through the application, so URL templates such as
	 * url_like get an id filled in; the tests then append query parameters straight after the
	 * result, beginning with token=.
	 */
	private static String getString(int id, Object... args) {
		return HupanApplication.getInstance().getString(id, args);
	}

	@Before
	public void setUp() throws Exception {
		// Started before register, which already talks to the server.
		ApiServer.start(ApiServer.resourcePort());
		// an account on the stand-in, signed in as the login screens leave it
		account = register("xiaohu@example.com", "小湖");
		// Signs in with the id and token the registration answer carries.
		signIn(account.getLong("user_id"), account.getString("token"), "小湖");
	}

	@After
	public void tearDown() {
		// Stopped after every test so the next setUp can start it again on the same port.
		ApiServer.stop();
		// the database manager outlives the test's application: let the next test open its own
		DatabaseManager.getInstance().recycle();
	}

	/**
	 * Keeps the order of the given list, so indexOf on the result is also the topic's position in
	 * mTopicList, which is how a timeline row is picked later on.
	 */
	private static List<String> texts(List<Topic> topics) {
		List<String> texts = new ArrayList<String>();
		for (Topic topic : topics) {
			texts.add(topic.getText());
		}
		return texts;
	}

	/** The server's id of the uploaded topic with this text, 0 while there is none. */
	private static long uploaded(String text) {
		// select answers null rather than an empty list when no rows match, hence the null guard
		// in the loop.
		List<Topic> topics = DatabaseManager.getInstance().select(Topic.class, null, null);
		for (int i = 0; topics != null && i < topics.size(); i++) {
			// Rows without a positive topic id are skipped, so this stays 0 until an upload has
			// stored the server's id; the first matching row wins if the text occurs twice.
			if (text.equals(topics.get(i).getText()) && topics.get(i).getTopicId() > 0) {
				return topics.get(i).getTopicId();
			}
		}
		return 0;
	}

	/** Publishes a text topic from the compose screen and waits for its upload. */
	private static long publish(String text) throws InterruptedException {
		// setup() runs create, start and resume, so the compose screen is live before its text is
		// set.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		((EditText) share.findViewById(R.id.create_text)).setText(text);
		share.findViewById(R.id.share_publish_save).performClick();
		// The screen finishes as soon as save is clicked; the upload happens afterwards, which is
		// why the next line waits for it.
		assertTrue(share.isFinishing());
		await(() -> uploaded(text) > 0);
		// Queried again because the lambda passed to await cannot hand the id back.
		return uploaded(text);
	}

	private static List<String> commentTexts(ShareDetailsActivity details) {
		List<String> texts = new ArrayList<String>();
		for (Comment comment : details.mComments) {
			// mComments may hold null entries, which are skipped.
			if (comment != null) {
				texts.add(comment.getText());
			}
		}
		return texts;
	}

	private static ShareDetailsActivity openDetails(long topicId) {
		// The topic_id extra is the same key a timeline row puts on the intent it starts.
		Intent intent = new Intent().putExtra("topic_id", topicId);
		return Robolectric.buildActivity(ShareDetailsActivity.class, intent).setup().get();
	}

	@Test
	public void aPublishedTextTopicReachesTheTimelineWhichShowsItFromTheCacheNextTime() throws Exception {
		publish("湖边散步");
		// The upload queue is empty once the upload is done; select reports that as null.
		assertEquals(null, DatabaseManager.getInstance().select(OfflineTopic.class, null, null));
		// Dropping every cached topic makes the first timeline fetch its page from the server.
		DatabaseManager.getInstance().syncDelete(Topic.class, null, null);

		// nothing cached: the first page comes from the server and is cached
		ShareListActivity first = Robolectric.buildActivity(ShareListActivity.class).setup().get();
		await(() -> texts(first.mTopicList).contains("湖边散步"));
		// The uploaded row in the Topic table shows that the fetched page was written to the cache
		// before the second screen reads it.
		await(() -> uploaded("湖边散步") > 0);

		// opened again, the cached topics show before any answer
		ShareListActivity again = Robolectric.buildActivity(ShareListActivity.class).create().get();
		// Only create() ran and nothing is awaited, so the topic can only come from the rows the
		// first screen cached.
		assertTrue(texts(again.mTopicList).contains("湖边散步"));
	}

	@Test
	public void aTextCommentIsPostedToTheServerAndShownOnTheDetails() throws Exception {
		long topicId = publish("湖边散步");
		ShareDetailsActivity details = openDetails(topicId);
		// Read right after setup with no await, because publish left the topic in the local
		// tables.
		assertEquals("湖边散步", details.mTopicDetails.getText());
		assertEquals(View.VISIBLE, details.findViewById(R.id.comment_bar_main).getVisibility());
		((EditText) details.findViewById(R.id.edittext)).setText("真美");
		details.findViewById(R.id.send_btn).performClick();
		await(() -> commentTexts(details).contains("真美"));
		// A successful send empties the input field.
		assertEquals("", ((EditText) details.findViewById(R.id.edittext)).getText().toString());

		// opened again, the topic shows the comment
		ShareDetailsActivity again = openDetails(topicId);
		// A fresh screen must load the comment again rather than reuse the first screen's list.
		await(() -> commentTexts(again).contains("真美"));
	}

	/** Taps the positive button of the dialog the screen opened last. */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void myCommentAndThenMyTopicAreDeletedFromTheDetails() throws Exception {
		long topicId = publish("湖边散步");
		ShareDetailsActivity details = openDetails(topicId);
		((EditText) details.findViewById(R.id.edittext)).setText("真美");
		details.findViewById(R.id.send_btn).performClick();
		await(() -> commentTexts(details).contains("真美"));

		// Topic rows come first and comments after them, so the last comment is at the sum minus
		// one: with one topic row and one comment, row 1.
		int row = details.mTopicList.size() + details.mComments.size() - 1;
		// A null convertView makes the adapter build a new row whose buttons act on that comment.
		details.mAdapter.getView(row, null, details.mListView).findViewById(R.id.comment_list_delete_btn).performClick();
		// The delete asks for confirmation in a dialog; confirm relies on that dialog being the
		// latest one shown.
		confirm();
		await(() -> !commentTexts(details).contains("真美"));

		details.findViewById(R.id.topic_detail_delete).performClick();
		confirm();
		await(details::isFinishing);
		// uploaded returning 0 means the topic row has gone from the local table as well.
		assertEquals(0, uploaded("湖边散步"));
		// The details screen reports the deletion to whoever opened it through the isDelete extra
		// of its result.
		assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("isDelete", false));
	}

	@Test
	public void aTopicFavouritedOnItsDetailsIsListedInMyFavourites() throws Exception {
		long topicId = publish("湖边散步");
		// A second topic that is not favourited lets the size check below prove the list holds
		// favourites only.
		publish("断桥");
		ShareDetailsActivity details = openDetails(topicId);
		details.findViewById(R.id.favorite_icon).performClick();
		// like changes to 1 once the favourite has been set.
		await(() -> details.like == 1);

		// nothing cached: the favourites come from the server
		DatabaseManager.getInstance().syncDelete(Topic.class, null, null);
		FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		await(() -> texts(favourites.mTopicList).contains("湖边散步"));
		assertEquals(1, favourites.mTopicList.size());

		// taken off again from its details: the list, now empty, shows its hint
		favourites.onItemClick(null, null, 0, 0);
		Intent opened = shadowOf(favourites).getNextStartedActivity();
		ShareDetailsActivity again = Robolectric.buildActivity(ShareDetailsActivity.class, opened).setup().get();
		again.findViewById(R.id.favorite_icon).performClick();
		await(() -> again.like == 0);
		again.findViewById(R.id.back_btn).performClick();
		// Robolectric does not pass results between separately built activities, so the result set
		// by the back button is handed to favourites by hand.
		shadowOf(favourites).receiveResult(opened, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		// Checked with no await: handling the result removes the topic at once.
		assertTrue(favourites.mTopicList.isEmpty());
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.favorite_hint_layout).getVisibility());
	}

	@Test
	public void myHomePageShowsMyTopicCountAndMyTopicsFilteredByRange() throws Exception {
		publish("湖边散步");
		DatabaseManager.getInstance().syncDelete(Topic.class, null, null);
		ActivityController<HomePageActivity> opened = Robolectric.buildActivity(HomePageActivity.class).setup();
		HomePageActivity home = opened.get();
		await(() -> texts(home.mTopicList).contains("湖边散步"));
		// The count is only shown after the request has succeeded, so wait for that flag before
		// reading it.
		await(() -> home.isRequestSuccess);
		// The expected text is formatted from the same resource with a count of 1.
		assertEquals(home.getString(R.string.home_page_topics_number_text, 1), home.mTopicCount.getText().toString());

		// the topic was shared with all: the private range shows none
		home.findViewById(R.id.home_page_choose_private_layout).performClick();
		// The range filter works on the loaded list at once, with no request.
		assertTrue(home.mTopicList.isEmpty());
		opened.destroy();
	}

	/** Each adds the other on the stand-in. */
	private void befriend(JSONObject user) throws Exception {
		// Each side sends an add with its own token naming the other, so the friendship exists in
		// both directions.
		call(getString(R.string.url_circle_notice_add, user.getLong("user_id")) + "token=" + account.getString("token"));
		call(getString(R.string.url_circle_notice_add, account.getLong("user_id")) + "token=" + user.getString("token"));
	}

	private TAHomePageActivity openHomePage(JSONObject user) throws Exception {
		// TAHomePageActivity takes the user to show from the user_id extra.
		Intent intent = new Intent().putExtra("user_id", user.getLong("user_id"));
		return Robolectric.buildActivity(TAHomePageActivity.class, intent).setup().get();
	}

	@Test
	public void aFriendsHomePageShowsTheirTopicsAndAStrangersOffersToAddThem() throws Exception {
		JSONObject lin = register("xiaolin@example.com", "小林");
		// Posted as the friend with the friend's token; the data is URL-encoded JSON whose context
		// field is the topic text.
		call(getString(R.string.url_conversations) + "token=" + lin.getString("token")
				+ "&data=" + URLEncoder.encode("{\"context\":\"西湖晨跑\"}", "UTF-8"));
		befriend(lin);

		TAHomePageActivity friend = openHomePage(lin);
		await(() -> texts(friend.mTopicList).contains("西湖晨跑"));
		assertEquals("小林", friend.mNameText.getText().toString());

		TAHomePageActivity stranger = openHomePage(register("xiaowang@example.com", "小王"));
		// The list has a header, so its adapter is a HeaderViewListAdapter; for a non-friend the
		// wrapped adapter becomes mNoFriendsAdapter.
		await(() -> ((HeaderViewListAdapter) stranger.mListView.getAdapter()).getWrappedAdapter() == stranger.mNoFriendsAdapter);
	}

	@Test
	public void theMessagesScreenShowsALikeOfMyTopicAndTheNoticeTheServerHolds() throws Exception {
		long topicId = publish("湖边散步");
		JSONObject lin = register("xiaolin@example.com", "小林");
		befriend(lin);
		// The friend likes the topic; the PUT= parameter is sent along in the query with the
		// token.
		call(getString(R.string.url_like, topicId) + "token=" + lin.getString("token") + "&like=true&PUT=");

		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// Likes and notices come from separate requests, so both lists are awaited together.
		await(() -> messages.shareList.size() == 1 && !messages.hupanNoticesList.isEmpty());
		assertEquals("小林喜欢了你的分享", messages.shareList.get(0).getText());
		((RadioButton) messages.findViewById(R.id.navi_hupan)).setChecked(true);
		// Checking the navi_hupan tab switches currAdapter to the notices, whose first item is the
		// welcome notice the server holds for the new account.
		assertEquals("欢迎加入湖畔，小湖！", ((Message) messages.currAdapter.getItem(0)).getText());
	}

	/** Publishes a topic for this account directly on the stand-in; the data is the JSON of the upload. */
	private static long post(JSONObject user, String data) throws Exception {
		// Returns the topic_id from the server's answer; unlike publish, no OfflineTopic or Topic
		// rows are written locally.
		return call(getString(R.string.url_conversations) + "token=" + user.getString("token")
				+ "&data=" + URLEncoder.encode(data, "UTF-8")).getLong("topic_id");
	}

	@Test
	public void theShareTypeOfATopicForSpecifiedFriendsListsThemOnTheMembersScreen() throws Exception {
		JSONObject lin = register("xiaolin@example.com", "小林");
		befriend(lin);
		// private_level 0 together with a friend_list of one user makes the topic visible to that
		// friend only.
		long topicId = post(account, "{\"context\":\"给小林\",\"private_level\":0,\"friend_list\":[{\"user_id\":"
				+ lin.getLong("user_id") + "}]}");
		ShareDetailsActivity details = openDetails(topicId);
		await(() -> details.mTopicDetails != null);
		details.findViewById(R.id.share_type).performClick();
		// Clicking the share type starts the members screen; its intent is reused to build that
		// screen.
		Intent members = shadowOf(details).getNextStartedActivity();
		assertEquals(ShareMembersActivity.class.getName(), members.getComponent().getClassName());

		ShareMembersActivity screen = Robolectric.buildActivity(ShareMembersActivity.class, members).setup().get();
		// One user, the single friend_list entry.
		await(() -> screen.mUsers.size() == 1);
		assertEquals("小林", screen.mUsers.get(0).getUserName());
	}

	@Test
	public void feedbackPostedToTheAssistantStaysInTheThread() throws Exception {
		AsistantActivity assistant = Robolectric.buildActivity(AsistantActivity.class).setup().get();
		// The assistant's thread is fetched from the server after setup.
		await(() -> assistant.mTopicDetails != null);
		assertEquals("湖畔小助手", assistant.mTopicDetails.getUserName());
		((EditText) assistant.findViewById(R.id.edittext)).setText("希望能加相册");
		assistant.findViewById(R.id.send_btn).performClick();
		// Null entries in mComments are tolerated, as in commentTexts.
		await(() -> assistant.mComments.stream().anyMatch(c -> c != null && "希望能加相册".equals(c.getText())));

		AsistantActivity again = Robolectric.buildActivity(AsistantActivity.class).setup().get();
		// A second instance finds the comment too, so it is kept beyond the screen that posted it.
		await(() -> again.mComments.stream().anyMatch(c -> c != null && "希望能加相册".equals(c.getText())));
	}

	@Test
	public void theEntryScreenListsTheAssistantsTopicsFromTheServer() throws Exception {
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		await(() -> entry.mTopicList.size() == 1 && entry.mTopicList.get(0).getText().contains("湖畔小助手"));
		// A throwaway ListView serves as the parent for rendering the row.
		View row = entry.mAdapter.getView(0, null, new ListView(entry));
		assertTrue(((TextView) row.findViewById(R.id.share_list_text)).getText().toString().contains("湖畔小助手"));
	}

	@Test
	public void theFamilySpaceShowsATopicAMemberSharedInIt() throws Exception {
		JSONObject lin = register("xiaolin@example.com", "小林");
		befriend(lin);
		// type=1 creates a family crowd; its id is taken from the answer.
		long crowd = call(getString(R.string.url_hupan_crowds) + "type=1&token=" + account.getString("token")).getLong("crowd_id");
		call(getString(R.string.url_crowdsmembsers, crowd) + "uids=" + lin.getLong("user_id") + "&token=" + account.getString("token"));
		// The invited friend confirms with their own token, so the membership is accepted before
		// the post.
		call(getString(R.string.url_hupan_crowds_confirm) + "crowd_id=" + crowd + "&token=" + lin.getString("token"));
		// crowd_ids places the friend's topic in that crowd.
		post(lin, "{\"context\":\"家里的猫\",\"crowd_ids\":[" + crowd + "]}");

		// crowd_type 1 matches the type of the crowd created above.
		Intent intent = new Intent().putExtra("crowd_type", 1);
		ActivityController<ShareListFamilyActivity> opened = Robolectric.buildActivity(ShareListFamilyActivity.class, intent).setup();
		await(() -> texts(opened.get().mTopicList).contains("家里的猫"));
		opened.destroy();
	}

	@Test
	public void theTimelinesShareButtonsAndARowsAvatarAndCommentCountOpenTheirScreens() throws Exception {
		JSONObject lin = register("xiaolin@example.com", "小林");
		befriend(lin);
		long topicId = post(lin, "{\"context\":\"西湖晨跑\"}");
		// url_post adds a comment to the friend's topic as the friend.
		call(getString(R.string.url_post, topicId) + "token=" + lin.getString("token")
				+ "&data=" + URLEncoder.encode("{\"context\":\"一起来\"}", "UTF-8"));
		ActivityController<ShareListActivity> opened = Robolectric.buildActivity(ShareListActivity.class).setup();
		ShareListActivity timeline = opened.get();
		await(() -> texts(timeline.mTopicList).contains("西湖晨跑"));

		timeline.findViewById(R.id.share_text).performClick();
		assertEquals(ShareActivity.class.getName(), shadowOf(timeline).getNextStartedActivity().getComponent().getClassName());
		// a check-in: on the map picker, or on the list picker once the map key was refused
		timeline.findViewById(R.id.share_checkin).performClick();
		Intent checkin = shadowOf(timeline).getNextStartedActivity();
		assertEquals(CheckinBemapActivity.class.getName(), checkin.getComponent().getClassName());
		assertEquals(1, checkin.getIntExtra("type", 0));
		// With this flag false, the check-in button picks the list picker instead of the map
		// picker; both receive type 1.
		HupanApplication.getInstance().m_bKeyRight = false;
		timeline.findViewById(R.id.share_checkin).performClick();
		checkin = shadowOf(timeline).getNextStartedActivity();
		assertEquals(CheckinNomapActivity.class.getName(), checkin.getComponent().getClassName());
		assertEquals(1, checkin.getIntExtra("type", 0));
		// The row is found by its text because the timeline's order decides the topic's position.
		View row = timeline.mAdapter.getView(texts(timeline.mTopicList).indexOf("西湖晨跑"), null, timeline.mListView);
		row.findViewById(R.id.share_list_avatar_layout).performClick();
		Intent home = shadowOf(timeline).getNextStartedActivity();
		assertEquals(TAHomePageActivity.class.getName(), home.getComponent().getClassName());
		// The avatar opens the author's home page, not the signed-in user's.
		assertEquals(lin.getLong("user_id"), home.getLongExtra("user_id", 0));
		row.findViewById(R.id.share_comment_num_layout).performClick();
		Intent details = shadowOf(timeline).getNextStartedActivity();
		assertEquals(ShareDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(topicId, details.getLongExtra("topic_id", 0));
		// opened for the first time, the details show the topic's comment
		ShareDetailsActivity first = Robolectric.buildActivity(ShareDetailsActivity.class, details).setup().get();
		// These details were never opened before, so the comment must come from the server.
		await(() -> commentTexts(first).contains("一起来"));
		opened.destroy();
	}

	@Test
	public void aFriendsTopicFoundByThePollMarksTheRefreshIcon() throws Exception {
		JSONObject lin = register("xiaolin@example.com", "小林");
		befriend(lin); // its acceptance comes with the poll as a push
		ActivityController<ShareListActivity> opened = Robolectric.buildActivity(ShareListActivity.class).setup();
		ShareListActivity timeline = opened.get();
		// The first load has to finish before the friend posts, so the new topic is not part of
		// it.
		await(() -> !timeline.mTopicList.isEmpty());
		post(lin, "{\"context\":\"西湖晨跑\"}");
		// Calling the receiver directly runs one poll without waiting for an alarm.
		new AlarmPushManager().onReceive(timeline, new Intent(timeline, AlarmPushManager.class));
		// The refresh icon swaps to share_list_refresh_new once the poll finds new topics; the
		// shadow tells which resource the drawable came from.
		await(() -> shadowOf(timeline.mRefreshImage.getDrawable()).getCreatedFromResId() == R.drawable.share_list_refresh_new);
		opened.destroy();
	}

	@Test
	public void aCheckInPublishedFromTheNoMapScreenKeepsItsPlace() throws Exception {
		// Coordinates are passed as integers in millionths of a degree: 30259610 is stored as
		// 30.25961, the value checked below.
		Intent intent = new Intent().putExtra("type", 1).putExtra("address", "西湖")
				.putExtra("latitude", 30259610).putExtra("longitude", 120130040).putExtra("reference", "ref-xihu");
		ShareNoMapActivity share = Robolectric.buildActivity(ShareNoMapActivity.class, intent).setup().get();
		((EditText) share.findViewById(R.id.create_text)).setText("到此一游");
		share.findViewById(R.id.share_publish_save).performClick();
		assertTrue(share.isFinishing());
		await(() -> uploaded("到此一游") > 0);
		// Reads back the uploaded row by its server id to check the location saved with it.
		Topic topic = DatabaseManager.getInstance().selectSingle(Topic.class, null, "topic_id=" + uploaded("到此一游"), null, null, null, null, null);
		assertEquals("西湖", topic.getLocation().getAddress());
		assertEquals(30.25961, topic.getLocation().getLatitude(), 1e-6);
	}

	@Test
	public void aCheckInPublishedFromTheMapScreenShowsAndKeepsItsPlace() throws Exception {
		Intent intent = new Intent().putExtra("type", 1).putExtra("address", "断桥残雪")
				.putExtra("latitude", 30259610).putExtra("longitude", 120130040).putExtra("reference", "ref-xihu");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		// A type 1 intent with an address shows the location bar with that address before anything
		// is typed.
		assertEquals(View.VISIBLE, share.locationLayout.getVisibility());
		assertEquals("断桥残雪", share.whereIam.getText().toString());
		((EditText) share.findViewById(R.id.create_text)).setText("到此一游");
		share.findViewById(R.id.share_publish_save).performClick();
		await(() -> uploaded("到此一游") > 0);
		Topic topic = DatabaseManager.getInstance().selectSingle(Topic.class, null, "topic_id=" + uploaded("到此一游"), null, null, null, null, null);
		assertEquals("断桥残雪", topic.getLocation().getAddress());
	}

	@Test
	public void anAdditionToATopicDeletedOnTheServerIsDroppedFromTheUploadQueue() throws Exception {
		long topicId = publish("湖边散步");
		// The topic is deleted on the server first; the DELETE= parameter goes along with the
		// token.
		call(getString(R.string.url_del_topic, topicId) + "DELETE=&token=" + account.getString("token"));
		// A topic_id extra makes the compose screen add to that topic instead of creating a new
		// one.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("topic_id", topicId)).setup().get();
		((EditText) share.findViewById(R.id.create_text)).setText("补一句");
		share.findViewById(R.id.share_publish_save).performClick();
		// The upload is refused because the topic is gone; the failure shows a toast and the
		// queued addition is dropped, so the queue ends empty.
		await(() -> "原分享已被删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, DatabaseManager.getInstance().select(OfflineTopic.class, null, null));
	}

	@Test
	public void aReplyToAFriendsCommentIsPostedAsAReplyToThem() throws Exception {
		long topicId = publish("湖边散步");
		JSONObject lin = register("xiaolin@example.com", "小林");
		befriend(lin);
		call(getString(R.string.url_post, topicId) + "token=" + lin.getString("token")
				+ "&data=" + URLEncoder.encode("{\"context\":\"真美\"}", "UTF-8"));
		ShareDetailsActivity details = openDetails(topicId);
		await(() -> commentTexts(details).contains("真美"));

		// The last row is the friend's comment, counted as in the deletion test.
		int row = details.mTopicList.size() + details.mComments.size() - 1;
		// The reply button sets the friend as the target of the next comment.
		details.mAdapter.getView(row, null, details.mListView).findViewById(R.id.comment_list_reply_btn).performClick();
		((EditText) details.findViewById(R.id.edittext)).setText("谢谢");
		details.findViewById(R.id.send_btn).performClick();
		await(() -> commentTexts(details).contains("谢谢"));
		// The new comment is last, and its reply target holds the friend's name.
		assertEquals("小林", details.mComments.get(details.mComments.size() - 1).getReplyTo());
	}

	@Test
	public void theTimelineLoadsTheNextPageWhenScrolledToItsEnd() throws Exception {
		// 31 posts fill the first page of 30 and leave one for the second.
		for (int i = 1; i <= 31; i++) {
			post(account, "{\"context\":\"第" + i + "条\"}");
		}
		ActivityController<ShareListActivity> opened = Robolectric.buildActivity(ShareListActivity.class).setup();
		ShareListActivity timeline = opened.get();
		await(() -> timeline.mTopicList.size() == 30);
		AsyncListView list = timeline.mListView;
		// A first visible position of 25 plus 8 visible rows reaches past the 30 topic rows, so
		// the screen takes the end of the list as reached.
		timeline.onScroll(list, 25, 8, list.getCount());
		// The next page is requested only once scrolling goes idle.
		timeline.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// One more row arrives than was posted; index 30, the first row of the second page, holds
		// the oldest post, so the newest come first.
		await(() -> timeline.mTopicList.size() == 32);
		assertEquals("第1条", timeline.mTopicList.get(30).getText());
		opened.destroy();
	}

	@Test
	public void anInvitationToAFamilySpaceIsAcceptedFromTheMessages() throws Exception {
		JSONObject lin = register("xiaolin@example.com", "小林");
		// The friend creates a family crowd and invites the signed-in account into it.
		long crowd = call(getString(R.string.url_hupan_crowds) + "type=1&token=" + lin.getString("token")).getLong("crowd_id");
		call(getString(R.string.url_crowdsmembsers, crowd) + "uids=" + account.getLong("user_id") + "&token=" + lin.getString("token"));

		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		((RadioButton) messages.findViewById(R.id.navi_friends)).setChecked(true);
		await(() -> messages.currAdapter.getCount() == 1);
		View row = messages.currAdapter.getView(0, null, new ListView(messages));
		assertNotNull(((ImageView) row.findViewById(R.id.msg_item_avatar)).getDrawable()); // the avatar placeholder
		// Accepting goes through a confirmation dialog.
		row.findViewById(R.id.button_add).performClick();
		confirm();
		// Acceptance leaves a family Crowd row in the local table, carrying the invitation's crowd
		// id.
		await(() -> DatabaseManager.getInstance().selectSingle(Crowd.class, null, "crowd_type=1", null, null, null, null, null) != null);
		assertEquals(crowd, DatabaseManager.getInstance().selectSingle(Crowd.class, null, "crowd_type=1", null, null, null, null, null).getCrowdId());
	}
}
