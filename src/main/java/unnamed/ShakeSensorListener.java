/*
 * Detects shakes from accelerometer events and starts a lookup. Each event whose filtered
 * acceleration exceeds 20 adds to the activity's shakeCount. When the count passes 3, it is reset.
 * If no request is running, the listener logs an event, sets isConnecting, shows a cancelable
 * progress dialog, vibrates for 120 ms and calls requestServer.
 */
package unnamed;

import android.app.ProgressDialog;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShakeActivity;
import com.taobao.hupan.logtrack.HupanUserLogTrack;

public class ShakeSensorListener implements SensorEventListener {
    final ShakeActivity activity;

    public ShakeSensorListener(ShakeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Both arrays start at zero on every event, so gravity becomes 0.2 times each reading and
        // linear becomes 0.8 times it.
        float[] gravity = new float[3];
        gravity[0] = 0f;
        gravity[1] = 0f;
        gravity[2] = 0f;
        float[] linear = new float[3];
        linear[0] = 0f;
        linear[1] = 0f;
        linear[2] = 0f;
        // Low-pass filter for gravity, the rest is linear acceleration
        gravity[0] = 0.8f * gravity[0] + event.values[0] * 0.19999999f;
        gravity[1] = 0.8f * gravity[1] + event.values[1] * 0.19999999f;
        gravity[2] = 0.8f * gravity[2] + event.values[2] * 0.19999999f;
        linear[0] = event.values[0] - gravity[0];
        linear[1] = event.values[1] - gravity[1];
        linear[2] = event.values[2] - gravity[2];
        // For example, readings (0, 0, 30) give linear z of about 24 and a magnitude of 24, which
        // is above 20, so the count goes up. A reading of 25 gives 20, which does not count.
        if(Math.sqrt(Math.pow(linear[0], 2) + (Math.pow(linear[1], 2) + Math.pow(linear[2], 
                2))) > 20) {
            ++this.activity.shakeCount;
        }

        // The fourth counted event triggers. The count resets even while a request is running, so
        // those shakes are dropped.
        if(this.activity.shakeCount > 3) {
            this.activity.shakeCount = 0;
            // isConnecting stays true until ShakeResultCallback.onFinish clears it, so only one
            // lookup runs at a time.
            if(!this.activity.isConnecting) {
                HupanUserLogTrack.recordEvent(this.activity.getString(R.string.LogStat_ShakeFreq), this.activity.mContext);
                this.activity.isConnecting = true;
                this.activity.mProgressDialog = ProgressDialog.show(this.activity.mContext, null, this.activity.getString(R.string.shake_finding), true, true);
                this.activity.vibrator.vibrate(120);
                this.activity.requestServer();
            }
        }
    }
}
