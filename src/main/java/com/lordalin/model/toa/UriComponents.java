/*
 * Splits a URI string on "/" and, for each segment, stores the text after its first "=" in module,
 * action, aid, tabId or unique. The field is chosen by which marker the segment contains. Segments
 * with no marker are ignored, a later match overwrites an earlier one, and a null URI gives an
 * object whose fields are all null.
 */
package com.lordalin.model.toa;

import java.util.regex.Pattern;

public class UriComponents {

    String module;
    String action;
    String aid;
    String tabId;
    String unique;

    public static UriComponents getUriComponents(String uri){
        UriComponents uris = new UriComponents();

        if(uri != null){
            String[] values = uri.split(Pattern.quote("/"));
            for (String value: values){
                // Only the first matching test in this order applies. A segment such as "param=1"
                // also contains "m=" and sets module. In "m=x&a=y", module becomes "x&a=y",
                // because the cut is at the first "=" and action is left unset.
                if(value.contains("m=")){
                    uris.setM( value.substring( value.indexOf("=")+1 ) );
                }else if(value.contains("a=")){
                    uris.setA( value.substring( value.indexOf("=")+1 ) );
                }else if(value.contains("aid=")){
                    uris.setAid( value.substring( value.indexOf("=")+1 ) );
                }else if(value.contains("tabId=")){
                    uris.setTabId( value.substring( value.indexOf("=")+1 ) );
                }else if(value.contains("unique=")){
                    uris.setUnique( value.substring( value.indexOf("=")+1 ) );
                }
            }
        }

        return uris;
    }

    /**
     * getM and setM work on module, and getA and setA on action.
     */
    public String getM() {
        return module;
    }

    public void setM(String module) {
        this.module = module;
    }

    public String getA() {
        return action;
    }

    public void setA(String action) {
        this.action = action;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getUnique() {
        return unique;
    }

    public void setUnique(String unique) {
        this.unique = unique;
    }
}
