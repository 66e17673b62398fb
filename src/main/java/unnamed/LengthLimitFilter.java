/*
 * Input filter that caps an EditText's weighted length and shows a toast when an edit would go
 * over the cap. Every character counts once, and each one StringUtils.isChinese accepts counts
 * once more. An edit that would pass maxLength is dropped as a whole rather than cut short.
 */
package unnamed;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

final class LengthLimitFilter extends InputFilter.LengthFilter {
    final String toastMessage;
    final int maxLength;
    final Context context;

    LengthLimitFilter(int maxStringLength, int maxLength, Context context, String message) {
        super(maxStringLength);
        this.maxLength = maxLength;
        this.context = context;
        this.toastMessage = message;
    }

    @Override
    public CharSequence filter(final CharSequence source, int start, int end, final Spanned dest, int dstart, int dend) {
        // The existing text is counted, excluding the range dstart to dend being replaced.
        int len = dest.toString().length() - (dend - dstart);
        int temp = dest.length();
        for (int j = 0; j < temp; j++) {
            // Characters inside the replaced span are skipped, so they get no extra weight either.
            if ((j < dstart || j >= dend) && StringUtils.isChinese(dest.charAt(j))) {
                len++;
            }
        }
        len = len + source.toString().length();
        temp = source.length();
        for (int j = 0; j < temp; j++) {
            if (StringUtils.isChinese(source.charAt(j))) {
                len++;
            }
        }
        // Example: dest "ab中" weighs 2+2=4; inserting "中" adds 2, giving 6, so with maxLength 5
        // the toast shows and the insert is refused.
        if (len > maxLength) {
            Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
            // Returning "" discards the whole inserted text.
            return "";
        }

        return source;
    }
}
