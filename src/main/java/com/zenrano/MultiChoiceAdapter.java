package com.zenrano;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Adapter de una lista MultiChoiceRecyclerView con seleccion multiple. Un click largo marca o desmarca la fila;
 * mientras haya filas marcadas un click tambien lo hace, y sin ninguna marcada el click va al
 * listener de defaultItemViewClickListener. setActive pinta cada fila segun este marcada o no.
 */
public abstract class MultiChoiceAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final LinkedHashSet<Integer> seleccionados = new LinkedHashSet<>();
    private MultiChoiceRecyclerView lista;

    void setLista(MultiChoiceRecyclerView lista) {
        this.lista = lista;
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                if (!seleccionados.isEmpty()) {
                    alternar(pos);
                } else {
                    View.OnClickListener listener = defaultItemViewClickListener(holder, pos);
                    if (listener != null) {
                        listener.onClick(view);
                    }
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    alternar(pos);
                }
                return true;
            }
        });
        setActive(holder.itemView, seleccionados.contains(position));
    }

    /**
     * Listener del click sobre una fila cuando no hay seleccion en curso.
     */
    protected View.OnClickListener defaultItemViewClickListener(VH holder, int position) {
        return null;
    }

    /**
     * Muestra la fila como marcada (true) o no (false).
     */
    public void setActive(View view, boolean state) {
    }

    private void alternar(int position) {
        if (seleccionados.contains(position)) {
            deselect(position);
        } else {
            select(position);
        }
    }

    void select(int position) {
        if (seleccionados.add(position)) {
            notifyItemChanged(position);
            if (lista != null) {
                lista.onItemSelected(position, true);
            }
        }
    }

    void deselect(int position) {
        if (seleccionados.remove(position)) {
            notifyItemChanged(position);
            if (lista != null) {
                lista.onItemSelected(position, false);
            }
        }
    }

    void deselectAll() {
        seleccionados.clear();
        notifyDataSetChanged();
        if (lista != null) {
            lista.onDeselectAll();
        }
    }

    Collection<Integer> getSelectedItemList() {
        return new ArrayList<>(seleccionados);
    }

    int getSelectedItemCount() {
        return seleccionados.size();
    }
}
