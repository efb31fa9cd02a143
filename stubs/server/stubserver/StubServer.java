// Stand-in for the company's mobbiws back end and the outside hosts the app calls (OFSC, geocoders, icons): answers from a data folder, keeps what it receives.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Servidor de reemplazo. Carpeta de datos:
 * <pre>
 * usuarios.properties            usuario=contraseña
 * login.json, renew.json         items de la respuesta de login/loginsafe y de renew
 * stored/&lt;stored&gt;.json           items de cada procedimiento (home.aspx y upload.aspx)
 *                                (PA_MOBBI_CRED_INFO: md5 y hora del último PA_MOBBI_CRED_AGREGA_BACKUP del usuario)
 * archivos/&lt;carpeta&gt;/&lt;archivo&gt;   lo que sirven download.aspx y MobbiWS.svc/Bajar
 * simplex|sinplex/&lt;api&gt;.json, pruebas/&lt;tipo&gt;.json, toa/&lt;metodo&gt;.json   respuestas tal cual
 * svc/Sigest.json, svc/Subir.json, ofsc/routes.json, ofsc/inventories.json,
 * geocoder/google.json, geocoder/mapquest.json, web/&lt;ruta&gt; (cualquier otro GET; index.html si termina en /)
 * </pre>
 * En los textos, {{base}} es la raíz del servidor tal como la pidió el cliente, {{ahora}} la hora
 * (yyyy-MM-dd HH:mm:ss), {{fecha}} el día (yyyy-MM-dd), {{hoy}} el día (dd/MM/yyyy), {{n}} el número de la petición, {{campo}} un campo del formulario y
 * {{param.campo}} un campo del JSON "param" sin comillas SQL.
 * Lo recibido queda en la carpeta de recibidos: peticiones.txt (una línea JSON por petición) y
 * archivos/ (lo subido), y en memoria (recibidas()).
 */
public class StubServer implements HttpHandler {

    public static final int[] PUERTOS_HTTP = {80, 33508};
    public static final int[] PUERTOS_HTTPS = {443, 45032};

    private static StubServer actual;

    private File datos;
    private File recibido;
    private final Properties usuarios = new Properties();
    private final Map<String, String> respuestas = new HashMap<>();
    /** Último respaldo de credenciales de cada usuario (idsap): lo que responde PA_MOBBI_CRED_INFO. */
    private final Map<String, String> respaldos = new ConcurrentHashMap<>();
    private final List<Map<String, String>> recibidas = new ArrayList<>();
    private final List<HttpServer> servidores = new ArrayList<>();

    /** Levanta el servidor la primera vez; en cada llamada carga los datos y vacía lo recibido. */
    public static synchronized StubServer iniciar(File datos, File recibido) throws Exception {
        if (actual == null) {
            StubServer nuevo = new StubServer();
            nuevo.escuchar();
            actual = nuevo;
        }
        actual.cargar(datos, recibido);
        return actual;
    }

    public static void main(String[] args) throws Exception {
        File datos = new File(args.length > 0 ? args[0] : "stubs/server/data");
        File recibido = new File(args.length > 1 ? args[1] : "target/stubserver/recibido");
        iniciar(datos, recibido);
        System.out.println("StubServer: datos " + datos + ", recibido " + recibido);
    }

    /** Si otra corrida tiene los puertos, espera a que los suelte (hasta 3 minutos). */
    private void escuchar() throws Exception {
        for (int intento = 0; ; intento++) {
            try {
                crear();
                return;
            } catch (BindException e) {
                for (HttpServer s : servidores) {
                    s.stop(0);
                }
                servidores.clear();
                if (intento == 180) {
                    throw e;
                }
                if (intento == 0) {
                    System.out.println("StubServer: puertos ocupados, espero");
                }
                Thread.sleep(1000);
            }
        }
    }

    private void crear() throws Exception {
        InetAddress local = InetAddress.getLoopbackAddress();
        for (int puerto : PUERTOS_HTTP) {
            servidores.add(HttpServer.create(new InetSocketAddress(local, puerto), 50));
        }
        SSLContext ssl = contextoTls();
        for (int puerto : PUERTOS_HTTPS) {
            HttpsServer s = HttpsServer.create(new InetSocketAddress(local, puerto), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servidores.add(s);
        }
        for (HttpServer s : servidores) {
            s.createContext("/", this);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
    }

    /** Certificado hecho con keytool al construir (stubserver.keystore, por defecto target/stubserver.p12). */
    private static SSLContext contextoTls() throws Exception {
        String ruta = System.getProperty("stubserver.keystore", "target/stubserver.p12");
        char[] clave = System.getProperty("stubserver.clave", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ruta)) {
            ks.load(in, clave);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, clave);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private synchronized void cargar(File datos, File recibido) throws IOException {
        this.datos = datos;
        this.recibido = recibido;
        usuarios.clear();
        File f = new File(datos, "usuarios.properties");
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                usuarios.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        respuestas.clear();
        respaldos.clear();
        recibidas.clear();
        new File(recibido, "archivos").mkdirs();
        new File(recibido, "peticiones.txt").delete();
    }

    /** Reemplaza (solo en memoria) un archivo de datos, p. ej. "stored/SHARED.dbo.PA_MOBBI_TWEETS.json". */
    public synchronized void dato(String nombre, String contenido) {
        respuestas.put(nombre, contenido);
    }

    public synchronized void usuario(String usuario, String contrasena) {
        usuarios.setProperty(usuario, contrasena);
    }

    public synchronized String contrasena(String usuario) {
        return usuarios.getProperty(usuario);
    }

    /** Peticiones recibidas: campos del formulario/param más _metodo, _ruta, _cuerpo y _archivo. */
    public synchronized List<Map<String, String>> recibidas() {
        return new ArrayList<>(recibidas);
    }

    public File archivoRecibido(String nombre) {
        return new File(new File(recibido, "archivos"), nombre);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            atender(ex);
        } catch (Exception e) {
            e.printStackTrace();
            responder(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
        } finally {
            ex.close();
        }
    }

    private void atender(HttpExchange ex) throws Exception {
        String ruta = ex.getRequestURI().getPath();
        String r = ruta.toLowerCase(Locale.ROOT);
        byte[] cuerpo = leer(ex.getRequestBody());
        Map<String, String> campos = new LinkedHashMap<>();
        decodificarForm(ex.getRequestURI().getRawQuery(), campos);
        String tipo = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String texto = new String(cuerpo, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> subidos = new LinkedHashMap<>();
        if (r.contains("mobbiws.svc/subir")) {
            subidos.put(String.valueOf(campos.get("archivo")), cuerpo);
        } else if (texto.startsWith("--")) {
            // multipart: la frontera se toma del cuerpo, la app a veces pisa el Content-Type
            multipart(texto, campos, subidos);
        } else if (tipo.contains("x-www-form-urlencoded")) {
            decodificarForm(new String(cuerpo, StandardCharsets.UTF_8), campos);
        } else if (cuerpo.length > 0) {
            campos.put("_cuerpo", new String(cuerpo, StandardCharsets.UTF_8));
        }
        Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)")
                .matcher(String.valueOf(campos.get("param")));
        while (m.find()) {
            String valor = m.group(3) != null ? m.group(3).replace("\\\"", "\"").replace("\\/", "/") : m.group(2);
            campos.put("param." + m.group(1), valor.replaceAll("^'(.*)'$", "$1"));
        }
        int n = guardar(ex.getRequestMethod(), ruta, campos, subidos);

        String esquema = ex.getHttpContext().getServer() instanceof HttpsServer ? "https" : "http";
        int v = r.indexOf("/views/");
        String base = esquema + "://" + ex.getRequestHeaders().getFirst("Host")
                + (v >= 0 ? ruta.substring(0, v) : "") + "/";
        Map<String, String> valores = new HashMap<>(campos);
        valores.put("base", base);
        Date ahora = new Date();
        valores.put("ahora", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(ahora));
        valores.put("fecha", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(ahora));
        valores.put("hoy", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(ahora));
        valores.put("n", String.valueOf(n));

        if (r.endsWith("/views/login.aspx") || r.endsWith("/views/loginsafe.aspx") || r.endsWith("/views/renew.aspx")) {
            String usuario = campos.get("user");
            String pwd = campos.get("pwd");
            if (r.endsWith("loginsafe.aspx")) {
                pwd = descifrar(pwd);
            }
            String guardada;
            synchronized (this) {
                guardada = usuarios.getProperty(String.valueOf(usuario));
                if (guardada != null && guardada.equals(pwd) && r.endsWith("renew.aspx")) {
                    usuarios.setProperty(usuario, campos.get("newpwd"));
                }
            }
            if (guardada == null || !guardada.equals(pwd)) {
                responderTexto(ex, 401, "{\"result\":\"401\",\"codigo\":\"LOGON_FAILURE\",\"detalle\":\"Usuario o contraseña incorrectos\"}");
            } else {
                envoltorio(ex, texto(r.endsWith("renew.aspx") ? "renew.json" : "login.json"), valores);
            }
        } else if (r.endsWith("/views/home.aspx") || r.endsWith("/views/upload.aspx")) {
            String stored = campos.get("stored");
            String idsap = campos.get("param.idsap");
            if ("SHARED.dbo.PA_MOBBI_CRED_AGREGA_BACKUP".equals(stored) && !subidos.isEmpty()) {
                String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                        .digest(subidos.values().iterator().next())));
                respaldos.put(idsap, "[{\"ts_subida\":\"" + valores.get("ahora") + "\",\"tx_md5\":\"" + md5 + "\"}]");
            }
            String respaldo = "SHARED.dbo.PA_MOBBI_CRED_INFO".equals(stored) && idsap != null ? respaldos.get(idsap) : null;
            envoltorio(ex, respaldo != null ? respaldo : texto("stored/" + stored + ".json"), valores);
        } else if (r.endsWith("/views/download.aspx") || r.contains("mobbiws.svc/bajar")) {
            String carpeta = String.valueOf(campos.get("carpeta")).replace('\\', '/');
            String archivo = String.valueOf(campos.get("archivo"));
            if (r.endsWith("download.aspx")) {
                // TasaWap.convertToUTF8 manda los bytes UTF-8 del nombre como ISO-8859-1
                archivo = new String(archivo.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            File f = new File(new File(datos, "archivos/" + carpeta), archivo);
            if (!f.isFile()) {
                f = archivoRecibido(archivo);
            }
            if (f.isFile()) {
                responder(ex, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
            } else {
                responderTexto(ex, 404, "No existe " + carpeta + archivo);
            }
        } else if (r.endsWith("/views/simplex.aspx") || r.endsWith("/views/sinplex.aspx")) {
            crudo(ex, r.substring(r.lastIndexOf('/') + 1).replace(".aspx", "/") + campos.getOrDefault("api", "default") + ".json", valores);
        } else if (r.endsWith("/views/pruebas.aspx")) {
            crudo(ex, "pruebas/" + campos.get("tipo") + ".json", valores);
        } else if (r.endsWith("/views/toa.aspx")) {
            crudo(ex, "toa/" + campos.get("metodo") + ".json", valores);
        } else if (r.contains("mobbiws.svc/sigest")) {
            crudo(ex, "svc/Sigest.json", valores);
        } else if (r.contains("mobbiws.svc/subir")) {
            crudo(ex, "svc/Subir.json", valores);
        } else if (r.contains("/rest/ofsccore/v1/resources/")) {
            crudo(ex, "ofsc/" + ruta.substring(ruta.lastIndexOf('/') + 1).replaceAll("^\\d{4}-\\d\\d-\\d\\d$", "routes") + ".json", valores);
        } else if (r.contains("/maps/api/geocode/json")) {
            crudo(ex, "geocoder/google.json", valores);
        } else if (r.contains("/geocoding/v1/address")) {
            crudo(ex, "geocoder/mapquest.json", valores);
        } else {
            File f = new File(datos, "web" + ruta + (ruta.endsWith("/") ? "index.html" : ""));
            if (f.isFile() && !ruta.contains("..")) {
                responder(ex, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
            } else {
                responderTexto(ex, 404, "No existe " + ruta);
            }
        }
    }

    /** {"result":"SUCCESS","items":[...]} con esos items (ninguno si no hay archivo). */
    private void envoltorio(HttpExchange ex, String items, Map<String, String> valores) throws IOException {
        responderTexto(ex, 200, "{\"result\":\"SUCCESS\",\"items\":"
                + (items == null || items.trim().isEmpty() ? "[]" : completar(items.trim(), valores)) + "}");
    }

    private void crudo(HttpExchange ex, String nombre, Map<String, String> valores) throws IOException {
        String t = texto(nombre);
        if (t == null) {
            responderTexto(ex, 404, "No existe " + nombre);
        } else {
            responderTexto(ex, 200, completar(t, valores));
        }
    }

    private synchronized String texto(String nombre) throws IOException {
        if (respuestas.containsKey(nombre)) {
            return respuestas.get(nombre);
        }
        File f = new File(datos, nombre);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    private static String completar(String t, Map<String, String> valores) {
        Matcher m = Pattern.compile("\\{\\{([\\w.]+)\\}\\}").matcher(t);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String v = valores.get(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : v.replace("\\", "\\\\").replace("\"", "\\\"")));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private synchronized int guardar(String metodo, String ruta, Map<String, String> campos, Map<String, byte[]> subidos) throws IOException {
        campos.put("_metodo", metodo);
        campos.put("_ruta", ruta);
        for (Map.Entry<String, byte[]> e : subidos.entrySet()) {
            String nombre = new File(e.getKey()).getName();
            Files.write(archivoRecibido(nombre).toPath(), e.getValue());
            campos.put("_archivo", nombre);
        }
        recibidas.add(campos);
        StringBuilder linea = new StringBuilder("{");
        for (Map.Entry<String, String> e : campos.entrySet()) {
            linea.append(linea.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
        }
        Files.write(new File(recibido, "peticiones.txt").toPath(), linea.append("}\n").toString().getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return recibidas.size();
    }

    private static String json(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : String.valueOf(s).toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    /** La contraseña de loginsafe llega en Base64 de AES/CBC/PKCS5 con clave e IV en cero, como la cifra Criptosharp. */
    private static String descifrar(String cifrada) {
        try {
            byte[] cero = new byte[16];
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cero, "AES"), new IvParameterSpec(cero));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(cifrada)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static void multipart(String texto, Map<String, String> campos, Map<String, byte[]> subidos) {
        String frontera = texto.substring(0, texto.indexOf("\r\n"));
        for (String parte : texto.split(Pattern.quote("\r\n" + frontera))) {
            int fin = parte.indexOf("\r\n\r\n");
            if (fin < 0) {
                continue;
            }
            String cabeceras = parte.substring(0, fin);
            String contenido = parte.substring(fin + 4);
            Matcher nombre = Pattern.compile("name=\"([^\"]*)\"").matcher(cabeceras);
            Matcher archivo = Pattern.compile("filename=\"([^\"]*)\"").matcher(cabeceras);
            if (!nombre.find()) {
                continue;
            }
            if (archivo.find()) {
                String n = new String(archivo.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                subidos.put(n, contenido.getBytes(StandardCharsets.ISO_8859_1));
                campos.put(nombre.group(1), n);
            } else {
                campos.put(nombre.group(1), new String(contenido.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void decodificarForm(String s, Map<String, String> campos) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String par : s.split("&")) {
            int i = par.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? par : par.substring(0, i), "UTF-8");
            campos.put(k, i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] leer(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int k; (k = in.read(buf)) > 0; ) {
            b.write(buf, 0, k);
        }
        return b.toByteArray();
    }

    private static void responderTexto(HttpExchange ex, int estado, String texto) throws IOException {
        responder(ex, estado, texto.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void responder(HttpExchange ex, int estado, byte[] cuerpo, String tipo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(estado, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(cuerpo);
        }
    }
}
