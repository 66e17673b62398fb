/*
 * Builds styled text for comment lines: each piece gets its own colour span, smiley codes in the
 * content part are drawn as ImageSpans sized to the text, and one size span covers the whole
 * result. The smiley codes come from a string array resource and are paired by index with a fixed
 * drawable table.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.taobao.hupan.R;

/**
 * Texts with smileys: the smiley table (a code such as "[微笑]" per caption of
 * R.array.smileTextArray, and its image) and the coloured "name tail content" lines of the lists,
 * where the smiley codes in the content are drawn as their images.
 */
public class SpannableTextUtils {
	/**
	 * Index i here is the image of code i from getSmileyNames, so the order must match
	 * R.array.smileTextArray.
	 */
	private static final int[] SMILEY_IMAGES = { R.drawable.smiley_0, R.drawable.smiley_1,
			R.drawable.smiley_2, R.drawable.smiley_3, R.drawable.smiley_4, R.drawable.smiley_5,
			R.drawable.smiley_6, R.drawable.smiley_7, R.drawable.smiley_8, R.drawable.smiley_9,
			R.drawable.smiley_10, R.drawable.smiley_11, R.drawable.smiley_12, R.drawable.smiley_13,
			R.drawable.smiley_14, R.drawable.smiley_15, R.drawable.smiley_16, R.drawable.smiley_17 };

	/**
	 * The codes that stand for the smileys in a text, in the order of getSmileyImages.
	 */
	public static String[] getSmileyNames(Context context) {
		String[] captions = context.getResources().getStringArray(R.array.smileTextArray);
		// Only as many codes as both the captions and the images can pair are produced, so extra
		// captions are dropped.
		String[] names = new String[Math.min(captions.length, SMILEY_IMAGES.length)];
		for (int i = 0; i < names.length; i++) {
			names[i] = "[" + captions[i] + "]";
		}
		return names;
	}

	public static int[] getSmileyImages() {
		return SMILEY_IMAGES;
	}

	/**
	 * The code of smiley index drawn as its image of sizePx, or null for an unknown index.
	 */
	public static SpannableStringBuilder getSmileySpannable(Context context, int index, int sizePx) {
		String[] names = getSmileyNames(context);
		if (index < 0 || index >= names.length) {
			return null;
		}
		// The text stays the code itself and the ImageSpan only draws over it, so copying the text
		// gives back the code.
		SpannableStringBuilder builder = new SpannableStringBuilder(names[index]);
		builder.setSpan(smileySpan(context, index, sizePx), 0, builder.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	private static ImageSpan smileySpan(Context context, int index, int sizePx) {
		Drawable drawable = context.getResources().getDrawable(SMILEY_IMAGES[index]);
		// Square bounds of sizePx; a drawable's bounds start empty, so without this it would draw
		// at zero size.
		drawable.setBounds(0, 0, sizePx, sizePx);
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}

	/**
	 * name (nameColor), then tail (tailColor; a space when there is none), then content
	 * (contentColor, smiley codes as images), all at textSizePx. name and tail may be null.
	 */
	public static SpannableStringBuilder buildCommentText(Context context, String name,
			String tail, String content, int textSizePx, int nameColor, int tailColor,
			int contentColor) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (name != null && name.length() > 0) {
			append(builder, name, nameColor);
			// The tail or a single space separates name and content, so "Ann" with no tail gives
			// "Ann " before the content.
			append(builder, tail != null && tail.length() > 0 ? tail : " ", tailColor);
		} else if (tail != null) {
			// Without a name the tail, even an empty one, is appended alone and no space is added.
			append(builder, tail, tailColor);
		}
		// The smiley search starts here, so codes inside the name or tail stay plain text.
		int contentStart = builder.length();
		append(builder, content == null ? "" : content, contentColor);
		String[] names = getSmileyNames(context);
		// The search runs on a plain snapshot; setting spans does not change the text, so its
		// offsets stay valid for the builder.
		String text = builder.toString();
		for (int i = 0; i < names.length; i++) {
			int at = text.indexOf(names[i], contentStart);
			while (at >= 0) {
				builder.setSpan(smileySpan(context, i, textSizePx), at, at + names[i].length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Continuing after each match finds every occurrence, so two identical codes in a
				// row both get images.
				at = text.indexOf(names[i], at + names[i].length());
			}
		}
		// INCLUSIVE_INCLUSIVE lets text inserted later at either end take the same size.
		builder.setSpan(new AbsoluteSizeSpan(textSizePx), 0, builder.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return builder;
	}

	private static void append(SpannableStringBuilder builder, String text, int color) {
		int start = builder.length();
		builder.append(text);
		// Each piece's colour span covers only the characters just appended.
		builder.setSpan(new ForegroundColorSpan(color), start, builder.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
