package com.telnotix.mxGPUI_Service;

/**
 * Define operation result of MxGPUI_Server
 * 1) A result can have only 1 status
 * 2) If the status is FAIL, any other information should be ignored
 * 3) For FAIL case, the error message can be assigned into content[2]
 *
 */
public class MxGPUI_Result implements Printable 
{
   
   public MxGPUI_ResultStatus status;
   public Object[] content;
   public int size;
   
   @Override
   public String toString()
   {
      String ret = "\n";
      
      if (status == MxGPUI_ResultStatus.RESULT)
      {
         for (Object ob : content)
         {
            ret += "RESULT:";
            ret += ((Printable)ob).toString() + "\n";
         }
      }
      else if (status == MxGPUI_ResultStatus.FAIL)
      {
         // For FAIL, content must have at least three items.
         ret += content[2] + "\n";
      }
      else if (status == MxGPUI_ResultStatus.SUCCESS)
      {
         ret += "SUCCESS\n";
      }
      return ret;
   }
}
