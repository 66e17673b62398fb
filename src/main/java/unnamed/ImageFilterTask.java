/*
 * Applies one of twelve ImageProcess effects to the activity's mBmpEffect bitmap on a background
 * thread, then shows that bitmap in photoView. onPreExecute shows the progress bar and
 * doInBackground hands the effect number to applyEffect. onPostExecute or onCancelled then hides
 * the bar and displays the bitmap. The Handler passed to the constructor is stored but not used by
 * the methods here.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.obrilia.android.image.ImageProcess;
import com.taobao.hupan.activity.ImageFilterActivity;

public class ImageFilterTask extends AsyncTask<Integer, Object, Object> {
    Handler myHandler;

    final ImageFilterActivity activity;

    public ImageFilterTask(final ImageFilterActivity imagefilteractivity, Handler handler) {
        super();
        activity = imagefilteractivity;
        myHandler = handler;
    }

    /**
     * Only the first argument is read, as an effect number from 1 to 12; any other number leaves
     * the bitmap unchanged. That number is returned on every path, including when mBmpEffect is
     * null.
     */
    protected Object applyEffect(Integer... integer)
    {
        if(activity.mBmpEffect == null)
            return integer[0];
        try {
            switch(integer[0]) {
                case 1:
                    ImageProcess.Earlybird(activity.mBmpEffect);
                    break;
                case 2:
                    ImageProcess.Portrait(activity.mBmpEffect);
                    break;
                case 3:
                    ImageProcess.InFection(activity.mBmpEffect);
                    break;
                case 4:
                    ImageProcess.Kelvin(activity.mBmpEffect);
                    break;
                case 5:
                    ImageProcess.OldPhoto(activity.mBmpEffect);
                    break;
                case 6:
                    ImageProcess.Sutro(activity.mBmpEffect);
                    break;
                case 7:
                    ImageProcess.XPro2(activity.mBmpEffect);
                    break;
                case 8:
                    ImageProcess.Toaster(activity.mBmpEffect);
                    break;
                case 9:
                    ImageProcess.Elegance(activity.mBmpEffect);
                    break;
                case 10:
                    ImageProcess.Inkwell(activity.mBmpEffect);
                    break;
                case 11:
                    // Vignette is the only effect that takes extra arguments, fixed here at 10, 10
                    // and 50.
                    ImageProcess.Vignette(activity.mBmpEffect, 10, 10, 50);
                    break;
                case 12:
                    ImageProcess.Sketch(activity.mBmpEffect);
            }
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
        catch(Throwable throwable) {
            throwable.printStackTrace();
        }
        return integer[0];
    }

    protected void onPreExecute()
    {
        activity.progressBar.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Integer... params) {
        return applyEffect(params);
    }

    @Override
    protected void onCancelled() {
        // A cancelled run still shows the bitmap, just as on completion.
        activity.progressBar.setVisibility(View.GONE);
        activity.photoView.setImageBitmap(activity.mBmpEffect);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        activity.progressBar.setVisibility(View.GONE);
        activity.photoView.setImageBitmap(activity.mBmpEffect);
    }

}
