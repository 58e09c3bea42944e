/*
 * Implements the echo service by returning each message unchanged.
 */
package com.telnotix.mxGPUI_Service;

/**
 * Implementation of {@link MxGPUI_Service}.
 * 
 */
public class MxGPUI_ServiceImpl implements MxGPUI_Service
{
   @Override
   public String echo(String message)
   {
      return message;
   }
}
