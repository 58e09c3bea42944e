package com.telnotix.mxGPUI_Service;

/**
 * MxGPUI_Service interface.
 * 
 */
public interface MxGPUI_Service {

   /**
    * Echo back the same text.
    * 
    * @param message The text to echo back.
    * @return The echoed text.
    */
   String echo(String message);
}
