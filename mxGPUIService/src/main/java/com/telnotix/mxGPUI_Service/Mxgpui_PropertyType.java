/*
 * Property handler base: name gives the requested path; doCall does nothing unless overridden.
 */
package com.telnotix.mxGPUI_Service;

import com.vmware.vim25.DynamicProperty;

public class Mxgpui_PropertyType {
    protected String name = null;
    public Mxgpui_PropertyType(){
    }
    public String getName(){return name;}
    public void doCall(DynamicProperty d,Object v){

    }
}
