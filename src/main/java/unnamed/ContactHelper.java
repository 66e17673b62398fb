/*
 * Reads the device's mobile numbers into Contact objects, turns them into a JSON string that
 * carries each contact's phoneNumberMd5 field, and decides whether the local Contact table must be
 * rewritten. syncContacts hashes that JSON, stores the hash on the application object, and
 * compares it with the hash saved under "contacts_md5_2" in the per-user preferences.
 * parseActiveContacts writes the application's hash under that key while it stores the server's
 * active users. Until a reply has been parsed, syncContacts keeps reporting a change for the same
 * contact list.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.Contact;
import com.taobao.hupan.model.User;
import com.taobao.hupan.model.UserCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactHelper {
    /**
     * Phone rows of the contacts provider, which loadLocalContacts reads with PROJECTION.
     */
    public static final Uri            PHONE_URI   = Uri
                                                           .parse("content://com.android.contacts/data/phones");
    /**
     * Column order matters: loadLocalContacts reads index 0 as the name, index 1 as the number and
     * index 2 as the sort key.
     */
    public static final String[]       PROJECTION  = new String[] {
            "display_name",
            "data1",
            "sort_key" };

    /**
     * Returns null for a null or empty list, so check the result before passing it to
     * syncContacts. The phone value is the contact's phoneNumberMd5 field and mail is always
     * empty. Two contacts give {"data":{"contacts_num":2,"contacts":[{...},{...}]}}.
     */
    public static String contactsToJson(ArrayList<Contact> contacts) {
        String jsonData = null;
        if (contacts != null && contacts.size() > 0) {
            int size = contacts.size();
            StringBuilder jsonBuilder = new StringBuilder();
            jsonBuilder.append("{\"data\":{\"contacts_num\":");
            jsonBuilder.append(size);
            jsonBuilder.append(",\"contacts\":[");

            for (int i = 0; i < size; i++) {
                Contact contact = contacts.get(i);
                jsonBuilder.append("{name:\"" + contact.getName() + "\",phone:\""
                        + contact.getPhoneNumberMd5() + "\",mail:\"" + "\"" + "}");
                // The separator goes only between entries, so the array has no trailing comma.
                if (i != size - 1) {
                    jsonBuilder.append(",");
                }
            }
            jsonBuilder.append("]}}");
            jsonData = jsonBuilder.toString();
        }
        return jsonData;
    }

    // 将所有电话号码数据查询一遍
    public static ArrayList<Contact> loadLocalContacts(Context context) {
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        try {
            // Sorting by the localized sort key makes the returned list follow address-book order.
            Cursor contactCursor = context.getContentResolver().query(PHONE_URI, PROJECTION, null,
                    null, "sort_key COLLATE LOCALIZED asc");
            // Keyed by the hashed number. A number that appears on several rows keeps the position
            // of its first row but takes the name and sort key of its last row.
            Map<String, Contact> tempMap = new LinkedHashMap<String, Contact>();
            if (contactCursor != null && contactCursor.getCount() > 0) {
                // Read once before the loop. If there is no current user, the exception is caught
                // below and an empty list is returned.
                String currentUserPhone = HupanApplication.getInstance().getCurrentUser()
                        .getPhoneNum();
                while (contactCursor.moveToNext()) {
                    String phone = contactCursor.getString(1);
                    if (TextUtils.isEmpty(phone)) {
                        continue;
                    }

                    // Dashes go first, then the first three characters are dropped whenever "+86"
                    // appears anywhere in the string. This strips the prefix only when it leads
                    // the number.
                    if (phone.contains("-")) {
                        phone = phone.replace("-", "");
                    }
                    if (phone.contains("+86")) {
                        if (phone.length() > 3)
                            phone = phone.substring(3, phone.length());
                    }
                    // Numbers rejected by isMobileNumber are skipped, and so is the user's own
                    // number below.
                    if (!StringUtils.isMobileNumber(phone)) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(currentUserPhone) && phone.equals(currentUserPhone)) {
                        continue;
                    }
                    String name = contactCursor.getString(0);
                    String sortKey = StringUtils.getFirstLetter(contactCursor.getString(2));

                    Contact contactNode = new Contact();
                    contactNode.setName(name);
                    contactNode.setPhoneNumber(phone);
                    contactNode.setPhoneNumberMd5(Md5Utils.md5WithSalt(phone));
                    contactNode.setSortKey(sortKey);
                    tempMap.put(contactNode.getPhoneNumberMd5(), contactNode);
                }
                if (contactCursor != null) {
                    contactCursor.close();
                }
            }
            // The result list is filled only after the cursor loop ends, so an exception during
            // the loop returns an empty list rather than a partial one.
            for (Map.Entry<String, Contact> e : tempMap.entrySet()) {
                contacts.add(e.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contacts;
    }

    /**
     * Returns null when the reply has no "activeds" array. Otherwise it returns a map keyed by
     * each user's phone field, which is stored as the contact's phoneNumberMd5 so it can be
     * matched against the hashes from loadLocalContacts.
     */
    public static HashMap<String, Contact> parseActiveContacts(Context context,JSONObject json) {
        HashMap<String, Contact> activeContacts = null;
        SharedPreferences preferences = context.getSharedPreferences(
                "user_" + HupanApplication.getInstance().getCurrentUser().getUserId(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Saves the hash that syncContacts put on the application object before the reply is
        // parsed. The next syncContacts with the same list then returns true even if the reply had
        // no "activeds" array.
        editor.putString("contacts_md5_2", HupanApplication.getInstance().getContactsMd5()).commit();

        JSONObject data = JsonUtils.getObjectFromObject(json, "data");
        JSONArray initiativeList = JsonUtils.getArrayFromObject(data, "activeds");
        if (initiativeList != null) {
            activeContacts = new HashMap<String, Contact>();
            List<User> users = new ArrayList<User>();
            for (int i = 0; i < initiativeList.length(); i++) {
                JSONObject json1 = JsonUtils.getObjectFromArray(initiativeList, i);
                User user = new User();
                ModelJsonParser.parseUserProfile(json1, user);

                // Users without a phone field get no contact entry but are still saved to the
                // database below.
                if (user.getPhoneNum() != null) {
                    Contact contact = new Contact();
                    contact.setUserId(user.getUserId());
                    contact.setHpName(user.getUserName());
                    contact.setPhoneNumberMd5(user.getPhoneNum());
                    contact.setAvatar(user.getAvatar());
                    activeContacts.put(user.getPhoneNum(), contact);
                }

                users.add(user);
            }
            // written and cached at once: the caller lists the contacts right after
            DatabaseManager.getInstance().syncReplace(User.class, users);
            UserCache.getInstance().reload();
        }

        return activeContacts;
    }

    /**
     * Clears the contact-friend values from the default preferences, not from the per-user file
     * that holds the contacts hash.
     */
    public static void clearContactPrefs() {
        SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(HupanApplication.getInstance()
                        .getApplicationContext());
        SharedPreferences.Editor editor = preference.edit();
        editor.remove("ContactFriendsIds");
        editor.remove("isFriendIconVisible");
        editor.remove("ContactFriendsNum");
        editor.commit();
    }

    /**
     * Returns true only when jsonData hashes to the value saved by parseActiveContacts. Otherwise
     * it replaces the Contact table with contacts and returns false. jsonData must be non-null,
     * which contactsToJson does not promise for an empty list.
     */
    public static boolean syncContacts(Context context,String jsonData,ArrayList<Contact> contacts) {
        boolean syncComplete = false;
        SharedPreferences preferences = context.getSharedPreferences(
                "user_" + HupanApplication.getInstance().getCurrentUser().getUserId(),
                Context.MODE_PRIVATE);

        // The hash is stored even when nothing changed, because parseActiveContacts later copies
        // this field into the preferences.
        HupanApplication.getInstance().setContactsMd5(
                Md5Utils.md5Hex(jsonData.toString()));

        String contactsMd5 = preferences.getString("contacts_md5_2", "");
        if (TextUtils.isEmpty(contactsMd5)
                || (!contactsMd5
                        .equals(HupanApplication.getInstance().getContactsMd5()))) {

            DatabaseManager.getInstance().syncReplace(Contact.class, contacts);
        } else {
            syncComplete = true;
        }

        return syncComplete;
    }
}
