/*
 * Mutable holder of four strings (search, id, second and resource) that the constructor sets
 * together, each with its own getter and setter; nothing is validated, so any of them can be null
 * or empty.
 */
package com.lordalin.common;

public class BusquedaElemento {

    String search;
    String id;
    String second;
    String resource;

    public BusquedaElemento(String search, String id, String second, String resource) {
        this.search = search;
        this.id = id;
        this.second = second;
        this.resource = resource;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

}
