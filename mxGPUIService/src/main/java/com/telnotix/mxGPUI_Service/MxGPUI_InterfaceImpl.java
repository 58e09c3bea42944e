/*
 * Serves the GPU-management interface. Each inventory operation first calls init() inside
 * synchronized(this) to set up the vCenter connection and the cached inventory, then reads or
 * changes datacenters, hosts, virtual machines, GPUs or virtual functions, and wraps the outcome
 * in an MxGPUI_Result. The connection and the inventory are static, so every instance of this
 * class shares them. The list methods page through cached lists with start and num, and refresh
 * from the hosts when start is 0. getHost is the common lookup that passes internal host objects
 * to the other operations, and WBEMException is rethrown as MxGPUIException throughout.
 */
package com.telnotix.mxGPUI_Service;

import com.vmware.vim25.ConcurrentAccessFaultMsg;
import com.vmware.vim25.DuplicateNameFaultMsg;
import com.vmware.vim25.FileFaultFaultMsg;
import com.vmware.vim25.InsufficientResourcesFaultFaultMsg;
import com.vmware.vim25.InvalidCollectorVersionFaultMsg;
import com.vmware.vim25.InvalidDatastoreFaultMsg;
import com.vmware.vim25.InvalidNameFaultMsg;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.InvalidStateFaultMsg;
import com.vmware.vim25.NotFoundFaultMsg;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.TaskInProgressFaultMsg;
import com.vmware.vim25.VmConfigFaultFaultMsg;
import com.vmware.vise.usersession.UserSessionService;
import com.vmware.vise.vim.data.VimObjectReferenceService;

import java.util.ArrayList;

import javax.wbem.WBEMException;

public class MxGPUI_InterfaceImpl
   implements MxGPUI_Interface
{
   /**
    * Returns the message unchanged and raises none of the declared exceptions.
    */
   @Override
   public String echo(String message)
      throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg,
             ConcurrentAccessFaultMsg, DuplicateNameFaultMsg,
             FileFaultFaultMsg, InsufficientResourcesFaultFaultMsg,
             InvalidDatastoreFaultMsg, InvalidNameFaultMsg,
             InvalidStateFaultMsg, TaskInProgressFaultMsg,
             VmConfigFaultFaultMsg, InvalidCollectorVersionFaultMsg,
             NotFoundFaultMsg, MxGPUIException
   {
      return message;
   }
   
   /**
    * Returns up to num datacenters starting at index start, and num 0 means all that remain. When
    * start is 0 or nothing is cached, the inventory is rescanned first, so later pages read the
    * snapshot taken for page one.
    */
   @Override
   public MxGPUI_Result getDatacenterList(int start,int num)
      throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, MxGPUIException
   {
      MxGPUI_Result retObj = new MxGPUI_Result();
      
      synchronized (this) // MUST put the init() inside the synchronized block
      {
         try
         {
            MxGPUI_Result tmpObj = this.init();
            if (tmpObj.status != MxGPUI_ResultStatus.SUCCESS)
               return tmpObj;
         }
         catch (WBEMException we)
         {
            throw new MxGPUIException(we.getID(), we.getMessage(), we.getCause());
         }
         
         if (start == 0 || vcenter.getDclist() == null)
         {
            // If scanAll fails with any exception, only the datacenters are scanned, so the list
            // is still filled.
            try { vcenter.scanAll(); }
            catch (Exception e) { vcenter.scanDatacenters(); }
         }
         
         ArrayList<Mxgpui_Datacenter> allResult = vcenter.getDclist();
         
         // This check runs after the refresh, so start 0 with a negative num still rescans before
         // the call is rejected.
         if ((num < 0) || (start < 0)) return MxGPUI_Error.getError(MxGPUI_Error.INVALID_PARAMETER);
         
         // Worked example: with size 10, start 8 and num 5, num becomes 2 and items 8 and 9 are
         // returned. With start 12, num becomes -2, the loop never runs, and an empty RESULT comes
         // back.
         if ((num == 0) || (num + start > allResult.size()))
            num = allResult.size() - start;
         
         ArrayList<Datacenter> dclist = new ArrayList<>();
         
         for (int i=start; i<start + num; i++)
            dclist.add(Datacenter.parseFromMxDc(vcenter.getDclist().get(i)));
         
         retObj.status = MxGPUI_ResultStatus.RESULT;
         retObj.content = dclist.toArray();
         // size is the number of items on this page, not the total.
         retObj.size = retObj.content.length;
         return retObj;
      }
   }
   
   /**
    * Resolves the datacenter by object id and returns DATACENTER_NOT_FOUND before any paging. Its
    * hosts are rescanned only when start is 0, unlike getDatacenterList, which also rescans when
    * nothing is cached.
    */
   @Override
   public MxGPUI_Result getHostList(String datacenterId, int start,int num)
      throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, MxGPUIException
   {
      MxGPUI_Result retObj = new MxGPUI_Result();
      
      synchronized (this)
      {
         try
         {
            MxGPUI_Result tmpObj = this.init();
            if (tmpObj.status != MxGPUI_ResultStatus.SUCCESS)
               return tmpObj;
         }
         catch (WBEMException we)
         {
            throw new MxGPUIException(we.getID(), we.getMessage(), we.getCause());
         }
         
         Mxgpui_Datacenter dc = vcenter.findDatacenterByObjectID(datacenterId);
         
         if (dc == null)
            return MxGPUI_Error.getError(MxGPUI_Error.DATACENTER_NOT_FOUND);
         
         if (start == 0)
         {
            try { dc.scanAll(); }
            catch (WBEMException we)
            {
               throw new MxGPUIException(we.getID(), we.getMessage(), we.getCause());
            }
         }
         
         if ((num < 0) || (start < 0)) return MxGPUI_Error.getError(MxGPUI_Error.INVALID_PARAMETER);
         // The same clamping as the datacenter list applies, bounded by this datacenter's host
         // list.
         if (num == 0 || num + start > dc.getHostlist().size())
            num = dc.getHostlist().size() - start;
         
         ArrayList<Host> host_list = new ArrayList<>();
         
         for (int i=start; i<start + num; i++)
            host_list.add(Host.parseFromMxHost(dc.getHostlist().get(i)));
         
         retObj.status = MxGPUI_ResultStatus.RESULT;
         retObj.content = host_list.toArray();
         retObj.size = host_list.size();
         return retObj;
      }
   }
   
   /**
    * Resolves the host through getHost, which may rescan the inventory, and then pages its VMs. A
    * failed scan and a host left invalid both yield HOST_HAS_NO_RESPONSE.
    */
   @Override
   public MxGPUI_Result getVMList(String hostId, int start,int num)
      throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, MxGPUIException
   {
      MxGPUI_Result retObj = new MxGPUI_Result();
      
      synchronized (this)
      {
         try
         {
            MxGPUI_Result tmpObj = this.init();
            if (tmpObj.status != MxGPUI_ResultStatus.SUCCESS)
               return tmpObj;
         }
         catch (WBEMException we)
         {
            throw new MxGPUIException(we.getID(), we.getMessage(), we.getCause());
         }
         
         MxGPUI_Result tmpObj1 = getHost(hostId);
         if (tmpObj1.status != MxGPUI_ResultStatus.RESULT) return tmpObj1;
         
         // getHost puts the internal host object in content[0], so this cast holds only after the
         // RESULT status is confirmed on the line above.
         Mxgpui_Host hmx = (Mxgpui_Host)tmpObj1.content[0];
         if (start == 0 || hmx.getVmlist() == null)
         {
            try { hmx.scanAll(); }
            catch (Exception e)
            { return MxGPUI_Error.getError(MxGPUI_Error.HOST_HAS_NO_RESPONSE); }
         }
         
         // Validity is checked even when no scan ran, so a host marked invalid by an earlier scan
         // is reported without another scan.
         if (!hmx.isValid()) return MxGPUI_Error.getError(MxGPUI_Error.HOST_HAS_NO_RESPONSE);
         
         if ((num < 0) || (start < 0)) return MxGPUI_Error.getError(MxGPUI_Error.INVALID_PARAMETER);
         if (num == 0 || num + start > hmx.getVmlist().size())
            num = hmx.getVmlist().size() - start;
         
         ArrayList<VirtualMachine> vmlist = new ArrayList<>();
         
         for (int i=start; i<start + num; i++)
            vmlist.add(VirtualMachine.parseFromMxVM_LinkVF(hmx.getVmlist().get(i)));
         
         retObj.status = MxGPUI_ResultStatus.RESULT;
         retObj.content = vmlist.toArray();
         retObj.size = vmlist.size();
         return retObj;
      }
   }
   
   /**
    * Pages the GPUs of a host. Unlike the VM list, nothing is rescanned here, so it reads whatever
    * GPU list getHost left in place.
    */
   @Override
   public MxGPUI_Result getGPUList(String hostId, int start, int num)
      throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, MxGPUIException
   {
      MxGPUI_Result retObj = new MxGPUI_Result();
      
      synchronized (this)
      {
         try
         {
            MxGPUI_Result tmpObj = this.init();
            if (tmpObj.status != MxGPUI_ResultStatus.SUCCESS)
               return tmpObj;
         }
         catch (WBEMException we)
         {
            throw new MxGPUIException(we.getID(), we.getMessage(), we.getCause());
         }
         
         MxGPUI_Result tmpObj1 = getHost(hostId);
         if (tmpObj1.status != MxGPUI_ResultStatus.RESULT) return tmpObj1;
         
         Mxgpui_Host hmx = (Mxgpui_Host)tmpObj1.content[0];
         
         if ((start < 0) || (num < 0)) return MxGPUI_Error.getError(MxGPUI_Error.INVALID_PARAMETER);
         if (num == 0 || num + start > hmx.getGpulist().size())
            num = hmx.getGpulist().size() - start;
         
         ArrayList<GPU> gpulist = new ArrayList<>();
         
         for (int i=start; i<start + num; i++)
            gpulist.add(GPU.parseFromMxGPU(hmx.getGpulist().get(i)));
         
         retObj.status = MxGPUI_ResultStatus.RESULT;
         retObj.content = gpulist.toArray();
         retObj.size = gpulist.size();
         return retObj;
      }
   }
   
   /**
    * Finds the GPU on the host named by gpu.host_id by matching its physical-function id against
    * gpu.id, then pages that GPU's virtual functions.
    */
   @Override
   public MxGPUI_Result getVFList(GPU gpu, int start, int num)
      throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, MxGPUIException
   {
      MxGPUI_Result retObj = new MxGPUI_Result();
      
      synchronized (this)
      {
         try
         {
            MxGPUI_Result tmpObj = this.init();
            if (tmpObj.status != MxGPUI_ResultStatus.SUCCESS)
               return tmpObj;
         }
         catch (WBEMException we)
         {
            throw new MxGPUIException(we.getID(), we.getMessage(), we.getCause());
         }
         
         MxGPUI_Result tmpObj1 = getHost(gpu.host_id);
         if (tmpObj1.status != MxGPUI_ResultStatus.RESULT) return tmpObj1;
         
         Mxgpui_Host hmx = (Mxgpui_Host)tmpObj1.content[0];
         
         Mxgpui_GPU gmx = null;
         
         // There is no break, so if several GPUs match, the last one is used.
         for (Mxgpui_GPU g: hmx.getGpulist())
            if (g.getPf().getId().equals(gpu.id))
               gmx = g;
         
         if (gmx == null) return MxGPUI_Error.getError(MxGPUI_Error.GPU_NOT_FOUND);
         
         if ((start < 0) || (num < 0)) return MxGPUI_Error.getError(MxGPUI_Error.INVALID_PARAMETER);
         
         // Paging is bounded by getVfnum, not by the VF list size, so only the first vfnum entries
         // can be reached. For example, vfnum 4 with start 1 and num 0 returns entries 1 to 3.
         if (num == 0 || gmx.getVfnum() < start + num)
            num = gmx.getVfnum() - start;
         
         ArrayList<VirtualFunction> vflist = new ArrayList<>();
         
         for (int i=start; i<start + num; i++)
            vflist.add(VirtualFunction.parseFromMxVF_LinkVM(gmx.getVflist().get(i)));
         
         retObj.status = MxGPUI_ResultStatus.RESULT;
         retObj.content = vflist.toArray();
         retObj.size = vflist.size();
         return retObj;
      }
   }
   
   /**
    * Sets the GPU's virtual-function count to gpu.vf_num. While any of its VFs is assigned to a
    * running VM, it refuses and returns VM_IS_STILL_RUNNING along with those VMs.
    */
   @Override
   public MxGPUI_Result applyGPUConf(GPU gpu)
      throws NotFoundFaultMsg, RuntimeFaultFaultMsg, InvalidPropertyFaultMsg, MxGPUIException, ConcurrentAccessFaultMsg, DuplicateNameFaultMsg, FileFaultFaultMsg, InsufficientResourcesFaultFaultMsg, InvalidDatastoreFaultMsg, InvalidNameFaultMsg, InvalidStateFaultMsg, TaskInProgressFaultMsg, VmConfigFaultFaultMsg, InvalidCollectorVersionFaultMsg
   {
      MxGPUI_Result retObj = new MxGPUI_Result();
      synchronized (this)
      {
         try
         {
            MxGPUI_Result tmpObj = this.init();
            if (tmpObj.status != MxGPUI_ResultStatus.SUCCESS)
               return tmpObj;
         }
         catch (WBEMException we)
         {
            throw new MxGPUIException(we.getID(), we.getMessage(), we.getCause());
         }
         
         Mxgpui_GPU targetGPUmx = null;
         Mxgpui_Host hostmx = null;
         MxGPUI_Result tmpObj1 = getHost(gpu.host_id);
         if (tmpObj1.status != MxGPUI_ResultStatus.RESULT) return tmpObj1;
         
         hostmx = (Mxgpui_Host)tmpObj1.content[0];
         
         for (Mxgpui_GPU g: hostmx.getGpulist())
         {
            if (g.getPf().getId().equals(gpu.id))
               targetGPUmx = g;
         }
         if (targetGPUmx == null) return MxGPUI_Error.getError(MxGPUI_Error.GPU_NOT_FOUND);
         
         ArrayList<Object> vmlist = new ArrayList<>();
         
         // Only the first vfnum entries are inspected, and entries with no assigned VM are
         // skipped.
         for (int i=0; i< targetGPUmx.getVfnum(); i++)
         {
            if (targetGPUmx.getVflist().get(i).getAssigned_vm() == null) continue;
            
            if ( targetGPUmx.getVflist().get(i).getAssigned_vm().isRunning() )
            {
               vmlist.add( VirtualMachine.parseFromMxVM_LinkVF(
                  targetGPUmx.getVflist().get(i).getAssigned_vm()) );
            }
         }
         
         if (vmlist.size() > 0) return MxGPUI_Error.getError(MxGPUI_Error.VM_IS_STILL_RUNNING, vmlist);
         
         try
         {
            // The change is addressed by the GPU's bus, and a false reply from the host maps to
            // VF_NUM_MODIFICATION_REFUSED.
            boolean suc = hostmx.ReconfigVFConf(targetGPUmx.getBus(), gpu.vf_num);
            if (!suc) return MxGPUI_Error.getError(MxGPUI_Error.VF_NUM_MODIFICATION_REFUSED);
         }
         catch (WBEMException we)
         {
            throw new MxGPUIException(we.getID(), we.getMessage(), we.getCause());
         }
         
         // The host is rescanned after reconfiguring, so later GPU and VF listings read the new
         // count.
         try { hostmx.scanAll(); }
         catch (WBEMException we)
         {
            throw new MxGPUIException(we.getID(), we.getMessage(), we.getCause());
         }
         retObj.status = MxGPUI_ResultStatus.SUCCESS;
         retObj.content = null;
         retObj.size = 0;
         return retObj;
      }
   }
   
   /**
    * When vm.vf is set, attaches that VF to the VM. When vm.vf is null, detaches the VM's VF.
    * Either way the VM must be found on its host and must not be running.
    */
   @Override
   public MxGPUI_Result assignVF(VirtualMachine vm)
      throws ConcurrentAccessFaultMsg, DuplicateNameFaultMsg,
             FileFaultFaultMsg, InsufficientResourcesFaultFaultMsg,
             InvalidDatastoreFaultMsg, InvalidNameFaultMsg,
             InvalidStateFaultMsg, RuntimeFaultFaultMsg,
             TaskInProgressFaultMsg, VmConfigFaultFaultMsg,
             InvalidCollectorVersionFaultMsg, InvalidPropertyFaultMsg,
             MxGPUIException
   {
      MxGPUI_Result retObj = new MxGPUI_Result();
      synchronized (this)
      {
         try
         {
            MxGPUI_Result tmpObj = this.init();
            if (tmpObj.status != MxGPUI_ResultStatus.SUCCESS)
               return tmpObj;
         }
         catch (WBEMException we)
         {
            throw new MxGPUIException(we.getID(), we.getMessage(), we.getCause());
         }
         
         Mxgpui_VM vmmx = null;
         Mxgpui_Host hostmx = null;
         MxGPUI_Result tmpObj1 = getHost(vm.host_id);
         if (tmpObj1.status != MxGPUI_ResultStatus.RESULT) return tmpObj1;
         
         hostmx = (Mxgpui_Host)tmpObj1.content[0];
         
         // Matches by object id, and the last match wins.
         for (Mxgpui_VM insvm: hostmx.getVmlist())
            if (insvm.getObjectID().equals(vm.id))
               vmmx = insvm;
         
         if (vmmx == null) return MxGPUI_Error.getError(MxGPUI_Error.VIRTUAL_MACHINE_NOT_FOUND);
         
         if (vmmx.isRunning()) return MxGPUI_Error.getError(MxGPUI_Error.VM_IS_STILL_RUNNING);
         
         if (vm.vf != null)
         {
            // A VM that already holds a VF is rejected here, and a VF already held by another VM
            // is rejected below, which keeps the pairing one-to-one.
            if (vmmx.getVflist().size() > 0) return MxGPUI_Error.getError(MxGPUI_Error.MULTI_ASSIGNMENT_VIRTUAL_MACHINE);
            
            Mxgpui_VF targetVFmx = hostmx.findVFByBDF(vm.vf.id);
            
            if (targetVFmx == null) return MxGPUI_Error.getError(MxGPUI_Error.VIRTUAL_FUNCTION_NOT_FOUND);
            
            if (targetVFmx.getAssigned_vm() != null)
               return MxGPUI_Error.getError(MxGPUI_Error.MULTI_ASSIGNMENT_VIRTUAL_FUNCTION);
            
            vmmx.assignVF(vm.vf.id);
         }
         else
         {
            // This is the detach path. It removes the VF by its PCI device id, and a VM with no VF
            // still gets SUCCESS.
            if (vmmx.getVflist().size() > 0)
               for (Mxgpui_VF vf: vmmx.getVflist()){
                  vmmx.removeVF(vf.getDevice().getPciDevice().getId());
                  break; //FIXME : only support single VF!!
               }
         }
         
         retObj.status = MxGPUI_ResultStatus.SUCCESS;
         retObj.content = null;
         retObj.size = 0;
         return retObj;
      }
   }
   
   /**
    * Uses the same lookup as getHost, but converts the internal host with Host.parseFromMxHost
    * before returning it as the single item.
    */
   @Override
   public MxGPUI_Result getHostByID(String hostId)
      throws InvalidPropertyFaultMsg,
             RuntimeFaultFaultMsg, MxGPUIException
   {
      MxGPUI_Result retObj = new MxGPUI_Result();
      synchronized (this)
      {
         try
         {
            MxGPUI_Result tmpObj = this.init();
            if (tmpObj.status != MxGPUI_ResultStatus.SUCCESS)
               return tmpObj;
         }
         catch (WBEMException we)
         {
            throw new MxGPUIException(we.getID(), we.getMessage(), we.getCause());
         }
         
         MxGPUI_Result result = getHost(hostId);
         
         if (result.status != MxGPUI_ResultStatus.RESULT) return result;
         
         Mxgpui_Host hostmx = (Mxgpui_Host)result.content[0];
         
         retObj.status = MxGPUI_ResultStatus.RESULT;
         retObj.content = new Object[]{ Host.parseFromMxHost(hostmx) };
         retObj.size = 1;
         return retObj;
      }
   }
   
   /**
    * Returns the internal host object in content[0] with status RESULT. A cached, valid host is
    * returned as is. A missing or invalid one triggers a host rescan, a second lookup and a full
    * scan of that host.
    */
   public MxGPUI_Result getHost(String hostId)
         throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, MxGPUIException
   {
      MxGPUI_Result retObj = new MxGPUI_Result();
      
      // Callers already hold this lock, and Java monitors are reentrant, so nesting here does not
      // block. The repeated init() call just returns SUCCESS when the connection and inventory
      // already exist.
      synchronized (this)
      {
         try
         {
            MxGPUI_Result tmpObj = this.init();
            if (tmpObj.status != MxGPUI_ResultStatus.SUCCESS)
               return tmpObj;
         }
         catch (WBEMException we)
         {
            throw new MxGPUIException(we.getID(), we.getMessage(), we.getCause());
         }
         
         // A null lookup lands in the same catch as an invalid host, because calling isValid on
         // null throws NullPointerException.
         Mxgpui_Host mxhost = vcenter.findHostByObjectID(hostId);
         
         // An unknown or invalid host triggers a rescan of the hosts
         try { if (!mxhost.isValid()) throw new NullPointerException(); }
         catch (Exception e)
         {
            try { vcenter.scanHosts(); }
            catch (WBEMException we)
            {
               throw new MxGPUIException(we.getID(), we.getMessage(), we.getCause());
            }
            // This is the lookup after the rescan, and a null result now yields HOST_NOT_FOUND.
            mxhost = vcenter.findHostByObjectID(hostId);
            
            if (mxhost == null)
               return MxGPUI_Error.getError(MxGPUI_Error.HOST_NOT_FOUND);
            else
            {
               try 
               {
                  // The host is scanned fully, and if it is still invalid it is reported as not
                  // responding rather than not found.
                  mxhost.scanAll();
                  if (!mxhost.isValid())
                     return MxGPUI_Error.getError(MxGPUI_Error.HOST_HAS_NO_RESPONSE);
               }
               catch (WBEMException we)
               {
                  throw new MxGPUIException(we.getID(), we.getMessage(), we.getCause());
               }
            }
         }
         
         retObj.status = MxGPUI_ResultStatus.RESULT;
         retObj.content = new Object[]{ mxhost };
         retObj.size = 1;
         return retObj;
      }
   }
   
   /**
    * Stores the session service that init() passes to the connection when it logs in.
    */
   public MxGPUI_InterfaceImpl(
         UserSessionService userSessionService,
         VimObjectReferenceService vimObjectReferenceService)
   {
      _userSessionService = userSessionService;
      _vimObjectReferenceService = vimObjectReferenceService;
   }
   
   /**
    * Returns SUCCESS once the connection and inventory exist. A failed login does not throw: it
    * logs out, logs the failure and returns VCENTER_DISCONNECTED.
    */
   private MxGPUI_Result init() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, WBEMException
   {
      if (!conn.isInited())
      {
         try { conn.init(_userSessionService); }
         catch (Exception e)
         {
            conn.logout();
            conn.getLogger().info("Connection Initialization FAILED!");
            return MxGPUI_Error.getError(MxGPUI_Error.VCENTER_DISCONNECTED);
         }
         conn.getLogger().info("Connection Initialization Done.");
         // Clearing the inventory after a fresh login makes the block below rebuild it, so host
         // objects from an earlier session are not reused.
         vcenter = null; //Force refresh the vCenter!
      }
      
      if (vcenter == null)
      {
         vcenter = new Mxgpui_VCenter();
         // Only scanHosts runs at build time, and the list methods call deeper scans such as
         // scanAll when they need them.
         vcenter.scanHosts();
      }
      
      MxGPUI_Result retObj = new MxGPUI_Result();
      retObj.status = MxGPUI_ResultStatus.SUCCESS;
      retObj.content = null;
      retObj.size = 0;
      return retObj;
   }
   
   /**
    * This method will force to expire current connection, in this way, next
    * API calling will force to init it first.
    */
   @Override
   public void expireConnection()
   {
      conn.expire();
   }
   
   /**
    * Logs the given result.
    * @param obj
    */
   public void logPrintResult(MxGPUI_Result obj)
   {
      // For a RESULT, every item in content must implement Printable, because toString casts each
      // one. A FAIL result must have content[2].
      conn.getLogger().info(obj.toString());
   }
   
   // private fields
   private final UserSessionService _userSessionService;
   private final VimObjectReferenceService _vimObjectReferenceService;
   
   //Connection info of vCenter
   private static Mxgpui_VCenter vcenter;
   /**
    * This field is static, as is vcenter, so the login state and the cached inventory are shared
    * by all instances of this class.
    */
   private static final Mxgpui_Connection conn = new Mxgpui_Connection();
}
