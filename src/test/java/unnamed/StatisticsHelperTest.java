/*
 * Robolectric tests that drive StatisticsHelper through init, page, click and user calls, end each
 * run with uninit, and then compare the records in the trace file under the application's files
 * directory. records() reads that file line by line. events() trims each record to a stable form
 * so a test can compare it with exact strings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import com.taobao.statistic.core.Storage;
import com.taobao.statistic.module.trace.TraceFormatter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsHelperTest {
	private static final String PAGE = "com.taobao.hupan.activity.StartActivity";
	private final Application app = RuntimeEnvironment.getApplication();

	/** The stored records, after the last uninit wrote them out. */
	private List<String> records() throws Exception {
		File file = new File(app.getFilesDir(), Storage.TRACE_FILE);
		// A missing file gives an empty list, so a run that stored nothing fails on the comparison
		// instead of throwing.
		return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
	}

	/** Each record from its page on (session, nick, network and time cut off), durations as "ms". */
	private List<String> events() throws Exception {
		List<String> events = new ArrayList<String>();
		for (String record : records()) {
			// Splitting on "||" with limit 7 keeps the seventh field onward whole. For
			// "...||Page_X||2002||37||-||-||-||dep=3,idx=3", the regex replaces "37" with "ms".
			// Only numbers starting with 1-9 are replaced, so a zero duration or "-" stays as it
			// is.
			events.add(record.split("\\|\\|", 7)[6].replaceFirst("^([^|]*\\|\\|\\d+\\|\\|)[1-9]\\d*\\|\\|", "$1ms||"));
		}
		return events;
	}

	@Test
	public void pageLifeCycleAndClickAreRecordedInOrder() throws Exception {
		StatisticsHelper.init(app);
		StatisticsHelper.trackPage(PAGE);
		StatisticsHelper.enterPage(PAGE);
		StatisticsHelper.onButtonClicked("Ok", app);
		Thread.sleep(5);
		StatisticsHelper.leavePage(PAGE);
		StatisticsHelper.destroyPage(PAGE);
		StatisticsHelper.uninit();

		assertEquals(Arrays.asList(
				"Page_StartActivity||2003||-||-||-||dep=0,idx=0",
				"Page_StartActivity||2001||-||-||-||dep=1,idx=1",
				"Page_StartActivity||2101||Page_StartActivity_Button-Ok||-||-||dep=2,idx=2",
				"Page_StartActivity||2002||ms||-||-||dep=3,idx=3",
				"Page_StartActivity||2004||ms||-||-||dep=4,idx=4"), events());
		// This call is given the record from its fifth field on, not the cut used by events().
		assertEquals("(2101:PAGE_CTL_CLICKED){Page:StartActivity,ControlName:Ok,Kvs:dep=2,idx=2}",
				TraceFormatter.formatTrace(records().get(2).split("\\|\\|", 5)[4]));
		// a line cut short of its event ID is formatted as NoMatch
		assertEquals("(0:NoMatch){Page:StartActivity,arg1:-,arg2:-,arg3:-,Kvs:-}",
				TraceFormatter.formatTrace("t||1||Page_StartActivity"));
	}

	@Test
	public void theSameEventWithin100msIsDropped() throws Exception {
		StatisticsHelper.init(app);
		StatisticsHelper.userRegister("tom", app);
		StatisticsHelper.userRegister("tom", app);
		// Waits past the 100 ms window so the third call is stored. The dropped second call still
		// uses index 1, which is why the records show dep=0 and dep=2.
		Thread.sleep(150);
		StatisticsHelper.userRegister("tom", app);
		StatisticsHelper.uninit();

		assertEquals(Arrays.asList(
				"Page_Usertrack||1006||tom||-||-||dep=0,idx=0",
				"Page_Usertrack||1006||tom||-||-||dep=2,idx=2"), events());
	}

	@Test
	public void goingToBackgroundAndBackIsRecorded() throws Exception {
		StatisticsHelper.init(app);
		StatisticsHelper.trackPage(PAGE);
		StatisticsHelper.enterPage(PAGE);
		Thread.sleep(5);
		// Putting a launcher activity on top of the task list makes leavePage see the app as gone
		// to the background.
		ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
		launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(launcher));

		StatisticsHelper.leavePage(PAGE);
		assertEquals("IN_BACKGROUND", app.getSharedPreferences("usertrack", 0).getString("APP_STATUS", null));
		StatisticsHelper.enterPage(PAGE);
		assertEquals("RUNNING", app.getSharedPreferences("usertrack", 0).getString("APP_STATUS", null));
		StatisticsHelper.uninit();

		// After the app returns from the background, the page is entered again with
		// Page_Background as its first argument.
		assertEquals(Arrays.asList(
				"Page_StartActivity||2003||-||-||-||dep=0,idx=0",
				"Page_StartActivity||2001||-||-||-||dep=1,idx=1",
				"Page_StartActivity||2002||ms||-||-||dep=2,idx=2",
				"Page_StartActivity||1010||ms||-||-||dep=3,idx=3",
				"Page_StartActivity||2001||Page_Background||-||-||dep=4,idx=4",
				"Page_StartActivity||1009||-||-||-||dep=5,idx=5"), events());
	}
}
