/*
 * Pins down static helpers the screens rely on: TimeFormatUtil's date strings and ordering,
 * Md5Utils' lowercase hex digests, the pinyin sort keys and index letters of NameUtil and
 * StringUtils, and the defaults JsonUtils returns for absent or null values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilRulesTest {

	@Test
	public void holidayUpdateDayComparesWithTheDatesStartActivityMakes() {
		// HolidayRequest stores getCurrentTime(); StartActivity compares it with getCurrentDate()
		// and with the holiday's start and end days formatted from server seconds.
		assertEquals(TimeFormatUtil.getCurrentDate(), TimeFormatUtil.getCurrentTime());
		long nowSeconds = System.currentTimeMillis() / 1000;
		String today = TimeFormatUtil.getCurrentDate();
		assertEquals(today, TimeFormatUtil.formatTime("yyyy-MM-dd", nowSeconds));
		// Offsets are in seconds, as formatTime takes them: one day back is yesterday, and 31 days
		// ahead always lands in a later month, since no month is longer.
		String yesterday = TimeFormatUtil.formatTime("yyyy-MM-dd", nowSeconds - 24 * 3600);
		String nextMonth = TimeFormatUtil.format("yyyy-MM-dd", nowSeconds + 31L * 24 * 3600);
		assertTrue(TimeFormatUtil.compareDate(today, yesterday) > 0);
		assertTrue(TimeFormatUtil.compareDate(today, nextMonth) < 0);
		assertEquals(0, TimeFormatUtil.compareDate(today, TimeFormatUtil.getToday()));
		// 30 is greater than 01, so this holds only if the whole date is compared, not the day
		// alone.
		assertTrue(TimeFormatUtil.compareDate("2013-09-30", "2013-10-01") < 0);
	}

	@Test
	public void passwordAndPhoneHashesAreLowerHexMd5() {
		// md5pass of the login form; the phone hash is salted so the server alone can match it
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Utils.md5Hex("123456"));
		String phone = Md5Utils.md5WithSalt("13812345678");
		// Equal results on two calls show the salt does not change between calls; the last assert
		// shows that it changes the digest.
		assertEquals(phone, Md5Utils.md5WithSalt("13812345678"));
		assertTrue(phone.matches("[0-9a-f]{32}"));
		assertNotEquals(Md5Utils.md5Hex("13812345678"), phone);
	}

	@Test
	public void namesSortByPinyinAndIndexByTheirFirstLetter() {
		assertEquals("lisi", NameUtil.getShortName("李四"));
		assertEquals("tom", NameUtil.getShortName("Tom"));
		assertEquals("Z", StringUtils.getFirstLetter("张三"));
		assertEquals("A", StringUtils.getFirstLetter("anna"));
		// Digits and null both fall into the # group, while letters come back upper-cased.
		assertEquals("#", StringUtils.getFirstLetter("123"));
		assertEquals("#", StringUtils.getFirstLetter(null));
	}

	@Test
	public void jsonReadsGiveNullZeroOrFalseForMissingValues() throws Exception {
		JSONObject json = new JSONObject("{\"id\":12,\"ok\":true,\"data\":null}");
		assertEquals("12", JsonUtils.getStringFromObject(json, "id"));
		assertEquals(12L, JsonUtils.getLongFromObject(json, "id"));
		assertTrue(JsonUtils.getBooleanFromObject(json, "ok"));
		assertNull(JsonUtils.getStringFromObject(json, "name"));
		assertNull(JsonUtils.getObjectFromObject(json, "data"));
		// The null data value gives a null object, so the reads below check that each getter
		// accepts null and returns its default.
		JSONObject missing = JsonUtils.getObjectFromObject(json, "data");
		assertNull(JsonUtils.getArrayFromObject(missing, "list"));
		assertEquals(0, JsonUtils.getIntFromObject(missing, "id"));
		assertFalse(JsonUtils.getBooleanFromObject(missing, "ok"));
		assertNull(JsonUtils.fromJson2("not json", long[].class));
	}
}
