package com.taobao.hupan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.CurrentUserInfo;
import com.taobao.hupan.model.User;
import com.taobao.hupan.model.UserCache;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ApiServer;
import unnamed.Md5Utils;

/**
 * My friends refreshed from url_all_friends (FriendsActivity), and the phone book hashed, uploaded
 * to url_upload_contacts and split into app users to add and people to invite
 * (AddFriendFromContactsActivity), against the API stand-in started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	private JSONObject me;

	@Before
	public void setUp() throws Exception {
		ApiServer.start(ApiServer.resourcePort());
		me = call(HupanApplication.getInstance().getString(R.string.url_email_register)
				+ "email=xiaohu@example.com&password=secret7&username=" + URLEncoder.encode("小湖", "UTF-8"));
	}

	@After
	public void tearDown() {
		ApiServer.stop();
		DatabaseManager.getInstance().recycle();
	}

	private static JSONObject call(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
		}
	}

	/** Signs in as the first account, as the login screens leave it. */
	private void signIn() throws Exception {
		HupanApplication app = HupanApplication.getInstance();
		CurrentUserInfo info = new CurrentUserInfo();
		info.setUserId(me.getLong("user_id"));
		info.setToken(me.getString("token"));
		app.setLoginedUserInfo(info);
		app.initDB(info.getUserId());
		User user = new User();
		user.setUserId(info.getUserId());
		user.setUserName("小湖");
		DatabaseManager.getInstance().syncInsert(User.class, user.getContentValues());
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private static boolean lists(FriendsActivity friends, long userId) {
		for (User user : friends.mFriendList) {
			if (user.getUserId() == userId) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void myFriendsAreRefreshedFromTheServerAndOnesItNoLongerHasAreMarked() throws Exception {
		String add = HupanApplication.getInstance().getString(R.string.url_circle_notice_add);
		JSONObject lin = call(HupanApplication.getInstance().getString(R.string.url_email_register)
				+ "email=xiaolin@example.com&password=secret7&username=" + URLEncoder.encode("小林", "UTF-8"));
		call(String.format(add, lin.getLong("user_id")) + "token=" + me.getString("token"));
		call(String.format(add, me.getLong("user_id")) + "token=" + lin.getString("token"));
		signIn();
		User gone = new User();
		gone.setUserId(424242);
		gone.setUserName("旧友");
		gone.setRelationStatus(0);
		DatabaseManager.getInstance().syncInsert(User.class, gone.getContentValues());

		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		await(() -> lists(friends, lin.optLong("user_id")));
		assertFalse(lists(friends, 424242));
		assertEquals(friends.getString(R.string.friends_nums, 1),
				((TextView) friends.findViewById(R.id.friend_head_counts)).getText().toString());
		await(() -> DatabaseManager.getInstance().select(User.class, null, "relation=4", null, null, null, null, null) != null);
	}

	/** The phone book of the test: display_name, data1 (number), sort_key. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "display_name", "data1", "sort_key" });
			cursor.addRow(new Object[] { "林", "+86138-0000-0002", "lin" });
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

	@Test
	public void phoneBookNumbersAreHashedAndMatchedAndAMatchedUserCanBeAdded() throws Exception {
		HupanApplication app = HupanApplication.getInstance();
		String phone = "13800000002";
		call(app.getString(R.string.url_get_code) + "phone_num=" + phone);
		call(app.getString(R.string.url_check_code) + "phone_num=" + phone + "&check_code=" + ApiServer.smsCode(phone));
		call(app.getString(R.string.url_register) + "phoneNum=" + phone + "&password=secret7&username="
				+ URLEncoder.encode("小林", "UTF-8"));
		signIn();
		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");

		// the upload answers which hashed numbers belong to app users
		String hash = Md5Utils.md5WithSalt(phone);
		AddFriendFromContactsActivity first = Robolectric.buildActivity(AddFriendFromContactsActivity.class).setup().get();
		await(() -> first.mDownloadMap != null && first.mDownloadMap.containsKey(hash)
				&& UserCache.getInstance().getUser(hash) != null);
		assertEquals("小林", first.mDownloadMap.get(hash).getHpName());

		// with those users stored (as the sync after login leaves them), they are offered to add
		AddFriendFromContactsActivity contacts = Robolectric.buildActivity(AddFriendFromContactsActivity.class).setup().get();
		await(() -> contacts.mAddFriendList.size() == 1 && contacts.mProgressBar.getVisibility() == View.GONE);
		assertEquals(hash, contacts.mAddFriendList.get(0).getPhoneNumberMd5());
		assertEquals(1, contacts.mInviteList.size());
		assertEquals("王五", contacts.mInviteList.get(0).getName());
		contacts.friendsAdapter.getView(0, null, contacts.mListView).findViewById(R.id.contacts_button_add).performClick();
		await(() -> contacts.mAddFriendList.isEmpty());
	}
}
