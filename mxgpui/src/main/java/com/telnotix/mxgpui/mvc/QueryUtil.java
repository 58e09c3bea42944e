package com.telnotix.mxgpui.mvc;

import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.ResourceSpec;
import com.vmware.vise.data.query.CompositeConstraint;
import com.vmware.vise.data.query.Conjoiner;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.ObjectIdentityConstraint;
import com.vmware.vise.data.query.ObjectReferenceService;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.RelationalConstraint;
import com.vmware.vise.data.query.RequestSpec;
import com.vmware.vise.data.query.Response;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A class containing static utility methods to help with building and executing query specs.
 *
 */
public class QueryUtil {
    
    /**
     * Shared by every caller and thread. Every query and constraint builder reads it, so it must
     * be set before any of them runs, or they throw NullPointerException.
     */
    private static ObjectReferenceService _objectReferenceService;
    
    /**
     * Replaces the service for all callers; the last call wins.
     */
    public static void setObjectReferenceService(ObjectReferenceService objectReferenceService) {
        _objectReferenceService = objectReferenceService;
    }

    /**
     * Executes a query and returns the properties and their values
     * 
     * @param dataService
     * @param target
     *            target of the query
     * @param propertyNames
     *            propertyNames being queried
     * @return PropertyValue[]
     * @throws Exception
     */
    public static PropertyValue[] getProperties(DataService dataService, Object target,
            String[] propertyNames) throws Exception {
        // Goes through the array overload, whose one-element path builds a plain identity
        // constraint rather than an OR composite.
        return getProperties(dataService, new Object[] { target }, propertyNames);
    }

    /**
     * Executes a query and returns the properties and their values
     * 
     * @param dataService
     * @param targets
     *            an array of targets of the query
     * @param propertyNames
     *            propertyNames being queried
     * @return PropertyValue[]
     * @throws Exception
     */
    public static PropertyValue[] getProperties(DataService dataService, Object[] targets,
            String[] propertyNames) throws Exception {

        // Rejects empty input before targets[0] is read below. A null propertyNames would
        // otherwise end up unchecked in every property spec.
        if (targets == null || targets.length == 0 || propertyNames == null
                || propertyNames.length == 0) {
            throw new Exception("Invalid parameters for getProperties");
        }

        Object firstTarget = targets[0];
        // build querySpec for properties on target
        QuerySpec querySpec = buildQuerySpec(targets, propertyNames);
        // Only the first target names the query, e.g. uid "u1" gives "u1.properties" even when
        // several targets are queried.
        querySpec.name = _objectReferenceService
                .getUid(firstTarget) + ".properties";

        // execute query and get the resultSet
        ResultSet resultSet = getData(dataService, querySpec);

        // get all the properties in the resultSet
        ArrayList<PropertyValue> results = new ArrayList<>();
        if (resultSet != null) {
            ResultItem[] resultItems = resultSet.items;
            // A null first item gives no results. Later null items, items without properties and
            // null values are skipped; each item's properties are cast to PropertyValue[].
            if (resultItems != null && resultItems.length > 0 && resultItems[0] != null) {
                for (ResultItem resultItem : resultItems) {
                    if (resultItem == null || resultItem.properties == null) {
                        continue;
                    }
                    for (PropertyValue pv : (PropertyValue[]) resultItem.properties) {
                        if (pv == null) {
                            continue;
                        }
                        // Stamps each value with its owning object so callers that pass several
                        // targets can tell whose value it is.
                        pv.resourceObject = resultItem.resourceObject;
                        results.add(pv);
                    }
                }
            }
        }

        // getData never returns null, so resultSet is non-null here. The error is thrown only when
        // nothing was collected; partial results are returned and the error is dropped.
        if (results.isEmpty() && resultSet.error != null) {
            throw resultSet.error;
        }
        return toArray(results, PropertyValue.class);
    }

    /**
     * Always returns an array of componentType, never null. A null collection gives a zero-length
     * array.
     */
    public static <T> T[] toArray(Collection<T> collection, Class<T> componentType) {
        if (collection == null) {
            // Array.newInstance creates a real componentType[], so this cast holds at runtime.
            @SuppressWarnings("unchecked")
            T[] arr = (T[]) Array.newInstance(componentType, 0);
            return arr;
        }

        @SuppressWarnings("unchecked")
        T[] arr = (T[]) Array.newInstance(componentType, collection.size());
        return collection.toArray(arr);
    }

    /**
     * Executes a query and returns the property and its value. Assumes that the relationship is
     * unique.
     * 
     * @param dataService
     * @param target
     *            target of the query
     * @param propertyName
     *            propertyName being queried
     * @return PropertyValue[]
     * @throws Exception
     */
    public static PropertyValue[] getPropertyForRelatedObjects(DataService dataService,
            Object target,
            String relation,
            String relatedResourceObjectType,
            String property) throws Exception {
        // Single-property form; it keeps the parent's validation and fallback rules.
        return getPropertiesForRelatedObjects(dataService, target, relation, relatedResourceObjectType,
                new String[] { property });
    }

    /**
     * Executes a query and returns the properties and their values. Assumes that the relationship
     * is unique.
     * 
     * @param dataService
     * @param target
     *            target of the query
     * @param propertyNames
     *            propertyNames being queried
     * @return PropertyValue[]
     * @throws Exception
     */
    public static PropertyValue[] getPropertiesForRelatedObjects(DataService dataService, Object target,
            String relation,
            String relatedResourceObjectType,
            String[] propertyNames) throws Exception {
        // A null dataService, relation or relatedResourceObjectType is not rejected here.
        if (target == null || propertyNames == null || propertyNames.length == 0) {
            throw new Exception("invalid parameters in getPropertiesForRelatedObjects");
        }
        // With no relation, the target's own properties are queried and relatedResourceObjectType
        // is ignored.
        if (relation == null || relation.length() == 0) {
            return getProperties(dataService, target, propertyNames);
        }
        // build querySpec for properties on related objects for the given target
        RelationalConstraint rConstraint = createRelationalConstraint(
                relation,
                createObjectIdentityConstraint(target),
                true,
                relatedResourceObjectType);
        // No type set is passed, so the spec holds one property spec with a null type.
        QuerySpec querySpec = buildQuerySpec(rConstraint, propertyNames);
        // Named "<uid>.<relation>.properties", e.g. "u1.parent.properties" for relation "parent".
        querySpec.name = _objectReferenceService
                .getUid(target) + "." + relation + ".properties";

        // execute query and get the resultSet
        ResultSet resultSet = getData(dataService, querySpec);

        // get all the properties in the resultSet
        ArrayList<PropertyValue> results = new ArrayList<>();
        // Unlike getProperties, null items and null values are skipped here, and resourceObject is
        // not copied onto the values.
        if (resultSet != null && resultSet.items != null) {
            for (ResultItem resultItem : resultSet.items) {
                if (resultItem != null && resultItem.properties != null) {
                    for (PropertyValue prop : (PropertyValue[]) resultItem.properties) {
                        if (prop != null) {
                            results.add(prop);
                        }
                    }
                }
            }
        }

        // Same rule as getProperties: an error surfaces only when no value was collected.
        if (results.isEmpty() && resultSet.error != null) {
            throw resultSet.error;
        }
        return toArray(results, PropertyValue.class);
    }

    /**
     * Executes a query and returns the resultSet that is the first item in the returned resultSets
     * 
     * @param dataService
     * @param querySpec
     * @return ResultSet
     * @throws Exception
     */
    public static ResultSet getData(DataService dataService, QuerySpec querySpec) throws Exception {
        // One query per request, so only the first result set is of interest.
        RequestSpec requestSpec = new RequestSpec();
        requestSpec.querySpec = new QuerySpec[] { querySpec };
        Response response = dataService.getData(requestSpec);
        ResultSet[] resultSets = response.resultSet;
        // Callers can rely on a non-null result set. A missing one becomes an "Empty result"
        // exception.
        if (resultSets == null || resultSets.length == 0
                || resultSets[0] == null) {
            throw new Exception("Empty result");
        }
        return resultSets[0];
    }

    /**
     * Builds a query spec that requests for the propertyNames on the given <tt>target</tt> object
     * 
     * @param target
     * @param propertyNames
     * @return QuerySpec
     */
    public static QuerySpec buildQuerySpec(Object target, String[] propertyNames) {
        // targetType is left unset here; the type goes only into the property spec.
        ObjectIdentityConstraint constraint = new ObjectIdentityConstraint();
        constraint.target = target;
        String resourceObjectType = _objectReferenceService.getResourceObjectType(target);
        Set<String> resourceObjectTypes = new HashSet<>();
        resourceObjectTypes.add(resourceObjectType);
        return buildQuerySpec(constraint, propertyNames, resourceObjectTypes);
    }

    /**
     * Builds a query spec that requests for the propertyNames on the given <tt>target</tt> objects
     * 
     * @param targets
     *            an array of targets
     * @param propertyNames
     * @return QuerySpec
     */
    public static QuerySpec buildQuerySpec(Object[] targets, String[] propertyNames) {
        // A null targets array throws NullPointerException. A length-1 array skips the composite.
        if (targets.length == 1) {
            return buildQuerySpec(targets[0], propertyNames);
        }
        CompositeConstraint constraint = new CompositeConstraint();
        // OR makes any listed target match, so one query returns items for all of them.
        constraint.conjoiner = Conjoiner.OR;
        Constraint childConstraints[] = new Constraint[targets.length];
        // The set removes duplicate types, e.g. three hosts and one VM give two property specs.
        // The set has no fixed iteration order, so spec order varies.
        Set<String> resourceObjectTypes = new HashSet<>();
        ObjectIdentityConstraint childConstraint = null;
        for (int i = 0; i < targets.length; i++) {
            childConstraint = new ObjectIdentityConstraint();
            childConstraint.target = targets[i];
            childConstraints[i] = childConstraint;
            resourceObjectTypes.add(_objectReferenceService.getResourceObjectType(childConstraint.target));
        }
        constraint.nestedConstraints = childConstraints;

        return buildQuerySpec(constraint, propertyNames, resourceObjectTypes);
    }

    /**
     * Builds a query spec with the given constraint that requests the propertyNames
     * 
     * @param constraint
     * @param propertyNames
     * @return querySpec
     */
    public static QuerySpec buildQuerySpec(Constraint constraint, String[] propertyNames) {
        return buildQuerySpec(constraint, propertyNames, null);
    }

    /**
     * Builds a query spec with the given constraint that requests the propertyNames for the given
     * resourceObjectTypes
     * 
     * @param constraint
     * @param propertyNames
     * @param resourceObjectTypes
     *            list of resourceObjectTypes for whom the propertyNames are requested
     * @return QuerySpec
     */
    public static QuerySpec buildQuerySpec(Constraint constraint, String[] propertyNames,
            Set<String> resourceObjectTypes) {
        QuerySpec qSpec = new QuerySpec();
        ResourceSpec rSpec = new ResourceSpec();
        rSpec.constraint = constraint;

        List<PropertySpec> propertySpecs = new ArrayList<>();

        // Every spec shares the same propertyNames array. Null types give a single spec with a
        // null type.
        if (resourceObjectTypes != null) {
            for (String resourceObjectType : resourceObjectTypes) {
                propertySpecs.add(createPropertySpec(propertyNames, resourceObjectType));
            }
        } else {
            propertySpecs.add(createPropertySpec(propertyNames, null));
        }

        rSpec.propertySpecs = propertySpecs.toArray(new PropertySpec[0]);
        qSpec.resourceSpec = rSpec;
        return qSpec;
    }

    /**
     * Creates a relationalConstraint on all related objects of type
     * <tt>relatedResourceObjectType</tt> by the relation <tt>relation</tt> with
     * <tt>constraintOnRelatedObject</tt> constraint
     * 
     * @param relation
     *            relation being queried
     * @param constraintOnRelatedObject
     *            constraint on related object
     * @param hasInverseRelation
     *            boolean indicating whether the query is on the inverse relation e.g. if the query
     *            is on object1.makes, hasInverseRelation should be true
     * @param relatedResourceObjectType
     *            type of the related objects for whom the query is executed
     * @return RelationalConstraint
     */
    public static RelationalConstraint createRelationalConstraint(
            String relation,
            Constraint constraintOnRelatedObject,
            Boolean hasInverseRelation, String relatedResourceObjectType) {
        RelationalConstraint relationalConstraint = new RelationalConstraint();
        relationalConstraint.relation = relation;
        // Stored as given, so a null Boolean passes through unchanged.
        relationalConstraint.hasInverseRelation = hasInverseRelation;
        relationalConstraint.constraintOnRelatedObject = constraintOnRelatedObject;
        relationalConstraint.targetType = relatedResourceObjectType;
        return relationalConstraint;
    }

    /**
     * Creates an objectIdentityConstraint for the given object, typed with its resourceObjectType
     * 
     * @param object
     *            target object for the constraint
     * @return objectIdentityConstraint
     */
    public static ObjectIdentityConstraint createObjectIdentityConstraint(Object object) {
        ObjectIdentityConstraint constraint = new ObjectIdentityConstraint();
        constraint.target = object;
        // Unlike buildQuerySpec(Object, String[]), this constraint also carries the target's type.
        constraint.targetType = _objectReferenceService.getResourceObjectType(object);
        return constraint;
    }

    /**
     * Creates a propertySpec for a resourceObject with <tt>resourceObjectType</tt> type
     * 
     * @param propertyNames
     *            propertyNames requested
     * @param resourceObjectType
     *            resourceObjectType for the propertySpec
     * @return PropertySpec
     */
    private static PropertySpec createPropertySpec(String[] propertyNames,
            String resourceObjectType) {
        PropertySpec spec = new PropertySpec();
        spec.type = resourceObjectType;
        // The caller's array is stored by reference, not copied.
        spec.propertyNames = propertyNames;
        return spec;
    }
}
