/*
 * Draws a stroked arc clockwise from the top whose length is progress of a full circle.
 * updateProgress turns recorded seconds into progress. onSizeChanged builds arcBounds, which
 * onDraw needs, so nothing can be drawn before the first layout.
 */
package com.taobao.hupan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress arc that keeps redrawing itself while attached.
 */
public class RecordProgress extends View {

	// 录音最长时间(秒)
	public static final int MAX_SECONDS = 180;

	// 圆弧的绘制位置
	private RectF arcBounds;
	// 圆弧的起始角度
	private float startAngle;
	// 圆弧已画部分的百分比
	private float progress;
	// 圆弧画过的角度
	private float sweepAngle;
	/**
	 * Pixels, copied into arcPaint once in the constructor; changing this field later does not
	 * change the paint.
	 */
	private int strokeWidth = 5;
	// 进度条颜色
	private int strokeColor = 0xff6fadd2;
	// 悬空圆弧的画笔
	private Paint arcPaint;

	public RecordProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 从顶部开始画满一圈
		startAngle = -90;
		sweepAngle = 360;
		arcPaint = new Paint();
		// 消除锯齿
		arcPaint.setAntiAlias(true);
		// 设置为空心圆弧
		arcPaint.setStyle(Paint.Style.STROKE);
		// 设置悬空圆弧的宽度
		arcPaint.setStrokeWidth(strokeWidth);
		// 设置悬空圆弧的颜色
		arcPaint.setColor(strokeColor);
	}

	/**
	 * Shows the recorded seconds as the part of MAX_SECONDS the arc covers.
	 */
	public void updateProgress(int seconds) {
		// Seconds above MAX_SECONDS clamp to a full circle: 90 gives 0.5, 240 gives 1.
		progress = Math.min(seconds, MAX_SECONDS) / (float) MAX_SECONDS;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Insets by half the stroke so it stays inside the view: at 100 by 100 with stroke 5 the
		// bounds run from 2.5 to 97.5.
		float inset = strokeWidth / 2f;
		arcBounds = new RectF(inset, inset, w - inset, h - inset);
	}

	/**
	 * progress scales the sweep as a fraction: sweepAngle 360 and progress 0.25 draw a 90-degree
	 * arc.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// 画圆弧
		canvas.drawArc(arcBounds, startAngle, sweepAngle * progress, false,
				arcPaint);

		// Schedules the next frame every 60 ms, so a new progress shows without an explicit
		// invalidate.
		postInvalidateDelayed(60);
	}

}
