/*
 * Robolectric tests of BaseActivity's lifecycle handling. ListScreen puts an ImageViewEx inside a
 * list header, and the tests expect that image to switch to REUSEURL on stop and back to URL on
 * restart. They also expect BaseActivityManager to list open screens under their class name and to
 * finish them all on recycle, and a return from the background to send the foreground broadcast
 * exactly once. setUp initializes ApplicationHelper and seeds ImageViewEx's static memory cache
 * with a bitmap under a fresh URL, so the header's loadImage can be served from memory.
 */
package com.obrilia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.image.ImageViewEx;
import com.obrilia.android.image.ImageViewEx.EImageType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import unnamed.IntentActions;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityTest {

	/**
	 * Static because Robolectric builds ListScreen from its class, so the URL cannot be passed in;
	 * setUp sets it before each build.
	 */
	static String headerUrl;

	/** A list screen whose header is a ViewGroup holding a network image. */
	public static class ListScreen extends BaseActivity {
		/**
		 * Kept so the tests can reach the image, which sits in a LinearLayout added as a list
		 * header rather than directly in the list.
		 */
		ImageViewEx headerImage;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			ListView list = new ListView(this);
			LinearLayout header = new LinearLayout(this);
			headerImage = new ImageViewEx(this);
			header.addView(headerImage);
			list.addHeaderView(header);
			list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
					new String[] { "a", "b" }));
			setContentView(list);
			// Loads last, once the view tree is set, using the headerUrl that setUp chose.
			headerImage.loadImage(headerUrl);
		}
	}

	@Before
	public void setUp() throws Exception {
		ApplicationHelper.initEnv(RuntimeEnvironment.getApplication());
		// nanoTime makes the URL unique for each test, so an entry left in the static cache by an
		// earlier test is never the one found.
		headerUrl = "http://127.0.0.1/header" + System.nanoTime();
		// A 4x4 bitmap is enough, because only its presence in the cache under headerUrl matters.
		ImageViewEx.mCache.put(headerUrl, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void headerImagesAreRecycledOnStopAndReloadedOnRestart() {
		ActivityController<ListScreen> controller = Robolectric.buildActivity(ListScreen.class).setup();
		// Runs the main-looper work that is still pending, so any posted image assignment has
		// happened before mImgType is checked.
		shadowOf(Looper.getMainLooper()).idle();
		ImageViewEx image = controller.get().headerImage;
		assertEquals(EImageType.EImageType_URL, image.mImgType);

		// Stop must switch the image to REUSEURL, and the full restart, start and resume sequence
		// must bring it back to URL.
		controller.pause().stop();
		assertEquals(EImageType.EImageType_REUSEURL, image.mImgType);
		controller.restart().start().resume();
		assertEquals(EImageType.EImageType_URL, image.mImgType);
		// After destroy, the screen must report itself destroyed and be gone from the manager's
		// list for its class name.
		controller.pause().stop().destroy();
		assertTrue(controller.get().isActivityDestroyed());
		assertFalse(BaseActivityManager.getInstance().get(ListScreen.class.getName())
				.contains(controller.get()));
	}

	@Test
	public void screensAreTrackedAndRecycleClosesThemAll() {
		ListScreen first = Robolectric.buildActivity(ListScreen.class).setup().get();
		ListScreen second = Robolectric.buildActivity(ListScreen.class).setup().get();
		// Both instances of the same class must appear under the one class-name key.
		List<?> open = BaseActivityManager.getInstance().get(ListScreen.class.getName());
		assertTrue(open.contains(first) && open.contains(second));

		// recycle must call finish on every tracked screen, which isFinishing then shows.
		BaseActivityManager.getInstance().recycle();
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
	}

	@Test
	public void resumingAfterTheBackgroundTellsTheAppItIsInFront() {
		Application app = RuntimeEnvironment.getApplication();
		final List<String> received = new ArrayList<String>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent.getAction());
			}
		}, new IntentFilter(IntentActions.appForegroundAction));
		// Marks the app as in the background before any screen exists, so the first resume is the
		// one that brings it to the front.
		ApplicationHelper.setBackgroundState(true);

		// Two screens resume, but only one broadcast may arrive: the cleared flag, checked below,
		// keeps the second resume from sending again.
		Robolectric.buildActivity(ListScreen.class).setup();
		Robolectric.buildActivity(ListScreen.class).setup();
		// LocalBroadcastManager delivers through the main looper, so it must be idled before the
		// received actions are counted.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, received.size());
		assertFalse(ApplicationHelper.getBackgroundState());
	}
}
