/*
 * Extends DataSink with percent progress callbacks during a transfer.
 */
package unnamed;

/**
 * A DataSink that is also told of transfer progress, in percent.
 */
public interface ResponseListener extends DataSink {

    public void onProgress(int progress);

}
