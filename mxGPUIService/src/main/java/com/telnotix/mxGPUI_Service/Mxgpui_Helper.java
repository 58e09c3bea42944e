/*
 * Reads managed-object properties from a vSphere property collector and waits for a task to reach
 * a final state. getProperty has getFilter turn two caller maps into one PropertyFilterSpec, runs
 * retrievePropertiesEx, and follows paging tokens through callContinueRetrieveProperties.
 * waitOpResult puts a filter on a task's info.state and info.error and loops on waitForUpdatesEx,
 * passing each property change through updateValues. It stops on SUCCESS or ERROR, and
 * destroyFilter then removes the filter. Every call goes through one static Mxgpui_Connection
 * shared by the class.
 */
package com.telnotix.mxGPUI_Service;

import com.vmware.vim25.InvalidCollectorVersionFaultMsg;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.ObjectUpdate;
import com.vmware.vim25.ObjectUpdateKind;
import com.vmware.vim25.PropertyChange;
import com.vmware.vim25.PropertyChangeOp;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertyFilterUpdate;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.RetrieveOptions;
import com.vmware.vim25.RetrieveResult;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.TraversalSpec;
import com.vmware.vim25.UpdateSet;
import com.vmware.vim25.WaitOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class Mxgpui_Helper  {
    private static final Mxgpui_Connection conn = new Mxgpui_Connection();
    /**
     * Returns every ObjectContent the filter matches; a null RetrieveResult gives an empty list.
     * Pages reached through the token are added before the first page's objects, so the list is
     * not in retrieval order.
     */
    public static ArrayList<ObjectContent> getProperty(HashMap<String,List<Mxgpui_PropertyType>> propmap, HashMap<ManagedObjectReference,HashMap<String[],String[]>> objmap) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        ArrayList<ObjectContent> retVal = new ArrayList<>();

        List<PropertyFilterSpec> fSpecList = new ArrayList<>(1);
        fSpecList.add(getFilter(propmap,objmap));

        RetrieveOptions retOpts = new RetrieveOptions();

        RetrieveResult retrieveResult =
                conn.getVimPort().retrievePropertiesEx(conn.getPropCollRef(), fSpecList, retOpts);
        if (retrieveResult != null) {
            List<ObjectContent> objs = retrieveResult.getObjects();
            String token = retrieveResult.getToken();
            if (token != null) {
                callContinueRetrieveProperties(token,retVal);
            }
            for(int i=0;i<objs.size();i++){
                retVal.add(objs.get(i));
            }
        }
        return retVal;
    }
    /**
     * Each propmap key is a managed object type name, and its list supplies the property paths,
     * via getName, to read for that type. Each objmap key is a starting object. Its inner map
     * holds one TraversalSpec per entry, keyed by a three-element array {type, path, name} and
     * valued by the names of traversals to follow next. Example: {"HostSystem","vm","hToVm"} with
     * an empty array walks one hop from a host to its VMs.
     */
    private static PropertyFilterSpec getFilter(HashMap<String,List<Mxgpui_PropertyType>> propmap, HashMap<ManagedObjectReference,HashMap<String[],String[]>> objmap){
        PropertyFilterSpec fs = new PropertyFilterSpec();
        for (Map.Entry<String,List<Mxgpui_PropertyType>> entry1 : propmap.entrySet()) {
            PropertySpec pspec = new PropertySpec();
            pspec.setAll(false);
            pspec.setType(entry1.getKey());
            for (Mxgpui_PropertyType p: entry1.getValue()) {
                pspec.getPathSet().add(p.getName());
            }
            fs.getPropSet().add(pspec);
        }
        for (Map.Entry<ManagedObjectReference,HashMap<String[],String[]>> entry1 : objmap.entrySet()) {
            ObjectSpec objSpec = new ObjectSpec();
            objSpec.setObj(entry1.getKey());
            // Skip false means the starting object itself is also reported when its type appears
            // in propmap.
            objSpec.setSkip(false);
            // String[] keys hash by array identity, so two arrays with equal contents still form
            // two separate traversal specs.
            for (Map.Entry<String[], String[]> entry2 : entry1.getValue().entrySet()) {
                TraversalSpec tspec = new TraversalSpec();
                tspec.setSkip(false);
                tspec.setType(entry2.getKey()[0]);
                tspec.setPath(entry2.getKey()[1]);
                tspec.setName(entry2.getKey()[2]);
                for (String t: entry2.getValue()) {
                    // Each name points back to a TraversalSpec of that name, which lets the
                    // collector chain or recurse through traversals.
                    tspec.getSelectSet().add(getSelectionSpec(t));
                }
                objSpec.getSelectSet().add(tspec);
            }
            fs.getObjectSet().add(objSpec);
        }
        return fs;
    }
    /**
     * A bare SelectionSpec carries only a name and acts as a reference to the TraversalSpec of
     * that name in the same filter.
     */
    private static SelectionSpec getSelectionSpec(
            String name) {
        SelectionSpec genericSpec = new SelectionSpec();
        genericSpec.setName(name);
        return genericSpec;
    }
    /**
     * Recurses on any next token before adding its own objects, so later pages land ahead of
     * earlier ones; recursion depth grows by one per remaining page.
     */
    private static void callContinueRetrieveProperties(
            String token,ArrayList<ObjectContent> retVal) throws RuntimeFaultFaultMsg, InvalidPropertyFaultMsg {
        RetrieveResult result = conn.getVimPort().continueRetrievePropertiesEx(
                conn.getPropCollRef(), token);
        List<ObjectContent> objs = result.getObjects();
        String nextToken = result.getToken();
        if (nextToken != null) {
            callContinueRetrieveProperties(nextToken,retVal);
        }
        for(int i=0;i<objs.size();i++){
            retVal.add(objs.get(i));
        }
    }
    private static final int MAXIMUM_RETRY_ON_WAITING = 5;
    private static final int RETRY_DELAY_MS = 300;
    /**
     * Blocks until the task state is SUCCESS or ERROR. It returns "success" when the state arrives
     * as a TaskInfoState value, and the element text when it arrives as a DOM element. It returns
     * an empty string if waiting gives up first.
     */
    public static String waitOpResult(ManagedObjectReference taskmor) throws InvalidCollectorVersionFaultMsg, RuntimeFaultFaultMsg, InvalidPropertyFaultMsg {
        // Counts failures over the whole call and is never reset after a successful wait.
        int consecutiveFailures = 0;
        // An empty version asks for the full current state first; each later wait passes the last
        // seen version to get only newer changes.
        String version = "";
        String bresult = "";
        boolean monitortask=true;

        String[] info = new String[]{"info.state", "info.error"};
        // "state" matches the path "info.state" as a substring, so statearray[0] tracks the task
        // state although the filter names no plain state property.
        String[] state = new String[]{"state"};
        Object[] infoarray = new Object[info.length];
        Object[] statearray = new Object[state.length];

        Object[] cmpArray = new Object[] {TaskInfoState.SUCCESS,TaskInfoState.ERROR};

        PropertyFilterSpec spec = new PropertyFilterSpec();
        ObjectSpec oSpec = new ObjectSpec();

        oSpec.setObj(taskmor);
        oSpec.setSkip(Boolean.FALSE);
        spec.getObjectSet().add(oSpec);
        PropertySpec pSpec = new PropertySpec();
        pSpec.getPathSet().addAll(Arrays.asList(info));
        pSpec.setType(taskmor.getType());
        spec.getPropSet().add(pSpec);

        // The filter stays on the property collector until destroyFilter runs, so every exit from
        // the loop must reach the destroy call below.
        ManagedObjectReference myFilterSpecRef =
                conn.getVimPort().createFilter(conn.get_service().getPropertyCollector(), spec, true);

        // The filter was created with partialUpdates true, so each update set carries only changed
        // properties, and values already stored in the arrays persist between rounds.
        while (monitortask) {
            UpdateSet updateset;
            try {
                updateset = conn.getVimPort().waitForUpdatesEx(
                        conn.get_service().getPropertyCollector(), version, new WaitOptions());
            } catch (Exception ex) {
                // Each failure sleeps and retries with the same version; once five failures have
                // been counted, the next one ends the loop with bresult as it stands.
                if (consecutiveFailures<MAXIMUM_RETRY_ON_WAITING)
                {
                    consecutiveFailures++;
                    try {
                        Thread.sleep(RETRY_DELAY_MS);
                        continue;
                    } catch (Exception e) {
                        conn.getLogger().info("Error while delaying in retry");
                        e.printStackTrace();
                        break;
                    }
                }
                else
                {
                    conn.getLogger().info("Error while waiting result from the host");
                    ex.printStackTrace();
                    break;
                }
            }
            if(updateset!=null && updateset.getFilterSet()!= null){
                version = updateset.getVersion();
                Iterator<PropertyFilterUpdate> iterFU = updateset.getFilterSet().iterator();
                while (iterFU.hasNext()) {
                    PropertyFilterUpdate filterUpdate = iterFU.next();
                    Iterator<ObjectUpdate> iterOU = filterUpdate.getObjectSet().iterator();
                    while (iterOU.hasNext()) {
                        ObjectUpdate objup = iterOU.next();
                        if (objup.getKind() == ObjectUpdateKind.MODIFY ||
                                objup.getKind() == ObjectUpdateKind.ENTER ||
                                objup.getKind() == ObjectUpdateKind.LEAVE) {
                            Iterator<PropertyChange> iterPC = objup.getChangeSet().iterator();
                            while (iterPC.hasNext()) {
                                PropertyChange propchg = iterPC.next();
                                updateValues(info, infoarray, propchg);
                                updateValues(state, statearray, propchg);
                            }
                        }
                    }
                }
                // Example: while statearray[0] holds TaskInfoState.RUNNING nothing matches and
                // monitoring continues; once it holds TaskInfoState.ERROR the second comparison
                // clears monitortask and the inner loop stops.
                for (int i1 = 0; i1 < statearray.length; i1++) {
                    for (int i2 = 0; (i2 < cmpArray.length) && (monitortask); i2++) {
                        Object object = cmpArray[i2];
                        if (statearray[i1]!=null) {
                            // A value whose text contains "val:null" is treated as a DOM Element.
                            // Its first child's text is compared case-insensitively with the
                            // enum's toString.
                            if (statearray[i1].toString().contains("val:null")) {
                                Element e = (Element)statearray[i1];
                                if (e != null && e.getFirstChild() != null) {
                                    bresult = e.getFirstChild().getTextContent();
                                    monitortask = !(object.toString()).equalsIgnoreCase(bresult) && monitortask;
                                }
                            }
                            else{
                                monitortask=  !(cmpArray[i2].equals(statearray[i1])) && monitortask;
                                bresult= "success" ;
                            }
                        }
                    }
                }
            }
        }

        // Reached on every exit from the loop, including the breaks after retry or sleep failures.
        destroyFilter(myFilterSpecRef);
        return bresult;
    }
    /**
     * A runtime fault is logged rather than thrown, so waitOpResult still returns its result.
     */
    public static void destroyFilter(ManagedObjectReference myFilterSpecRef) {
        try{
            conn.getVimPort().destroyPropertyFilter(myFilterSpecRef);
        }catch (RuntimeFaultFaultMsg rte){
            conn.getLogger().error(rte.toString());
        }
    }
    /**
     * Matches by substring of the changed path, not equality, so one change can fill several
     * slots. REMOVE stores an empty string; any other operation stores the new value, which may be
     * null.
     */
    private static void updateValues(String[] props, Object[] vals,PropertyChange propchg ){
        for (int findi = 0; findi < props.length; findi++) {
            if(propchg.getName().lastIndexOf(props[findi]) >= 0) {
                if(propchg.getOp() == PropertyChangeOp.REMOVE) {
                    vals[findi] = "";
                }
                else {
                    vals[findi] = propchg.getVal();
                }
            }
        }
    }
}
