package com.vmware.vim25;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;

import standin.VCenter;

/**
 * Replacement for the vim25 service (VMware's vim25 library is not served here). Its port is also a
 * BindingProvider, and sends each call to the stand-in vCenter registered at the endpoint address
 * in its request context; an address with no vCenter behind it fails as an absent server does.
 */
public class VimService {
    public VimPortType getVimPort() {
        Map<String, Object> requestContext = new HashMap<>();
        return (VimPortType) Proxy.newProxyInstance(VimPortType.class.getClassLoader(),
                new Class<?>[] { VimPortType.class, BindingProvider.class }, (proxy, method, args) -> {
                    if (method.getName().equals("getRequestContext")) {
                        return requestContext;
                    }
                    // Unlike a JAX-WS port, this one throws for every other BindingProvider method
                    // and even for toString or equals.
                    if (method.getDeclaringClass() != VimPortType.class) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    Object address = requestContext.get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY);
                    VCenter vcenter = VCenter.at(address == null ? null : address.toString());
                    if (vcenter == null) {
                        throw new WebServiceException("No vCenter answers at " + address);
                    }
                    try {
                        return method.invoke(vcenter, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }
}
