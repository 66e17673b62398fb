/*
 * Exercises DatabaseManager on a Robolectric database. It creates tables for the model classes,
 * writes users and a topic, waits for the per-table change listener after each write, and reads
 * the rows back with select, selectSingle and selectCount. DatabaseManager is a singleton, so
 * recycle runs both before and after every test and no open database passes from one test to the
 * next. Every write is followed by awaitChange before its rows are read.
 */
package com.obrilia.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.taobao.hupan.model.CheckInLocation;
import com.taobao.hupan.model.Comment;
import com.taobao.hupan.model.Contact;
import com.taobao.hupan.model.Crowd;
import com.taobao.hupan.model.CrowdRelation;
import com.taobao.hupan.model.Message;
import com.taobao.hupan.model.OfflineTopic;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.TopicLocation;
import com.taobao.hupan.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseManagerTest {

	/**
	 * Table names reported by the listener. awaitChange consumes one entry per write, so two
	 * writes to User need two reports.
	 */
	private final List<String> changed = new ArrayList<String>();

	/** Writes run on the "dbOption" thread; the table listener hears of them on the main looper. */
	private void awaitChange(String table) throws InterruptedException {
		// Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
		// round so queued listener calls run on the test thread.
		for (int i = 0; i < 500 && !changed.contains(table); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// remove both checks the report and consumes it, so a later awaitChange for the same table
		// needs a fresh write.
		assertTrue("no change of " + table, changed.remove(table));
	}

	@Before
	@After
	public void recycle() {
		// as at logout: the next getInstance() opens the next user's database
		DatabaseManager.getInstance().recycle();
	}

	/**
	 * The relation values matter to the friend query below: 0 and 1 match it, 2 does not.
	 */
	private static User user(long id, String name, int relation) {
		User user = new User();
		user.setUserId(id);
		user.setUserName(name);
		user.setRelationStatus(relation);
		return user;
	}

	@Test
	public void createsTablesFromTheModelsAndWritesAndReadsThemBack() throws Exception {
		// the models and call of HupanApplication.initDB
		List<Class<?>> models = Arrays.<Class<?>>asList(User.class, CheckInLocation.class, Comment.class,
				Crowd.class, CrowdRelation.class, Message.class, Topic.class, OfflineTopic.class, Contact.class);
		DatabaseManager db = DatabaseManager.getInstance();
		// Version 1 with the given model classes; each class becomes a table that the reads below
		// query.
		db.initDataBase(RuntimeEnvironment.getApplication(), "1_hupan.db", 1, models);
		IDataListener listener = new IDataListener() {
			@Override
			public void dataChange(String table) {
				changed.add(table);
			}
		};
		db.registeTableChangeListener("User", listener);
		db.registeTableChangeListener("Topic", listener);

		// One user with relation 0 and one with relation 2, so the friend query must return
		// exactly the first.
		db.replace(User.class, Arrays.asList(user(7, "李四", 0), user(8, "Tom", 2)));
		awaitChange("User");
		List<User> friends = db.select(User.class, null, "relation=0 OR relation=1", null, null, null, null, null);
		assertEquals(1, friends.size());
		assertEquals("李四", friends.get(0).getUserName());

		// The update matches user id 7 and changes name and relation; the count of 2 afterwards
		// shows no row was added.
		db.update(User.class, Arrays.asList(user(7, "李小四", 1)));
		awaitChange("User");
		// The id is bound to the ? placeholder as a string argument.
		User read = db.selectSingle(User.class, null, User.USER_USERID + "=?", new String[] {"7"}, null, null, null, null);
		assertEquals("李小四", read.getUserName());
		assertEquals(2, db.selectCount(User.class, null, null, null, null, null, null, null));

		Topic topic = new Topic();
		topic.setTopicId(42);
		TopicLocation location = new TopicLocation();
		location.setAddress("西湖");
		location.setLatitude(30.25);
		location.setLongitude(120.15);
		topic.setLocation(location);
		// The topic goes in as its ContentValues, and its nested location must come back with
		// exactly the same doubles, hence the zero delta.
		db.insert(Topic.class, topic.getContentValues());
		awaitChange("Topic");
		TopicLocation back = db.select(Topic.class, null, null).get(0).getLocation();
		assertEquals("西湖", back.getAddress());
		assertEquals(30.25, back.getLatitude(), 0);
		assertEquals(120.15, back.getLongitude(), 0);
	}
}
