/*
 * Runs the version check. checkUpdate sends the local version through CheckVersionTask, which uses
 * isNewerVersion and then calls one of the two dialog methods. The mandatory dialog cannot be
 * cancelled and has only the download button; the optional one adds a cancel button. Both render
 * the description as HTML.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.obrilia.android.core.ApplicationHelper;
import com.taobao.hupan.R;

@SuppressLint("NewApi")
public class UpgradeDialogHelper {
	/**
	 * Splits a dotted version into its numeric parts. Empty input or a non-numeric first part gives
	 * no parts; later non-numeric parts are skipped.
	 */
	private static List<Long> versionParts(String str) {
		List<Long> parts = new ArrayList<Long>();
		if (!TextUtils.isEmpty(str)) {
			String[] versions = TextUtils.split(str, "\\.");
			if (versions != null && versions.length > 0 && TopicUtils.isDigitsOnly(versions[0])) {
				for (String part : versions) {
					// A part like "2b" is dropped, so "1.2b.3" gives [1, 3] and 3 moves into
					// second place.
					if (TopicUtils.isDigitsOnly(part)) {
						parts.add(Long.parseLong(part));
					}
				}
			}
		}
		return parts;
	}

	/**
	 * Compares part by part, a missing part counting as 0. Also true when both versions are equal.
	 */
	public static boolean isNewerVersion(String oldVersion, String newVersion) {
		List<Long> oldParts = versionParts(oldVersion);
		List<Long> newParts = versionParts(newVersion);
		// Example: old "1.2" against new "1.10" gives [1, 2] and [1, 10]. Index 0 ties, and 10 > 2
		// at index 1, so the result is true. "2.0" against "1.9.9" returns false at index 0.
		for (int i = 0; i < Math.max(oldParts.size(), newParts.size()); i++) {
			long o = i < oldParts.size() ? oldParts.get(i) : 0;
			long n = i < newParts.size() ? newParts.get(i) : 0;
			if (n != o) {
				return n > o;
			}
		}
		return true;
	}

	public void checkUpdate(Context context) {
		RequestParams params = new RequestParams();
		params.put("clientVersion", ApplicationHelper.getStrLocalversion());
		new CheckVersionTask(this, context).execute(params);
	}

	public void showUpgradeDialog(Context context, String desc) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.soft_upgrade).setMessage(Html.fromHtml(desc))
				.setPositiveButton(context.getString(R.string.update_btn), new UpgradeDownloadListener(this, context)).create();
		// This blocks the back key and outside touches, leaving the download button as the only
		// way out.
		dialog.setCancelable(false);
		dialog.show();
	}

	public void showOptionalUpgradeDialog(Context context, String desc) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.soft_upgrade).setMessage(Html.fromHtml(desc))
				.setPositiveButton(context.getString(R.string.update_btn), new OptionalUpgradeDownloadListener(this, context))
				.setNegativeButton(context.getString(R.string.cancel_btn), new UpgradeCancelListener(this)).create();
		dialog.show();
	}
}
