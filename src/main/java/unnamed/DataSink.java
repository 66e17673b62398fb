package unnamed;

import java.util.List;
import java.util.Map;

public interface DataSink {

    public void disconnect();

    public void sendData(byte[] dataPacket);

    /**
     * Each header name maps to a list, so repeated headers are allowed.
     */
    public void sendDataWithHeaders(byte[] dataPacket, Map<String, List<String>> list);

    public boolean isConnected();

    public void setTimeout(int i);

}
