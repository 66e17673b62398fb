/*
 * An ImageView subclass that records where its current image came from (resource, URI, URL, a
 * supplied bitmap or a placeholder) in mImgType, and shares one process-wide, reference-counted
 * bitmap cache keyed by URL. A URL load checks the cache for the main URL, then each backup URL,
 * then shows an optional placeholder and otherwise starts a BitmapLoadTask. Every cache hit takes
 * one reference, which recycleImage or recycleFromActivityStop later returns through release,
 * using the view tag as the URL of the image on screen. ImageView calls that set images or draw
 * catch every exception and only print its stack trace. recycleFromActivityStop and
 * reloadImageAfterActivityRestart are a pair: the first marks a URL image for reuse and the second
 * loads it again.
 */
package com.obrilia.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrilia.android.core.ApplicationHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.BitmapCache;
import unnamed.BitmapLoadTask;
import unnamed.CachedBitmap;
import unnamed.FileDownloader;
import unnamed.LogUtils;

public class ImageViewEx extends ImageView{
	/**
	 * Shared by every instance; getImageCache fetches the singleton again if this field has been
	 * set to null.
	 */
	public static BitmapRefCache mCache = BitmapRefCache.Instance();
	
	protected String namespace = "http://schemas.android.com/apk/res/android";
	protected Context mContext;

	public BitmapLoadTask mAsyncTask = null;

	/**
	 * Default to the screen size; the loadImage overloads that take sizes and
	 * setMaxWidth/setMaxHeight overwrite them, and loads without explicit sizes pass the current
	 * values on.
	 */
	public int mMaxWidth = ApplicationHelper.getScreenWidth();
	public int mMaxHeight = ApplicationHelper.getScreenHeight();
	/**
	 * Null means nothing is tracked, so recycleImage releases nothing; the value picks which
	 * branch recycleImage and the activity stop/restart methods take.
	 */
	public EImageType mImgType = null;

	public FileDownloader urlRequest = null;
	/**
	 * Set from the XML src attribute in the three-argument constructor or by setImageResource.
	 */
	protected int mImgResId = 0;
	protected int mImgBgResId = 0;
	protected Uri mImgUri = null;

	/**
	 * Adjusts the static gImgSize counter, which getImageSize adds to the cache's size(); the
	 * background setters are the only callers shown.
	 */
	public static void addImageSize(int adder) {
		gImgSize += adder;
	}

	public static void checkCacheAndRecycle() {
		// 2*1024*1024 = 2,097,152 bytes to free when trimming is needed.
		checkCacheAndRecycle(2*1024*1024);
	}
	
	public static void checkCacheAndRecycle(int size) {
		
		BitmapRefCache cache = ImageViewEx.getImageCache();
		// Trims only once memSize reaches half the cache limit; with the default 6,000,000-byte
		// limit that is 3,000,000 bytes. Only released bitmaps are freed, up to the requested
		// size.
		if (cache.memSize() >= cache.maxHeapSize() / 2) {
			cache.removeOutValues(size);
		}
	}

	public static void decImageSize(int adder) {
		gImgSize -= adder;
	}

	private static BitmapRefCache getImageCache()
	{
		if( mCache == null )
		{
			mCache = BitmapRefCache.Instance();
		}
		
		return  mCache;
	}
	
	public static int getImageSize() {
		return gImgSize + mCache.size();
	}

	private static int gImgSize = 0;

	/**
	 * Goes straight to ImageView's setImageDrawable through inersetImageDrawable, bypassing this
	 * class's override, so mImgType, the tag and any running task stay as the caller left them.
	 * Callers set those before calling.
	 */
	public final void inerSetImageBitmap(Bitmap bitmap) {
		try {
			Drawable drawable = new BitmapDrawable(mContext.getResources(),bitmap);
			inersetImageDrawable(drawable);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void inersetImageDrawable(Drawable drawable) {
		try {
			super.setImageDrawable(drawable);

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public ImageViewEx(Context context) {
		super(context);
		mContext = context;
		mMaxWidth = ApplicationHelper.getScreenWidth();
		mMaxHeight = ApplicationHelper.getScreenHeight();
	}

	public ImageViewEx(Context context, AttributeSet attrs) {
		// Delegates with defStyle 0; the three-argument constructor has already stored mContext
		// and the screen-based maximum sizes.
		this(context, attrs, 0);

		mContext = context;
	}

	public ImageViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
		mMaxWidth = ApplicationHelper.getScreenWidth();
		mMaxHeight = ApplicationHelper.getScreenHeight();

		// Reads the android:src and android:background resource ids, 0 when absent; attrs is
		// dereferenced here, so this constructor needs a non-null AttributeSet.
		mImgResId = attrs.getAttributeResourceValue(namespace, "src", 0);
		mImgBgResId = attrs.getAttributeResourceValue(namespace, "background", 0);
		if (mImgResId != 0)
			mImgType = EImageType.EImageType_ID;
	}

	private void recycleBackgroundImage() {
	}

	/**
	 * For resource or URI images only the bookkeeping is cleared. For URL images the tag and
	 * drawable are cleared and one cache reference for the URL is returned. Placeholders, plain
	 * bitmaps and REUSEURL images release nothing. mImgType is nulled first, so a second call
	 * finds no type and does not release again.
	 */
	public final void recycleImage() {
		if (mImgType == EImageType.EImageType_ID || EImageType.EImageType_URI == mImgType) {
			mImgType = null;
			mImgUri = null;
			
			
		} else if (EImageType.EImageType_URL == mImgType) {
			mImgType = null;
			String url = this.getUrl();
			if (url != null) {
				this.setTag(null);
				// The drawable is detached before release, because release can recycle the bitmap
				// when this was its last reference.
				super.setImageDrawable(null);
				ImageViewEx.getImageCache().release(url);
			}
		} else if (EImageType.EImageType_DEFAULTIMG == mImgType) {
		}
	}

	/**
	 * The tag is kept for URL images because it names the cached bitmap still on screen, which
	 * recycleImage needs in order to release it.
	 */
	public void cancelLoad() {
		if (mAsyncTask != null) {
			try {
				if (EImageType.EImageType_URL != mImgType)
					this.setTag(null);
				mAsyncTask.cancel(true);
				
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// Cleared even when cancel threw, so a later call never cancels the same task twice.
			mAsyncTask = null;
		}
	}

	public String getUrl() {
		return (String) this.getTag();
	}

	public FileDownloader getUrlRequest() {
		return urlRequest;
	}

	public void loadCustLayoutImage( String url, CustLayoutHandler cb ){
		loadCustLayoutImage(url ,null,cb, null, null);
	}
	/**
	 * Follows the same cache-first order as loadImageWithUrls, but passes each found bitmap to
	 * cb.layout before it is shown. An empty or null url does nothing here, not even the
	 * placeholder.
	 */
	public void loadCustLayoutImage( String url,List<String> backUpUrl,CustLayoutHandler cb ,Bitmap defaultBmp,Bitmap failImg) {
		if (!TextUtils.isEmpty(url) ) {
			LogUtils.logInfo("ImageViewEx::loadCustLayoutImage", url);
			cancelLoad();
			// A hit raises the entry's reference count; the tag set below lets recycleImage return
			// that reference later.
			Bitmap bmp = ImageViewEx.getImageCache().get(url);
			if (bmp != null) {
				// Runs before the type is set, so the reference held for the previously shown URL
				// is returned first.
				recycleImage();
				mImgType = EImageType.EImageType_URL;
				this.setTag(url);
				
				if( cb != null )
				{
					cb.layout(bmp);
				}
				
				inerSetImageBitmap(bmp);
			} else {
				
				if( backUpUrl != null )
				{
					// Example: main URL not cached, backups [a, b], a missing, b cached: the view
					// shows b, tags it with b and returns without starting a download.
					for( String s : backUpUrl )
					{
						bmp = ImageViewEx.getImageCache().get(s);
						if( bmp != null )
						{
							recycleImage();
							mImgType = EImageType.EImageType_URL;
							this.setTag(s);
							
							if( cb != null )
							{
								cb.layout(bmp);
							}
							
							inerSetImageBitmap(bmp);
							
							return;
						}
					}
				}
				
				if( defaultBmp != null )
				{
					recycleImage();
					mImgType = EImageType.EImageType_DEFAULTIMG;
					inerSetImageBitmap(defaultBmp);
				}

				// The placeholder stays on screen until the task delivers; an exception from
				// execute is ignored and mAsyncTask keeps the task.
				mAsyncTask = new BitmapLoadTask(this,url,backUpUrl,cb,failImg);
				try {
					mAsyncTask.execute(new String[]{ url });
					
				}
				catch( Exception e ){
				  }
			}
		}
	}
	
	public void loadImage(String url) {
		 loadImage( url, null );
	}

	/**
	 * maxSideLen is stored as the width bound and minSideLen as the height bound.
	 */
	public void loadImage(String url, int maxSideLen,int minSideLen) {
		
		mMaxWidth = maxSideLen;
		mMaxHeight = minSideLen;
		loadImage( url, null, null, maxSideLen, minSideLen );
	}
	
	//here we can specify a default loading img,usually ,this is a 
		//blank with some sign
	public void loadImage( final String url ,Bitmap defaultBmp)
	{
		// Uses whatever maximum sizes the view currently holds.
		loadImage( url ,null,null, mMaxWidth,mMaxHeight,defaultBmp );
	}
	
	public void loadImage( final String url ,Bitmap failImg,int maxW,int maxH)
	{
		mMaxWidth = maxW;
		mMaxHeight = maxH;
		
		loadImage( url ,null,failImg,maxW,maxH );
	}

	public void loadImage( final String url ,String backUpUrl,Bitmap failImg,int maxW,int maxH )
	{
		loadImage( url ,backUpUrl,failImg,maxW,maxH,null );
	}

	/**
	 * A single backup URL becomes a one-element list; an empty or null backup gives a null list,
	 * so no backups are tried.
	 */
	public void loadImage( final String url ,String backUpUrl,Bitmap failImg,int maxW,int maxH,Bitmap defaultBmp )
	{
		List<String> temp = null;
		if( !TextUtils.isEmpty(backUpUrl) )
		{
			temp = new ArrayList<String>();
			temp.add(backUpUrl);
		}
		
		loadImageWithUrls(url, temp,failImg, maxW, maxH,defaultBmp);
	}
	
	/**
	 * No cache lookup comes first. The previous URL reference is returned, and the task is built
	 * with false as its third argument.
	 */
	public void loadImageNoCache(String url) {
		cancelLoad();
		recycleImage();
		try {
			mAsyncTask = new BitmapLoadTask(this, url, false);
			mAsyncTask.execute(new String[] { url });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadImageWithUrls(final String url, List<String> backupUrls,Bitmap failImg,
			int maxW, int maxH,Bitmap defaultBmp) {
		// The labeled block lets each branch leave the method with break This.
		This: {
			// With no URL only the placeholder is shown; a load that is already running is not
			// cancelled.
			if (TextUtils.isEmpty(url)) {
				if( defaultBmp != null )
				{
					recycleImage();
					mImgType = EImageType.EImageType_DEFAULTIMG;
					inerSetImageBitmap(defaultBmp);
				}
				
				break This;
			}

			LogUtils.logInfo("ImageViewEx::LoadImage", url);

			cancelLoad();

			Bitmap bmp = ImageViewEx.getImageCache().get(url);

			if (bmp != null) {
				recycleImage();
				mImgType = EImageType.EImageType_URL;
				this.setTag(url);
				inerSetImageBitmap(bmp);
				break This;
			} else {

				if (backupUrls != null) {
					for (String s : backupUrls) {
						bmp = ImageViewEx.getImageCache().get(s);
						if (bmp != null) {
							recycleImage();
							mImgType = EImageType.EImageType_URL;
							this.setTag(s);
							inerSetImageBitmap(bmp);
							break This;
						}
					}
				}

				if( defaultBmp != null )
				{
					recycleImage();
					mImgType = EImageType.EImageType_DEFAULTIMG;
					inerSetImageBitmap(defaultBmp);
				}
				
				// The sizes are stored only when a download actually starts; cache hits leave them
				// unchanged.
				mMaxWidth = maxW;
				mMaxHeight = maxH;

			
				mAsyncTask = new BitmapLoadTask(this, url, backupUrls,failImg);
				try {
					mAsyncTask.execute(new String[] { url });
				} catch (Exception e) {
					
					e.printStackTrace();
				}

			}
		}

	}
	/**
	 * The order is defaultBmp then failImg, the reverse of the six-argument overload, and the
	 * view's current maximum sizes are used.
	 */
	public void loadImageWithUrls(final String url, List<String> backupUrls,Bitmap defaultBmp,Bitmap failImg)
	{
		this.loadImageWithUrls(url, backupUrls, failImg,this.mMaxWidth, this.mMaxHeight, defaultBmp);
	}
	
    public void loadListImage(final String url,ViewGroup parent, int oriWidth,int oriHeight,int maxWidth,List<String> backupUrls,Bitmap defaultBmp,Bitmap failImg)
    {
    	// A zero dimension means the size is unknown, so the parent is laid out from the bitmap by
    	// CustLayoutListViewHandler once it arrives. Otherwise it is laid out now from the given
    	// size and a plain load follows.
    	if ( 0 == oriWidth || 0 == oriHeight)
		{
    		this.loadCustLayoutImage(url,backupUrls,new CustLayoutListViewHandler(this, parent, maxWidth), defaultBmp, failImg);
			
		}else{
			ImageUtil.initLayout(oriWidth, oriHeight, parent, maxWidth);
			this.loadImageWithUrls(url, backupUrls, defaultBmp,failImg);
		}

    }
    
  
    
    public void setDetailImage(final String url,ViewGroup parent,int oriWidth,int oriHeight,int maxWidth,List<String> backupUrls,Bitmap defaultBmp,Bitmap failImg)
    {
    	// Same split as loadListImage, using the detail layout helpers.
    	if ( 0 == oriWidth || 0 == oriHeight)
		{
    		this.loadCustLayoutImage(url,backupUrls,new CustLayoutDetailHandler(this, parent, maxWidth), defaultBmp, failImg);
			
		}else{
			 ImageUtil.initLayoutDetail(oriWidth, oriHeight, parent, maxWidth);
			this.loadImageWithUrls(url, backupUrls, defaultBmp,failImg);
		}
    }

    @Override
    public void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only URL images are affected. One cache reference is returned, but the tag and drawable
	 * stay, and the REUSEURL type lets reloadImageAfterActivityRestart find the URL again.
	 */
	public void recycleFromActivityStop() {
		if (EImageType.EImageType_URL == mImgType) {
			String url = this.getUrl();
			if (url != null) {
				LogUtils.logInfo("ImageViewEx::recycleFromActivityStop", url);
				mImgType = EImageType.EImageType_REUSEURL;
				ImageViewEx.getImageCache().release(url);
			}
		} else if (EImageType.EImageType_ID == mImgType) {
		} else if (EImageType.EImageType_URI == mImgType) {
		}
	}
	
	
	/**
	 * Reloads only a REUSEURL image and only when no task is pending. The tag is cleared first, so
	 * getUrl returns null until the reload sets it again on a cache hit.
	 */
	public  void reloadImageAfterActivityRestart()
	{
		if (EImageType.EImageType_REUSEURL == mImgType) {
			
			String url = (String)this.getTag();
			if( url != null && this.mAsyncTask == null )
			{
				this.setTag(null);
				LogUtils.logInfo("ImageViewEx::reloadImageAfterActivityRestart", url);
				this.loadImage(url);
			}
		} else if (EImageType.EImageType_ID == mImgType) {
		} else if (EImageType.EImageType_URI == mImgType) {
		}
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		// recycleBackgroundImage has an empty body.
		recycleBackgroundImage();
		try {
			 super.setBackgroundDrawable(d);
			 // Only bitmap-backed backgrounds add their size to the static gImgSize counter.
			 if( d != null && d instanceof BitmapDrawable )
			 {
				 addImageSize( ImageUtil.getBitmapSize(((BitmapDrawable)d).getBitmap()));
			 }
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setBackgroundResource(int resid) {
		recycleBackgroundImage();
		try {
			 super.setBackgroundResource(resid);
			 Drawable d = this.getBackground();
			 if( d != null && d instanceof BitmapDrawable )
			 {
				 addImageSize( ImageUtil.getBitmapSize(((BitmapDrawable)d).getBitmap()));
			 }
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// The old URL reference is returned and any load is cancelled first, so a late task result
		// cannot replace this bitmap. The cache is then asked to free this bitmap's size from
		// released entries before it is shown.
		recycleImage();
		cancelLoad();
		mImgType = EImageType.EImageType_IMG;
		
		final int reqSize = ImageUtil.getBitmapSize(bitmap);
		final BitmapRefCache imgCache = this.getImageCache();
		 // Recycles unreferenced bitmaps until at least reqSize bytes are freed, or more when
		 // memSize already exceeds the limit.
		 imgCache.removeOutValues(reqSize);
		try {
			super.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		this.recycleImage();
		cancelLoad();
		mImgType = EImageType.EImageType_IMG;
		mImgUri = null;
		
		// Only bitmap-backed drawables have a measurable size, so other drawables skip the cache
		// trim.
		if( drawable != null && drawable instanceof BitmapDrawable )
		{
			final int reqSize = ImageUtil.getBitmapSize(((BitmapDrawable)drawable).getBitmap());
			final BitmapRefCache imgCache = this.getImageCache();
			// release the out of maxheapSize bitmap.
			imgCache.removeOutValues(reqSize);
		}
		
		try {
			super.setImageDrawable(drawable);

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setImageResource(int rid) {
		// The old reference is returned and the resource id recorded before any running load is
		// cancelled.
		recycleImage();
		mImgType = EImageType.EImageType_ID;
		mImgUri = null;
		mImgResId = rid;
		cancelLoad();

		try {
			super.setImageResource(rid);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		recycleImage();
		mImgType = EImageType.EImageType_URI;
		mImgUri = uri;

		cancelLoad();

		try {
			super.setImageURI(uri);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setMaxHeight(int maxHeight) {
		this.mMaxHeight = maxHeight;
	}

	@Override
	public void setMaxWidth(int maxWidth) {
		this.mMaxWidth = maxWidth;
	}

	public void setUrlRequest(FileDownloader urlRequest) {
		this.urlRequest = urlRequest;
	}

	/**
	 * Bitmaps with references live in mDataMap, and bitmaps whose count has dropped to zero wait
	 * in mReleasedBitmaps, so get can bring them back without reloading. memSize sums the bytes of
	 * both maps, and size() counts entries in both.
	 */
	public static class BitmapRefCache 
	{
		protected static final int DEFAULT_MAX_CAPACITY = 500;
	    /**
	     * 6,000,000 bytes, also used when a constructor is given fewer than 1024 bytes.
	     */
	    protected static final int DEFAULT_MAX_HEAPSIZE = 6000000;
	    private static BitmapRefCache s_cache = null;
	   
	    private BitmapCache mReleasedBitmaps = new BitmapCache(null);// bitmaps with no references left, kept until recycled
	    private BitmapCache mDataMap = new BitmapCache(null);
	    protected transient int memSize = 0;
	    protected transient int maxCapacity;
	    protected transient int maxHeapSize;// max heap size bytes

	    
	    /**
	     * Created on the first call and returned on every later one.
	     */
	    public static BitmapRefCache Instance() {
	    	if (s_cache == null) {
	    		s_cache = new BitmapRefCache();
	    	}
	    	return s_cache;
	    }
	   
	    public BitmapRefCache() {
	        this(DEFAULT_MAX_CAPACITY,DEFAULT_MAX_HEAPSIZE);
	    }

	    /**
	     * @param maxCapacity The maximum number of records to keep in the cache
	     */
	    public BitmapRefCache(int maxCapacity) {
	        this(maxCapacity,DEFAULT_MAX_HEAPSIZE);
	    }
	    
	    /**
	     * A capacity below 1 throws. A byte limit below 1024 falls back to the default, e.g. 512
	     * becomes 6,000,000.
	     */
	    public BitmapRefCache(int capacity,int maxSizeBytes) {
	        
	        if (capacity < 1) {
	            throw new IllegalArgumentException("LRUMap max size must be greater than 1");
	        }
	        maxCapacity = capacity;
	        
	        if( maxSizeBytes < 1024)
	        {
	        	maxSizeBytes = DEFAULT_MAX_HEAPSIZE;
	        }
	        
	        maxHeapSize = maxSizeBytes;
	    }
	    
	    /**
	     * Searches mDataMap first, then the released map, moving a released entry back into
	     * mDataMap. Every hit adds one reference, so each successful get needs a matching release.
	     * A miss returns null and changes no counts.
	     */
	    public Bitmap  get(String key) {
	    	CachedBitmap ret = this.mDataMap.get(key);
	    	if( ret == null )
	    	{
	    		ret = this.mReleasedBitmaps.get(key);
	    		if( ret == null )
	    		{
	    			return null;
	    		}else{
	    			this.mReleasedBitmaps.remove(key);
	    			
	    			 this.mDataMap.put(key, ret);
	    		}
	    	}
	    	
	    	 ret.increaseRefCount();
	    	 LogUtils.logInfo("ImageViewEx", "get key=" + key + ",refCount=" + ret.getRefCount() + ",dataSize=" + this.mDataMap.size() + ",memSize="+this.memSize);
	    	 return ret.getBitmap();
	    	
	    }
	    
	    
	    /**
	     * Anything other than a CachedBitmap counts as 0 bytes.
	     */
	    public int getValueMemSize( Object val )
	    {
	    	if( val == null ) return 0;
	    	if( val instanceof CachedBitmap )
	    	{
	    		return ((CachedBitmap)val).getSizeBytes();
	    	}
	    	return 0;
	    }
	    
	    public boolean isFull()
	    {
	    	// Full once the entries of both maps together reach maxCapacity, or the tracked bytes
	    	// reach maxHeapSize.
	    	return this.size() >= this.maxCapacity || this.memSize >= this.maxHeapSize;
	    }
	    
	    public int  maxHeapSize()
	    {
	    	return maxHeapSize;
	    }
	    
	    
	    public int  maxSize() {
	        return maxCapacity;
	    }
	    
	  
	    public int memSize()
	    {
	    	return memSize;
	    }
	    
	    //put to cache means you won't release it.
	    public Bitmap put(String key, Bitmap elem) throws Exception {

	    	// A new key is stored with one reference for the caller, after trimming released
	    	// bitmaps if the extra entry or its bytes would reach a limit. An existing key may
	    	// only be replaced when its count is 0; otherwise the method throws.
	    	CachedBitmap ret = this.mDataMap.get(key);
	    	if( ret == null )
	    	{
	    		if( (this.size() + 1) >= maxCapacity || (memSize + ImageUtil.getBitmapSize(elem))
	    				 >= maxHeapSize )
	        	{
	        		// put cause out of size
	        		int removeBytes =elem.getRowBytes()*2* elem.getHeight();
	        		// The trim target is rowBytes*2*height. E.g. rowBytes 4000 and height 500 ask
	        		// for 4,000,000 bytes.
	        		this.removeOutValues(removeBytes);
	        		
	        	}
	    		
	    		ret = new CachedBitmap(elem);
	    		ret.increaseRefCount();
	    		this.mDataMap.put(key, ret);
	    		//  update memsize
	    		memSize += this.getValueMemSize(ret);

	    		LogUtils.logInfo("ImageViewEx", "put key=" + key + ",refCount=" + ret.getRefCount() + ",memSize="+this.memSize);
	    	}
	    	else{

	    		Bitmap oldVal = ret.getBitmap();
	    		memSize -= ImageUtil.getBitmapSize(oldVal);
	    		
	    		 memSize += ImageUtil.getBitmapSize(elem);
	    		int oldRefCount = ret.getRefCount();
	    		//if old referenece > 0 ,then we should not put key.
	    		if( oldRefCount != 0 )
	    		{
	    			throw  new Exception("BUG,should not put key="+key);
	    		}
	    		// The replaced bitmap is recycled and the entry takes one reference for the
	    		// caller, matching a new put.
	    		oldVal.recycle();
	    		
	    		ret.increaseRefCount();
	    		ret.setBitmap(elem);
	    		
	    		
	    	}
	    	
	    	return elem;
	    }
	    
	    
	    /**
	     * Drops one reference to the bitmap; once none are left it moves to the
	     * released map, or is recycled when the cache is full.
	     * 
	     * @param key
	     */
	    public void  release(String key) 
	    {
	    	// For a live entry, one reference is dropped. At zero the entry moves to the released
	    	// map, or is recycled and its bytes subtracted if the cache is full. A key found only
	    	// in the released map is recycled at once. Example: two views each get the same URL,
	    	// giving count 2; the first release leaves 1, the second moves it.
	    	CachedBitmap val = this.mDataMap.get(key);
	    	if( val == null )
	    	{
	    		CachedBitmap tp = this.mReleasedBitmaps.get(key);
	    		if( tp != null )
	    		{
	    			// remove MemSize 
	    			memSize -= this.getValueMemSize(tp);
				    //recycle
				    tp.getBitmap().recycle();
				    
				    LogUtils.logError("imageView", "release  key = "+key);
					 this.mReleasedBitmaps.remove(key);
				  
	    		}
	    	}
	    	else{
	    		val.decreaseRefCount();
	    		LogUtils.logInfo("ImageViewEx", "release key=" + key + ",refCount=" + val.getRefCount() + ",dataSize=" + this.mDataMap.size() + ",memSize="+this.memSize);
	    		if( val.getRefCount() == 0 )
	    		{
	    			// Moving between maps changes neither size() nor memSize, since both cover the
	    			// two maps.
	    			if( !this.isFull() )
	        		{
	    				this.mDataMap.remove(key);
	    				LogUtils.logInfo("ImageViewEx", "remove full key=" + key + ",refCount=" + val.getRefCount() + ",dataSize=" + this.mDataMap.size() + ",memSize="+this.memSize);
	    				
						this.mReleasedBitmaps.put(key,val);
	        		}else{
	        			//here we should remove reference and recycle bitmap
	        			this.mDataMap.remove(key);

	        			memSize -= this.getValueMemSize(val);
	        			LogUtils.logInfo("ImageViewEx", "remove key=" + key + ",refCount=" + val.getRefCount() + ",dataSize=" + this.mDataMap.size() + ",memSize="+this.memSize);
	        			Bitmap bmp = val.getBitmap();
	        			bmp.recycle();
	   				 	
	        		}
	    		}
	    	}
	      
	    }
	    
	    
	    /**
	     * If freeing decreaseSize would still leave memSize over the limit, the excess is added.
	     * E.g. memSize 7,000,000, limit 6,000,000, request 500,000: 6,500,000 is over the limit,
	     * so the target becomes 1,500,000. Only released entries are freed, in key-iterator order.
	     */
	    protected void removeOutValues( int decreaseSize )
	    {
	    	if( this.memSize - decreaseSize > this.maxHeapSize )
			{
				decreaseSize += this.memSize - this.maxHeapSize;
			}
	    		
	    	Iterator<String> itern = this.mReleasedBitmaps.keyIterator();
	    	List<String> outKeys = new ArrayList<String>();
	    	int freedSize = 0;
	    
	    	// recycle released bitmaps until enough bytes are freed
	    	if( itern != null )
	    	{
	    		while ( itern.hasNext() && freedSize < decreaseSize )
	    		{
	    			String key = itern.next();
	    			 CachedBitmap val = this.mReleasedBitmaps.peek(key);
	    			 freedSize += ImageUtil.getBitmapSize(val.getBitmap());
	    			outKeys.add(key);

	    			val.getBitmap().recycle();
	    			LogUtils.logError("imageView", "removeOutValues,url = "+key);
	    		}
	    	}

	      Iterator<String> itr = outKeys != null?outKeys.iterator():null;
	      if( itr != null )
	      {
	    	  // Keys are removed in a second pass, so the released map is not changed while its
	    	  // key iterator is walking it.
	    	  while( itr.hasNext() )
	    	  {
	    		  String key = itr.next();
	    			 this.mReleasedBitmaps.remove(key);
	    	  }
	    	  
	      }
	      
	      // Subtracts exactly what was recycled, which may exceed the target because a whole
	      // bitmap is always freed.
	      memSize -= freedSize;
	     
	    }
	    
		public int   size() {
	        return this.mDataMap.size() + this.mReleasedBitmaps.size();
	    }
	    
	}

	/**
	 * Receives the bitmap so the parent layout can be sized to it. loadCustLayoutImage calls it on
	 * a cache hit before showing the image, and also passes it to BitmapLoadTask.
	 */
	public interface  CustLayoutHandler {
		
		/**
		 * Called with the loaded bitmap so the layout can be sized to it.
		 * @param bmp
		 */
		public void layout(Bitmap bmp);

	}

	/**
	 * Sizes the parent with ImageUtil.initLayoutDetail from the bitmap and the width bound.
	 */
	public static class CustLayoutDetailHandler implements CustLayoutHandler{
		
		int maxWidth;
		final ViewGroup layout;
		final ImageViewEx detailImage;

		public CustLayoutDetailHandler( ImageViewEx detailImage,ViewGroup layout,int maxWidth ) {
			this.maxWidth =  maxWidth;
			this.layout = layout;
			this.detailImage = detailImage;
			
		}


		@Override
		public void layout(Bitmap bmp) {
			ImageUtil.initLayoutDetail(bmp,layout,maxWidth);
		}

	}

	/**
	 * Sizes the parent with ImageUtil.initLayout from the bitmap and the width bound.
	 */
	public static class CustLayoutListViewHandler implements CustLayoutHandler{

		
		int maxWidth;
		final ViewGroup layout;
		final ImageViewEx listImage;

		public CustLayoutListViewHandler( ImageViewEx listImage,ViewGroup layout,int maxWidth ) {
			this.maxWidth =  maxWidth;
			this.layout = layout;
			this.listImage = listImage;
		}


		@Override
		public void layout(Bitmap bmp) {
			ImageUtil.initLayout(bmp,layout,maxWidth);
		}

	}

	/**
	 * The source of the current image. REUSEURL marks a URL image whose reference was dropped at
	 * activity stop, while its URL stays in the tag for reloading.
	 */
	public enum EImageType {
		EImageType_IMG(0),
		EImageType_ID(1),
		EImageType_URI(2),
		EImageType_URL(3),
		EImageType_DEFAULTIMG(4),
		EImageType_REUSEURL(5);
		
		int type;
		
		EImageType( int type )
		{
			this.type = type;
		}
	}

}
