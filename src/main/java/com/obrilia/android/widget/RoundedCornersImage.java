/*
 * Builds the alpha mask for MaskedImage: createMask draws opaque black shapes on a transparent
 * bitmap the size of the view, and the shape depends on cornerDirection. The constructors that
 * take attributes read cornerRadius as a dimension from styled attribute index 0 and
 * cornerDirection from index 1, keeping the field defaults when an attribute is absent.
 */
package com.obrilia.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import unnamed.Styleable;

public class RoundedCornersImage extends MaskedImage {

	private int cornerRadius = 0;
	/**
	 * Codes handled by createMask: 1111 rounds every corner, 1100 only the top ones, 11 only the
	 * bottom ones; any other value draws nothing and leaves the mask fully transparent.
	 */
	private int cornerDirection = 1111;

	public RoundedCornersImage(Context context) {
		super(context);
	}

	public RoundedCornersImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		cornerDirection = context.obtainStyledAttributes(attrs,
				Styleable.attrs).getInteger(
				1, cornerDirection);
		cornerRadius = context.obtainStyledAttributes(attrs,
				Styleable.attrs).getDimensionPixelSize(0,
				cornerRadius);
	}

	public RoundedCornersImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		cornerDirection = context.obtainStyledAttributes(attrs,
				Styleable.attrs).getInteger(
				1, cornerDirection);
		cornerRadius = context.obtainStyledAttributes(attrs,
				Styleable.attrs).getDimensionPixelSize(0,
				cornerRadius);
	}

	@Override
	public Bitmap createMask() {
		// Bitmap.createBitmap rejects a zero width or height, so this must run only after the view
		// has been laid out.
		Bitmap mask = Bitmap.createBitmap(getWidth(),getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mask);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		switch(cornerDirection){
		case 1111:{
			if(cornerRadius == 0){
				// A radius of 0 means an ellipse inscribed in the view, e.g. 100x60 gives radii 50
				// and 30; a square view gives a circle.
				canvas.drawRoundRect(new RectF(0,0,getWidth(),getHeight()),getWidth()/2,getHeight()/2, paint);
			}else{
				canvas.drawRoundRect(new RectF(0,0,getWidth(),getHeight()),cornerRadius,cornerRadius, paint);
			}
			break;
		}
		case 1100:{
			// The rounded strip is radius+20 tall and the rectangle starts at radius+10, so they
			// overlap by 10 px and the strip's lower rounded corners are covered; e.g. radius 8
			// gives a strip 0..28 and a rectangle from 18 down.
			canvas.drawRoundRect(new RectF(0,0,getWidth(),cornerRadius+20),cornerRadius, cornerRadius,paint);
			canvas.drawRect(new RectF(0,cornerRadius+10,getWidth(),getHeight()), paint);
			break;
		}
		// Bottom corners only: the mirror case, with a radius+20 rounded strip overlapping a rectangle
		// that ends radius+10 above the bottom.
		case 11:{
			canvas.drawRect(new RectF(0,0,getWidth(),getHeight()-cornerRadius-10), paint);
			canvas.drawRoundRect(new RectF(0,getHeight()-cornerRadius-20,getWidth(),getHeight()),cornerRadius,cornerRadius, paint);			
			break;
		}
		}
		return mask;
	}
}
