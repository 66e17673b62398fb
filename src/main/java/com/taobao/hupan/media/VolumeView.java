/*
 * A meter view that draws one of seven volume bitmaps, chosen by the current amplitude of an
 * AudioRecorder. The bitmaps are decoded once in the constructor. onDraw picks a bucket from
 * getAmplitude(). While the recorder reports state 1, it queues another draw 250 ms later, so the
 * meter keeps polling without outside help.
 */
package com.taobao.hupan.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.taobao.hupan.R;

import unnamed.AudioRecorder;

public class VolumeView extends View {
	private Bitmap volume0Bitmap;
	private Bitmap volume1Bitmap;
	private Bitmap volume2Bitmap;
	private Bitmap volume3Bitmap;
	private Bitmap volume4Bitmap;
	private Bitmap volume5Bitmap;
	private Bitmap volume6Bitmap;
	/**
	 * Null until setRecorder is called; while it is null, the amplitude stays 0, volume0 is drawn
	 * and no redraw is queued.
	 */
	AudioRecorder recorder;
	public VolumeView(Context context, AttributeSet atts) {
		super(context, atts);
		Resources res = context.getResources();
		volume0Bitmap = BitmapFactory.decodeResource(res, R.drawable.volume0);
		volume1Bitmap = BitmapFactory.decodeResource(res, R.drawable.volume1);
		volume2Bitmap = BitmapFactory.decodeResource(res, R.drawable.volume2);
		volume3Bitmap = BitmapFactory.decodeResource(res, R.drawable.volume3);
		volume4Bitmap = BitmapFactory.decodeResource(res, R.drawable.volume4);
		volume5Bitmap = BitmapFactory.decodeResource(res, R.drawable.volume5);
		volume6Bitmap = BitmapFactory.decodeResource(res, R.drawable.volume6);
		recorder=null;
	}

	public void setRecorder(AudioRecorder recorder){
		this.recorder=recorder;
		// Invalidating here triggers the first onDraw, which starts the 250 ms polling loop.
		this.invalidate();
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long raw=0;
        if(recorder!=null) {
            raw = recorder.getAmplitude();
        }

        // The buckets are 5461 wide; for example, raw 12000 falls in (10922, 16383] and draws
        // volume3. A value of 0, a negative value or one above 32768 draws volume0.
        if(0< raw && raw <=5461){
        		canvas.drawBitmap(volume1Bitmap, 0, 0, null);
        }else if(5461< raw && raw <=10922){
        		canvas.drawBitmap(volume2Bitmap, 0, 0, null);
        }else if(10922< raw && raw <=16383){
    		canvas.drawBitmap(volume3Bitmap, 0, 0, null);
        }else if(16383< raw && raw <=21844){
    		canvas.drawBitmap(volume4Bitmap, 0, 0, null);
        }else if(21844< raw && raw <=27305){
    		canvas.drawBitmap(volume5Bitmap, 0, 0, null);
        }else if(27305< raw && raw <=32768){
    		canvas.drawBitmap(volume6Bitmap, 0, 0, null);
        }else{
    		canvas.drawBitmap(volume0Bitmap, 0, 0, null);
        }

        // Any state other than 1 ends the loop until setRecorder invalidates the view again.
        if (recorder != null && recorder.getState() == 1){
            postInvalidateDelayed(250);
        }
    }

}
