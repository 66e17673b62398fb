/*
 * Callbacks for drawing a pattern: its start, each added cell, the finished pattern and clearing.
 * Cells are passed as lists of PatternCell.
 */
package unnamed;

import java.util.List;

public interface PatternListener {   
        /**  
         * 当一个pattern被选择之后的回调函数  
         *  
         * @param pattern 被选中cell的列表  
         */  
        void onPatternDetected(List<PatternCell> pattern);   
        
        void onPatternStart();   
  
        void onPatternCleared();   
  
        void onPatternCellAdded(List<PatternCell> pattern);   
    }
