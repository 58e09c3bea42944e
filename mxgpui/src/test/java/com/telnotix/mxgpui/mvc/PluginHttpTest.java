/*
 * Drives the plugin's HTTP routes with java.net.http requests and Jackson-parsed JSON answers.
 * Before each test a VCenter is started on the sample inventory resource, a ClientHost is put in
 * front of it, and a logout is sent; after each test both are stopped. Data calls go through
 * get(), which requires HTTP 200, while action and logout calls use send() directly to check other
 * status codes.
 */
package com.telnotix.mxgpui.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.Inventory;
import standin.VCenter;
import standin.host.ClientHost;

/**
 * Each job over HTTP, as the vSphere Client's pages call it, against the stand-in host started on
 * a free port, with a stand-in vCenter on a fresh copy of the sample inventory.
 */
public class PluginHttpTest {
	/**
	 * Service guid of the sample inventory; the host and datacenter ids below are built from it.
	 */
	private static final String G = "5f0c1e7a-3b2d-4c8e-9a61-0d4f2b7e8c13";
	private static final String HOST = "urn:vmomi:HostSystem:host-1:" + G;
	private static final String DC = "urn:vmomi:Datacenter:datacenter-1:" + G;

	private VCenter vcenter;
	private ClientHost host;

	@Before
	public void start() throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/standin/sample-inventory.json")) {
			vcenter = VCenter.start("https://vcenter-test/sdk", Inventory.read(in));
		}
		// Port 0 lets ClientHost take a free port, which getPort reports.
		host = new ClientHost(vcenter, 0);
		// A new client: the connection that an earlier test's session left is ended.
		send("GET", "/logout");
	}

	@After
	public void stop() throws Exception {
		host.stop();
		vcenter.stop();
	}

	/**
	 * Sends a request with no body through a new client each time.
	 */
	private HttpResponse<String> send(String method, String path) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + host.getPort() + path))
				.method(method, HttpRequest.BodyPublishers.noBody()).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
	}

	private JsonNode get(String service) throws Exception {
		HttpResponse<String> response = send("GET", "/mxgpui/services/" + service);
		// The body is the assertion message, so a failing status shows what the server answered.
		assertEquals(response.body(), 200, response.statusCode());
		return new ObjectMapper().readTree(response.body());
	}

	/**
	 * Start 0 and size 0 return every VM of host-1, read at the JSON pointer /result/vmList.
	 */
	private JsonNode vms() throws Exception {
		return get("getVMsForHost/" + HOST + "?start=0&size=0").at("/result/vmList");
	}

	@Test
	public void listsDatacenters() throws Exception {
		JsonNode result = get("getDataCenters").get("result");
		// The sample has two datacenters, Lab-East first, and the second has two hosts.
		assertEquals(2, result.size());
		assertEquals("Lab-East", result.at("/0/name").asText());
		assertEquals(DC, result.at("/0/dcId").asText());
		assertEquals(2, result.at("/1/hostCount").asInt());
	}

	@Test
	public void listsHostsOfDatacenter() throws Exception {
		JsonNode result = get("getHostsForDataCenter/" + DC).get("result");
		assertEquals(2, result.size());
		assertEquals("esx-east-02.lab", result.at("/1/name").asText());
		assertEquals(1, result.at("/1/gpuCount").asInt());
	}

	@Test
	public void showsHost() throws Exception {
		JsonNode result = get("getHost/" + HOST).get("result");
		assertEquals("esx-east-01.lab", result.get("name").asText());
		assertEquals(4, result.get("vmCount").asInt());
		assertEquals(2, result.get("gpuCount").asInt());
		assertEquals(8, result.get("maxGpuPartitions").asInt());
		assertEquals(DC, result.get("dcId").asText());
	}

	@Test
	public void findsDatacenterOfHost() throws Exception {
		// getDataCenter accepts a host id, giving its datacenter, as well as a datacenter id.
		assertEquals("Lab-East", get("getDataCenter/" + HOST).at("/result/name").asText());
		assertEquals(DC, get("getDataCenter/" + DC).at("/result/dcId").asText());
	}

	@Test
	public void listsGpusWithVfsPaged() throws Exception {
		// Start 1 with size 1 returns only the second GPU, the one on bus 8.
		JsonNode gpus = get("getMxGPUsForHost/" + HOST + "?start=1&size=1").at("/result/gpuList");
		assertEquals(1, gpus.size());
		assertEquals("0000:08:00.0", gpus.at("/0/gpuId").asText());
		assertEquals(4, gpus.at("/0/maxVfNumber").asInt());
		// That GPU can take 4 VFs but lists 2: the first is held by cad-01 and the second is
		// unassigned.
		assertEquals(2, gpus.at("/0/vfList").size());
		assertEquals("cad-01", gpus.at("/0/vfList/0/vm/vmName").asText());
		assertEquals("UNASSIGNED", gpus.at("/0/vfList/1/vfStatus").asText());
	}

	@Test
	public void listsVmsPaged() throws Exception {
		JsonNode vms = get("getVMsForHost/" + HOST + "?start=1&size=2").at("/result/vmList");
		assertEquals(2, vms.size());
		assertEquals("render-01", vms.at("/0/vmName").asText());
		assertEquals("0000:05:02.1", vms.at("/1/vfId").asText());
		assertTrue(vms.at("/1/isPoweredOn").asBoolean());
	}

	@Test
	public void listsVfsOfGpu() throws Exception {
		// All four VFs of the bus-5 GPU; the one held by render-02, which the unassign-all test
		// shows running, reads IN_USE.
		JsonNode vfs = get("getVFsForGPU/" + HOST + "?gpuId=0000:05:00.0").get("result");
		assertEquals(4, vfs.size());
		assertEquals("ASSIGNED", vfs.at("/0/vfStatus").asText());
		assertEquals("IN_USE", vfs.at("/1/vfStatus").asText());
		assertEquals("render-02", vfs.at("/1/vm/vmName").asText());
	}

	@Test
	public void changesVfCount() throws Exception {
		// The bus-8 GPU is set to three VFs, and three are then listed.
		assertTrue(get("updateMxGPU/" + HOST + "?gpuId=0000:08:00.0&vfCount=3").get("objectChanged").asBoolean());
		assertEquals(3, get("getVFsForGPU/" + HOST + "?gpuId=0000:08:00.0").get("result").size());
		// render-02 holds 05:02.1 on the bus-5 GPU and is running, so repartitioning that GPU is
		// refused with 403.
		JsonNode refused = get("updateMxGPU/" + HOST + "?gpuId=0000:05:00.0&vfCount=2");
		assertEquals(403, refused.get("errorCode").asInt());
	}

	@Test
	public void assignsVf() throws Exception {
		// vm-3 gets the bus-8 GPU's 08:02.1, which then shows at index 3 of the full VM list.
		String vm = "urn:vmomi:VirtualMachine:vm-3:" + G;
		assertTrue(get("assignVF/" + HOST + "?vmId=" + vm + "&vfId=0000:08:02.1").get("objectChanged").asBoolean());
		assertEquals("0000:08:02.1", vms().at("/3/vfId").asText());
	}

	@Test
	public void unassignsVf() throws Exception {
		// Only the VM is named, since unassigning removes whatever VF it holds.
		assertTrue(get("unassignVF/" + HOST + "?vmId=urn:vmomi:VirtualMachine:vm-1:" + G).get("objectChanged").asBoolean());
		assertTrue(vms().at("/1/vfId").isNull());
	}

	@Test
	public void unassignsAllVfsOfHostVms() throws Exception {
		JsonNode result = get("unassignAllVMVFs/" + HOST);
		// render-02 runs, so it keeps its VF and the call reports it; the others are unassigned.
		assertFalse(result.get("objectChanged").asBoolean());
		// Because render-02 keeps its VF, objectChanged is false and 407 is returned although the
		// other VMs were unassigned; the message names the kept VF.
		assertEquals(407, result.get("errorCode").asInt());
		assertTrue(result.get("errorMessage").asText().contains("0000:05:02.1"));
		JsonNode vms = vms();
		assertTrue(vms.at("/0/vfId").isNull());
		assertTrue(vms.at("/1/vfId").isNull());
		assertEquals("0000:05:02.1", vms.at("/2/vfId").asText());
	}

	@Test
	public void invokesActionOnTarget() throws Exception {
		// The action route echoes actionUid and answers with an error message rather than an HTTP
		// error.
		HttpResponse<String> response = send("POST", "/mxgpui/actions.html?actionUid=com.telnotix.mxgpui.mxgpuiAction&targets=" + HOST);
		assertEquals(200, response.statusCode());
		JsonNode result = new ObjectMapper().readTree(response.body());
		assertEquals("com.telnotix.mxgpui.mxgpuiAction", result.get("actionUid").asText());
		assertTrue(result.get("errorMessage").asText().startsWith("Action not implemented yet!"));

		// A target that names no host fails the whole request with 500 and an "object not found"
		// message.
		HttpResponse<String> unknown = send("POST", "/mxgpui/actions.html?actionUid=a&targets=urn:vmomi:HostSystem:host-99:" + G);
		assertEquals(500, unknown.statusCode());
		assertTrue(new ObjectMapper().readTree(unknown.body()).get("message").asText().contains("object not found"));
	}

	@Test
	public void endedClientSessionOpensNewConnection() throws Exception {
		assertEquals(4, get("getHost/" + HOST).at("/result/vmCount").asInt());
		// Makes the third VM a template straight in the inventory; templates aren't counted, but
		// that shows only once the tree is rebuilt.
		vcenter.getInventory().datacenters.get(0).hosts.get(0).vms.get(2).template = true;
		// Until the session ends, the host comes from the cached tree.
		assertEquals(4, get("getHost/" + HOST).at("/result/vmCount").asInt());
		// Ending the client session answers 204, and the next call rebuilds from vCenter and
		// counts 3 VMs.
		assertEquals(204, send("GET", "/logout?sessionId=client-1").statusCode());
		assertEquals(3, get("getHost/" + HOST).at("/result/vmCount").asInt());
	}
}
