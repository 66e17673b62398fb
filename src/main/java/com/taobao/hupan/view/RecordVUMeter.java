/*
 * Draws a needle bitmap whose angle follows the recorder's amplitude. setRecorder starts drawing;
 * each onDraw reads getAmplitude, maps it to an angle, moves the stored needleAngle, rotates the
 * bitmap and places it on an arc around the bottom centre, then schedules the next frame. With no
 * recorder nothing is drawn.
 */
package com.taobao.hupan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.obrilia.android.image.ImageUtil;
import com.taobao.hupan.R;

import unnamed.AudioRecorder;

public class RecordVUMeter extends View {
	private Bitmap pointerBitmap;
	private BitmapDrawable pointerDrawable;
	private int pointerWidth;
	private int pointerHeight;
	/**
	 * Needle angle in degrees; -41 is the left rest position, 41 the right end.
	 */
	private int needleAngle = -41;
	private int centerY;
	private int centerX;
	private AudioRecorder recorder;

	public RecordVUMeter(Context context, AttributeSet atts) {
		super(context, atts);
		pointerBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.volume_pointer);

		pointerDrawable = new BitmapDrawable(pointerBitmap);
		pointerWidth = ImageUtil.dipToPx(context,
				pointerDrawable.getIntrinsicWidth());
		pointerHeight = ImageUtil.dipToPx(context,
				pointerDrawable.getIntrinsicHeight());
		recorder = null;
	}

	public void setRecorder(AudioRecorder recorder) {
		this.recorder = recorder;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (recorder != null) {
			int amplitude = recorder.getAmplitude();
			int angle;
			// raw = 0～32768
			if (amplitude == 0) {
				// Silence goes straight to the rest position.
				angle = -41;
			} else {
				// Maps amplitude 0..32768 onto -41..41; 16384 gives 41 - 41 = 0, the upright
				// needle.
				angle = (int) (amplitude * 41 * 2.0 / 32768) - 41;
			}

			// Amplitudes outside 0..32768 would leave -41..41; these two checks clamp them.
			if (angle < -41) {
				angle = -41;
			}

			if (angle > 41) {
				angle = 41;
			}

			// the needle jumps up at once and falls back slowly
			if (angle > needleAngle) {
				needleAngle = angle;
			} else {
				// The int cast truncates toward zero, so a falling needle drops 2 degrees per
				// frame above zero (10 to 8.82 to 8) but 1 below it (-10 to -11.18 to -11).
				needleAngle = (int) Math.max(angle, needleAngle - 1.18F);
			}

			centerX = this.getWidth() / 2;
			centerY = this.getHeight() / 2;
			// Makes a rotated copy every frame; this local hides the field of the same name.
			Bitmap pointerBitmap = ImageUtil.rotateBitmap(this.pointerBitmap,
					needleAngle);
			// Places the pointer on a circle of radius height - 20; degrees become radians through
			// 2π/360.
			int offsetY = (int) ((this.getHeight() - 20) * Math
					.sin((90 - Math.abs(needleAngle)) * 2 * Math.PI / 360));

			if (needleAngle > 0) {
				// Needles right of centre use a radius shortened by pointerHeight: with height
				// 120, pointerHeight 30 and 41 degrees, cos 49° ≈ 0.656 gives an offset of 45,
				// against 65 on the left at -41.
				int offsetX = (int) ((this.getHeight() - pointerHeight - 20) * Math
						.cos((90 - Math.abs(needleAngle)) * 2 * Math.PI / 360));

				canvas.drawBitmap(pointerBitmap, offsetX + centerX,
						this.getHeight() - offsetY, null);

			} else {

				int offsetX = (int) ((this.getHeight() - 20) * Math.cos((90 - Math
						.abs(needleAngle)) * 2 * Math.PI / 360));

				canvas.drawBitmap(pointerBitmap, centerX - offsetX,
						this.getHeight() - offsetY, null);
			}

			// Keeps redrawing every 70 ms only while getState() returns 1.
			if (recorder != null
					&& recorder.getState() == 1) {
				postInvalidateDelayed(70);
			}
		}

	}
}
