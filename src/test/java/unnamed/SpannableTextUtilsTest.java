/*
 * Checks SpannableTextUtils under Robolectric. A built comment line must read as its parts joined
 * and give the first name the name colour. It must also turn the smiley name at its end into a
 * single ImageSpan of the requested size. A smiley fetched by index must be its name carrying one
 * image, and an index past the last image gives null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpannableTextUtilsTest {

	@Test
	public void commentLineColoursItsPartsAndDrawsSmileys() {
		Application app = RuntimeEnvironment.getApplication();
		String smile = SpannableTextUtils.getSmileyNames(app)[0];
		SpannableStringBuilder text = SpannableTextUtils.buildCommentText(app, "张三", " 回复 李四 ",
				"你好" + smile, 20, Color.BLUE, Color.GRAY, Color.BLACK);

		assertEquals("张三 回复 李四 你好" + smile, text.toString());
		ForegroundColorSpan name = text.getSpans(0, 1, ForegroundColorSpan.class)[0];
		assertEquals(Color.BLUE, name.getForegroundColor());
		ImageSpan[] smileys = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, smileys.length);
		// The smiley name ends the text, so its span must start smile.length() characters before
		// the end.
		assertEquals(text.length() - smile.length(), text.getSpanStart(smileys[0]));
		assertEquals(20, smileys[0].getDrawable().getBounds().width());
	}

	@Test
	public void smileyByIndex() {
		Application app = RuntimeEnvironment.getApplication();
		SpannableStringBuilder smiley = SpannableTextUtils.getSmileySpannable(app, 2, 30);
		assertEquals(SpannableTextUtils.getSmileyNames(app)[2], smiley.toString());
		assertEquals(1, smiley.getSpans(0, smiley.length(), ImageSpan.class).length);
		// getSmileyImages().length is one past the last valid index.
		assertNull(SpannableTextUtils.getSmileySpannable(app, SpannableTextUtils.getSmileyImages().length, 30));
	}
}
