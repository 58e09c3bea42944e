/*
 * Exposes the data-handler service as HTTP endpoints under /services. Each handler reads its path
 * variables and request parameters, passes them unchanged to one method of the injected service,
 * and returns that method's ActionResult as the response body. The only state is the service
 * reference. Any exception thrown by a handler becomes a 500 response carrying a small message
 * map, built by handleException.
 */
package com.telnotix.mxgpui.mvc;

import com.telnotix.mxgpui.services.DataHandlerService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The class-level mapping prefixes every handler path, so for example getHost is reached at
 * /services/getHost/{hostId}.
 */
@Controller
@RequestMapping("/services")
public class ServicesController {

    private static final Log _logger = LogFactory.getLog(ServicesController.class);
    /**
     * Final and set once by a constructor; every handler delegates to it and adds no logic of its
     * own.
     */
    private final DataHandlerService _dataHandlerService;

    /**
     * Spring injects the bean named dataHandlerService here; the qualifier selects that bean by
     * name if several DataHandlerService beans exist.
     */
    @Autowired
    public ServicesController(@Qualifier("dataHandlerService") DataHandlerService dataHandlerService) {
        _dataHandlerService = dataHandlerService;
    }

    /**
     * Default no-args constructor.
     */
    public ServicesController() {
        // A final field must be assigned in every constructor, so it is set to null here; only an
        // instance built by the injected constructor has a service to call.
        _dataHandlerService = null;
    }

    @RequestMapping("/getDataCenters")
    @ResponseBody
    public ActionResult getDataCenters() {
        return _dataHandlerService.getDataCenters();
    }

    @RequestMapping(value = { "/getHostsForDataCenter/{dataCenterId}" })
    @ResponseBody
    public ActionResult getHostsForDataCenter(@PathVariable("dataCenterId") String dataCenterId) {
        return _dataHandlerService.getHostsForDataCenter(dataCenterId);
    }

    /**
     * start and size are required and bound as int, so a request that omits either or sends a
     * non-integer fails before the service is called; both are passed on unchanged.
     */
    @RequestMapping(value = { "/getMxGPUsForHost/{hostId}" })
    @ResponseBody
    public ActionResult getMxGPUsForHost(@PathVariable("hostId") String hostId,
            @RequestParam(value = "start", required = true) int start,
            @RequestParam(value = "size", required = true) int size) {
        return _dataHandlerService.getMxGPUsForHost(hostId, start, size);
    }

    @RequestMapping(value = { "/getVMsForHost/{hostId}" })
    @ResponseBody
    public ActionResult getVMsForHost(@PathVariable("hostId") String hostId,
            @RequestParam(value = "start", required = true) int start,
            @RequestParam(value = "size", required = true) int size) {
        return _dataHandlerService.getVMsForHost(hostId, start, size);
    }

    /**
     * The host comes from the path and the GPU from the gpuId parameter, as in
     * /services/getVFsForGPU/h1?gpuId=g1; the call goes to getVFsForMxGPU.
     */
    @RequestMapping(value = { "/getVFsForGPU/{hostId}" })
    @ResponseBody
    public ActionResult getVFsForGPU(@PathVariable("hostId") String hostId,
            @RequestParam(value = "gpuId", required = true) String gpuId) {
        return _dataHandlerService.getVFsForMxGPU(hostId, gpuId);
    }

    @RequestMapping(value = { "/updateMxGPU/{hostId}" })
    @ResponseBody
    public ActionResult updateMxGPU(@PathVariable("hostId") String hostId,
            @RequestParam(value = "gpuId", required = true) String gpuId,
            @RequestParam(value = "vfCount", required = true) int vfCount) {
        return _dataHandlerService.updateMxGPU(hostId, gpuId, vfCount);
    }

    @RequestMapping(value = { "/assignVF/{hostId}" })
    @ResponseBody
    public ActionResult assignVF(@PathVariable("hostId") String hostId,
            @RequestParam(value = "vmId", required = true) String vmId,
            @RequestParam(value = "vfId", required = true) String vfId) {
        return _dataHandlerService.assignVF(hostId, vmId, vfId);
    }

    @RequestMapping(value = { "/unassignVF/{hostId}" })
    @ResponseBody
    public ActionResult unassignVF(@PathVariable("hostId") String hostId,
            @RequestParam(value = "vmId", required = true) String vmId) {
        return _dataHandlerService.unassignVF(hostId, vmId);
    }

    @RequestMapping(value = { "/unassignAllVMVFs/{hostId}" })
    @ResponseBody
    public ActionResult unassignAllVMVFs(@PathVariable("hostId") String hostId) {
        return _dataHandlerService.unassignAllVMVFs(hostId);
    }

    @RequestMapping(value = { "/getDataCenter/{objectId}" })
    @ResponseBody
    public ActionResult getDataCenter(@PathVariable("objectId") String objectId) {
        return _dataHandlerService.getDataCenter(objectId);
    }

    @RequestMapping(value = { "/getHost/{hostId}" })
    @ResponseBody
    public ActionResult getHost(@PathVariable("hostId") String hostId) {
        return _dataHandlerService.getHost(hostId);
    }

    /**
     * Sets status 500 and puts the exception message under message, plus the direct cause's
     * message under cause only when a cause exists; null messages are stored as null, which
     * HashMap allows. The full exception and stack trace go to the error log.
     */
    @ExceptionHandler(Exception.class)
    @ResponseBody
    public Map<String, String> handleException(Exception ex, HttpServletResponse response) {
        response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        Map<String, String> errorResponse = new HashMap<>();
        errorResponse.put("message", ex.getMessage());
        if (ex.getCause() != null) {
            errorResponse.put("cause", ex.getCause().getMessage());
        }
        _logger.error("Internal Server Error\n" + ex.getMessage(), ex);

        return errorResponse;
    }

}
