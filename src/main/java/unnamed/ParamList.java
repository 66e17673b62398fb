/*
 * An insertion-ordered string map. keys records first-insertion order while the Bundle holds the
 * values, so callers such as encodeParams can walk pairs by index. Putting an existing key again
 * replaces its value without moving it.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ParamList {
    private Bundle values = new Bundle();
    private List<String> keys = new ArrayList<String>();

    public int size() {
        return keys.size();
    }

    public String keyAt(int i) {
        if (i >= 0 && i < keys.size()) {
            return keys.get(i);
        }
        return "";
    }

    public void putParam(String newKey, String newVal) {
        boolean exist = keys.contains(newKey);
        if (exist) {
            values.putString(newKey, newVal);
        } else {
            keys.add(newKey);
            values.putString(newKey, newVal);
        }

    }

    /**
     * i must be below size(); keys.get throws otherwise.
     */
    public String valueAt(int i) {
        String key = keys.get(i);
        return values.getString(key);
    }
}
