/*
 * Wraps a server reply made of a result string and a list of stock Items, and offers a second way
 * to build Items from org.json values. The array overload walks the array and passes each object
 * to the single-object overload, keeping only the Items that parsed fully.
 */
package com.lordalin.model.stock;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Stock {

    @SerializedName("result")
    @Expose
    private String result;

    /**
     * Starts as an empty list, so a Stock built with new returns an empty list here rather than
     * null until setItems replaces it.
     */
    @SerializedName("items")
    @Expose
    private List<Item> items = new ArrayList<>();

    /**
     * Every key is required: getString and getInt throw JSONException on a missing key, so one
     * absent field, such as ts_actualizacion, makes the whole result null instead of a partial
     * Item.
     */
    public static Item fromJson(JSONObject jsonObject) {
        Item item = new Item();
        try {
            item.setTxMaterial(jsonObject.getString("tx_material"));
            item.setCdMaterial(jsonObject.getString("cd_material"));
            item.setTxTipoToa(jsonObject.getString("tx_tipo_toa"));
            item.setNuCantidad(jsonObject.getInt("nu_cantidad"));
            item.setTsActualizacion(jsonObject.getString("ts_actualizacion"));
            Log.i("Stock.fromJson", jsonObject.getString("tx_material"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return item;
    }

    public static ArrayList<Item> fromJson(JSONArray jsonObjects) {
        // The capacity is only a hint. Entries that are not objects are skipped and objects that
        // fail to parse are dropped, so three entries with one lacking nu_cantidad give a list of
        // two.
        ArrayList<Item> users = new ArrayList<>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            Item user = fromJson(userJson);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

}
