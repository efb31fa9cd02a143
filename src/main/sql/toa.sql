-- assets/databases/toa.db (SQLiteToa): TOA work types (type = xa_work_type / cd_tipo_trabajo) and the group that
-- PreventivoFormFragment and RiesgoElectricoFormFragment turn into the network map's action.
PRAGMA page_size = 1024;
PRAGMA user_version = 1;
CREATE TABLE ACTIVIDADES_TOA (_id INTEGER PRIMARY KEY, "group" TEXT, activity_type TEXT, activity_label TEXT, type TEXT, label TEXT);
INSERT INTO ACTIVIDADES_TOA ("group", activity_type, activity_label, type, label) VALUES
 ('Preventivo', 'PREV', 'Mantenimiento preventivo', 'MANT_PREV', 'Mantenimiento preventivo'),
 ('Sobrestancia', 'SOBR', 'Sobrestancia', 'PROV_SUS', 'Provisión suspendida'),
 ('Provisión', 'PROV', 'Provisión', 'PROV_ALTA', 'Alta de servicio'),
 ('Repartidor', 'REPA', 'Repartidor', 'REP_CRUZ', 'Cruzada en repartidor'),
 ('Empalmadores', 'EMPA', 'Empalmadores', 'EMP_CABLE', 'Empalme de cable'),
 ('Mantenimiento Correctivo', 'CORR', 'Mantenimiento correctivo', 'REP_LINEA', 'Reparación de línea'),
 ('Planta Interna', 'PINT', 'Planta interna', 'PINT_CENT', 'Trabajo en central');
