/*
 * Runs the form servlet inside Jetty against the example database and drives it through HTTP
 * POSTs, asserting on the JavaScript of the returned page and on the tables read over a separate
 * JDBC connection. The master is the clients form with detail panel 13 (phones), and the tests
 * cover design, include, edit, cancel, delete, navigation, refresh, and deleting the detail when
 * the panel is hidden. Tests that add rows or properties remove them in finally blocks, because
 * the database is shared by all tests.
 */
package wfr.sys.HTMLInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import wfr.com.WFRSystem;
import wfr.sys.Criteria;
import wfr.sys.WFRData;
import wfr.util.Settings;

/**
 * O servlet num Jetty em 127.0.0.1, sobre o exemplo do README (example.sql): clientes (mestre)
 * com o painel de detalhe 13 dos telefones.
 */
public class HTMLDetailPanelTest {

    private static Server server;
    /**
     * Opened on the same URL as WFRData, so it sees what the servlet commits.
     */
    private static Connection db;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 takes any free port; request reads it back from server.getURI().
        server = new Server(new java.net.InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(HTMLInterface.class, "/form").setInitOrder(1);
        server.setHandler(context);
        server.start();
        db = DriverManager.getConnection(Settings.getDatabaseUrl());
        // H2's RUNSCRIPT loads the example schema and rows before any request.
        db.createStatement().execute("RUNSCRIPT FROM 'example.sql'");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        db.close();
    }

    @Before
    public void newSession() {
        // A fresh default cookie store drops the JSESSIONID, so each test starts with a new
        // session and a new WFRData.
        CookieHandler.setDefault(new CookieManager());
    }

    /**
     * Arguments are name/value pairs: request("action", "first") posts "&action=first". Only
     * values are URL-encoded; sys and formID always go in the query string.
     */
    private static String request(String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2)
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        URL url = new URL("http://127.0.0.1:" + server.getURI().getPort() + "/form?sys=EX&formID=1");
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        http.setDoOutput(true);
        OutputStream out = http.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // getInputStream throws on an error status, so every call expects a successful page.
        InputStream in = http.getInputStream();
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;)
            page.write(b);
        return page.toString("UTF-8");
    }

    /**
     * Returns the first column of the first row, or null when no row matches, which is how
     * deletions are asserted.
     */
    private static String query(String sql) throws Exception {
        ResultSet rs = db.createStatement().executeQuery(sql);
        return rs.next() ? rs.getString(1) : null;
    }

    private static void sql(String sql) throws Exception {
        db.createStatement().execute(sql);
    }

    @Test
    public void pageDesignsDetailPanelWithDetailFieldsOfCurrentRow() throws Exception {
        String page = request("action", "first");
        assertTrue(page, page.contains("d.c_13 = new HTMLDetailPanel('EX', 1, 13, 10, 80, 399, 119, 'Telefones', 'true');"));
        assertTrue(page, page.contains("d.c_22 = new HTMLElement('EX', 2, 22, 20, 130, 200, 24, 'Número', 'true', '1111-1111');"));
        // The detail field must be designed into the panel's div before the panel is designed into
        // the form.
        assertTrue(page, page.indexOf("d.c_22.design(d.c_13.div, true);") < page.indexOf("d.c_13.design(d.form.div, true);"));
    }

    @Test
    public void panelWithoutFormShowsTranslatedMessage() throws Exception {
        // Component 14 is a detail panel with no form; the finally removes it so later pages are
        // unaffected.
        sql("MERGE INTO WFR_COMPONENTE VALUES (14, 1, 'HTMLDetailPanel', NULL, 'Sem formulário', 0, 300, 100, 50)");
        try {
            String page = request();
            assertTrue(page, page.contains("<p>É necessário associar um formulário ao componente.</p>"));
            // The page still designs the other panel after the message.
            assertTrue(page, page.contains("d.c_13.design("));
        } finally {
            sql("DELETE FROM WFR_COMPONENTE WHERE COM_CODIGO = 14");
        }
    }

    @Test
    public void includeEditCancelAndDeleteReachTheDetail() throws Exception {
        request("action", "include");
        // Master inputs 11 and 12 and detail inputs 21 and 22 go in one post; with the panel
        // visible, both client 10 and its phone are stored.
        request("action", "post", "WFRInput11", "10", "WFRInput12", "Carla", "WFRInput21", "10", "WFRInput22", "5555",
                "WFRDetailPanelVisible13", "true");
        assertEquals("Carla", query("SELECT NOME FROM CLIENTE WHERE ID = 10"));
        assertEquals("10", query("SELECT CLIENTE_ID FROM TELEFONE WHERE ID = 10 AND NUMERO = '5555'"));

        request("action", "edit");
        // Only the detail number is posted in edit mode; the page shows the new value after the
        // post.
        String page = request("action", "post", "WFRInput22", "6666", "WFRDetailPanelVisible13", "true");
        assertEquals("6666", query("SELECT NUMERO FROM TELEFONE WHERE ID = 10"));
        assertTrue(page, page.contains("'Número', 'true', '6666');"));

        request("action", "edit");
        // Cancel rolls back and reopens in browse mode, so the committed 6666 stays.
        page = request("action", "cancel");
        assertTrue(page, page.contains("modo: 'browse'"));
        assertEquals("6666", query("SELECT NUMERO FROM TELEFONE WHERE ID = 10"));

        request("action", "delete");
        // Deleting the master also removes its phone.
        assertEquals(null, query("SELECT NOME FROM CLIENTE WHERE ID = 10"));
        assertEquals(null, query("SELECT NUMERO FROM TELEFONE WHERE ID = 10"));
    }

    /**
     * Adds client 20 with phone 20, edits the last client, and posts with panel 13 hidden; it
     * returns the phone number, or null when the phone was deleted.
     */
    private static String postHiddenPanel() throws Exception {
        sql("MERGE INTO CLIENTE VALUES (20, 'Davi')");
        sql("MERGE INTO TELEFONE VALUES (20, 20, '2020')");
        request("action", "last");
        request("action", "edit");
        request("action", "post", "WFRDetailPanelVisible13", "false");
        return query("SELECT NUMERO FROM TELEFONE WHERE ID = 20");
    }

    /**
     * Three cases: by default the detail is kept; the component property EXCLUIR_SE_INVISIVEL or
     * the system property ExcluirTodosDetalhesSeInvisivel set to 'S' deletes it.
     */
    @Test
    public void hiddenPanelDeletesDetailOnlyWhenAllowed() throws Exception {
        try {
            assertEquals("2020", postHiddenPanel());
            sql("INSERT INTO WFR_COMPONENTE_PROPRIEDADE VALUES (13, 'EXCLUIR_SE_INVISIVEL', 'S')");
            assertEquals(null, postHiddenPanel());
            sql("DELETE FROM WFR_COMPONENTE_PROPRIEDADE WHERE CPR_NOME = 'EXCLUIR_SE_INVISIVEL'");
            sql("INSERT INTO WFR_SISTEMA_PROPRIEDADE VALUES ('EX', 'ExcluirTodosDetalhesSeInvisivel', 'S')");
            assertEquals(null, postHiddenPanel());
        } finally {
            sql("DELETE FROM WFR_COMPONENTE_PROPRIEDADE WHERE CPR_NOME = 'EXCLUIR_SE_INVISIVEL'");
            sql("DELETE FROM WFR_SISTEMA_PROPRIEDADE");
            sql("DELETE FROM TELEFONE WHERE ID = 20");
            sql("DELETE FROM CLIENTE WHERE ID = 20");
        }
    }

    @Test
    public void navigationShowsDetailOfMasterReached() throws Exception {
        assertTrue(request("action", "first").contains("'1111-1111');"));
        String page = request("action", "next");
        assertTrue(page, page.contains("'Bruno');") && page.contains("'2222-2222');"));
        assertTrue(request("action", "previous").contains("'1111-1111');"));
        page = request("action", "last");
        // The expected name is read live, since the table's contents depend on example.sql and on
        // other tests.
        assertTrue(page, page.contains("'" + query("SELECT NOME FROM CLIENTE ORDER BY ID DESC") + "');"));
    }

    @Test
    public void refreshAnswersWithInnerElements() throws Exception {
        // A refresh of component 13 returns just the panel's inner labels and inputs for the
        // current row, not a whole page.
        String html = request("action", "refresh", "component", "13");
        assertEquals("<label>Código</label><input type=\"text\" name=\"WFRInput21\" value=\"1\">\n"
                + "<label>Número</label><input type=\"text\" name=\"WFRInput22\" value=\"1111-1111\">\n", html);
    }

    @Test
    public void setValueWritesOnlyMasterFieldsOfParameters() throws Exception {
        sql("MERGE INTO CLIENTE VALUES (30, 'Eva')");
        // WFRData opens its own connection with autocommit off, and the form is built straight
        // over it without the servlet.
        WFRData data = new WFRData();
        try {
            Criteria filter = new Criteria();
            filter.put("ID", "30");
            HTMLForm form = new HTMLForm(null, new WFRSystem(data.getConnection(), "EX"), "1", null, data,
                    new PrintWriter(new StringWriter()), filter, false, null);
            form.createElements();
            // Index 2 of the form's elements is the detail panel.
            HTMLElement panel = form.getElements().get(2);
            // The panel writes only the master fields named in its parameters: NOME is refused and
            // ID is written to the master row.
            assertFalse(panel.setValue("NOME", "Outro"));
            assertTrue(panel.setValue("ID", "31"));
            assertEquals("31", form.getResultSet().getString("ID"));
            assertEquals("Eva", form.getResultSet().getString("NOME"));
        } finally {
            // The rollback undoes the updateRow that setValue made.
            data.getConnection().rollback();
            data.getConnection().close();
            sql("DELETE FROM CLIENTE WHERE ID = 30");
        }
    }

    @Test
    public void detailErrorShowsWithMasterPage() throws Exception {
        request("action", "include");
        // The detail input 21 gets "abc", a value the post does not store.
        String page = request("action", "post", "WFRInput11", "40", "WFRInput12", "Fábio", "WFRInput21", "abc",
                "WFRDetailPanelVisible13", "true");
        // The page answers with the master again, still in include mode and keeping "abc", and
        // client 40 is not stored.
        assertTrue(page, page.contains("abc"));
        assertTrue(page, page.contains("modo: 'include'"));
        assertEquals(null, query("SELECT NOME FROM CLIENTE WHERE ID = 40"));
    }
}
