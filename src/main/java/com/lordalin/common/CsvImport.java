/*
 * Background task that reads a CSV file row by row through a DAO opened for writing. onPreExecute
 * opens the DAO on the UI thread. doInBackground calls deleteCentrales once the file is open,
 * walks every row, and returns an empty string on success or the exception text on failure.
 * onPostExecute deletes the file only on success and then closes the DAO.
 */
package com.lordalin.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import com.lordalin.datos.DaoSqliteSt;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class CsvImport extends AsyncTask<String, String, String> {
    File file = null;
    Context context;
    DaoSqliteSt dao;

    public CsvImport(Context context, File file) {
        this.context = context;
        this.file = file;
        this.dao = new DaoSqliteSt(context);
    }

    @Override
    protected void onPreExecute() {
        dao.openw();
        Log.i("CsvImport","Importando " + file.getPath() + " de tama\u00f1o " + file.length());
    }

    @Override
    protected String doInBackground(String... param) {
        Log.d(this.getClass().getName(), file.toString());
        String[] linea = null;
        List<String[]> lista = new ArrayList<String[]>();

        try {
            CSVReader reader = new CSVReader(new FileReader(file));

            // Reached only after the FileReader has opened, so a missing file returns its
            // exception before anything is deleted.
            dao.deleteCentrales();

            do {
                linea = reader.readNext();
                if (linea == null) break;
                Log.i("CsvImport","Cantidad de columnas: " + linea.length);

                String plexo;
                String template;
                String idem;
                String codigo;
                String opsite;
                String fecha;

                plexo = linea[0];
                template = linea[1];
                idem = linea[2];
                codigo = linea[3];
                opsite = linea[4];
                // A row with fewer than six columns throws ArrayIndexOutOfBoundsException, which
                // the catch turns into a failure result.
                fecha = linea[5];

            } while (true);
        } catch (Exception e) {
            Log.e("Error", "Error for importing file: " + e);
            return e.toString();
        }

        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        // The source file is kept when the import failed.
        if (result.isEmpty())
            file.delete();
        // Pairs with openw in onPreExecute and runs whether or not the import succeeded.
        dao.close();
    }
}
