/*
 * Three ways a drawn pattern can be displayed, each described on its constant.
 */
package unnamed;

public enum PatternDisplayMode {   
    /**  
     * 正确的pattern  
     */  
    Correct,   
 
    /**  
     * 动态表示pattern  
     */  
    Animate,   
 
    /**  
     * 错误的pattern  
     */  
    Wrong   
}
