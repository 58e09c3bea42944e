/*
 * Spring MVC controller that serves POST requests to /actions.html. invoke checks that the first
 * of the comma-separated targets resolves through the ObjectReferenceService, then builds an
 * ActionResult for actionUid carrying an error message and returns its JSON map. Any exception
 * thrown by invoke, including a missing target, reaches handleException, which answers with status
 * 500 and a JSON map holding the message, cause and stack trace. The injected constructor also
 * passes the service to QueryUtil.
 */
package com.telnotix.mxgpui.mvc;

import com.vmware.vise.data.query.ObjectReferenceService;

import java.io.PrintWriter;
import java.io.StringWriter;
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
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/actions.html")
public class ActionsController {

	private static final Log _logger = LogFactory
			.getLog(ActionsController.class);

	/**
	 * Bundle name handed to every ActionResult this controller builds.
	 */
	private final String RESOURCE_BUNDLE = "__bundleName__";

	private final ObjectReferenceService _objectReferenceService;

	@Autowired
	public ActionsController(
			@Qualifier("objectReferenceService") ObjectReferenceService objectReferenceService) {
		super();
		_objectReferenceService = objectReferenceService;

		QueryUtil.setObjectReferenceService(_objectReferenceService);
	}

	/**
	 * Spring-compatible constructor
	 */
	public ActionsController() {
		super();

		_objectReferenceService = null;
	}

	/**
	 * Invokes the action and returns the JSON map of an {@link ActionResult}
	 * representing the result of the invocation.
	 */
	@RequestMapping(method = RequestMethod.POST)
	public @ResponseBody
	Map<String, Object> invoke(
			@RequestParam(value = "actionUid", required = true) String actionUid,
			@RequestParam(value = "targets", required = false) String targets,
			@RequestParam(value = "json", required = false) String jsonData)
			throws Exception {

		Object json = null;

		// targets is optional. When it is present, only the first comma-separated id is checked,
		// so "a,b" logs a warning and resolves only "a".
		if (targets != null) {
			String[] as = targets.split(",");

			if (as.length > 1) {
				_logger.warn("Action " + actionUid + " called with "
						+ as.length
						+ " target objects, will use only the first one");
			}

			// Turns each %252F back into a slash before the lookup.
			String targetId = ObjectIdUtil.decodeParameter(as[0]);
			Object authMoRef = _objectReferenceService
					.getReference(targetId);

			// A null reference means the target object was not found.
			if (authMoRef == null) {
				String errorMessage = "Error in action " + actionUid
						+ ", object not found with id: " + targetId;
				_logger.error(errorMessage);
				throw new Exception(errorMessage);
			}

		}

		ActionResult res = new ActionResult(actionUid,
				RESOURCE_BUNDLE);

		// We check the value of actionUid here to act accordingly
		if (actionUid.equals("com.telnotix.mxgpui.mxgpuiAction")) {
			String err = "Action not implemented yet! " + actionUid;
			_logger.warn(err);
			res.setErrorLocalizedMessage(err);
		} else {
			String err = "Action not implemented yet! " + actionUid;
			_logger.warn(err);
			res.setErrorLocalizedMessage(err);
		}

		// With @ResponseBody, this map is serialized as the JSON response body.
		return res.getJsonMap();
	}

	/*
	 * Exception handling returning a serialized Exception on response
	 */
	@ExceptionHandler(Exception.class)
	public @ResponseBody
	Map<String, String> handleException(Exception ex,
			HttpServletResponse httpResponse) {
		httpResponse.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
		Map<String, String> map = new HashMap<String, String>();
		map.put("message", ex.getMessage());

		// The cause entry is added only when a cause exists, so clients must treat it as optional.
		if (ex.getCause() != null) {
			map.put("cause", ex.getCause().getMessage());
		}
		// The full stack trace is captured as text so it can travel in the response map.
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		map.put("stackTrace", sw.toString());
		return map;
	}

}
