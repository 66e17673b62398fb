/*
 * Gives requests a User-Agent header when the superclass leaves headers null, and sends no
 * parameters unless a subclass overrides getParams.
 */
package unnamed;

import android.content.Context;

import com.obrilia.android.core.ApplicationHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class UserAgentRequest extends BaseRequest{

    public UserAgentRequest(Context context) {
        super(context);
        if(headers == null){
            // ConcurrentHashMap rejects null values, so a null user agent would throw here.
            headers = new ConcurrentHashMap<>();
            headers.put("User-Agent", ApplicationHelper.getUserAgent());
        }
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }
}
