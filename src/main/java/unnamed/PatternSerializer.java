/*
 * Turns a list of pattern cells into a string of cell indexes, one per cell, in drawing order.
 */
package unnamed;

import java.util.List;

public class PatternSerializer{   
  
      public PatternSerializer() {   
      }   
     
      /**  
       * 把pattern对象转换成字符串  
       *  
       * @param pattern pattern  
       * @return Pattern对象序列化后的字符串  
       */  
      public static String encodePattern(List<PatternCell> pattern) {
          if (pattern == null) {   
              return "";   
          }   
          int length = pattern.size();   
          byte[] bytes = new byte[length];   
          for (int i = 0; i < length; i++) {   
              PatternCell c = pattern.get(i);   
              // The index is row * 3 + column on a three-column grid, so row 1, column 2 gives 5.
              bytes[i] = (byte) (c.getRow() * 3 + c.getColumn());   
          }
          return bytesToString(bytes);
      }
      
      /**
       * Appends each byte as its decimal number with no separator, e.g. bytes 0, 4, 8 give "048";
       * an empty pattern gives "".
       */
      public static final String bytesToString(byte[] bb){
    	  StringBuffer buffer = new StringBuffer();
    	   for(int i=0;i<bb.length;i++){
    		     buffer.append(bb[i]);
    		   }
    	   return buffer.toString();  
    	 }

}
