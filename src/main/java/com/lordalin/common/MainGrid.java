package com.lordalin.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordalin.mobbiar.R;

import java.util.List;

/**
 * Adapter de la grilla principal: un mosaico por actividad con su icono, su titulo y la cantidad
 * pendiente (oculta cuando es 0).
 */
public class MainGrid extends BaseAdapter {

    private final Context context;
    private final List<ActividadesMain> actividades;

    public MainGrid(Context context, List<ActividadesMain> actividades) {
        this.context = context;
        this.actividades = actividades;
    }

    @Override
    public int getCount() {
        return actividades.size();
    }

    @Override
    public Object getItem(int position) {
        return actividades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_main_item, parent, false);
        }
        ActividadesMain actividad = actividades.get(position);

        ImageView icono = (ImageView) convertView.findViewById(R.id.ivGridIcono);
        TextView titulo = (TextView) convertView.findViewById(R.id.txtGridTitulo);
        TextView cantidad = (TextView) convertView.findViewById(R.id.txtGridCantidad);

        icono.setImageResource(actividad.getImagen());
        titulo.setText(actividad.getTitulo());
        if (actividad.getCantidad() > 0) {
            cantidad.setText(String.valueOf(actividad.getCantidad()));
            cantidad.setVisibility(View.VISIBLE);
        } else {
            cantidad.setVisibility(View.GONE);
        }
        return convertView;
    }
}
