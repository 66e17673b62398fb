/*
 * Robolectric tests drive the friend, phone-book, shake, family-space and lover-space screens
 * against an API server started before each test and stopped after it. Each test registers
 * accounts through that server, makes pairs of them friends by asking in both directions, and
 * signs in as the account made in setUp. It then builds an activity and polls with await until
 * background work has changed the activity's lists, its views or the database. Results are checked
 * on two sides: the activity's fields and stored rows, and the server's own answer fetched with a
 * user's token. Helpers such as storeFriend and openSpace seed the database the way the app's sync
 * would.
 */
package com.taobao.hupan.activity;

import static com.taobao.hupan.activity.ScreenTests.await;
import static com.taobao.hupan.activity.ScreenTests.call;
import static com.taobao.hupan.activity.ScreenTests.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.IContentValues;
import com.taobao.hupan.R;
import com.taobao.hupan.StartTest;
import com.taobao.hupan.adapter.FamilyAdapter;
import com.taobao.hupan.adapter.FamilySuccessAdapter;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.Contact;
import com.taobao.hupan.model.Crowd;
import com.taobao.hupan.model.CrowdRelation;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.User;
import com.taobao.hupan.model.UserCache;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import stubs.server.ApiServer;
import unnamed.ManualFindResultCallback;
import unnamed.Md5Utils;
import unnamed.ModelJsonParser;
import unnamed.PushMessageHandler;

/**
 * My friends refreshed from url_all_friends and one deleted, another user's friends
 * (FriendsActivity); the phone book hashed, uploaded to url_upload_contacts and split into app
 * users to add and people to invite (AddFriendFromContactsActivity); search by name, shake, friend
 * requests, friends chosen for a share, the family space opened, the family and lover space
 * managers (the lover topics cleared), a phone-book match invited into the family space, my
 * friends and phone book synced at sign-in, and the ping answer's users, crowds and members
 * stored; against the API stand-in started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/**
	 * The account registered in setUp; signIn signs in as it, and most server calls are made with
	 * its token.
	 */
	private JSONObject me;

	@Before
	public void setUp() throws Exception {
		// The server has to be running before register, because register goes through it.
		ApiServer.start(ApiServer.resourcePort());
		// Its user_id and token are what signIn and the callAs checks use.
		me = register("xiaohu@example.com", "小湖");
	}

	@After
	public void tearDown() {
		// Runs after every test, failed ones included, so the next test's setUp can start the
		// server again.
		ApiServer.stop();
		DatabaseManager.getInstance().recycle();
	}

	/** Signs in as the first account, as the login screens leave it. */
	private void signIn() throws Exception {
		ScreenTests.signIn(me.getLong("user_id"), me.getString("token"), "小湖");
	}

	/**
	 * Re-reads the activity's list on every call, so it can sit inside an await lambda and see
	 * later updates.
	 */
	private static boolean lists(FriendsActivity friends, long userId) {
		return indexOf(friends.mFriendList, userId) >= 0;
	}

	/**
	 * A linear scan that gives -1 when the id is absent; tests also compare the index with 0 or 1
	 * to check the order of the family grid.
	 */
	private static int indexOf(List<User> users, long userId) {
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).getUserId() == userId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Scans the user array of a server answer for the id, to check the server side of what a
	 * screen did.
	 */
	private static boolean has(JSONArray users, long userId) {
		for (int i = 0; i < users.length(); i++) {
			if (users.optJSONObject(i).optLong("user_id") == userId) {
				return true;
			}
		}
		return false;
	}

	/** The first user asks the second to be friends (accepts, when the second asked first). */
	private static void ask(JSONObject from, JSONObject to) throws Exception {
		// The resource is a format string that takes the target's id. The token is appended after
		// it, so the formatted url has to end in '?' or '&'. Calling it from both sides is how the
		// tests make two users friends.
		call(String.format(HupanApplication.getInstance().getString(R.string.url_circle_notice_add), to.getLong("user_id"))
				+ "token=" + from.getString("token"));
	}

	/** A call to the stand-in as the given user; the url ends in '?' or '&'. */
	private static JSONObject callAs(JSONObject user, String url) throws Exception {
		// Only the token is appended, so the given url must already end in '?' or '&'. Without it,
		// the token would run into the last parameter.
		return call(url + "token=" + user.getString("token"));
	}

	/**
	 * Returns the first matching row. Tests compare the result with null to tell whether any row
	 * matches the where clause.
	 */
	private static <T extends IContentValues<T>> T stored(Class<T> type, String where) {
		return DatabaseManager.getInstance().selectSingle(type, null, where, null, null, null, null, null);
	}

	/** A friend as the friend sync leaves it in the database. */
	private static void storeFriend(long userId, String name, String shortname) throws Exception {
		User user = new User();
		user.setUserId(userId);
		user.setUserName(name);
		user.setShortname(shortname);
		// 0 is the relation value of a friend; the sign-in test queries "relation=0" for the same
		// state.
		user.setRelationStatus(0);
		DatabaseManager.getInstance().syncInsert(User.class, user.getContentValues());
		// Waits until the user cache has picked up the insert, so a screen built right after finds
		// the friend.
		await(() -> UserCache.getInstance().getUser(userId) != null);
	}

	/** Opens my space of the type on the server and stores it as the app keeps its crowds. */
	private long openSpace(int type) throws Exception {
		Crowd crowd = new Crowd();
		// The type is 1 in the family tests and 2 in the lover tests. The server's answer is
		// parsed into a Crowd, so the local row carries the server's crowd id.
		ModelJsonParser.parseCrowd(callAs(me, HupanApplication.getInstance().getString(R.string.url_hupan_crowds) + "type=" + type + "&"), crowd);
		// Stored locally because the manager screens look the space up in the database rather than
		// asking the server for it.
		DatabaseManager.getInstance().syncInsert(Crowd.class, crowd.getContentValues());
		return crowd.getCrowdId();
	}

	private static String members(long crowdId) {
		// Tests append "uids=<id>&" to add a member to the space, or call it bare to list the
		// members.
		return String.format(HupanApplication.getInstance().getString(R.string.url_crowdsmembsers), crowdId);
	}

	/** Ticks a friend in the list of the choose-friends screen, as a tap on the row does. */
	private static void pick(CheckFriendsActivity check, long userId) {
		// Goes through every row and clicks each one whose user matches. Each row view is built
		// fresh with a null convertView and passed as the clicked view, with the user id as the
		// row id.
		for (int i = 0; i < check.adapter.getCount(); i++) {
			if (check.adapter.getUser(i).getUserId() == userId) {
				check.mListView.performItemClick(check.adapter.getView(i, null, check.mListView), i, userId);
			}
		}
	}

	private static void confirm() {
		// Must follow the click that opened the dialog; otherwise it presses a button on an older
		// dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void myFriendsAreRefreshedFromTheServerAndOnesItNoLongerHasAreMarked() throws Exception {
		// Lin becomes a friend on the server through the two asks below. User 424242 is inserted
		// only in the local database, so the server's friend list never contains it.
		JSONObject lin = register("xiaolin@example.com", "小林");
		ask(me, lin);
		ask(lin, me);
		signIn();
		User gone = new User();
		gone.setUserId(424242);
		gone.setUserName("旧友");
		gone.setRelationStatus(0);
		DatabaseManager.getInstance().syncInsert(User.class, gone.getContentValues());

		// setup() runs create, start, resume and visible, so the screen's refresh from the server
		// starts here.
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		await(() -> lists(friends, lin.optLong("user_id")));
		// The stale local friend is gone from the list once the server's list has been applied, so
		// the header counts 1.
		assertFalse(lists(friends, 424242));
		assertEquals(friends.getString(R.string.friends_nums, 1),
				((TextView) friends.findViewById(R.id.friend_head_counts)).getText().toString());
		// Polls until the select for relation=4 returns a result; the test's name reads this as
		// the mark on users the server no longer lists.
		await(() -> DatabaseManager.getInstance().select(User.class, null, "relation=4", null, null, null, null, null) != null);
	}

	/** The phone book of the test: display_name, data1 (number), sort_key. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Column names follow the platform contacts columns that the app queries.
			MatrixCursor cursor = new MatrixCursor(new String[] { "display_name", "data1", "sort_key" });
			// The number carries the +86 prefix and dashes. The test below asserts a match on the
			// hash of the plain number 13800000002, so the screen is expected to reduce it to that
			// number before hashing.
			cursor.addRow(new Object[] { "林", "+86138-0000-0002", "lin" });
			// Nobody registers this number in the add-friend test, so this row is expected to land
			// in the invite list.
			cursor.addRow(new Object[] { "王五", "13900000003", "wang wu" });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Registers a user by phone number, as the phone sign-up screens do. */
	private static JSONObject registerPhone(String phone, String name) throws Exception {
		HupanApplication app = HupanApplication.getInstance();
		// First asks the server for a code, then checks it with the code the server recorded for
		// the phone, then registers.
		call(app.getString(R.string.url_get_code) + "phone_num=" + phone);
		call(app.getString(R.string.url_check_code) + "phone_num=" + phone + "&check_code=" + ApiServer.smsCode(phone));
		// The name is URL-encoded because it is Chinese. The answer's user_id is what callers
		// read.
		return call(app.getString(R.string.url_register) + "phoneNum=" + phone + "&password=secret7&username="
				+ URLEncoder.encode(name, "UTF-8"));
	}

	@Test
	public void phoneBookNumbersAreHashedAndMatchedAndAMatchedUserCanBeAdded() throws Exception {
		String phone = "13800000002";
		registerPhone(phone, "小林");
		signIn();
		// Routes queries for the contacts authority to PhoneBook, so the screen reads these two
		// rows as the device's phone book.
		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");

		// the upload answers which hashed numbers belong to app users: offered to add on the first visit
		String hash = Md5Utils.md5WithSalt(phone);
		AddFriendFromContactsActivity contacts = Robolectric.buildActivity(AddFriendFromContactsActivity.class).setup().get();
		// The progress bar is hidden once the upload's answer has been handled, and the asserts
		// below rely on that answer being in.
		await(() -> contacts.mProgressBar.getVisibility() == View.GONE);
		assertEquals("小林", contacts.mDownloadMap.get(hash).getHpName());
		assertEquals(1, contacts.mAddFriendList.size());
		assertEquals(hash, contacts.mAddFriendList.get(0).getPhoneNumberMd5());
		assertEquals(1, contacts.mInviteList.size());
		assertEquals("王五", contacts.mInviteList.get(0).getName());
		// Row 0 is the only app user. After the add, the screen is expected to empty
		// mAddFriendList.
		contacts.friendsAdapter.getView(0, null, contacts.mListView).findViewById(R.id.contacts_button_add).performClick();
		await(() -> contacts.mAddFriendList.isEmpty());
	}

	@Test
	public void aFriendIsDeletedOnceConfirmed() throws Exception {
		JSONObject lin = register("xiaolin@example.com", "小林");
		ask(me, lin);
		ask(lin, me);
		signIn();
		long id = lin.getLong("user_id");
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		await(() -> lists(friends, id));

		// The manage button switches the grid into delete mode, where each cell shows its delete
		// image.
		friends.findViewById(R.id.float_btn_manage).performClick();
		friends.mAdapter.getView(0, null, (GridView) friends.findViewById(R.id.friends_List)).findViewById(R.id.del_img).performClick();
		confirm();
		await(() -> !lists(friends, id));
		assertEquals(friends.getString(R.string.friends_nums, 0), friends.mHeadText.getText().toString());
		// Locally the friend is kept with relation 3 rather than removed, and the server's list no
		// longer holds them.
		await(() -> stored(User.class, "user_id=" + id).getRelationStatus() == 3);
		assertFalse(has(callAs(me, friends.getString(R.string.url_all_friends)).getJSONArray("friends"), id));
	}

	@Test
	public void anotherUsersFriendsAreListedFromTheServer() throws Exception {
		JSONObject lin = register("xiaolin@example.com", "小林");
		JSONObject wang = register("wangwu@example.com", "王五");
		ask(me, lin);
		ask(lin, me);
		ask(wang, lin);
		ask(lin, wang);
		signIn();
		// These extras make the screen list 小林's friends rather than mine. Those friends are me
		// and 王五, hence the count of 2.
		Intent intent = new Intent().putExtra("isFriend", true).putExtra("isSeeFriend", true)
				.putExtra("friendId", lin.getLong("user_id")).putExtra("friendName", "小林");
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, intent).setup().get();
		await(() -> friends.mFriendList.size() == 2);
		assertTrue(lists(friends, wang.getLong("user_id")));
		assertEquals(friends.getString(R.string.friends_nums, 2), friends.mHeadText.getText().toString());
	}

	@Test
	public void aUserFoundByNameCanBeAsked() throws Exception {
		JSONObject lin = register("xiaolin@example.com", "小林");
		signIn();
		ManualFindActivity find = Robolectric.buildActivity(ManualFindActivity.class).setup().get();
		((EditText) find.findViewById(R.id.search_input)).setText("小林");
		find.findViewById(R.id.search_btn).performClick();
		await(() -> find.mUserInfoList.size() == 1);
		assertEquals(lin.getLong("user_id"), find.mUserInfoList.get(0).getUserId());

		find.mAdapter.getView(0, null, (ListView) find.findViewById(R.id.listview)).findViewById(R.id.item_add).performClick();
		// The row's isFriend flag turns true once the request has gone out. The server then lists
		// me among lin's notices.
		await(() -> find.mUserInfoList.get(0).isFriend());
		assertTrue(has(callAs(lin, find.getString(R.string.url_circle_notice)).getJSONArray("friends"), me.getLong("user_id")));

		// a later search's answer of no one, arriving while these rows are shown, empties the list
		new ManualFindResultCallback(find, find, null).onSuccess(new JSONObject().put("data", new JSONArray()));
		assertEquals(0, ((ListView) find.findViewById(R.id.listview)).getCount());
	}

	@Test
	public void twoUsersShakingTogetherFindEachOther() throws Exception {
		JSONObject lin = register("xiaolin@example.com", "小林");
		signIn();
		// Only create() is run first, so the accelerometer exists before start and resume, where
		// the screen registers its sensor listener.
		ActivityController<ShakeActivity> controller = Robolectric.buildActivity(ShakeActivity.class).create();
		ShakeActivity shake = controller.get();
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) shake.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		controller.start().resume().visible();

		// 小林's bump reaches the server first, so my shake has someone to pair with.
		callAs(lin, shake.getString(R.string.url_bump)); // 小林 shakes a moment before
		// Four strong readings on every axis with timestamps 0 to 3, enough for the screen to
		// treat them as a shake.
		for (int i = 0; i < 4; i++) {
			shadowOf(shake.sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { 25, 25, 25 }).setTimestamp(i).build());
		}
		await(() -> shake.shakeListLayout.getVisibility() == View.VISIBLE);
		assertEquals(lin.getLong("user_id"), shake.shakeList.get(0).getUserId());

		View row = shake.mAdapter.getView(0, null, (ListView) shake.findViewById(R.id.shake_list));
		assertNotNull(((ImageView) row.findViewById(R.id.face)).getDrawable()); // the avatar placeholder
		row.findViewById(R.id.add_button).performClick();
		await(() -> shake.shakeList.get(0).isFriend());
	}

	@Test
	public void friendRequestsAreAcceptedOrIgnored() throws Exception {
		JSONObject lin = register("xiaolin@example.com", "小林");
		JSONObject wang = register("wangwu@example.com", "王五");
		ask(lin, me);
		ask(wang, me);
		signIn();
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		friends.findViewById(R.id.found_more_friends).performClick();
		// The intent is captured so the result can be fed back by hand below, because Robolectric
		// doesn't route it between the two activities.
		ShadowActivity.IntentForResult opened = shadowOf(friends).getNextStartedActivityForResult();
		FoundMoreFriendsActivity found = Robolectric.buildActivity(FoundMoreFriendsActivity.class, opened.intent).setup().get();
		await(() -> found.mFriendList.size() == 2);

		int row = indexOf(found.mFriendList, lin.getLong("user_id"));
		// Accepting 小林 removes that row and leaves 王五's request.
		found.mAdapter.getView(row, null, found.mListView).findViewById(R.id.add_button).performClick();
		await(() -> found.mFriendList.size() == 1);
		// Back sets the result that the friends screen uses to redraw its request count, here 1.
		found.onBackPressed(); // the friends screen shows the requests left
		shadowOf(friends).receiveResult(opened.intent, shadowOf(found).getResultCode(), shadowOf(found).getResultIntent());
		assertEquals(friends.getString(R.string.add_friend_nums, 1),
				((TextView) friends.findViewById(R.id.found_more_friends)).getText().toString());

		// A fresh screen loads the one remaining request from the server. Manage mode then shows
		// the ignore button.
		FoundMoreFriendsActivity again = Robolectric.buildActivity(FoundMoreFriendsActivity.class).setup().get();
		await(() -> again.mFriendList.size() == 1);
		again.mManageButton.performClick();
		again.mAdapter.getView(0, null, again.mListView).findViewById(R.id.ignore_button).performClick();
		await(() -> again.mFriendList.isEmpty());

		assertTrue(has(callAs(me, found.getString(R.string.url_all_friends)).getJSONArray("friends"), lin.getLong("user_id")));
		// Nothing is pending any more: 小林 was accepted and 王五 ignored.
		assertEquals(0, callAs(me, found.getString(R.string.url_circle_notice)).getJSONArray("friends").length());
	}

	@Test
	public void aFriendRequestShowsOnTheMessagesScreenWithItsPushOff() throws Exception {
		// The push setting is switched off first; the request must still be counted on the friends
		// tab.
		callAs(me, HupanApplication.getInstance().getString(R.string.url_push_msg) + "PUT=&invited=false&");
		ask(register("xiaolin@example.com", "小林"), me);
		signIn();
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		((RadioButton) messages.findViewById(R.id.navi_friends)).setChecked(true);
		await(() -> messages.currAdapter.getCount() == 1);
	}

	@Test
	public void theFriendsChosenForAShareAreReturnedAndChosenAgainNextTime() throws Exception {
		signIn();
		storeFriend(7, "小林", "xiaolin");
		storeFriend(9, "王五", "wangwu");
		ActivityController<CheckFriendsActivity> controller = Robolectric.buildActivity(CheckFriendsActivity.class).setup();
		CheckFriendsActivity check = controller.get();
		pick(check, 7);
		check.findViewById(R.id.done_btn).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
		// The result extra is a JSON string, and its friend_list holds user_id as a string, hence
		// "7".
		JSONArray chosen = new JSONObject(shadowOf(check).getResultIntent().getStringExtra("friends")).getJSONArray("friend_list");
		assertEquals(1, chosen.length());
		assertEquals("7", chosen.getJSONObject(0).getString("user_id"));
		// The first screen is destroyed before a second one is built. The second must then come up
		// with 7 already chosen, so the choice outlives the activity.
		controller.pause().stop().destroy();
		CheckFriendsActivity again = Robolectric.buildActivity(CheckFriendsActivity.class).setup().get();
		assertEquals(1, again.mCheckedUsers.size());
		assertEquals(7, again.mCheckedUsers.get(0).getUserId());
	}

	@Test
	public void theFamilySpaceIsOpenedAndOffersToAddItsFirstMembers() throws Exception {
		signIn();
		ActivityController<ShareListFamilyActivity> controller = Robolectric.buildActivity(ShareListFamilyActivity.class,
				new Intent().putExtra("crowd_type", 1)).setup();
		ShareListFamilyActivity space = controller.get();
		// The first adapter offers to open the space. Once the space is open, it is replaced by
		// the success adapter.
		await(() -> rows(space) instanceof FamilyAdapter);
		rows(space).getView(0, null, space.mListView).findViewById(R.id.family_open_btn).performClick();
		await(() -> rows(space) instanceof FamilySuccessAdapter);

		// The screen's crowd id must match both the local crowd_type=1 row and the server's single
		// crowd.
		long crowd = space.mCrowd.getCrowdId();
		await(() -> stored(Crowd.class, "crowd_type=1") != null);
		assertEquals(crowd, stored(Crowd.class, "crowd_type=1").getCrowdId());
		JSONArray crowds = callAs(me, space.getString(R.string.url_hupan_crowds)).getJSONArray("crowds");
		assertEquals(1, crowds.length());
		assertEquals(crowd, crowds.getJSONObject(0).getLong("crowd_id"));
		rows(space).getView(0, null, space.mListView).findViewById(R.id.family_open_friend).performClick();
		Intent next = shadowOf(space).getNextStartedActivity();
		assertEquals(CheckFriendsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("crowd_type", 0));
		controller.destroy();
	}

	/**
	 * The list may be wrapped to carry header views. The wrapped adapter is what tells the two
	 * stages apart.
	 */
	private static ListAdapter rows(ShareListFamilyActivity space) {
		ListAdapter adapter = space.mListView.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	@Test
	public void aFamilyMemberIsAddedFromFriendsAndAnotherDeleted() throws Exception {
		JSONObject lin = register("xiaolin@example.com", "小林");
		JSONObject wang = register("wangwu@example.com", "王五");
		ask(me, lin);
		ask(lin, me);
		signIn();
		long crowd = openSpace(1);
		// 王五 is added as a member on the server directly, without being a friend, so he is the
		// grid's first cell.
		callAs(me, members(crowd) + "uids=" + wang.getLong("user_id") + "&");
		ActivityController<FamilySpaceManagerActivity> controller = Robolectric.buildActivity(FamilySpaceManagerActivity.class).setup();
		FamilySpaceManagerActivity family = controller.get();
		List<User> shown = family.mFamilyAdapter.getFamilyList();
		await(() -> indexOf(shown, wang.optLong("user_id")) == 0);
		GridView grid = family.findViewById(R.id.family_grid);

		// the add cell -> from friends -> 小林 chosen
		family.mFamilyAdapter.getView(1, null, grid).findViewById(R.id.family_member_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		CheckFriendsActivity check = Robolectric.buildActivity(CheckFriendsActivity.class, shadowOf(family).getNextStartedActivity()).setup().get();
		// Only 小林 is offered, because only 小林 is my friend.
		await(() -> check.adapter.getCount() == 1);
		pick(check, lin.getLong("user_id"));
		check.findViewById(R.id.done_btn).performClick();
		await(() -> indexOf(shown, lin.optLong("user_id")) == 1);
		// The choose screen returns result code 1 here, not RESULT_OK (-1).
		assertEquals(1, shadowOf(check).getResultCode());

		// delete mode: the cover on 王五, confirmed
		family.findViewById(R.id.float_btn_manage).performClick();
		family.mFamilyAdapter.getView(0, null, grid).findViewById(R.id.family_del).performClick();
		confirm();
		await(() -> indexOf(shown, wang.optLong("user_id")) < 0);
		// After the delete, the header counts one member. The server also lists only 小林.
		assertEquals(family.getString(R.string.family_nums, 1), family.mHeadText.getText().toString());
		JSONArray left = callAs(me, members(crowd)).getJSONArray("members");
		assertEquals(1, left.length());
		assertTrue(has(left, lin.getLong("user_id")));
		controller.destroy();
	}

	@Test
	public void aFamilyMemberAlreadyStoredAsAFriendIsListed() throws Exception {
		JSONObject lin = register("xiaolin@example.com", "小林");
		signIn();
		// 小林 is stored only as a local friend here and is never asked, so the test checks that
		// such a stored user is still shown as a member.
		storeFriend(lin.getLong("user_id"), "小林", "xiaolin");
		long crowd = openSpace(1);
		callAs(me, members(crowd) + "uids=" + lin.getLong("user_id") + "&");
		ActivityController<FamilySpaceManagerActivity> controller = Robolectric.buildActivity(FamilySpaceManagerActivity.class).setup();
		List<User> shown = controller.get().mFamilyAdapter.getFamilyList();
		await(() -> indexOf(shown, lin.optLong("user_id")) == 0);
		controller.destroy();
	}

	@Test
	public void theLoverIsRemovedAndChosenAgainFromFriends() throws Exception {
		JSONObject lin = register("xiaolin@example.com", "小林");
		ask(me, lin);
		ask(lin, me);
		signIn();
		long id = lin.getLong("user_id");
		storeFriend(id, "小林", "xiaolin");
		long crowd = openSpace(2);
		callAs(me, members(crowd) + "uids=" + id + "&");
		ActivityController<LoversSpaceManagerActivity> controller = Robolectric.buildActivity(LoversSpaceManagerActivity.class).setup();
		LoversSpaceManagerActivity lovers = controller.get();
		View lover = lovers.findViewById(R.id.mylover);
		// The screen marks a shown lover with mLoverState 3 and loads mLoverInfo asynchronously,
		// so both are awaited.
		await(() -> lovers.mLoverState == 3 && lovers.mLoverInfo != null);
		assertEquals("小林", ((TextView) lover.findViewById(R.id.lover_name)).getText().toString());

		lovers.findViewById(R.id.lover_btn_manage).performClick();
		lover.findViewById(R.id.lover_del).performClick();
		confirm();
		// State 1 is the empty lover seat.
		await(() -> lovers.mLoverState == 1);
		// The local crowd relation stays, with relation id -1004, and the server no longer lists
		// any member.
		assertEquals(-1004, stored(CrowdRelation.class, "crowd_id=" + crowd + " and uid=" + id).getRelationId());
		assertEquals(0, callAs(me, members(crowd)).getJSONArray("members").length());

		// the empty head -> from friends -> 小林 again
		lover.findViewById(R.id.lover_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		CheckFriendsActivity check = Robolectric.buildActivity(CheckFriendsActivity.class, shadowOf(lovers).getNextStartedActivity()).setup().get();
		pick(check, id);
		check.findViewById(R.id.done_btn).performClick();
		// Choosing 小林 again fills the seat and adds a member on the server.
		await(() -> lovers.mLoverState == 3);
		assertEquals(id, lovers.mLoverInfo.getUserId());
		assertEquals(1, callAs(me, members(crowd)).getJSONArray("members").length());
		controller.destroy();
	}

	@Test
	public void backFromChoosingALoverTheLoverTopicsAreClearedOnceConfirmed() throws Exception {
		JSONObject lin = register("xiaolin@example.com", "小林");
		signIn();
		long id = lin.getLong("user_id");
		storeFriend(id, "小林", "xiaolin");
		long crowd = openSpace(2);
		callAs(me, members(crowd) + "uids=" + id + "&");
		// Posts a topic to the lover space. A local topic row of crowd type 2 is added below, so
		// there is something to clear.
		long topic = callAs(me, HupanApplication.getInstance().getString(R.string.url_conversations)
				+ "data=" + URLEncoder.encode("{\"context\":\"我们的\",\"crowd_ids\":[" + crowd + "]}", "UTF-8") + "&").getLong("topic_id");
		Topic kept = new Topic();
		kept.setTopicId(topic);
		kept.setCrowdType(2);
		DatabaseManager.getInstance().syncInsert(Topic.class, kept.getContentValues());
		ActivityController<LoversSpaceManagerActivity> controller = Robolectric.buildActivity(LoversSpaceManagerActivity.class).setup();
		LoversSpaceManagerActivity lovers = controller.get();
		await(() -> lovers.mLoverState == 3 && lovers.mLoverInfo != null);

		lovers.findFriend();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// A result of 2 with no data is delivered as if the choose screen came back.
		shadowOf(lovers).receiveResult(shadowOf(lovers).getNextStartedActivity(), 2, null);
		// Pause and resume make the screen show the clear dialog that confirm() presses next.
		controller.pause().resume();
		confirm(); // clear_lover_record
		await(() -> stored(Topic.class, "crowd_type=2") == null);
		lovers.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(lovers).getResultCode());
		assertTrue(shadowOf(lovers).getResultIntent().getBooleanExtra("lover_is_changed", false));
		// nothing of the space's is left on the server to clear
		assertFalse(callAs(me, String.format(lovers.getString(R.string.url_cancellovertopic), crowd)).getBoolean("update"));
		controller.destroy();
	}

	@Test
	public void thePingAnswersFriendsCrowdsAndMembersAreStored() throws Exception {
		JSONObject lin = register("xiaolin@example.com", "小林");
		JSONObject wang = register("wangwu@example.com", "王五");
		ask(me, lin);
		ask(lin, me);
		ask(me, wang);
		ask(wang, me);
		HupanApplication app = HupanApplication.getInstance();
		callAs(wang, String.format(app.getString(R.string.url_operate_friends), me.getLong("user_id"))); // 王五 drops me
		signIn();
		long linId = lin.getLong("user_id"), wangId = wang.getLong("user_id");
		storeFriend(wangId, "王五", "wangwu");
		// The crowd is made only on the server and not stored, so its local row has to come from
		// the ping.
		long crowd = callAs(me, app.getString(R.string.url_hupan_crowds) + "type=1&").getLong("crowd_id");
		callAs(me, members(crowd) + "uids=" + linId + "&");

		// The ping's answer has to store the crowd, 小林 as its member and as a user, and mark 王五
		// with -1004.
		new PushMessageHandler(app).requestSync();
		await(() -> stored(CrowdRelation.class, "crowd_id=" + crowd + " and uid=" + linId) != null
				&& stored(User.class, "user_id=" + linId) != null
				&& stored(User.class, "user_id=" + wangId).getRelationStatus() == -1004);
		assertEquals(1, stored(Crowd.class, "crowd_id=" + crowd).getType());
		assertEquals("小林", stored(User.class, "user_id=" + linId).getUserName());
	}

	@Test
	public void aPhoneBookMatchIsInvitedIntoTheFamilySpace() throws Exception {
		String phone = "13800000002";
		long id = registerPhone(phone, "小林").getLong("user_id");
		signIn();
		long crowd = openSpace(1);
		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
		String hash = Md5Utils.md5WithSalt(phone);
		// The first visit runs the upload, which caches the hashed match; the second visit reads
		// what that sync left.
		Robolectric.buildActivity(AddFriendFromContactsActivity.class).setup();
		await(() -> UserCache.getInstance().getUser(hash) != null);

		// the phone book as the sync left it: the match is offered to the space, the others invited
		AddFriendFromContactsActivity contacts = Robolectric.buildActivity(AddFriendFromContactsActivity.class,
				new Intent().putExtra("crowd_type", 1).putExtra("crowd_come_add", true)).setup().get();
		assertEquals(1, contacts.mAddFriendList.size());
		contacts.friendsAdapter.getView(0, null, contacts.mListView).findViewById(R.id.contacts_button_crowd_add).performClick();
		await(() -> contacts.mIsAddSuccess);
		// Once the invite succeeds, the row can no longer be added. The server and the local
		// relation both show the member.
		assertFalse(contacts.mAddFriendList.get(0).ismIsCanCrowdAdd());
		assertTrue(has(callAs(me, members(crowd)).getJSONArray("members"), id));
		assertEquals(id, stored(CrowdRelation.class, "crowd_id=" + crowd).getUid());
		contacts.onBackPressed();
		// Back returns result code 1 once a member was added.
		assertEquals(1, shadowOf(contacts).getResultCode());
	}

	@Test
	public void signingInStoresMyFriendsAndUploadsThePhoneBook() throws Exception {
		JSONObject hu = register("hu@example.com", "hu");
		JSONObject lin = register("xiaolin@example.com", "小林");
		ask(hu, lin);
		ask(lin, hu);
		// 王五 is registered by the phone number that appears in PhoneBook, so the upload at sign-in
		// matches him.
		long wang = registerPhone("13900000003", "王五").getLong("user_id");
		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
		// Sign-in is driven the way StartTest does it. The friend sync and the phone-book upload
		// then both run from that.
		StartTest.signIn(RuntimeEnvironment.getApplication());

		await(() -> stored(User.class, "user_id=" + lin.optLong("user_id") + " and relation=0") != null
				&& stored(User.class, "user_id=" + wang) != null); // 王五 came back as a phone-book match
		// Each of the two phone-book rows is stored as a Contact.
		assertEquals(2, DatabaseManager.getInstance().select(Contact.class, null, null).size());
		// hu's notices list 王五, the user matched through the phone book.
		assertTrue(has(callAs(hu, HupanApplication.getInstance().getString(R.string.url_circle_notice)).getJSONArray("friends"), wang));
	}
}
