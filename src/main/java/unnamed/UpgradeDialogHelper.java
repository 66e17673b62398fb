package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.taobao.hupan.R;

@SuppressLint("NewApi")
public class UpgradeDialogHelper {
	/**
	 * Turns a dotted version into a double. The first part stays whole and later numeric parts are
	 * joined as decimals, so "2.10.3" gives 2.103. Empty input or a non-numeric first part gives
	 * 0.
	 */
	private static double parseVersion(String str) {
		double version = 0;
		if (!TextUtils.isEmpty(str)) {
			String[] versions = TextUtils.split(str, "\\.");
			if (versions == null || versions.length == 0 || !TopicUtils.isDigitsOnly(versions[0])) {
				return version;
			}
			StringBuilder sb = new StringBuilder();
			sb.append(versions[0]).append(".");
			for (int i = 1; i < versions.length; i++) {
				if (TopicUtils.isDigitsOnly(versions[i])) {
					sb.append(Integer.parseInt(versions[i]));
				}
			}

			version = Double.valueOf(sb.toString());
		}

		return version;
	}

	/**
	 * Also true when both versions are equal, because the comparison is >=.
	 */
	public static boolean isNewerVersion(String oldVersion, String newVersion) {
		return parseVersion(newVersion) >= parseVersion(oldVersion);
	}

	public void checkUpdate(Context context) {
		RequestParams params = new RequestParams();
		params.put("clientVersion", ApplicationHelper.getStrLocalversion());
		new CheckVersionTask(this, context).execute(params);
	}

	public void showUpgradeDialog(Context context, String desc) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.soft_upgrade).setMessage(Html.fromHtml(desc))
				.setPositiveButton(context.getString(R.string.update_btn), new UpgradeDownloadListener(this, context)).create();
		// Mandatory upgrade: back cannot dismiss this dialog, and its only button opens the
		// download URL.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Optional upgrade: the user may download or cancel.
	 */
	public void showOptionalUpgradeDialog(Context context, String desc) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.soft_upgrade).setMessage(Html.fromHtml(desc))
				.setPositiveButton(context.getString(R.string.update_btn), new OptionalUpgradeDownloadListener(this, context))
				.setNegativeButton(context.getString(R.string.cancel_btn), new UpgradeCancelListener(this)).create();
		dialog.show();
	}
}
