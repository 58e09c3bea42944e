/*
 * Classifies PCI devices by vendor and device id: Contains returns 1 for the first listed device
 * id, 2 for the second, and 0 otherwise. Mxgpui_Host treats 1 as a physical function and 2 as a
 * virtual function.
 */
package com.telnotix.mxGPUI_Service;

import java.util.HashMap;
import java.util.Map;

public class Mxgpui_IDs{
    public static final HashMap<String,String[]> idmap = new HashMap<String,String[]>();
    static {
        idmap.put("1002",new String[]{"6929","692f"});
        }

    public static final String AMD_VENDORID = "1002";
    public static int Contains(String vendorID,String devid){
        for (Map.Entry<String, String[]> entry : idmap.entrySet()) {
            if(vendorID.equals(entry.getKey())){
                String[] arr = entry.getValue();
                if(devid.equals(arr[0]))
                    return 1;
                else if(devid.equals(arr[1]))
                    return 2;
            }
        }
        return 0;
    }
}
