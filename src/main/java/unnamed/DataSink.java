/*
 * Callbacks for a transfer: start, packets, completion with a string-list map, cancel checks,
 * errors.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public interface DataSink {

    public void onStart();

    public void onResponse(byte[] dataPacket);

    public void onComplete(byte[] dataPacket, Map<String, List<String>> list);

    public boolean isCancelled();

    public void onError(int i);

}
