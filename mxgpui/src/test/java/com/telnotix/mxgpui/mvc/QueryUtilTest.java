/*
 * Checks how QueryUtil shapes its QuerySpecs and unpacks the responses. Before each test a
 * reference service is installed that maps uids and references through the "urn:" prefix. The
 * dataService field records each QuerySpec it receives and answers from targets(), which resolves
 * identity, composite and the host-1 "vm" relation constraints. One test reads the recorded specs
 * and answers back; the other feeds failing or empty responses and bad parameters and checks the
 * exception each raises.
 */
package com.telnotix.mxgpui.mvc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.query.CompositeConstraint;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.ObjectIdentityConstraint;
import com.vmware.vise.data.query.ObjectReferenceService;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.RelationalConstraint;
import com.vmware.vise.data.query.Response;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * QueryUtil's data queries, through a DataService and an ObjectReferenceService of the test's own
 * (the host's part): host-1 holds vm-1 and vm-2 by the relation "vm", and each object's property p
 * has the value "object.p".
 */
public class QueryUtilTest {
	/**
	 * Every QuerySpec that dataService received, in order; the error test expects it to stay
	 * empty.
	 */
	private final List<QuerySpec> queries = new ArrayList<>();

	/**
	 * Answers only the first QuerySpec of a request, with one item per target whose property
	 * values read "target.name", e.g. "host-1.state".
	 */
	private final DataService dataService = request -> {
		QuerySpec query = request.querySpec[0];
		queries.add(query);
		List<ResultItem> items = new ArrayList<>();
		for (Object target : targets(query.resourceSpec.constraint)) {
			ResultItem item = new ResultItem();
			item.resourceObject = target;
			// Only the first property spec's names are answered, for every target.
			String[] names = query.resourceSpec.propertySpecs[0].propertyNames;
			item.properties = new PropertyValue[names.length];
			for (int i = 0; i < names.length; i++) {
				item.properties[i] = new PropertyValue();
				item.properties[i].propertyName = names[i];
				item.properties[i].value = target + "." + names[i];
			}
			items.add(item);
		}
		ResultSet resultSet = new ResultSet();
		resultSet.items = items.toArray(new ResultItem[0]);
		Response response = new Response();
		response.resultSet = new ResultSet[] { resultSet };
		return response;
	};

	/**
	 * An identity constraint gives its target and a composite gives its nested targets in order.
	 * Any other constraint is treated as relational and yields vm-1 and vm-2 only for the "vm"
	 * relation on host-1, otherwise nothing.
	 */
	private static List<Object> targets(Constraint constraint) {
		List<Object> targets = new ArrayList<>();
		if (constraint instanceof ObjectIdentityConstraint) {
			targets.add(((ObjectIdentityConstraint) constraint).target);
		} else if (constraint instanceof CompositeConstraint) {
			for (Constraint nested : ((CompositeConstraint) constraint).nestedConstraints) {
				targets.addAll(targets(nested));
			}
		} else if (((RelationalConstraint) constraint).relation.equals("vm")
				&& targets(((RelationalConstraint) constraint).constraintOnRelatedObject).contains("host-1")) {
			targets.add("vm-1");
			targets.add("vm-2");
		}
		return targets;
	}

	@Before
	public void setReferences() {
		// Uids are references with "urn:" in front, so "urn:host-1" maps to "host-1" and back.
		// References starting with "host" are HostSystem and all others VirtualMachine.
		QueryUtil.setObjectReferenceService(new ObjectReferenceService() {
			public Object getReference(String uid) {
				return uid.substring(4);
			}

			public String getUid(Object reference) {
				return "urn:" + reference;
			}

			public String getResourceObjectType(Object reference) {
				return reference.toString().startsWith("host") ? "HostSystem" : "VirtualMachine";
			}
		});
	}

	@Test
	public void queriesPropertiesOfTargetsAndRelatedObjects() throws Exception {
		PropertyValue[] one = QueryUtil.getProperties(dataService, "host-1", new String[] { "name", "state" });
		// A one-target query is named after the target's uid plus ".properties", and its type
		// comes from the reference service.
		assertEquals("urn:host-1.properties", queries.get(0).name);
		assertEquals("HostSystem", queries.get(0).resourceSpec.propertySpecs[0].type);
		assertEquals(2, one.length);
		assertEquals("host-1.state", one[1].value);
		// Each returned value keeps the object it belongs to.
		assertEquals("host-1", one[1].resourceObject);

		PropertyValue[] two = QueryUtil.getProperties(dataService, new Object[] { "host-1", "vm-1" }, new String[] { "name" });
		// A two-target query here carries two property specs, one for host-1 and one for vm-1.
		assertEquals(2, queries.get(1).resourceSpec.propertySpecs.length);
		assertEquals("vm-1", two[1].resourceObject);

		// The query is named after the uid plus ".vm.properties" and asks for the related VMs'
		// names.
		PropertyValue[] related = QueryUtil.getPropertiesForRelatedObjects(dataService, "host-1", "vm", "VirtualMachine", new String[] { "name" });
		assertEquals("urn:host-1.vm.properties", queries.get(2).name);
		RelationalConstraint relation = (RelationalConstraint) queries.get(2).resourceSpec.constraint;
		// The relation is read from the VMs' side: it is inverse and targets VirtualMachine, with
		// the HostSystem constraint nested inside.
		assertTrue(relation.hasInverseRelation);
		assertEquals("VirtualMachine", relation.targetType);
		assertEquals("HostSystem", relation.constraintOnRelatedObject.targetType);
		assertEquals(2, related.length);
		assertEquals("vm-2.name", related[1].value);

		// Without a relation, the target's own properties are queried.
		assertArrayEquals(new Object[] { "host-1.name" }, values(QueryUtil.getPropertiesForRelatedObjects(dataService, "host-1", null, null, new String[] { "name" })));
	}

	/**
	 * Collects the values alone, so whole arrays can be compared.
	 */
	private static Object[] values(PropertyValue[] properties) {
		Object[] values = new Object[properties.length];
		for (int i = 0; i < properties.length; i++) {
			values[i] = properties[i].value;
		}
		return values;
	}

	@Test
	public void errorsSurfaceOnlyWhenNothingCame() throws Exception {
		Exception error = new Exception("query failed");
		DataService failing = request -> {
			ResultSet resultSet = new ResultSet();
			resultSet.error = error;
			Response response = new Response();
			response.resultSet = new ResultSet[] { resultSet };
			return response;
		};
		// A result set that holds only an error makes getProperties throw that very exception.
		try {
			QueryUtil.getProperties(failing, "host-1", new String[] { "name" });
			fail();
		} catch (Exception e) {
			assertSame(error, e);
		}
		try {
			// A response without result sets raises "Empty result".
			QueryUtil.getData(request -> new Response(), new QuerySpec());
			fail();
		} catch (Exception e) {
			assertEquals("Empty result", e.getMessage());
		}
		try {
			// An empty target array is refused before any query is sent.
			QueryUtil.getProperties(dataService, new Object[0], new String[] { "name" });
			fail();
		} catch (Exception e) {
			assertEquals("Invalid parameters for getProperties", e.getMessage());
		}
		// No call reached dataService: the failing and empty cases use their own services, and the
		// bad parameters never got that far.
		assertTrue(queries.isEmpty());
	}
}
