/*
 * Builds one fixed UserSession that every userSessionService call returns, holding a single
 * ServerInfo for the given vCenter with a random UUID as its session cookie, then serves the
 * plug-in and the logout handler from one Jetty server bound to localhost. The logout handler
 * answers 204 whatever sessionId it gets, even none. It finds listeners by scanning the plug-in's
 * servlet context attributes for Spring bean factories, so only listeners in factories stored as
 * such attributes are told.
 */
package standin.host;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vise.data.query.ObjectReferenceService;
import com.vmware.vise.security.ClientSessionEndListener;
import com.vmware.vise.usersession.ServerInfo;
import com.vmware.vise.usersession.UserSession;
import com.vmware.vise.usersession.UserSessionService;
import com.vmware.vise.vim.data.VimObjectReferenceService;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;

import standin.Inventory;
import standin.VCenter;

/**
 * Stand-in vSphere Client host (the vSphere Client can't be had here): it starts the stand-in
 * vCenter on an inventory file (the first argument; the sample inventory by default), then an
 * embedded web container on a loopback port (setting mxgpui.port, 8080 by default) that deploys the
 * plug-in found on the class path (its WEB-INF/web.xml) at /mxgpui, under a parent context holding
 * the host's services: userSessionService, vimObjectReferenceService and objectReferenceService.
 * GET /logout?sessionId= ends a client session: the plug-in's ClientSessionEndListeners are told.
 */
public class ClientHost {
    private static final String VCENTER_ADDRESS = "https://vcenter.standin/sdk";

    private final Server server;
    private final WebAppContext plugin;

    public static void main(String[] args) throws Exception {
        try (InputStream in = args.length > 0 ? Files.newInputStream(Paths.get(args[0]))
                : ClientHost.class.getResourceAsStream("/standin/sample-inventory.json")) {
            VCenter vcenter = VCenter.start(VCENTER_ADDRESS, Inventory.read(in));
            ClientHost host = new ClientHost(vcenter, Integer.getInteger("mxgpui.port", 8080));
            System.out.println("vSphere Client stand-in: http://localhost:" + host.getPort() + "/mxgpui/");
            host.server.join();
        }
    }

    /** Starts the host with the user logged in to this vCenter; port 0 takes a free one. */
    public ClientHost(VCenter vcenter, int port) throws Exception {
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.serviceUrl = vcenter.getAddress();
        serverInfo.serviceGuid = vcenter.getGuid();
        serverInfo.sessionCookie = UUID.randomUUID().toString();
        UserSession userSession = new UserSession();
        userSession.serversInfo = new ServerInfo[] { serverInfo };
        UserSessionService userSessionService = () -> userSession;
        VimObjectReferenceService references = new References(vcenter);

        GenericWebApplicationContext services = new GenericWebApplicationContext();
        services.registerBean("userSessionService", UserSessionService.class, () -> userSessionService);
        services.registerBean("vimObjectReferenceService", VimObjectReferenceService.class, () -> references);
        services.registerBean("objectReferenceService", ObjectReferenceService.class, () -> references);
        services.refresh();

        URL webXml = ClientHost.class.getClassLoader().getResource("WEB-INF/web.xml");
        plugin = new WebAppContext();
        plugin.setContextPath("/mxgpui");
        plugin.setBaseResource(Resource.newResource(webXml.toString().replaceFirst("WEB-INF/web.xml$", "")));
        plugin.setParentLoaderPriority(true);
        plugin.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, services);

        ContextHandler logout = new ContextHandler("/logout");
        logout.setAllowNullPathInfo(true);
        logout.setHandler(new AbstractHandler() {
            @Override
            public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) {
                endClientSession(request.getParameter("sessionId"));
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
                baseRequest.setHandled(true);
            }
        });

        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);
        server.setHandler(new ContextHandlerCollection(plugin, logout));
        server.start();
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
    }

    /** Tells each ClientSessionEndListener of the plug-in's contexts that the client session ended. */
    private void endClientSession(String sessionId) {
        ServletContext context = plugin.getServletContext();
        for (String name : Collections.list(context.getAttributeNames())) {
            Object value = context.getAttribute(name);
            if (value instanceof ListableBeanFactory) {
                for (ClientSessionEndListener listener : ((ListableBeanFactory) value)
                        .getBeansOfType(ClientSessionEndListener.class).values()) {
                    listener.sessionEnded(sessionId);
                }
            }
        }
    }

    /** Resolves "urn:vmomi:&lt;type&gt;:&lt;value&gt;:&lt;guid&gt;" ids of the vCenter's objects to references and back. */
    private static final class References implements VimObjectReferenceService {
        private final VCenter vcenter;

        References(VCenter vcenter) {
            this.vcenter = vcenter;
        }

        @Override
        public Object getReference(String uid) {
            String[] parts = uid == null ? new String[0] : uid.split(":");
            if (parts.length != 5 || !uid.startsWith("urn:vmomi:") || !parts[4].equals(vcenter.getGuid())
                    || !vcenter.holds(parts[2], parts[3])) {
                return null;
            }
            ManagedObjectReference ref = new ManagedObjectReference();
            ref.setType(parts[2]);
            ref.setValue(parts[3]);
            return ref;
        }

        @Override
        public String getUid(Object reference) {
            ManagedObjectReference ref = (ManagedObjectReference) reference;
            return "urn:vmomi:" + ref.getType() + ":" + ref.getValue() + ":" + vcenter.getGuid();
        }

        @Override
        public String getResourceObjectType(Object reference) {
            return ((ManagedObjectReference) reference).getType();
        }
    }
}
