/*
 * Receives AudioRecorder error codes: 1 playback, 2 recording setup, 3 in call.
 */
package unnamed;

public interface OnRecordErrorListener {

    void onError(int reason);

}
