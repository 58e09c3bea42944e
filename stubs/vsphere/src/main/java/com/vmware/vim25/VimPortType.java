/*
 * Each operation takes the managed object it acts on first, as in vim25; the real port interface
 * declares far more operations, so no call beyond these eleven exists here.
 */
package com.vmware.vim25;

import java.util.List;

/**
 * Replacement for the vim25 port type (VMware's vim25 library is not served here): only the
 * vCenter operations that this project calls. The stand-in vCenter (standin.VCenter) serves them.
 */
public interface VimPortType {
    ServiceContent retrieveServiceContent(ManagedObjectReference serviceInstance) throws RuntimeFaultFaultMsg;

    void logout(ManagedObjectReference sessionManager) throws RuntimeFaultFaultMsg;

    RetrieveResult retrievePropertiesEx(ManagedObjectReference propertyCollector, List<PropertyFilterSpec> specSet,
            RetrieveOptions options) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg;

    RetrieveResult continueRetrievePropertiesEx(ManagedObjectReference propertyCollector, String token)
            throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg;

    ManagedObjectReference createFilter(ManagedObjectReference propertyCollector, PropertyFilterSpec spec,
            boolean partialUpdates) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg;

    UpdateSet waitForUpdatesEx(ManagedObjectReference propertyCollector, String version, WaitOptions options)
            throws InvalidCollectorVersionFaultMsg, RuntimeFaultFaultMsg;

    void destroyPropertyFilter(ManagedObjectReference filter) throws RuntimeFaultFaultMsg;

    ConfigTarget queryConfigTarget(ManagedObjectReference environmentBrowser, ManagedObjectReference host)
            throws RuntimeFaultFaultMsg;

    ManagedObjectReference reconfigVMTask(ManagedObjectReference vm, VirtualMachineConfigSpec spec)
            throws ConcurrentAccessFaultMsg, DuplicateNameFaultMsg, FileFaultFaultMsg,
            InsufficientResourcesFaultFaultMsg, InvalidDatastoreFaultMsg, InvalidNameFaultMsg,
            InvalidStateFaultMsg, RuntimeFaultFaultMsg, TaskInProgressFaultMsg, VmConfigFaultFaultMsg;

    HostServiceTicket acquireCimServicesTicket(ManagedObjectReference host) throws RuntimeFaultFaultMsg;

    void updateModuleOptionString(ManagedObjectReference kernelModuleSystem, String name, String options)
            throws NotFoundFaultMsg, RuntimeFaultFaultMsg;
}
