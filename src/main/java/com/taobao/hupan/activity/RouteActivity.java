/*
 * An Android map screen that plans a route from the user's current fix to a target point passed in
 * the intent, draws it, and lets the user step through it. Flow: onCreate builds the map and
 * marker overlay; the location listener feeds the first fix into requestRoute; DirectionsAPI calls
 * back onDirectionsAvailable or onDirectionsNotAvailable. drawRoute paints the polyline and
 * per-step arrows on every map redraw. onClick moves through steps with prev/next, switches
 * between driving and walking, and recentres on the user. Shared state is mRouteAbstract,
 * mStepSize (the selected global step index) and mRouteControlState, which drives which buttons
 * are enabled.
 */
package com.taobao.hupan.activity;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.image.ImageUtil;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.map.google.AmendMap;
import com.taobao.hupan.map.route.CustomItemizedOverlay;
import com.taobao.hupan.map.route.CustomOverlayItem;
import com.taobao.hupan.map.route.DirectionsAPI;
import com.taobao.hupan.map.route.LegAbstract;
import com.taobao.hupan.map.route.ParserAbstract;
import com.taobao.hupan.map.route.ParserAbstract.IDirectionsListener;
import com.taobao.hupan.map.route.ParserAbstract.Mode;
import com.taobao.hupan.map.route.RouteAbstract;
import com.taobao.hupan.map.route.StepAbstract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.LogUtils;
import unnamed.RouteLocationListener;
import unnamed.RouteAlreadyHereTask;
import unnamed.ResetWhereMeButtonTask;
import unnamed.ShowAlreadyHereToast;
import unnamed.RouteCoordinate;
import unnamed.RouteOverlay;

/**
 * Acts as its own click listener, handler callback and directions listener, so every button,
 * posted message and route result ends up in methods of this one class.
 */
public class RouteActivity extends MapActivity implements Handler.Callback, OnClickListener, IDirectionsListener {	
	
	/**
	 * Button-state values for changeRouteControlState. NOTING, GETING and GETTED cover the mode
	 * buttons around a route request; STEP_TOP, STEP_END and STEP_MID cover the prev/next buttons.
	 */
	private static final int MAP_ROUTE_CTRL_STATE_NOTING = 1;
	private static final int MAP_ROUTE_CTRL_STATE_GETING = 2;
	private static final int MAP_ROUTE_CTRL_STATE_GETTED = 3;
	private static final int MAP_ROUTE_CTRL_STATE_STEP_TOP = 4; // 路程第一站
	private static final int MAP_ROUTE_CTRL_STATE_STEP_END = 5; // 最后一站
	private static final int MAP_ROUTE_CTRL_STATE_STEP_MID = 6; // 中间站
	/**
	 * Earth radius in metres, used by getDistance, getDistanceLat and getDistanceLng.
	 */
	private static final double EarthRadius = 6378137;	
	// 定位的精度 假定是100m
	private final int  mMyAccuracy = 100;	
	/**
	 * If the first fix is closer than this many metres to the target, requestRoute reports arrival
	 * instead of asking for directions.
	 */
	private final double  mDistanceOffSet = 200.0;
	// 第21级的比例尺（米/像素）
	private final double mMPP = 0.129166;
	// 计算缩放级别时的距离余量
	private final int mRouteOffsetLng = 200;
	/**
	 * Metres of margin that calcZoomLevel adds to a horizontal (Lng) or vertical (Lat) span before
	 * choosing a zoom level.
	 */
	private final int mRouteOffsetLat = 300;
	
	/**
	 * Mode of the current or pending request. changeRouteControlState overwrites it whenever the
	 * state actually changes, including with null from the step buttons.
	 */
	private ParserAbstract.Mode mRouteMode;
	private CustomItemizedOverlay<CustomOverlayItem> mCustomItemizedOverlay;
	private Drawable mIcon ;
	private String mTaAvatarUrl;
	private long mUserMeID;
	private long mUserTaID;
	private MapView  mMapView;     // 地图View	
	/**
	 * Parsed directions; null until onDirectionsAvailable runs. Step navigation and drawing check
	 * it before use.
	 */
	private RouteAbstract mRouteAbstract = null;
	private LocationListener mLocationListener = null;	// 百度定位监听器
	private RouteOverlay mOverlay;	// 百度地图覆盖物图层
	/**
	 * Non-null only after a route arrives, and drawRoute uses it as its signal that there is
	 * something to draw.
	 */
	private List<GeoPoint> mArrRouteGeoPoint; //线路点	
	public boolean mIsRoute;	
	private MapController mMapController = null;
	private boolean bFinished;	
	private WebView mWabview;
	private ImageButton mImageBack;
	
	/**
	 * Global step index across all legs: -1 means no step is selected, 0 is the first step of the
	 * first leg. drawRoute highlights the step whose index equals it.
	 */
	private int mStepSize = -1;
	/**
	 * Total number of steps summed over all legs, filled in onDirectionsAvailable. next_btn
	 * compares mStepSize against it to detect the end.
	 */
	private int mMaxLeg = 0;
	
	/**
	 * The user's first fix. requestRoute(GeoPoint) ignores later fixes once this is set.
	 */
	private GeoPoint mGpMeLocation = null;
	private GeoPoint mGpTaLocation = null;
	
	/**
	 * Starts at 0, which matches no state constant, so the first changeRouteControlState call
	 * always applies.
	 */
	private int mRouteControlState = 0;
	/**
	 * Normal and highlighted arrow bitmaps, decoded in onCreate and recycled in onDestroy.
	 * drawRoute rotates a copy for each step.
	 */
	private Bitmap mBmpArrows;
	private Bitmap mBmpArrowsActive;
	
	/**
	 * Marker items for the user and the target, created in popItemizeView.
	 */
	private CustomOverlayItem mOliMe;
	private CustomOverlayItem mOliTa;
	
	/**
	 * Created with no looper argument, so it is bound to the thread that constructs the activity.
	 * Runnables posted from location callbacks therefore run there.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Straight-line pixel distance. Example: (0,0) to (3,4) gives sqrt(25) = 5.
	 */
	public static double calcDistance(Point p1, Point p2){
        double dis2 = sqrDistance(p1, p2);

        return Math.sqrt(dis2);
    }

    /**
     * Squared distance, computed in int and widened to double on return.
     */
    private static double sqrDistance(Point p1, Point p2){
        return  (p1.x-p2.x)*(p1.x-p2.x)+
        (p1.y-p2.y)*(p1.y-p2.y);
    }
	
	// 算出来的结果米为单位 忽略海拔高度
	public static double getDistance(double lat1,double lng1, double lat2, double lng2) {
		   // Haversine formula on a sphere of radius EarthRadius. Example: two points 0.001
		   // degrees of latitude apart give rad = 1.745e-5, times 6378137 is about 111.32 m.
		   double radLat1 = rad(lat1);
		   double radLat2 = rad(lat2);
		   double a = radLat1 - radLat2;
		   double  b = rad(lng1) - rad(lng2);
		   double  s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
		    Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		   s = s *  EarthRadius;
		   // Rounds the result to four decimal places (a tenth of a millimetre).
		   s = Math.round(s * 10000) / 10000.0;
		   return  s;
		}		

	// 获取两纬度之间差的距离 单位为米
    public static double getDistanceLat(double lat1, double lat2){
        // Meridian distance only: the absolute latitude difference in radians times EarthRadius.
        // Longitude is ignored.
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);

        double a = radLat1 - radLat2;
        double s = Math.abs(a) * EarthRadius;
        s = Math.round(s * 10000) / 10000.0;

        return s;
    }
    
	// 获取二个经度差的距离    单位为米
    public static double getDistanceLng(double lat1, double lng1, double lng2){     
        double radLat    = rad(lat1);
        double radLng1     = rad(lng1);
        double radLng2     = rad(lng2);
        double a                 = radLng2 - radLng1;
        // Arc along the parallel at lat1, shrunk by cos(lat). Example: 0.001 degrees of longitude
        // at latitude 30 is about 111.32 m × 0.866 ≈ 96.41 m.
        double s = Math.abs(Math.cos(radLat) * EarthRadius * a);
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }
		
    private static double rad(double d)
	{
	   // Degrees to radians, e.g. 180 becomes pi.
	   return d * Math.PI / 180.0;
	}
    
	// translate the location from Google-Earth coor/baidu coordinate
	void translateLocationB2G(GeoPoint stPointTrans)
	{
		double 		stPoint_x, stPoint_y;
		// Affine mix of both degree values with fixed coefficients. Example: lat 30, lng 120 gives
		// about 29.99405 and 119.99349, a shift of roughly 0.006 degrees on each axis.
		stPoint_x 	= stPointTrans.getLatitudeE6()/1E6 * 0.999995284 + stPointTrans.getLongitudeE6()/1E6 * 0.0000032485 - 0.0061943296 ;
		stPoint_y 	= stPointTrans.getLatitudeE6()/1E6 * 0.000002034 + stPointTrans.getLongitudeE6()/1E6 * 0.9999993874 - 0.0064951997 ;
		// Casting back to E6 integers truncates toward zero rather than rounding.
		int nLocX 	= (int)(stPoint_x*(1E6));
		int nLocY 	= (int)(stPoint_y*(1E6));

		// Mutates the argument in place, which is why requestRoute(GeoPoint, GeoPoint) passes it a
		// fresh copy of the fix.
		stPointTrans.setLatitudeE6(nLocX);
		stPointTrans.setLongitudeE6(nLocY);
	}
	
	/**
	 * Only the first fix counts: once mGpMeLocation is set, later calls do nothing. mGpTaLocation
	 * must already be set; onCreate does that.
	 */
	public final void requestRoute(GeoPoint sgpme) {
		if (mGpMeLocation == null) {
			this.mGpMeLocation = sgpme;
	        // Converts both E6 points back to degrees and measures with getDistance. Both points
	        // are in the coordinates produced in onCreate and by the listener.
	        double dTemp = getDistance((double)mGpMeLocation.getLatitudeE6() * 1.0f / 1e6, (double)mGpMeLocation.getLongitudeE6()* 1.0f/ 1e6,
	        		(double)mGpTaLocation.getLatitudeE6() * 1.0f / 1e6, (double)mGpTaLocation.getLongitudeE6()* 1.0f/ 1e6);	
	        // Either branch posts to mHandler instead of touching views directly, so the UI work
	        // runs on the handler's thread.
	        if (dTemp < mDistanceOffSet) {
	        	// 到地方了
	        	mHandler.post(new RouteAlreadyHereTask(this));
			} else {
				requestRoute(mGpMeLocation, mGpTaLocation);
				// 重设置下位置在这里
				mHandler.post(new ResetWhereMeButtonTask(this));
			}
		}
	}
	
	/**
	 * Builds a two-waypoint list and starts an asynchronous directions request. The answer comes
	 * back through onDirectionsAvailable or onDirectionsNotAvailable, with this activity as the
	 * listener.
	 */
	private void requestRoute(GeoPoint p1, GeoPoint p2) {
    	List<GeoPoint> pass_by_points =new ArrayList<GeoPoint>();
    	// Copies the fix so that translateLocationB2G's in-place edit does not change
    	// mGpMeLocation.
    	GeoPoint gp1 = new GeoPoint(p1.getLatitudeE6(), p1.getLongitudeE6());
    	translateLocationB2G(gp1);
    	// The destination is rebuilt from the raw intent extras, not from mGpTaLocation, which
    	// onCreate already converted with convertToBaidu09Coord.
    	double dlat = this.getIntent().getDoubleExtra("lat", 0.0), dlon = this.getIntent().getDoubleExtra("lon", 0.0);
    	GeoPoint gp5 = (new GeoPoint((int)(dlat * 1e6), (int)(dlon * 1e6))); 
    	pass_by_points.add(gp1);
    	pass_by_points.add(gp5);
    	DirectionsAPI directionAPI = new DirectionsAPI(this);
    	directionAPI.getDirectionsThruWaypoints(pass_by_points, mRouteMode, this);	
	}

	// 画路线
	public final void drawRoute(Canvas canvas,MapView mapView)
    {
		// Nothing is drawn until onDirectionsAvailable has set the path. The legs check below
		// additionally guards mRouteAbstract.
		if (mArrRouteGeoPoint != null) {
			Point currPoint    = new Point();
			Point nextPoint    = new Point();	
			if(mRouteAbstract == null || mRouteAbstract.getLegs() == null)		    
			{
				return;
			}
			
			// Seeds currPoint with the pixel position of the first point of the first step, so the
			// first segment starts at the route origin. This assumes that leg and step are
			// non-empty.
			List<StepAbstract> steps = mRouteAbstract.getLegs().get(0).getSteps();
			GeoPoint gpStart = steps.get(0).getGeoPoints().get(0);
			GeoPoint stPointTemp= new GeoPoint(gpStart.getLatitudeE6(),gpStart.getLongitudeE6());
			stPointTemp = AmendMap.convertToBaidu09Coord(stPointTemp, 1);					
			// The route points themselves are kept unconverted, so every point drawn is passed
			// through convertToBaidu09Coord before projecting, to match the map.
			mapView.getProjection().toPixels(stPointTemp, currPoint);
			int i = 0;		
			
			for (LegAbstract leg : mRouteAbstract.getLegs()) {
				Iterator<StepAbstract> step = leg.getSteps().iterator();
				while (step.hasNext()) {
					for (GeoPoint geoPoint : step.next().getGeoPoints()) {
						// 转换百度的经纬度坐标
						GeoPoint stPoint 		= AmendMap.convertToBaidu09Coord(geoPoint, 1);					
						// Shifts the previous pixel into nextPoint before projecting the new point
						// into currPoint, so each line runs from the last point to this one. The
						// first iteration draws a zero-length segment at the origin.
						nextPoint.x = currPoint.x;
						nextPoint.y = currPoint.y;
						mapView.getProjection().toPixels(stPoint, currPoint);	
						
						Paint paint = new Paint();
				    	paint.setColor(Color.RED);
				    	paint.setAlpha(150);
				    	paint.setAntiAlias(true);
						paint.setDither(true);
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeJoin(Paint.Join.ROUND);
						paint.setStrokeCap(Paint.Cap.ROUND);
						paint.setStrokeWidth(8);
						// The later setARGB replaces both the red colour and the alpha of 150 set
						// above. The step whose index i equals mStepSize is drawn in the lighter
						// blue.
						if (i == this.mStepSize) {
							// lightblue
							paint.setARGB(255, 33, 205, 255);
						} else {
							// blue
							paint.setARGB(255, 13, 137, 233);
						}
						canvas.drawLine(nextPoint.x, nextPoint.y, currPoint.x, currPoint.y, paint);						
					}
					// i counts steps across all legs, matching mStepSize's global numbering.
					// Because currPoint carries over, the line stays continuous across step and
					// leg boundaries.
					++i;
				}
			}
					
			// 画方向
			i = 0;
			for (LegAbstract leg : mRouteAbstract.getLegs()) {
				for(StepAbstract step: leg.getSteps())
				{
					stPointTemp			= AmendMap.convertToBaidu09Coord(stPointTemp, 1);	
					
					// 取start location
					GeoPoint startGp 		= step.getStartLocation().getLocation();
					GeoPoint stPointGoogle	= new GeoPoint(startGp.getLatitudeE6(),startGp.getLongitudeE6());
					stPointGoogle			= AmendMap.convertToBaidu09Coord(stPointGoogle, 1);					
					mapView.getProjection().toPixels(stPointGoogle, nextPoint);	
					
					// 取direction
					GeoPoint endPointGp		= step.getEndLocation().getLocation();
					stPointGoogle			= new GeoPoint(endPointGp.getLatitudeE6(),endPointGp.getLongitudeE6());
					stPointGoogle			= AmendMap.convertToBaidu09Coord(stPointGoogle, 1);					
					mapView.getProjection().toPixels(stPointGoogle, currPoint);		
					
					Bitmap bitmapArrows;	
					// Each step's arrow is placed using only its start and end locations, not its
					// intermediate points.
					int nX	= Math.abs(currPoint.x-nextPoint.x);
					int nY 	= Math.abs(currPoint.y-nextPoint.y);
					
					// Steps that are exactly horizontal or vertical on screen (dx or dy zero), and
					// zero-length ones, get no arrow.
					if(nX!=0 &&nY!=0)
					{
						double angle = 0.0f;
						double distance	= calcDistance(nextPoint, currPoint);
						// rotate is the acute angle to the horizontal, from 0 to 90 degrees. The
						// branches below turn it into a full 0–360 angle using the signs of dx and
						// dy, with screen y growing downward.
						double rotate	= Math.toDegrees(Math.asin(Math.abs(currPoint.y -nextPoint.y )/distance));
						// Example: dx = 10, dy = -10 gives rotate 45 and angle 315. With dx = -10,
						// dy = 10 it gives 180 - 45 = 135.
						if(currPoint.x-nextPoint.x>0)
						{
							if(currPoint.y-nextPoint.y<0)
							{
								angle = 360-rotate;
							}
							else
							{
								angle = rotate;
							}
						}
						else
						{
							if(currPoint.y-nextPoint.y<0)
							{
								angle = 180 + rotate;
							}
							else
							{
								angle = 180 -rotate;
							}
						}
						if (i == mStepSize) {
							bitmapArrows 	= ImageUtil.rotateBitmap(mBmpArrowsActive, (int)angle);
						} else {
							bitmapArrows 	= ImageUtil.rotateBitmap(mBmpArrows, (int)angle);
						}
						      
						
						// Centres the arrow on the step end by moving the draw origin up and left
						// by half the active bitmap's width. The same offset is used for the
						// normal arrow.
						double adusterPointOffset = mBmpArrowsActive.getWidth() /2;					
						currPoint.x = (int) (currPoint.x - adusterPointOffset);
						currPoint.y = (int) (currPoint.y - adusterPointOffset);
						
						canvas.drawBitmap(bitmapArrows, currPoint.x, currPoint.y , null);
					
					}
					++i;
				}
			}
		}
    }     
	
	// 气泡图层
	//把气泡加入到覆盖物Overlay中
	public final void popItemizeView(boolean bTa) {
		// The user's marker is added only once a fix exists, keyed by mUserMeID so
		// changeOverlayGeopoint can move it later.
		if (mGpMeLocation != null) {
			mOliMe = new CustomOverlayItem(mGpMeLocation, "", "", 
					HupanApplication.getInstance().getCurrentUser().getUserId(), 
					HupanApplication.getInstance().getCurrentUser().getAvatar());
			mCustomItemizedOverlay.addOverlay(mOliMe, mUserMeID);
		}
		// The target marker needs an avatar URL and bTa false; passing true leaves out the target
		// marker.
		if (mTaAvatarUrl != null && bTa == false) {
			mOliTa = new CustomOverlayItem(mGpTaLocation, "", "", mUserTaID, mTaAvatarUrl);
			mCustomItemizedOverlay.addOverlay(mOliTa, mUserTaID);
		}
		//把overlay加入地图中
		mMapView.getOverlays().add(mCustomItemizedOverlay);    
    }
	 
	/**
	 * Scales equator pixels by 1/cos(latitude) for Mercator stretch. Example: at latitude 60 the
	 * radius doubles.
	 */
	public static int metersToRadius(float meters, MapView map, double latitude) {
		return (int)(map.getProjection().metersToEquatorPixels(meters) / Math.cos(Math.toRadians(latitude)));
	}
	 
	 private int calcScreen(double dCalc, int nLeft) {
		 // Metres to pixels at level 21 via mMPP, then halved once per level below 21. Example:
		 // 1000 m gives 7741 px at level 21 and 7741/16 = 483 px at level 17.
		 int nRet = (int)(dCalc/mMPP);
		 int nARet = 21 - nLeft;
		 return nRet/(1<<nARet);
	 }
	 
	 /**
	  * Finds a zoom level by starting at 156542 metres per pixel for level 0 and halving once per
	  * level, stopping at the first level where the screen dimension no longer covers more than
	  * the span plus margin.
	  */
	 private int calcZoomLevel(int nDOffset, boolean bVertical) {
		 final int nTLevel 	= 21;
		 final double dBEFOR 	= 156542; 		
		 DisplayMetrics dm 	= new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		 int height = dm.heightPixels;
		 int width = dm.widthPixels;
		 double dDely 	= dBEFOR;
		 int i = 0;
		 // Example: width 480 px, span 1000 m plus margin 200 gives 1200. Level 15 covers 4.777 ×
		 // 480 ≈ 2293 m, still more, so it continues. Level 16 covers about 1147 m, so the loop
		 // breaks and returns 16. With no break the loop ends at 21.
		 for (; i < nTLevel; ++i) {		
			 if (bVertical) {
				 if (dDely *  height> (nDOffset + mRouteOffsetLat)) {
					 dDely = dDely/2;
				 } else {
					 break;
				 }
			 } else {
				 if (dDely *  width > (nDOffset + mRouteOffsetLng)) {
					 dDely = dDely/2;
				 } else {
					 break;
				 }
			 }
		 }
		 return (i <= nTLevel) ? i : 0;
	 }
	
	//根据坐标把该资源画到屏幕中的实现代码
	private void drawHead(Canvas canvas,Bitmap imgview,Point tempPoint) {

		// Renders an avatar as a bordered circle. The centre 140×140 of the image is scaled into a
		// 100×100 square and clipped to a radius-50 circle, then placed over a near-white
		// radius-55 disc, leaving a 5-px ring.
		Paint paint = new Paint();
		//把source（采用圆形截取）资源加到compoBitmap(画布)中
		int Width 	= 200; 
		int Height	=200;
		Bitmap compoBitmap	= Bitmap.createBitmap(Width, Height, Config.ARGB_8888);

		Canvas compoCanvas 	= new Canvas(compoBitmap);
		       
		compoCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));  
		Path path = new Path();
		// Width/2 is used for both centre coordinates, which is correct only because the canvas is
		// square.
		path.addCircle(Width/2, Width/2, Width/2-50, Path.Direction.CW);
		compoCanvas.clipPath(path);		
		paint.setAntiAlias(true);	
		// Assumes the image is at least 140 px on each side; a smaller image gives a source rect
		// that runs past its edges.
		Rect src = new Rect(imgview.getWidth()/2-70,imgview.getHeight()/2-70,
				imgview.getWidth()/2+70,imgview.getHeight()/2+70);
		Rect dst = new Rect(Width-150,Width-150,Width-50,Height-50);
		compoCanvas.drawBitmap(imgview, src,dst,paint);
		
		//把画布上的资源加上边框和锯齿效果
		Bitmap bit = Bitmap.createBitmap(Width, Height, Config.ARGB_8888);
		Canvas cv = new Canvas(bit);
		Path pt = new Path();
		pt.addCircle(Width/2, Height/2, Width/2-45, Path.Direction.CW);
		cv.clipPath(pt);
		// Fills the clipped disc with near-opaque near-white to form the border before the avatar
		// is drawn on top.
		paint.setARGB(250, 250, 250, 250);
		cv.drawRect(0,0, Width,Height, paint);
		Rect rc   = new Rect(Width-150,Height-150,Width-50,Height-50);
		Rect rc_s = new Rect(Width-150,Height-150,Width-50,Height-50);
		cv.drawBitmap(compoBitmap, rc_s,rc, null);
		paint.setShadowLayer(4,0,0,Color.BLACK);
		// The shadow layer is set on the paint used for this final draw, and the composite is
		// centred on tempPoint.
		canvas.drawBitmap(bit,tempPoint.x-Width/2,tempPoint.y-Height/2, paint);
	}	
	
    // Paint the offset view
    private void drawAccuracy(Canvas canvas,Point tempPoint)
    {
	   	// Pixel radius halves for each level below 21. At zoom 17 it is 774/16 = 48 by integer
	   	// division. 774 is about mMyAccuracy / mMPP (100 / 0.129166).
	   	int fRadius = 774/(1<<(21-this.mMapView.getZoomLevel())); 
	   	Paint paint = new Paint();
	   	paint.setARGB(200, 255, 255, 0);		
	   	paint.setAntiAlias(true);
		
		canvas.drawCircle(tempPoint.x, tempPoint.y, fRadius, paint);
    }
    
	/**
	 * Becomes true only after onDestroy has run. Callbacks can check it before touching the views.
	 */
	public boolean isActivityDestroyed() {
		return bFinished;
	}

	private void changeRouteControlState(int nState, ParserAbstract.Mode mode) {
		// Repeating the current state does nothing, and in that case the mode is not stored
		// either.
		if (nState != this.mRouteControlState) {
			switch(nState) {
				case MAP_ROUTE_CTRL_STATE_NOTING:
					((ImageButton) findViewById(R.id.walking_mode)).setEnabled(true);
					((ImageButton) findViewById(R.id.driving_mode)).setEnabled(true);
					((ImageButton) findViewById(R.id.walking_mode)).setImageResource(R.drawable.gowhere_walk);
					((ImageButton) findViewById(R.id.driving_mode)).setImageResource(R.drawable.gowhere_driving);
					break;
				case MAP_ROUTE_CTRL_STATE_GETING:
					((ImageButton) findViewById(R.id.walking_mode)).setEnabled(false);
					((ImageButton) findViewById(R.id.driving_mode)).setEnabled(false);	
					((ImageButton) findViewById(R.id.walking_mode)).setImageResource(R.drawable.gowhere_walk_disable);
					((ImageButton) findViewById(R.id.driving_mode)).setImageResource(R.drawable.gowhere_driving_disable);
					break;
				case MAP_ROUTE_CTRL_STATE_GETTED:
					// After a route arrives, only the button for the mode not currently shown
					// stays enabled. Example: in DRIVING, walking is enabled and driving is
					// disabled.
					boolean bTemp = (this.mRouteMode != Mode.DRIVING) ? true: false;
					boolean bWalking = (this.mRouteMode != Mode.WALKING) ? true: false;
					((ImageButton) findViewById(R.id.walking_mode)).setEnabled(bWalking);
					((ImageButton) findViewById(R.id.driving_mode)).setEnabled(bTemp);	
					((ImageButton) findViewById(R.id.walking_mode)).setImageResource(bWalking?R.drawable.gowhere_walk:R.drawable.gowhere_walk_disable);
					((ImageButton) findViewById(R.id.driving_mode)).setImageResource(bTemp?R.drawable.gowhere_driving:R.drawable.gowhere_driving_disable);
					// 继续执行，设置为第一站的按钮状态
				case MAP_ROUTE_CTRL_STATE_STEP_TOP:
					((ImageButton) findViewById(R.id.next_btn)).setEnabled(true);
					((ImageButton) findViewById(R.id.prev_btn)).setEnabled(false);
					((ImageButton) findViewById(R.id.prev_btn)).setImageResource(R.drawable.gowhere_back_disable);
					((ImageButton) findViewById(R.id.next_btn)).setImageResource(R.drawable.gowhere_go);
					break;
				case MAP_ROUTE_CTRL_STATE_STEP_END:
					((ImageButton) findViewById(R.id.next_btn)).setEnabled(false);
					((ImageButton) findViewById(R.id.prev_btn)).setEnabled(true);
					((ImageButton) findViewById(R.id.prev_btn)).setImageResource(R.drawable.gowhere_back);
					((ImageButton) findViewById(R.id.next_btn)).setImageResource(R.drawable.gowhere_go_disable);
					break;
				case MAP_ROUTE_CTRL_STATE_STEP_MID:
					((ImageButton) findViewById(R.id.next_btn)).setEnabled(true);
					((ImageButton) findViewById(R.id.prev_btn)).setEnabled(true);
					((ImageButton) findViewById(R.id.prev_btn)).setImageResource(R.drawable.gowhere_back);
					((ImageButton) findViewById(R.id.next_btn)).setImageResource(R.drawable.gowhere_go);
					break;
			}
			// State and mode are stored together. The step states pass null as mode, so mRouteMode
			// becomes null after the first step move.
			this.mRouteControlState = nState;
			this.mRouteMode = mode;
		}
	}	
	
	// 把全局的步骤序号换算成路段序号和路段内的步骤序号
	private RouteCoordinate getLegsIndex(int nIndex) {
		// Returns (leg, step within leg). Example: legs of 3 and 4 steps with nIndex 4 skip the
		// first leg (4 ≥ 3), then 4 < 3 + 4 gives leg 1, step 1. Negative or past-the-end indexes
		// return (0, 0).
		RouteCoordinate rc = new RouteCoordinate(this);
		rc.pointX = 0;
		rc.pointY = 0;
		if (nIndex >= 0) {
			int nStepCount = 0;
			int nLegIndex = 0;
			for (LegAbstract leg : mRouteAbstract.getLegs()) {
				if (nIndex < leg.getSteps().size() + nStepCount) {
					rc.pointY = nIndex - nStepCount;
					rc.pointX = nLegIndex;
					return rc;
				}
				nStepCount = leg.getSteps().size() + nStepCount;
				nLegIndex++;
			}
			return rc;
		}
		return rc;
	}
	
	/**
	 * MapActivity requires this override. Returning false declares that no route is displayed.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Message 1 moves the user marker to point msg.arg1 of the selected step. With mStepSize
		// -1 that is step 0 of leg 0.
		switch (msg.what) {
			case 1:
			{
				RouteCoordinate rc = getLegsIndex(mStepSize);
				GeoPoint gp = mRouteAbstract.getLegs().get(rc.pointX).getSteps().get(rc.pointY).getGeoPoints().get(msg.arg1);
				mCustomItemizedOverlay.changeOverlayGeopoint(gp, mUserMeID);
				break;
			}
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		// Computed before the switch for every click, so mRouteAbstract must already be set
		// whenever any button is pressed.
		RouteCoordinate rc = getLegsIndex(mStepSize);
		int nStepIndex = rc.pointY;
		switch (v.getId()) {
			case R.id.driving_mode:
				// A new request is sent only when the mode changes. The GETING state disables both
				// mode buttons until a result arrives.
				if (mRouteMode != Mode.DRIVING) {
					changeRouteControlState(MAP_ROUTE_CTRL_STATE_GETING, Mode.DRIVING);
					requestRoute(mGpMeLocation, mGpTaLocation);
				}
				break;
			case R.id.walking_mode:
				if (mRouteMode != Mode.WALKING) {
					changeRouteControlState(MAP_ROUTE_CTRL_STATE_GETING, Mode.WALKING);
					requestRoute(mGpMeLocation, mGpTaLocation);
				}
				break;
			case R.id.where_me:
				// Fits the whole route bounds first, then centres on the fix and deselects any
				// step.
				if (mRouteAbstract != null) { 					
					// 取得路径的显示范围
					int s_min   = mRouteAbstract.GetMinLat();
					int s_max   = mRouteAbstract.GetMaxLat();
					int s_min_x = mRouteAbstract.GetMinLon();
					int s_max_x = mRouteAbstract.GetMaxLon();
					
					int nSpan1 = Math.abs(s_max - s_min);
					int nSpan2 = Math.abs(s_max_x - s_min_x);
					mMapController.zoomToSpan(nSpan1, nSpan2);
				}
				mMapController.animateTo(mGpMeLocation);
				mCustomItemizedOverlay.changeOverlayGeopoint(mGpMeLocation, mUserMeID);
				mStepSize = -1;
				break;
			case R.id.prev_btn:				
				if (mRouteAbstract != null && 
						mRouteAbstract.getLegs() != null) {
					// At step 0 or none, prev goes back to the overview state and puts the marker
					// back on the user's fix.
					if (mStepSize > 0) {
						changeRouteControlState(MAP_ROUTE_CTRL_STATE_STEP_MID, null);
						mStepSize--;
						
						rc = getLegsIndex(mStepSize);
						nStepIndex = rc.pointY;
						StepAbstract step = mRouteAbstract.getLegs().get(rc.pointX).getSteps().get(nStepIndex);					
						
						int s_min   = step.getStartLocation().getLocation().getLatitudeE6();
						int s_max   = step.getEndLocation().getLocation().getLatitudeE6();
						int s_min_x = step.getStartLocation().getLocation().getLongitudeE6();
						int s_max_x = step.getEndLocation().getLocation().getLongitudeE6();
						int nSpanX  = (int)getDistanceLng((double)s_min * 1.0f/ 1e6, (double)s_min_x * 1.0f/ 1e6, (double)s_max_x  * 1.0f/ 1e6);					
						// Each axis gets its own zoom level, and the smaller level (more zoomed
						// out) is used so both the north–south and east–west extent of the step
						// fit.
						int nLevelX = calcZoomLevel(nSpanX, false); // 取得Level
						int nSpanY  = (int)getDistanceLat((double)s_min * 1.0f/ 1e6, (double)s_max  * 1.0f/ 1e6);					
						int nLevelY = calcZoomLevel(nSpanY, true);
						mMapController.setZoom(Math.min(nLevelX, nLevelY)); // 开始显示道那之前要制定缩放，不然居不中
						// Centers on the midpoint of the step's start and end, converted to Baidu
						// coordinates like the drawn route. The marker goes on the step start.
						mMapController.animateTo(AmendMap.convertToBaidu09Coord(new GeoPoint((s_min+s_max)/2,(s_min_x+s_max_x)/2), 1));
						mCustomItemizedOverlay.changeOverlayGeopoint(AmendMap.convertToBaidu09Coord(new GeoPoint(s_min, s_min_x), 1), mUserMeID);
						localHtmlBlankSpace(step.getInstructions());
					} else {
						mStepSize = -1;
						changeRouteControlState(MAP_ROUTE_CTRL_STATE_STEP_TOP, null);				
						mCustomItemizedOverlay.changeOverlayGeopoint(mGpMeLocation, mUserMeID);
					}
				}
				break;
			case R.id.next_btn:
				if (mRouteAbstract != null && 
						mRouteAbstract.getLegs() != null) {
					// From -1 (no selection) next jumps to step 0; otherwise it advances one
					// global step.
					if (mStepSize < 0) {
						mStepSize = 0;
					} else {
						mStepSize++;
					}

					rc = getLegsIndex(mStepSize);
					nStepIndex = rc.pointY;
					LegAbstract leg = mRouteAbstract.getLegs().get(rc.pointX);
					// Once the index reaches the total step count, the end state disables next and
					// the marker moves to the end location of the leg that getLegsIndex returned.
					if (mStepSize >= mMaxLeg) {
						changeRouteControlState(MAP_ROUTE_CTRL_STATE_STEP_END, null);						
						mCustomItemizedOverlay.changeOverlayGeopoint(AmendMap.convertToBaidu09Coord(leg.getEndLocation().getLocation(), 1), mUserMeID);
					} else {
						changeRouteControlState(MAP_ROUTE_CTRL_STATE_STEP_MID, null);
						
						// 将地图移动到某处并显示定位在屏幕中央
						StepAbstract step = leg.getSteps().get(nStepIndex);					
						
						int s_min   = step.getStartLocation().getLocation().getLatitudeE6();
						int s_max   = step.getEndLocation().getLocation().getLatitudeE6();
						int s_min_x = step.getStartLocation().getLocation().getLongitudeE6();
						int s_max_x = step.getEndLocation().getLocation().getLongitudeE6();
						int nSpanX  = (int)getDistanceLng((double)s_min * 1.0f/ 1e6, (double)s_min_x * 1.0f/ 1e6, (double)s_max_x  * 1.0f/ 1e6);					
						int nLevelX = calcZoomLevel(nSpanX, false); // 取得Level
						int nSpanY  = (int)getDistanceLat((double)s_min * 1.0f/ 1e6, (double)s_max  * 1.0f/ 1e6);					
						int nLevelY = calcZoomLevel(nSpanY, true);			
						mMapController.setZoom(Math.min(nLevelX, nLevelY)); // 开始显示道那之前要制定缩放，不然居不中
						mMapController.animateTo(AmendMap.convertToBaidu09Coord(new GeoPoint((s_min+s_max)/2,(s_min_x+s_max_x)/2), 1));
						mCustomItemizedOverlay.changeOverlayGeopoint(AmendMap.convertToBaidu09Coord(new GeoPoint(s_min, s_min_x), 1), mUserMeID);
						localHtmlBlankSpace(step.getInstructions());
					}
				}
				break;
			case R.id.map_show_back:
				finish();
				break;
			default:
				break;
		}				
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.map_route);
		BaseActivity.baseOnCreate(this);
		
		HupanApplication.getInstance().initMapActivity(this);
		
		mMapView 			= (MapView)findViewById(R.id.mapview_show);
		mImageBack 			= (ImageButton)findViewById(R.id.map_show_back);
		mImageBack.setOnClickListener(this);
		mWabview			= (WebView)findViewById(R.id.gowhere_leginfo);
		// Missing extras default to 0.0. The target is stored in E6 form and then converted to the
		// map's coordinates before any marker or camera use.
		double dlat = this.getIntent().getDoubleExtra("lat", 0.0), dlon = this.getIntent().getDoubleExtra("lon", 0.0);
		mTaAvatarUrl 		= this.getIntent().getStringExtra("taavatar_url");
		// 转换百度的经纬度坐标
		mGpTaLocation 		= new GeoPoint((int)(dlat * 1e6), (int)(dlon * 1e6));	
		mGpTaLocation 		= AmendMap.convertToBaidu09Coord(mGpTaLocation, 1);
		mOverlay 			= new RouteOverlay(this, mGpTaLocation, false);
		
		mMapView.getOverlays().add(mOverlay);
		mMapView.getController().setZoom(17);
		mMapView.getController().animateTo(mGpTaLocation);
		mMapController 		= mMapView.getController();// 取得地图控制器
		mRouteMode 			= Mode.DRIVING;												
		
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		mUserMeID = HupanApplication.getInstance().getCurrentUser().getUserId();
		
		mIsRoute = false;		
		// The listener is created here but registered only in onResume and removed in onPause, so
		// fixes arrive only while the screen is in front.
		mLocationListener = new RouteLocationListener(this);
		
		
		((ImageButton) findViewById(R.id.prev_btn)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.next_btn)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.driving_mode)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.walking_mode)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.where_me)).setOnClickListener(this);
		// Starts in GETING with every navigation button disabled, because a route request is
		// expected as soon as the first fix arrives.
		this.changeRouteControlState(MAP_ROUTE_CTRL_STATE_GETING, Mode.DRIVING);
		
		((ImageButton) findViewById(R.id.where_me)).setEnabled(false);
		((ImageButton) findViewById(R.id.next_btn)).setEnabled(false);
		((ImageButton) findViewById(R.id.prev_btn)).setEnabled(false);
		((ImageButton) findViewById(R.id.next_btn)).setImageResource(R.drawable.gowhere_go_disable);
		((ImageButton) findViewById(R.id.prev_btn)).setImageResource(R.drawable.gowhere_back_disable);
		//展示气泡的集合
		mIcon 					= this.getResources().getDrawable(R.drawable.add_icon);
		// Created here but added to the map only by popItemizeView.
		mCustomItemizedOverlay 	= new CustomItemizedOverlay<CustomOverlayItem>(mIcon, mMapView);
		mBmpArrows = BitmapFactory.decodeResource(this.getResources(), R.drawable.gowhere_arrow);
		mBmpArrowsActive = BitmapFactory.decodeResource(this.getResources(), R.drawable.gowhere_arrow_select);
	}
	
	@Override
	protected void onDestroy() {
		// Recycling releases the arrow pixels; they are set to null afterwards so no recycled
		// bitmap is drawn.
		if (mBmpArrows != null) {
			mBmpArrows.recycle();
			mBmpArrows = null;
		}
		if (mBmpArrowsActive != null) {
			mBmpArrowsActive.recycle();
			mBmpArrowsActive = null;
		}
		BaseActivity.baseOnDestroy(this);
		super.onDestroy();
		// Set after super.onDestroy, so isActivityDestroyed reports true only once teardown has
		// finished.
		bFinished = true;
	}
		
	@Override
	public void onDirectionsAvailable(RouteAbstract route, Mode routeMode) {
		// analysisRoute runs before the route is stored and before its bounds are read below.
		route.analysisRoute();
		this.mRouteAbstract = route;
			mArrRouteGeoPoint = route.getGeoPointPath(RouteAbstract.RoutePathSmoothness.ROUGH);
			// Recounted from zero on each result, so switching mode replaces the step total.
			mMaxLeg = 0;
			for (LegAbstract leg : mRouteAbstract.getLegs()) {
				mMaxLeg += leg.getSteps().size();
			}
			mMapView.invalidate();
			// 取得路径的显示范围
			int s_min   = route.GetMinLat();
			int s_max   = route.GetMaxLat();
			int s_min_x = route.GetMinLon();
			int s_max_x = route.GetMaxLon();
			// 取得中心点
			GeoPoint currPoint = new GeoPoint((s_min+s_max)/2, (s_min_x+s_max_x)/2);
			// The centre is the midpoint of the route bounds, converted like the drawn route. The
			// spans below stay in raw E6 units.
			currPoint = AmendMap.convertToBaidu09Coord(currPoint, 1);
	
			int nSpan1 = Math.abs(s_max - s_min);
			int nSpan2 = Math.abs(s_max_x - s_min_x);
			mMapController.zoomToSpan(nSpan1, nSpan2);
			mMapController.animateTo(currPoint);
			// Moves to GETTED, which also falls through to the first-step button layout, and
			// clears any step selection.
			changeRouteControlState(MAP_ROUTE_CTRL_STATE_GETTED, mRouteMode);
			mStepSize = -1;
	}
	
	@Override
	public void onDirectionsNotAvailable() {
		// NOTING re-enables both mode buttons so the user can retry.
		changeRouteControlState(MAP_ROUTE_CTRL_STATE_NOTING, mRouteMode);
		mHandler.post(new ShowAlreadyHereToast(this));
	}
	
	@Override
	protected void onPause() {
		BaseActivity.baseOnPause(this);
		// Stops location updates and the map engine while paused; onResume reverses both in the
		// opposite order.
		HupanApplication.getInstance().mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		HupanApplication.getInstance().stopMap();
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtils.log("RouteActivity",this.getClass().getName() + "  onRestart");
		// Reloads images into the map view's children after onStop recycled them.
		BaseActivity.reloadViewGroupImage(mMapView);
	}
	
	@Override
	protected void onResume() {
		BaseActivity.baseOnResume(this);
		HupanApplication.getInstance().startMap();
		HupanApplication.getInstance().mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		BaseActivity.baseOnStop(this);
		BaseActivity.recycleImageViewEx(mMapView);
	}
	 
	private void localHtmlBlankSpace(String strHtml) {
	    try {
	    	// Renders a step's instruction HTML in the info WebView. A null base URL and history
	    	// URL are passed, and any exception is only printed.
	    	mWabview.loadDataWithBaseURL(null, strHtml, "text/html", "utf-8", null);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
}
