/*
 * Handles the server's reply to a version check. It reads the version, download URL, description
 * and two update flags from the "data" object, and stores the URL and description in
 * ApplicationHelper. When the server version is newer than the local one, it shows an upgrade
 * dialog, and the flags decide which kind. The dialog buttons read the download URL at click time,
 * so it must be stored before any dialog appears.
 */
package unnamed;

import android.content.Context;

import com.obrilia.android.core.ApplicationHelper;
import com.taobao.hupan.R;

import org.json.JSONObject;

class CheckVersionTask extends ApiRequest {
	final UpgradeDialogHelper upgradeDialogHelper;

	public CheckVersionTask(UpgradeDialogHelper app, Context context) {
		super(context);
		upgradeDialogHelper = app;
	}

	@Override
	public void onFailure(FailType failtype, int what, String desc, JSONObject response) {
	}

	@Override
	public void onSuccess(JSONObject jsonObj) {
		JSONObject data = JsonUtils.getObjectFromObject(jsonObj, "data");
		String serverVersion = JsonUtils.getStringFromObject(data, "version_num");
		String downUrl = JsonUtils.getStringFromObject(data, "update_url");
		boolean forceUpdate = JsonUtils.getBooleanFromObject(data, "need_update");
		boolean disallowLogin = JsonUtils.getBooleanFromObject(data, "unallow_login");

		// The URL is saved whether or not an update follows.
		ApplicationHelper.setDownloadUrl(downUrl);

		String desc = JsonUtils.getStringFromObject(data, "desc");
		ApplicationHelper.setUpdateDesc(desc);

		if (UpgradeDialogHelper.isNewerVersion(ApplicationHelper.getStrLocalversion(), serverVersion)) {
			ApplicationHelper.setShouldUpdate(true);
			ApplicationHelper.setStrServerversion(serverVersion);
			// Either flag alone selects the mandatory dialog.
			if (forceUpdate || disallowLogin) {
				upgradeDialogHelper.showUpgradeDialog(context, ApplicationHelper.getUpdateDesc());
			} else {
				upgradeDialogHelper.showOptionalUpgradeDialog(context, ApplicationHelper.getUpdateDesc());
			}
		}
	}

	@Override
	public String getUrl() {
		return context.getString(R.string.url_check_version);
	}
}
