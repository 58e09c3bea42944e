/*
 * Exercises MxGPUI_InterfaceImpl end to end. Before each test a VCenter is started on the
 * inventory below under a random address, and a service is connected to it through a one-server
 * user session; after each test that VCenter is stopped. Tests check the status and content of
 * each MxGPUI_Result, and where a call should change vCenter, they read the VCenter's inventory
 * back. Error codes are read through code(), which also asserts that the call failed.
 */
package com.telnotix.mxGPUI_Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vmware.vise.usersession.ServerInfo;
import com.vmware.vise.usersession.UserSession;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.Inventory;
import standin.VCenter;

/**
 * MxGPUI_InterfaceImpl, created as DataHandlerServiceImpl creates it, against a stand-in vCenter on
 * this inventory: host-1 has GPUs on buses 5 and 8 and VMs vm-1 to vm-4 (a off with 05:02.0, b on
 * with 05:02.1, c off with none, d off with 08:02.3); host-2 doesn't respond.
 */
public class MxGPUI_InterfaceImplTest {
	/**
	 * Single quotes are swapped for double quotes to make JSON. DC3 is listed before DC2 so that
	 * sorting shows. The template t is never listed, so host-1 lists four VMs.
	 */
	private static final String INVENTORY = ("{'guid':'g','datacenters':[{'name':'DC1','hosts':["
			+ "{'name':'h1','gpus':[" + gpu(5) + "," + gpu(8) + "],'vms':["
			+ "{'name':'a','vfs':['0000:05:02.0']},{'name':'b','poweredOn':true,'vfs':['0000:05:02.1']},"
			+ "{'name':'c'},{'name':'d','vfs':['0000:08:02.3']},{'name':'t','template':true}]},"
			+ "{'name':'h2','responding':false}]},{'name':'DC3'},{'name':'DC2'}]}").replace('\'', '"');
	/**
	 * The host id is urn:vmomi:HostSystem, the host's reference value and the guid, which must
	 * match the inventory's guid and the session's serviceGuid.
	 */
	private static final String HOST = "urn:vmomi:HostSystem:host-1:g";

	private VCenter vcenter;
	private MxGPUI_InterfaceImpl service;

	/**
	 * Builds a GPU at function 00.0 with four VFs at 02.0 to 02.3 on the given bus, written as two
	 * hex digits; bus 8 gives 0000:08:00.0 and 0000:08:02.0 to 0000:08:02.3, with vfnum 4.
	 */
	private static String gpu(int bus) {
		String vfs = "";
		for (int i = 0; i < 4; i++) {
			vfs += (i > 0 ? "," : "") + String.format("{'id':'0000:%02x:02.%d','vendor':'1002','device':'692f','bus':%d,'name':'VF'}", bus, i, bus);
		}
		return String.format("{'id':'0000:%02x:00.0','vendor':'1002','device':'6929','bus':%d,'name':'PF','vfnum':4,'vfs':[%s]}", bus, bus, vfs);
	}

	@Before
	public void start() throws Exception {
		// A random host name gives each test's VCenter its own address.
		vcenter = VCenter.start("https://vcenter-" + UUID.randomUUID() + "/sdk",
				Inventory.read(new ByteArrayInputStream(INVENTORY.getBytes(StandardCharsets.UTF_8))));
		service = connect(vcenter.getAddress());
	}

	@After
	public void stop() {
		vcenter.stop();
	}

	private static MxGPUI_InterfaceImpl connect(String serviceUrl) {
		ServerInfo serverInfo = new ServerInfo();
		serverInfo.serviceUrl = serviceUrl;
		serverInfo.serviceGuid = "g";
		serverInfo.sessionCookie = "cookie";
		UserSession session = new UserSession();
		session.serversInfo = new ServerInfo[] { serverInfo };
		MxGPUI_InterfaceImpl impl = new MxGPUI_InterfaceImpl(() -> session, null);
		// The connection is shared by every instance: drop the one that an earlier test opened.
		impl.expireConnection();
		return impl;
	}

	/**
	 * Request for assignVF: vm-n on host-1, holding the given VF, or none when vfId is null, which
	 * asks for the VM's VF to be removed.
	 */
	private static VirtualMachine vm(int n, String vfId) {
		VirtualMachine vm = new VirtualMachine();
		vm.host_id = HOST;
		vm.id = "urn:vmomi:VirtualMachine:vm-" + n + ":g";
		if (vfId != null) {
			vm.vf = new VirtualFunction();
			vm.vf.id = vfId;
		}
		return vm;
	}

	/**
	 * Names a GPU of host-1 by PCI id; vfNum is the count applyGPUConf should set and is unused by
	 * getVFList.
	 */
	private static GPU gpu(String id, int vfNum) {
		GPU gpu = new GPU();
		gpu.host_id = HOST;
		gpu.id = id;
		gpu.vf_num = vfNum;
		return gpu;
	}

	/**
	 * A failed result carries its error code first; further items, such as the blocking VM, follow
	 * it.
	 */
	private static Object code(MxGPUI_Result result) {
		assertEquals(MxGPUI_ResultStatus.FAIL, result.status);
		return result.content[0];
	}

	/**
	 * Looks only at the first host of the first datacenter and fails the test when the name is
	 * absent.
	 */
	private Inventory.Vm inventoryVm(String name) {
		for (Inventory.Vm vm : vcenter.getInventory().datacenters.get(0).hosts.get(0).vms) {
			if (vm.name.equals(name)) {
				return vm;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void echoReturnsItsInput() throws Exception {
		assertEquals("hello", new MxGPUI_ServiceImpl().echo("hello"));
		assertEquals("hello", service.echo("hello"));
	}

	@Test
	public void pagingCutsToWhatIsLeft() throws Exception {
		// Start 0 and size 0 give all three datacenters; start 1 with size 5 gets only the two
		// that are left.
		MxGPUI_Result all = service.getDatacenterList(0, 0);
		assertEquals(3, all.size);
		assertEquals("DC1", ((Datacenter) all.content[0]).name);
		MxGPUI_Result page = service.getDatacenterList(1, 5);
		assertEquals(2, page.size);
		assertEquals("DC2", ((Datacenter) page.content[0]).name);
		assertEquals(0, service.getDatacenterList(5, 0).size);
		// Starting at 3 of host-1's four VMs leaves only d.
		MxGPUI_Result vms = service.getVMList(HOST, 3, 0);
		assertEquals(1, vms.size);
		assertEquals("d", ((VirtualMachine) vms.content[0]).name);
		// A negative start or size is refused with 200, while a start past the end just yields
		// nothing.
		assertEquals(200, code(service.getDatacenterList(-1, 0)));
		assertEquals(200, code(service.getGPUList(HOST, 0, -1)));
		assertEquals(200, code(service.getVMList(HOST, -1, 1)));
	}

	@Test
	public void harmlessMistakesGetTheirErrors() throws Exception {
		// Ids that name no object: an unknown datacenter gives 300, an unknown host 301, and an
		// unknown GPU 302.
		assertEquals(300, code(service.getHostList("urn:vmomi:Datacenter:datacenter-9:g", 0, 0)));
		assertEquals(301, code(service.getHostByID("urn:vmomi:HostSystem:host-9:g")));
		assertEquals(302, code(service.getVFList(gpu("0000:07:00.0", 0), 0, 0)));
		// vm-9 doesn't exist, giving 303, and 05:09.0 is no VF of host-1, giving 304.
		assertEquals(303, code(service.assignVF(vm(9, "0000:05:02.2"))));
		assertEquals(304, code(service.assignVF(vm(3, "0000:05:09.0"))));
		// 05:02.0 is already held by a, so giving it to c gives 401.
		assertEquals(401, code(service.assignVF(vm(3, "0000:05:02.0"))));
		// a already holds 05:02.0, so giving it the free 05:02.2 gives 402.
		assertEquals(402, code(service.assignVF(vm(1, "0000:05:02.2"))));
		// b is powered on, so removing its VF gives 403.
		assertEquals(403, code(service.assignVF(vm(2, null))));
		// host-2 doesn't respond, giving 404, and five VFs on a GPU that has four give 405.
		assertEquals(404, code(service.getHostByID("urn:vmomi:HostSystem:host-2:g")));
		assertEquals(405, code(service.applyGPUConf(gpu("0000:08:00.0", 5))));
		// The refused count leaves the bus-8 GPU at 4 VFs in the inventory.
		assertEquals(4, vcenter.getInventory().datacenters.get(0).hosts.get(0).gpus.get(1).vfnum);
		// A repartition is refused while a VM holding one of the GPU's VFs runs; the VM comes back.
		MxGPUI_Result running = service.applyGPUConf(gpu("0000:05:00.0", 2));
		assertEquals(403, code(running));
		assertEquals("b", ((VirtualMachine) running.content[2]).name);
		// The refusal leaves a holding 05:02.0, so nothing on the bus-5 GPU changed.
		assertEquals(Arrays.asList("0000:05:02.0"), inventoryVm("a").vfs);
	}

	@Test
	public void absentVCenterGivesError100() throws Exception {
		assertEquals(100, code(connect("https://absent-" + UUID.randomUUID() + "/sdk").getDatacenterList(0, 0)));
	}

	@Test
	public void loweringTheVfCountUnassignsTheVfsPastIt() throws Exception {
		// The bus-8 GPU goes from 4 VFs to 2, and d holds 08:02.3, the fourth.
		assertEquals(MxGPUI_ResultStatus.SUCCESS, service.applyGPUConf(gpu("0000:08:00.0", 2)).status);

		Inventory.Host h1 = vcenter.getInventory().datacenters.get(0).hosts.get(0);
		assertEquals(2, h1.gpus.get(1).vfnum);
		// The amdgpuv module option holds each GPU's count with its bus: 4 for bus 5, and now 2
		// for bus 8.
		assertEquals("MxGPUi=1 GPU1=4,B5 GPU2=2,B8", h1.moduleOptions.get("amdgpuv"));
		assertTrue(inventoryVm("d").vfs.isEmpty());

		Mxgpui_Host host = (Mxgpui_Host) service.getHost(HOST).content[0];
		List<Mxgpui_VF> vfs = host.getGpulist().get(1).getVflist();
		// Only the first vfnum VFs stay valid: with 2, indexes 0 and 1 are valid and 2 and 3 are
		// not, and the dropped one loses its VM.
		assertTrue(vfs.get(1).isValid());
		assertFalse(vfs.get(2).isValid());
		assertFalse(vfs.get(3).isValid());
		assertNull(vfs.get(3).getAssigned_vm());
		// getVFList lists the valid VFs only, so 2 of 4.
		MxGPUI_Result listed = service.getVFList(gpu("0000:08:00.0", 0), 0, 0);
		assertEquals(2, listed.size);
		// d, the fourth VM, no longer shows a VF.
		assertNull(((VirtualMachine) service.getVMList(HOST, 3, 1).content[0]).vf);
	}

	@Test
	public void assignAndUnassignReachVCenter() throws Exception {
		// c (vm-3) holds nothing, so the free 05:02.2 is assigned; the inventory has it, and c at
		// index 2 of the VM list shows it.
		assertEquals(MxGPUI_ResultStatus.SUCCESS, service.assignVF(vm(3, "0000:05:02.2")).status);
		assertEquals(Arrays.asList("0000:05:02.2"), inventoryVm("c").vfs);
		VirtualMachine c = (VirtualMachine) service.getVMList(HOST, 2, 1).content[0];
		assertEquals("c", c.name);
		assertEquals("0000:05:02.2", c.vf.id);

		// A null VF removes c's VF in vCenter and in the listing.
		assertEquals(MxGPUI_ResultStatus.SUCCESS, service.assignVF(vm(3, null)).status);
		assertTrue(inventoryVm("c").vfs.isEmpty());
		assertNull(((VirtualMachine) service.getVMList(HOST, 2, 1).content[0]).vf);
	}
}
