-- assets/databases/mobbi227.db (SQLiteMobbi): the preventive task tree that DaoSqliteSt.updateDatabase copies into
-- stmat.db. Rows are the catalog of ActualizarDB.actualizarArbolPreventivo; no extra is '' (getArbolPreventivo matches tx_extra = '').
PRAGMA page_size = 1024;
PRAGMA user_version = 227;
CREATE TABLE PREVENTIVO_ARBOL (_id INTEGER PRIMARY KEY NOT NULL, cd_arbol INTEGER, tx_elemento_red TEXT, tx_tarea TEXT,
  cd_unidad TEXT, nu_maximo INTEGER, tx_extra TEXT);
INSERT INTO PREVENTIVO_ARBOL (cd_arbol, tx_elemento_red, tx_tarea, cd_unidad, nu_maximo, tx_extra) VALUES
 (0, 'Seleccione', NULL, NULL, 0, ''),
 (1, 'caja_cu', 'Cambiar caja', 'u', 1, ''),
 (2, 'caja_cu', 'Cambiar empalme', 'u', 1, 'c/ cambio'),
 (3, 'caja_cu', 'Cambiar empalme', 'u', 1, 's/ cambio'),
 (4, 'caja_cu', 'Poner Prot. Elect.', 'u', 1, ''),
 (5, 'caja_cu', 'Cambiar bajada', 'u', 25, ''),
 (25, 'poste', 'Cambiar Poste Cabecera', 'u', 1, ''),
 (26, 'poste', 'Cambiar Poste Ramal', 'u', 1, ''),
 (27, 'poste', 'Cambiar Poste TRD', 'u', 1, ''),
 (7, 'poste', 'Estribar Poste', 'u', 1, 'Total'),
 (8, 'poste', 'Estribar Poste', 'u', 1, 'Medio'),
 (9, 'armario', 'Cambiar Módulos Prim', 'u', 10, 'Krone'),
 (10, 'armario', 'Cambiar Módulos Prim', 'u', 10, 'Pouyet'),
 (11, 'armario', 'Cambiar Módulos Prim', 'u', 10, 'otros'),
 (12, 'armario', 'Cambiar Módulos Sec', 'u', 10, 'Krone'),
 (13, 'armario', 'Cambiar Módulos Sec', 'u', 10, 'Pouyet'),
 (14, 'armario', 'Cambiar Módulos Sec', 'u', 10, 'otros'),
 (15, 'armario', 'Cambiar cruzadas', 'u', 10, ''),
 (15, 'armario', 'Desmontar cruzadas', 'u', 10, '');
