/*
 * Talks to a host's CIM server over HTTPS using CIM-XML. It authenticates with a CIM service
 * ticket that vCenter issues for the parent host. updateParentGPU enumerates the instances of one
 * CIM class and copies each instance's vfnum and object path onto the matching GPUs of the parent
 * host, marking their VFs valid or invalid. submitNewConfiguration requests a VF count for a given
 * instance path and confirms it. Each operation opens its own client through getClient and closes
 * it before returning.
 */
package com.telnotix.mxGPUI_Service;

import com.vmware.vim25.HostServiceTicket;
import com.vmware.vim25.RuntimeFaultFaultMsg;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.UnsignedInteger32;
import javax.security.auth.Subject;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.client.UserPrincipal;
import javax.wbem.client.WBEMClient;
import javax.wbem.client.WBEMClientFactory;

public class Mxgpui_CIM
{
   private static final String WBEMCLIENT_FORMAT = "CIM-XML";
   private static final Mxgpui_Connection conn = new Mxgpui_Connection();
   private HostServiceTicket ticket;
   private Mxgpui_Host parent;
   /**
    * This is the port of the HTTPS base URL built in cimBaseUrl.
    */
   private int cimport=5989;
   private String namespace = "amdgpuv/cimv2";
   private String classname = "AMDGPUV_CIM";
   
   public Mxgpui_CIM(Mxgpui_Host parent)
      throws RuntimeFaultFaultMsg
   {
      this.parent = parent;
   }
   
   /**
    * The requested count is sent as the single property-list entry, formatted as decimal text, so
    * vfnum 4 sends "4". The method returns true only if the returned instance's vfnum property
    * equals the requested value.
    */
   public boolean submitNewConfiguration (CIMObjectPath path, int vfnum)
         throws WBEMException, RuntimeFaultFaultMsg
   {
      WBEMClient wClient = getClient();
      String[] propList = new String[1];
      propList[0] = String.format("%d", vfnum);
      CIMInstance instance = wClient.getInstance(path, true, true, propList);
      // The client is closed before the property is read, and the instance fetched above already
      // holds the values.
      wClient.close();
      
      int vfnum1 = ((UnsignedInteger32) instance.getProperty("vfnum").getValue()).intValue();
      if (vfnum1 != vfnum) return false;
      
      return true;
   }
   
   public void updateParentGPU()
      throws WBEMException, RuntimeFaultFaultMsg
   {
      // The path names the class in its namespace, so the enumeration returns every instance of
      // that class on this host.
      CIMObjectPath path = this.getObjectPath(cimBaseUrl());
      
      String host_device_id=null;
      int vfnum=0;
      
      WBEMClient wClient = getClient();
      
      CloseableIterator<CIMInstance> mlist=null;
      try {
         mlist = wClient.enumerateInstances(path, true, true, true, null);
      }
      catch (WBEMException e)
      {
         // If the enumeration fails, the GPUs are left unchanged and only a log line is written.
         // No exception reaches the caller.
         conn.getLogger().info("CIM can't be connected");
         wClient.close();
         return;
      }
      
      while (mlist.hasNext())
      {
         CIMInstance instance = mlist.next();
         
         // Matching is by substring: a GPU matches when its PF id contains the instance's
         // device_id, so one instance may update several GPUs.
         host_device_id = instance.getObjectPath().getKey("device_id").getValue().toString();
         
         for (Mxgpui_GPU gpu: this.parent.getGpulist())
         {
            if (gpu.getPf().getId().indexOf(host_device_id) != -1)
            {
               vfnum = ((UnsignedInteger32)instance.getProperty("vfnum").getValue()).intValue();
               for (int i=0; i<gpu.getVflist().size(); i++)
               {
                  // For example, vfnum 2 with four VFs marks indices 0 and 1 valid and indices 2
                  // and 3 invalid.
                  if (i < vfnum)
                     gpu.getVflist().get(i).setValid(true);
                  else
                     gpu.getVflist().get(i).setValid(false);
               }
               gpu.setVfnum(vfnum);
               gpu.setObjpath(instance.getObjectPath());
            }
         }
      }
      mlist.close();
      wClient.close();
   }
   
   private CIMObjectPath getObjectPath(URL base)
   {
      // The path text is the base URL, then the namespace, then ":", then the class name.
      return new CIMObjectPath(base.toString() + this.namespace + ":" + this.classname);
   }
   
   private WBEMClient getClient()
         throws RuntimeFaultFaultMsg
   {
      // Use the WBEMClientFactory...
      WBEMClient wClient = WBEMClientFactory.getClient(WBEMCLIENT_FORMAT);
      Subject subject = new Subject();
      // A new ticket is acquired on every call and replaces the stored one. Its session id serves
      // as both the principal name and the password.
      ticket = conn.getVimPort().acquireCimServicesTicket(this.parent.getMor());
      subject.getPrincipals().add(new UserPrincipal(ticket.getSessionId()));
      PasswordCredential cred = new PasswordCredential(ticket.getSessionId());
      subject.getPrivateCredentials().add(cred);
      try 
      {
         // A failed initialize is only logged, and the uninitialized client is still returned.
         wClient.initialize(getObjectPath(cimBaseUrl()), subject,
            new Locale[]{new Locale("en")});
      } 
      catch (WBEMException e) 
      {
         conn.getLogger().info("WBEM Client error");
      }
      return wClient;
   }
   
   private URL cimBaseUrl()
   {
      URL base = null;
      try
      {
         base = new URL("https", this.parent.getName(), this.cimport, "/");
      }
      catch (MalformedURLException e)
      {
         conn.getLogger().info("CIM base addr error");
      }
      
      // Returns null when the probe in check fails.
      return check(base) ? base : null;
   }
   
   private boolean check(URL url)
   {
      boolean ok = false;
      try
      {
         // Returns true unless openConnection throws IOException.
         url.openConnection();
         ok=true;
      }
      catch (IOException e)
      {
         conn.getLogger().info("CIM port can't connect");
      }
      return ok;
   }
   
   //--------------------------------------------------------------------
   // Internal class for handling long passwords
   public static class PasswordCredential extends javax.wbem.client.PasswordCredential 
   {
      private final String longPassword;

      public PasswordCredential(String password) 
      {
         super("fake password");
         this.longPassword = password;
      }

      /**
       * Overridden so the client reads the stored session id rather than the string given to the
       * superclass.
       */
      public char[] getUserPassword() 
      {
         return longPassword.toCharArray();
      }
   }
   
}
