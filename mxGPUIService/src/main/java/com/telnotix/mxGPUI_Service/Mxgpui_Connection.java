/*
 * Keeps one shared vSphere web-service connection in static fields. init builds a VimPortType and
 * fetches ServiceContent by reusing the session cookie of the first server in a
 * UserSessionService. The getters then hand out the port, the content, and its root folder and
 * property collector references. isInited tracks idle time against a one-hour limit and logs out
 * the old session once it has passed, so callers check it and call init again when it returns
 * false. A static initializer sets the default HTTPS socket factory and hostname verifier for
 * HttpsURLConnection when the class loads.
 */
package com.telnotix.mxGPUI_Service;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimService;
import com.vmware.vise.usersession.ServerInfo;
import com.vmware.vise.usersession.UserSessionService;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.MessageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Mxgpui_Connection
{
   private static ServiceContent _service = null;
   private static String service_guid = null;
   private static VimPortType _vimport = null;
   private static final Log _logger = LogFactory.getLog(Mxgpui_Connection.class);
   
   private static long last_used_ms = 0;
   /**
    * Idle limit of 3,600,000 ms, one hour, compared with the gap since last_used_ms.
    */
   private static int TIMEOUT_MS = 3600 * 1000;
   
   public static String getService_guid()
   {
      return service_guid;
   }
   
   /**
    * Returns true and refreshes the timestamp when the previous call was at most TIMEOUT_MS ago;
    * otherwise it logs out any tracked session, restarts the clock and returns false. For example,
    * a check at 10,000,000 ms after one at 6,000,000 ms leaves a gap of 4,000,000, which is over
    * the limit, so it logs out and returns false; at 9,600,000 the gap is exactly 3,600,000, which
    * is not greater, so it returns true. A zero timestamp, the first call or one after expire,
    * gives false with no logout.
    */
   public static boolean isInited()
   {
      long now = System.currentTimeMillis();
      if(now - last_used_ms > TIMEOUT_MS)
      {
    	  getLogger().info("Connection timeout");
    	  
    	  /* expire the last logged in session */
    	  if(last_used_ms != 0)
    	  {
    	     logout();
    	  }
    	  last_used_ms = now;
    	  return false;
      }
      last_used_ms = now;
      return true;
   }
   public static ServiceContent get_service()
   {
      return _service;
   }
      
   public static Log getLogger()
   {
      return _logger;
   }
   
   public static VimPortType getVimPort()
   {
      return _vimport;
   }
   
   /**
    * The port must exist before getServiceContent runs, because that method configures the port's
    * request context; with no server info or a runtime fault, _service ends up null.
    */
   public static void init(UserSessionService usc)
   {
      _vimport = (new VimService()).getVimPort();
      _service = getServiceContent(usc);
   }
   
   private static void refreshTime()
   {
      last_used_ms = System.currentTimeMillis();
   }
   //This is a Helper for Getting service Content
   private static ServerInfo getServerInfoObject(UserSessionService usc)
   {
      ServerInfo ser[] = usc.getUserSession().serversInfo;
      for(ServerInfo s : ser)
      {
         return s;
      }
      return null;
   }
   private static class TrustAllTrustManager implements javax.net.ssl.TrustManager, javax.net.ssl.X509TrustManager
   {
      public java.security.cert.X509Certificate[] getAcceptedIssuers() {
         return null;
      }
      public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType) throws 
      java.security.cert.CertificateException
      {
         return;
      }
      public void checkClientTrusted(java.security.cert.X509Certificate[] certs, String authType) throws
      java.security.cert.CertificateException
      {
         return;
      }
   }
   private static ServiceContent getServiceContent(UserSessionService usc)
   {
      // Set the session cookie that was obtained during login.
      ServiceContent msc = null;
      ServerInfo serverInfo = getServerInfoObject(usc);
      if(serverInfo == null) {
    	  _logger.info("ServiceInfo NULL");
    	  return null;
      }
      String sessCookie = serverInfo.sessionCookie;
      String serverURL = serverInfo.serviceUrl;
      
      // The GUID is stored before the retrieval, so it keeps the new value even when
      // retrieveServiceContent fails.
      service_guid = serverInfo.serviceGuid;
      _logger.info("service_GUID="+service_guid);
      // JAX-WS expects HTTP_REQUEST_HEADERS as a map from header name to a list of values, so the
      // session cookie goes into a one-element list under Cookie.
      List<String> lstCookies = new ArrayList<String>();
      lstCookies.add("vmware_soap_session="+sessCookie);
      Map<String, Object> sslHeaderCookie = new HashMap<String, Object>();
      sslHeaderCookie.put("Cookie", lstCookies);
      BindingProvider bp = (BindingProvider)_vimport;
      Map<String, Object> requestContext = bp.getRequestContext();
          requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, serverURL);
          // Keeps the HTTP session across calls on this port, so later requests reuse the same
          // login.
          requestContext.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);
          requestContext.put(MessageContext.HTTP_REQUEST_HEADERS, sslHeaderCookie);
       // ServiceInstance, with the same type and value, is the fixed root object of the vSphere
       // API from which ServiceContent is read.
       ManagedObjectReference servInstanceRef = new ManagedObjectReference();
       servInstanceRef.setType("ServiceInstance");
       servInstanceRef.setValue("ServiceInstance");
       try
       {
          msc =  _vimport.retrieveServiceContent(servInstanceRef);
       }
       catch(RuntimeFaultFaultMsg e)
       {
          // The fault is logged and not rethrown, so callers get a null ServiceContent.
          _logger.error("RETRIEVE SERVICE CONTENT FAILED" + e);
       }
        return msc;
   }

   /**
    * Requires init to have stored a non-null ServiceContent; the same holds for getPropCollRef.
    */
   public static ManagedObjectReference getRootFolderRef()
   {
      return _service.getRootFolder();
   }
   
   public static ManagedObjectReference getPropCollRef()
   {
      return _service.getPropertyCollector();
   }
   
   public static void expire()
   {
      last_used_ms = 0;
   }
   
   /**
    * Ends the session through the SessionManager from ServiceContent; a failure is logged and
    * swallowed, and the static port and content stay in place.
    */
   public static void logout()
   {
      if(_vimport!=null && _service!=null) {
         try
         {
            _vimport.logout(_service.getSessionManager());
         }
         catch(Exception e)
         {
            _logger.info("FAILED TO LOGOUT");
            e.printStackTrace();
         }
      } else{
    	  _logger.info("connection hasn't been initialized once yet, skip the logout");
      }
   }
   
   /**
    * Instances hold no state; other classes create one only to reach the static members.
    */
   public Mxgpui_Connection(){
	     
  }

   
   static
   {
     HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier(){
         public boolean verify(String hostname, SSLSession session)
         {
            return true;
         }
     });
     TrustManager[] trustAllCerts = new TrustManager[]{new TrustAllTrustManager()};
     SSLContext sc = null;
     //TLS 1.2 context
     try
     {
        sc = SSLContext.getInstance("TLSv1.2");
     }
     catch(NoSuchAlgorithmException e)
     {
        _logger.info(e);
     }
     //no time limit for server sessions
     sc.getServerSessionContext().setSessionTimeout(0);
     //init ssl context
     try
     {
        sc.init(null,trustAllCerts,null);
     }
     catch(KeyManagementException e)
     {
        _logger.info(e);
     }
     HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
   }
}
