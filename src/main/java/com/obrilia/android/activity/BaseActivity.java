/*
 * Ties activity lifecycle callbacks to an activity registry, page statistics, app
 * foreground/background broadcasts and ImageViewEx bitmap recycling. The public static base*
 * helpers take any Activity, and BaseActivity's own lifecycle overrides call them. onStop walks
 * the content view and recycles each ImageViewEx it reaches, onRestart walks it again to reload
 * them, and onDestroy does a last pass that also pulls rows out of list widgets. Foreground state
 * is shared through ApplicationHelper's background flag: baseOnStop sets it and broadcasts when
 * the app leaves, and baseOnResume clears it and broadcasts the return.
 */
package com.obrilia.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obrilia.android.core.AZusBaseAdapter;
import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.image.ImageViewEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import unnamed.IntentActions;
import unnamed.StatisticsHelper;

/**
 * 需要回收ImageViewEx的activity需要继承此activity
 */
public class BaseActivity extends Activity {
	/**
	 * Bundle key that onSaveInstanceState sets to true, so onCreate can tell a restored instance
	 * from a fresh launch.
	 */
	private final static String ONSAVEINSTANCESTATE = "onSaveInstanceState";
    /**
     * Becomes true only at the end of onDestroy; read through isActivityDestroyed.
     */
    private boolean bFinished;
    /**
     * When false, onStop skips baseOnStop, so this activity never sets the background flag or
     * sends the background broadcast.
     */
    public boolean isStartLock = true;

    /**
     * Registers the activity in BaseActivityManager under its class name and records the page; it
     * is static so any Activity can call it from its own onCreate.
     */
    public static void baseOnCreate(Activity activity) {
        BaseActivityManager.getInstance().put(activity);
        StatisticsHelper.trackPage(activity.getClass().getName());
    }
    
    /**
     * Undoes baseOnCreate: it drops this instance from the registry and closes the page record
     * keyed by the same class name.
     */
    public static void baseOnDestroy(Activity activity) {
        String pageId = activity.getClass().getName();

        BaseActivityManager baseActivityManager = BaseActivityManager.getInstance();
        if (baseActivityManager != null) {
            baseActivityManager.remove(activity);
        }

        StatisticsHelper.destroyPage(pageId);
    }

    public static void baseOnPause(Activity activity) {
        String pageId = activity.getClass().getName();

        StatisticsHelper.leavePage(pageId);
    }

    /**
     * Enters the page, and if the app was marked as backgrounded, clears the flag before
     * broadcasting the foreground action locally, so only the first activity resumed after a
     * return sends it.
     */
    public static void baseOnResume(Activity activity) {
        String pageId = activity.getClass().getName();

        StatisticsHelper.enterPage(pageId);

        if (ApplicationHelper.getBackgroundState()) {
            ApplicationHelper.setBackgroundState(false);
            Intent intent = new Intent(IntentActions.appForegroundAction);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }
    
    /**
     * Acts only when the front task's top activity belongs to another package. getShortClassName
     * strips the package prefix when a class lies inside its own package, which is why one
     * compared name starts with a dot; if the top activity matches either name, no flag is set and
     * no broadcast is sent, and baseOnResume then sends no foreground broadcast either.
     */
    public static void baseOnStop(Activity activity) {
		if (ApplicationHelper.isApplicationBroughtToBackground()) {
			final String camera = "com.android.camera.Camera";
			final String oppo = ".app.Gallery";

			final String topActivityName = ApplicationHelper.getTopActivityName();
			final boolean fromCamera = camera.equals(topActivityName) || oppo.equals(topActivityName);

			if (!fromCamera) {
				ApplicationHelper.setBackgroundState(true);
				Intent intent = new Intent(IntentActions.appBackgroundAction);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			}
		}
	}
    
	/**
	 * Recursively recycles ImageViewEx views under parent. Plain groups are descended into, while
	 * list widgets get special handling because their rows come from an adapter: header rows are
	 * walked directly, and item rows are reached through the AZusBaseAdapter's tracked views.
	 */
	public static void recycleImageViewEx(final ViewGroup parent) {
		final int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = parent.getChildAt(i);
			if (ViewGroup.class.isInstance(view)) {
				if (view instanceof AbsListView) {
					if (view instanceof ListView) {
						ListView listView = (ListView) view;
						int cnt = listView.getChildCount();
						int headerViewsCount = listView.getHeaderViewsCount();
						// Caps the direct walk at the header count, e.g. 7 attached children with
						// 2 headers visits only children 0 and 1.
						if (cnt > headerViewsCount) {
							cnt = headerViewsCount;
						}
						View vv = null;
						for (int k = 0; k < cnt; k++) {
							vv = listView.getChildAt(k);
							if (vv instanceof ViewGroup) {
								// 递归回收
								recycleImageViewEx((ViewGroup) vv);
							} else if (vv instanceof ImageViewEx) {
								((ImageViewEx) vv).recycleFromActivityStop();
							}
						}
					}
					// 清空缓存
					ListAdapter listAdapter = null;
					listAdapter = ((AbsListView) view).getAdapter();
					// ListView wraps its adapter when headers or footers exist, so it is unwrapped
					// to reach the AZusBaseAdapter that records created rows.
					if (listAdapter instanceof HeaderViewListAdapter) {
						listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
					}
					if (listAdapter != null && listAdapter instanceof AZusBaseAdapter) {
						AZusBaseAdapter baseAdapter = (AZusBaseAdapter) listAdapter;
						Set<View> viewSet = baseAdapter.getViewItems();
						Iterator<View> iter = viewSet.iterator();

						while (iter.hasNext()) {
							View v = iter.next();
							if (v instanceof ViewGroup) {
								// ViewGroup没有被destroy，只能通过父节点回收
								recycleImageViewEx((ViewGroup) v);
							} else if (v instanceof ImageViewEx) {
								((ImageViewEx) v).recycleFromActivityStop();
							}
						}
						// Clearing after the pass means the next onStop walks only rows handed out
						// since; rows that stay in use are added back when getView returns them
						// again.
						baseAdapter.clearViewItems();
					}
				} else {
					// 递归回收
					recycleImageViewEx((ViewGroup) view);
				}
			} else if (ImageViewEx.class.isInstance(view)) {
				((ImageViewEx) view).recycleFromActivityStop();
			}
		}
	}

	/**
	 * Counterpart of the recycle walk, run from onRestart: it asks every ImageViewEx in the tree
	 * to reload. It treats list widgets like any group, so only rows currently attached as
	 * children are reached.
	 */
	public static void reloadViewGroupImage(final ViewGroup view) {
		final int count = view.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = view.getChildAt(i);
			if (ViewGroup.class.isInstance(v)) {
				reloadViewGroupImage((ViewGroup) v);
			} else if (ImageViewEx.class.isInstance(v)) {
				((ImageViewEx) v).reloadImageAfterActivityRestart();
			}
		}
	}

    protected void onCreate(Bundle savedInstanceState) {
    	
    	// Statistics are set up before super.onCreate and before baseOnCreate calls trackPage;
    	// onDestroy calls uninit.
    	StatisticsHelper.init(getApplicationContext());
    	
    	super.onCreate(savedInstanceState);
        bFinished=false;
        baseOnCreate(this);
        if (savedInstanceState != null) {
            final boolean isSaved = savedInstanceState.getBoolean(ONSAVEINSTANCESTATE, false);
            if (isSaved) {
            }
        }
    }
    
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
        baseOnDestroy(this);
        
        // android.R.id.content is the frame that holds the layout given to setContentView.
        final ViewGroup layout = (ViewGroup)findViewById(android.R.id.content);        
        // The destroy pass uses the reclaimViews variant, so active and scrap rows held by list
        // widgets are recycled too, not only header rows.
        recycleImageViewEx2(layout);
        
        StatisticsHelper.uninit();
        
    	super.onDestroy();
        bFinished=true;
    }
              
    protected void onPause() {
        super.onPause();
        baseOnPause(this);
    }
       
    protected void onResume() {
        super.onResume();
        baseOnResume(this);
    }
    
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(ONSAVEINSTANCESTATE, true);
        }
    }
    
    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
        final ViewGroup layout = (ViewGroup)findViewById(android.R.id.content);
        
        // 先回收，再检查cache
        recycleImageViewEx(layout);
        
        // The cache check runs only when another package's activity is on top, and after the
        // recycle above; its argument is 5*1024*1024 = 5,242,880.
        if (ApplicationHelper.isApplicationBroughtToBackground()) {
        	// activity退后台时检查cache
        	ImageViewEx.checkCacheAndRecycle(5*1024*1024);
        }
        
        if(isStartLock) {
        	baseOnStop(this);
        }
    }
    
    protected void onRestart() {
        super.onRestart();
        final ViewGroup layout = (ViewGroup)findViewById(android.R.id.content);
        // Reloads the images that onStop recycled.
        reloadViewGroupImage(layout);
    }
        
    /**
     * Hides the soft keyboard through the focused view's window token; does nothing when no view
     * has focus.
     */
    protected void hideKeyBoard() {
		View focusView = getCurrentFocus();
		if (null != focusView) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}

	public void invalidate(Object... args) {
	}

    public boolean isActivityDestroyed(){
        return bFinished;
    }
    
    /**
     * Destroy-time walk. For each AbsListView, reclaimViews moves its child and scrap views into
     * viewSet, and each is recycled recursively; a ListView then also gets the same header walk as
     * recycleImageViewEx. Unlike that method it neither reads nor clears the adapter's tracked
     * views.
     */
    void recycleImageViewEx2(final ViewGroup parent) {
		final int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = parent.getChildAt(i);
			if (ViewGroup.class.isInstance(view)) {
				if (view instanceof AbsListView) {
					AbsListView absListView = (AbsListView) view;
					ArrayList<View> viewSet = new ArrayList<View>();
					absListView.reclaimViews(viewSet);
					Iterator<View> iter = viewSet.iterator();
					while (iter.hasNext()) {
						View v = iter.next();
						if (v instanceof ViewGroup) {
							// ViewGroup没有被destroy，只能通过父节点回收
							recycleImageViewEx2((ViewGroup) v);
						} else if (v instanceof ImageViewEx) {
							((ImageViewEx) v).recycleFromActivityStop();
						}
					}
					if (view instanceof ListView) {
						ListView listView = (ListView) view;
						int cnt = listView.getChildCount();
						int headerViewsCount = listView.getHeaderViewsCount();
						if (cnt > headerViewsCount) {
							cnt = headerViewsCount;
						}
						View vv = null;
						for (int k = 0; k < cnt; k++) {
							vv = listView.getChildAt(k);
							if (vv instanceof ViewGroup) {
								// 递归回收
								recycleImageViewEx2((ViewGroup) vv);
							} else if (vv instanceof ImageViewEx) {
								((ImageViewEx) vv).recycleFromActivityStop();
							}
						}
					}
				} else {
					// 递归回收
					recycleImageViewEx2((ViewGroup) view);
				}
			} else if (ImageViewEx.class.isInstance(view)) {
				((ImageViewEx) view).recycleFromActivityStop();
			}
		}
	}
    
    public boolean isStartLock() {
		return isStartLock;
	}

	/**
	 * 是否在onStop中处理应用退后台
	 * @param isStartLock
	 */
	public void setStartLock(boolean isStartLock) {
		this.isStartLock = isStartLock;
	}
}
