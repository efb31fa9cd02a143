package com.zenrano;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.zenrano.listeners.MultiChoiceSelectionListener;

import java.util.Collection;
import java.util.Collections;

/**
 * RecyclerView con seleccion multiple. Mientras haya filas marcadas la toolbar cambia de color,
 * muestra la cantidad marcada y el menu de seleccion; sin ninguna vuelve a su titulo y menu.
 */
public class MultiChoiceRecyclerView extends RecyclerView {

    private MultiChoiceAdapter multiChoiceAdapter;
    private MultiChoiceSelectionListener selectionListener;
    private AppCompatActivity activity;
    private Toolbar toolbar;
    private String titulo;
    private String subtitulo;
    private int colorSeleccion;
    private int colorSeleccionOscuro;
    private boolean mostrarCantidad;
    private int menuRes;
    private int menuResSeleccion;
    private Drawable fondoToolbar;
    private int colorBarraEstado;

    public MultiChoiceRecyclerView(Context context) {
        this(context, null);
    }

    public MultiChoiceRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiChoiceRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Sin app:layoutManager en el layout, la lista es vertical
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (multiChoiceAdapter != null) {
            multiChoiceAdapter.setLista(null);
        }
        multiChoiceAdapter = adapter instanceof MultiChoiceAdapter ? (MultiChoiceAdapter) adapter : null;
        if (multiChoiceAdapter != null) {
            multiChoiceAdapter.setLista(this);
        }
        actualizarToolbar();
    }

    public void setMultiChoiceToolbar(AppCompatActivity activity, Toolbar toolbar, String title, String subtitle, int colorRes,
                                      int colorDarkRes, boolean showCount, int menuRes, int menuResMultiChoice) {
        this.activity = activity;
        this.toolbar = toolbar;
        this.titulo = title;
        this.subtitulo = subtitle;
        this.colorSeleccion = colorRes;
        this.colorSeleccionOscuro = colorDarkRes;
        this.mostrarCantidad = showCount;
        this.menuRes = menuRes;
        this.menuResSeleccion = menuResMultiChoice;
        if (toolbar != null) {
            fondoToolbar = toolbar.getBackground();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                colorBarraEstado = activity.getWindow().getStatusBarColor();
            }
            actualizarToolbar();
            // La action bar rehace su menu despues de onCreate; el de la lista se vuelve a poner
            ViewCompat.postOnAnimation(toolbar, new Runnable() {
                @Override
                public void run() {
                    actualizarToolbar();
                }
            });
        }
    }

    public void setMultiChoiceSelectionListener(MultiChoiceSelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setMultiChoiceNavigationListener(View.OnClickListener listener) {
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(listener);
        }
    }

    public void setMultiChoiceMenuListener(Toolbar.OnMenuItemClickListener listener) {
        if (toolbar != null) {
            toolbar.setOnMenuItemClickListener(listener);
        }
    }

    @SuppressWarnings("unchecked")
    public Collection<Integer> getSelectedItemList() {
        if (multiChoiceAdapter == null) {
            return Collections.emptyList();
        }
        return multiChoiceAdapter.getSelectedItemList();
    }

    public int getSelectedItemCount() {
        return multiChoiceAdapter == null ? 0 : multiChoiceAdapter.getSelectedItemCount();
    }

    public void select(int position) {
        if (multiChoiceAdapter != null) {
            multiChoiceAdapter.select(position);
        }
    }

    public void deselectAll() {
        if (multiChoiceAdapter != null) {
            multiChoiceAdapter.deselectAll();
        }
    }

    void onItemSelected(int position, boolean selected) {
        int cantidad = getSelectedItemCount();
        int total = multiChoiceAdapter.getItemCount();
        if (selectionListener != null) {
            if (selected) {
                selectionListener.OnItemSelected(position, cantidad, total);
            } else {
                selectionListener.OnItemDeselected(position, cantidad, total);
            }
        }
        actualizarToolbar();
    }

    void onDeselectAll() {
        if (selectionListener != null) {
            selectionListener.OnDeselectAll(0, multiChoiceAdapter.getItemCount());
        }
        actualizarToolbar();
    }

    private void actualizarToolbar() {
        if (toolbar == null) {
            return;
        }
        int cantidad = getSelectedItemCount();
        toolbar.getMenu().clear();
        if (cantidad > 0) {
            toolbar.inflateMenu(menuResSeleccion);
            // Drawable nuevo: setBackgroundColor cambiaria el color del fondo guardado
            ViewCompat.setBackground(toolbar, new ColorDrawable(ContextCompat.getColor(activity, colorSeleccion)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorSeleccionOscuro));
            }
            toolbar.setTitle(mostrarCantidad ? String.valueOf(cantidad) : titulo);
            toolbar.setSubtitle("");
        } else {
            toolbar.inflateMenu(menuRes);
            ViewCompat.setBackground(toolbar, fondoToolbar);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(colorBarraEstado);
            }
            toolbar.setTitle(titulo);
            toolbar.setSubtitle(subtitulo);
        }
    }
}
