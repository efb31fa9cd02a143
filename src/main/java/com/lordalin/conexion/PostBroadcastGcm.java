/*
 * Keeps the given context and identifier together with a DaoSqliteSt created from that same
 * context when an instance is built.
 */
package com.lordalin.conexion;

import android.content.Context;

import com.lordalin.datos.DaoSqliteSt;

public class PostBroadcastGcm {
    private Context context;
    private DaoSqliteSt dao;
    private String identifier;

    /**
     *
     * @param context instacia de la Activity.
     * @param identifier identificador.
     */
    public PostBroadcastGcm(Context context, String identifier) {
        this.context = context;
        this.identifier = identifier;
        dao = new DaoSqliteSt(context);
    }
}
