/*
 * Keeps a list's child views for reuse. fillActiveViews records the on-screen children by index
 * from a first position, and getActiveView hands each back once. reclaimActiveViews moves the
 * views not taken into per-type scrap piles, which getScrapView draws from. setViewTypeCount must
 * run before any scrap method, since it makes the piles. Views with a negative type are not
 * recycled: type -2 is left alone, and other negative types go to the list's removeUnrecycled
 * methods.
 */
package unnamed;

import android.view.View;

import com.obrilia.android.ui.internal.HP_AbsListView;

import java.util.ArrayList;

public class RecycleBin {
   final HP_AbsListView listView;
   private ScrapListener scrapListener;
   /**
    * Indexed by position minus firstActivePosition. The array only grows, and its length also caps
    * each scrap pile in pruneScrapViews.
    */
   private View[] activeViews;
   private int firstActivePosition;
   private int viewTypeCount;
   private ArrayList<View>[] scrapViews;
   /**
    * Alias of scrapViews[0], used directly when there is a single view type.
    */
   private ArrayList<View> unsortedScrapViews;

   /**
    * forceLayout marks each scrapped view to be laid out again when it is reused.
    */
   public void markChildrenDirty() {
      int i;
      ArrayList<View> scrap;
      int count;
      if(this.viewTypeCount == 1) {
         scrap = this.unsortedScrapViews;
         count = scrap.size();

         for(i = 0; i < count; ++i) {
            scrap.get(i).forceLayout();
         }
      } else {
         i = this.viewTypeCount;

         for(int type = 0; type < i; ++type) {
            ArrayList<View> scrapViews = this.scrapViews[type];
            count = scrapViews.size();

            for(int j = 0; j < count; ++j) {
               scrapViews.get(j).forceLayout();
            }
         }
      }

   }

   public void fillActiveViews(int childCount, int firstActivePosition) {
      HP_AbsListView.LayoutParams ep;
      // The array grows to childCount but never shrinks. Slots are written only for children whose
      // layout params exist and whose type is not -2; other slots keep what they held.
      if(this.activeViews.length < childCount) {
         this.activeViews = new View[childCount];
      }

      this.firstActivePosition = firstActivePosition;
      View[] activeViews = this.activeViews;

      for(int i = 0; i < childCount; ++i) {
         View child = this.listView.getChildAt(i);
         ep = (HP_AbsListView.LayoutParams)child.getLayoutParams();
         if(ep != null && ep.viewType != -2) {
            activeViews[i] = child;
         }
      }

   }

   /**
    * A recyclable view is prepared by the list, added to the pile for its type, and then reported
    * to the listener.
    */
   public void addScrapView(View scrap) {
      HP_AbsListView.LayoutParams lp = (HP_AbsListView.LayoutParams)scrap.getLayoutParams();
      // A view with no layout params is ignored.
      if(lp != null) {
         int viewType = lp.viewType;
         if(!this.shouldRecycleViewType(viewType)) {
            if(viewType != -2) {
               HP_AbsListView.removeUnrecycledScrapView(this.listView, scrap, false);
            }

         } else {
            if(this.viewTypeCount == 1) {
               HP_AbsListView.prepareScrapView(this.listView, scrap);
               this.unsortedScrapViews.add(scrap);
            } else {
               HP_AbsListView.prepareScrapView(this.listView, scrap);
               this.scrapViews[viewType].add(scrap);
            }

            if(this.scrapListener != null) {
               this.scrapListener.onMovedToScrapHeap(scrap);
            }

         }
      }
   }

   /**
    * Makes one scrap pile per view type of the adapter; the first pile is unsortedScrapViews.
    */
   @SuppressWarnings("unchecked")
   public void setViewTypeCount(int viewTypeCount) {
      ArrayList<View>[] scrapViews = new ArrayList[viewTypeCount];
      for(int i = 0; i < viewTypeCount; ++i) {
         scrapViews[i] = new ArrayList<View>();
      }
      this.viewTypeCount = viewTypeCount;
      this.unsortedScrapViews = scrapViews[0];
      this.scrapViews = scrapViews;
   }

   public void setScrapListener(ScrapListener scrapListener) {
      this.scrapListener = scrapListener;
   }

   public boolean shouldRecycleViewType(int viewType) {
      return viewType >= 0;
   }

   public RecycleBin(HP_AbsListView listView) {
      this.listView = listView;
      activeViews = new View[0];
   }

   /**
    * Each slot is handed out once and then nulled; e.g. with firstActivePosition 10, position 12
    * reads slot 2, and a second call for 12 gets null.
    */
   public View getActiveView(int position) {
      int index = position - this.firstActivePosition;
      View[] activeViews = this.activeViews;
      if(index >= 0 && index < activeViews.length) {
         View match = activeViews[index];
         activeViews[index] = null;
         return match;
      } else {
         return null;
      }
   }

   public void clearScrap() {
      int i;
      ArrayList<View> scrap;
      int count;
      int i1;
      if(this.viewTypeCount == 1) {
         scrap = this.unsortedScrapViews;
         count = scrap.size();

         for(i1 = 0; i1 < count; ++i1) {
            // Removing from the end, e.g. indices 2, 1, 0 for three views, avoids shifting the
            // remaining entries.
            View scrapView = scrap.remove(count - 1 - i1);
            HP_AbsListView.removeClearedScrapView(this.listView, scrapView, false);
         }
      } else {
         i = this.viewTypeCount;

         for(i1 = 0; i1 < i; ++i1) {
            ArrayList<View> typedScrap = this.scrapViews[i1];
            count = typedScrap.size();

            for(int j = 0; j < count; ++j) {
               View scrapView = typedScrap.remove(count - 1 - j);
               HP_AbsListView.removeClearedTypedScrapView(this.listView, scrapView, false);
            }
         }
      }

   }

   public View getScrapView(int position) {
      if(this.viewTypeCount == 1) {
         ArrayList<View> view = this.unsortedScrapViews;
         int type = view.size();
         // With a single type, the most recently scrapped view comes back first.
         return type <= 0?null:view.remove(type - 1);
      } else {
         View scrap = null;
         int itemType = this.listView.adapter.getItemViewType(position);
         // An adapter type outside the piles gives null rather than an index error.
         if((itemType < 0) || (itemType >= this.scrapViews.length)){
        	 return scrap;
         }
         
         ArrayList<View> typedScrap = this.scrapViews[itemType];
         int scrapCount = typedScrap.size();
         if(scrapCount > 0) {
            scrap = typedScrap.remove(scrapCount - 1);
         }

         return scrap;
      }
   }

   public void reclaimActiveViews() {
      boolean hasListener = false;
      boolean multipleScraps = false;
      View[] activeViews = this.activeViews;
      if(scrapListener != null) {
    	  hasListener = true;
      }
      if(this.viewTypeCount > 1) {
    	  multipleScraps = true;
      }

      // Starts as pile 0, the only pile when there is one type; with several types it is replaced,
      // view by view, by the pile for that view's type.
      ArrayList<View> scrapViews = this.unsortedScrapViews;

      for(int i = activeViews.length - 1; i>=0; --i) {
         View victim = activeViews[i];
         if(victim != null) {
            // Layout params are non-null here because fillActiveViews stores only views that have
            // them.
            HP_AbsListView.LayoutParams lp = (HP_AbsListView.LayoutParams)victim.getLayoutParams();
            int whichScrap = lp.viewType;
            activeViews[i] = null;
            if(!this.shouldRecycleViewType(whichScrap)) {
               if(whichScrap != -2) {
                  HP_AbsListView.removeUnrecycledActiveView(this.listView, victim, false);
               }
            } else {
               if(multipleScraps) {
                  scrapViews = this.scrapViews[whichScrap];
               }

               HP_AbsListView.prepareScrapView(this.listView, victim);
               scrapViews.add(victim);
               if((hasListener)) {
                  this.scrapListener.onMovedToScrapHeap(victim);
               }
            }
         }
      }

      // Pruning runs after reclaiming, so no pile ends up larger than the number of active slots.
      this.pruneScrapViews();
   }

   /**
    * Applied to both scrap and active views, so every held view gets the same drawing cache
    * background colour.
    */
   public void setCacheColorHint(int color) {
      int i;
      ArrayList<View> scrap;
      int count;
      if(this.viewTypeCount == 1) {
         scrap = this.unsortedScrapViews;
         count = scrap.size();

         for(i = 0; i < count; ++i) {
            scrap.get(i).setDrawingCacheBackgroundColor(color);
         }
      } else {
         i = this.viewTypeCount;

         for(int type = 0; type < i; ++type) {
            ArrayList<View> typedScrap = this.scrapViews[type];
            count = typedScrap.size();

            for(int j = 0; j < count; ++j) {
               typedScrap.get(j).setDrawingCacheBackgroundColor(color);
            }
         }
      }

      View[] activeViews = this.activeViews;
      int activeCount = activeViews.length;

      for(i = 0; i < activeCount; ++i) {
         View view = activeViews[i];
         if(view != null) {
            view.setDrawingCacheBackgroundColor(color);
         }
      }

   }

   private void pruneScrapViews() {
      int maxViews = this.activeViews.length;
      int viewTypeCount = this.viewTypeCount;
      ArrayList<View>[] scrapViews = this.scrapViews;

      for(int i = 0; i < viewTypeCount; ++i) {
         ArrayList<View> scrapPile = scrapViews[i];
         int size = scrapPile.size();
         // E.g. 5 active slots and a pile of 8 give 3 extras, removed from indices 7, 6 and 5; a
         // negative count removes nothing.
         int extras = size - maxViews;
         int index = size - 1;

         for(int j = 0; j < extras; ++j) {
            HP_AbsListView.removePrunedScrapView(this.listView, scrapPile.remove(index--), false);
         }
      }

   }
}
