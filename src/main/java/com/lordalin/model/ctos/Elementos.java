/*
 * Wraps the "cto" JSON array. The list starts empty, so an absent key yields an empty list. Gson
 * replaces the list when the key is present, and setCto stores whatever it gets, even null.
 */
package com.lordalin.model.ctos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Elementos {
	
	@SerializedName("cto")
    @Expose
    private List<Cto> cto = new ArrayList<Cto>();

    /**
     * 
     * @return
     *     The cto
     */
    public List<Cto> getCto() {
        return cto;
    }

    /**
     * 
     * @param cto
     *     The cto
     */
    public void setCto(List<Cto> cto) {
        this.cto = cto;
    }

}
