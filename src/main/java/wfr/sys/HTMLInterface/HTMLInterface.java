/*
 * Servlet that serves one form per request. It gets or creates the session's WFRData, builds the
 * system definition and an HTMLForm for the requested sys and formID, applies the posted action if
 * there is one, and writes a full HTML page whose script draws the components. Requests of one
 * session run one at a time by locking that WFRData, which supplies the connection and the stored
 * result sets the form resumes. A refresh action returns early with only the named component's
 * inner HTML. Action failures are logged, passed to form.error and shown in the page's error list,
 * while failures outside that path write just an error div.
 */
package wfr.sys.HTMLInterface;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import wfr.com.WFRSystem;
import wfr.exceptions.WebrunException;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Int;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.Settings;

/**
 * Servlet das páginas de formulário. GET ?sys=&lt;sistema&gt;&amp;formID=&lt;formulário&gt; escreve a
 * página do formulário; POST com action (include, edit, post, cancel, delete, first, previous,
 * next, last) e os valores dos campos aplica a ação ao formulário e escreve a página de novo;
 * action=refresh&amp;component=&lt;código&gt; responde com o HTML interno do componente. Cada sessão
 * HTTP tem o seu WFRData.
 */
public class HTMLInterface extends HttpServlet
{
    private static final long serialVersionUID = -2429637383367281455L;
    private static final Logger logger = Logger.getLogger(HTMLInterface.class);

    /**
     * Cria as tabelas de definição dos sistemas.
     */
    @Override
    public void init() throws ServletException
    {
        try
        {
            // Runs once when the servlet starts: the definition tables are created from a script
            // on the classpath, through the database URL from Settings.
            Connection connection = DriverManager.getConnection(Settings.getDatabaseUrl());
            try
            {
                connection.createStatement().execute("RUNSCRIPT FROM 'classpath:/wfr-schema.sql'");
            }
            finally
            {
                // The connection is used only for this script, so it is closed in finally.
                connection.close();
            }
        }
        catch (Exception e)
        {
            // Wrapping the failure in ServletException makes the container fail the servlet's
            // initialization instead of serving requests without the tables.
            throw new ServletException(e);
        }
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // GET carries no action, so it only shows the page.
        handle(request, response, null);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        handle(request, response, request.getParameter("action"));
    }

    private void handle(HttpServletRequest request, HttpServletResponse response, String action) throws IOException
    {
        // The content type and charset are set before getWriter so that the writer encodes in
        // UTF-8.
        response.setContentType("text/html; charset=UTF-8");
        PrintWriter out = response.getWriter();
        Resources resources = new Resources(request.getLocale());
        HttpSession session = request.getSession();
        try
        {
            WFRData data = (WFRData) session.getAttribute(WFRData.class.getName());
            // Created on the session's first request and stored under the class name.
            if (data == null)
            {
                data = new WFRData();
                session.setAttribute(WFRData.class.getName(), data);
            }
            // Locks the session's data so concurrent requests of one session run one at a time on
            // its connection and result sets.
            synchronized (data)
            {
                // A fresh WFRSystem is built on every request, so form definitions are reread from
                // the tables each time; an unknown sys ends in the outer catch.
                WFRSystem sys = new WFRSystem(data.getConnection(), request.getParameter("sys"));
                // cached true makes the form resume the rows kept in the session; there is no
                // component code and no filter because this is the main form.
                HTMLForm form = new HTMLForm(this, sys, request.getParameter("formID"), null, data, out, null, true, request);
                form.setHttpServletResponse(response);
                form.createElements();
                if ("refresh".equals(action))
                {
                    for (HTMLElement e: form.getElements())
                        if (e.com.getCodeStr().equals(request.getParameter("component")))
                            e.refresh();
                    // Only matching elements write anything, so an unknown component code gives an
                    // empty response.
                    return;
                }
                List<Object> errors = new ArrayList<Object>();
                if (action != null)
                {
                    try
                    {
                        apply(form, action);
                    }
                    catch (Exception e)
                    {
                        logger.error(request.getRemoteUser(), sys.getCode(), action, e);
                        errors.add(e);
                        // Undoes the transaction and notifies the elements; if this call itself
                        // throws, the outer catch replaces the page with the error div.
                        form.error();
                    }
                }
                // The page is written even after a failed action, showing the errors alongside the
                // current rows.
                writePage(out, sys, form, errors, resources);
            }
        }
        catch (Exception e)
        {
            logger.error(request.getRemoteUser(), request.getParameter("sys"), action, e);
            out.println("<div id=\"WFRErrors\">" + message(e, resources) + "</div>");
        }
    }

    private void apply(HTMLForm form, String action) throws Exception
    {
        // An unknown action matches no branch and leaves the form unchanged; the page is still
        // written.
        if (action.equals("include"))
            form.include(true);
        else if (action.equals("edit"))
            form.edit();
        else if (action.equals("post"))
        {
            form.postUpdates(false, false, 0, null, true, false);
            // end runs only when postUpdates succeeded; an exception from postUpdates skips end
            // and leads handle to call form.error.
            form.end();
        }
        else if (action.equals("cancel"))
            form.cancelUpdates(true, false);
        else if (action.equals("delete"))
        {
            form.delete(false, new Int(0), null, false);
            // endDelete runs only after every delete succeeded, so a failed detail or master
            // delete goes straight to form.error in handle.
            form.endDelete();
        }
        else if (action.equals("first"))
            form.first();
        else if (action.equals("previous"))
            form.previous();
        else if (action.equals("next"))
            form.next();
        else if (action.equals("last"))
            form.last();
    }

    /**
     * A página: o script que desenha os componentes, os botões das ações e os erros do formulário
     * e de seus elementos (os do detalhe com os do mestre).
     */
    private void writePage(PrintWriter out, WFRSystem sys, HTMLForm form, List<Object> errors, Resources resources) throws Exception
    {
        // sys comes from the request and is escaped for HTML; the form code is an int taken from
        // the loaded definition.
        String url = "?sys=" + Functions.stringToHtml(sys.getCode()) + "&amp;formID=" + form.getWFRForm().getCode();
        out.println("<!DOCTYPE html>");
        out.println("<html><head><meta charset=\"UTF-8\"><title>" + Functions.stringToHtml(form.getWFRForm().getDescription())
                + "</title><script src=\"wfr.js\"></script></head><body>");
        // The components div sits inside the post form, so anything drawn there is submitted with
        // Gravar; the second form sends only the value of the action button pressed.
        out.println("<form id=\"WFRForm\" method=\"post\" action=\"" + url + "\"><div id=\"WFRComponents\" style=\"position: relative; height: 400px\"></div>");
        out.println("<button name=\"action\" value=\"post\">Gravar</button></form>");
        out.println("<form method=\"post\" action=\"" + url + "\">");
        String[][] actions = {{"first", "Primeiro"}, {"previous", "Anterior"}, {"next", "Próximo"}, {"last", "Último"},
                {"include", "Incluir"}, {"edit", "Alterar"}, {"cancel", "Cancelar"}, {"delete", "Excluir"}};
        for (String[] a: actions)
            out.println("<button name=\"action\" value=\"" + a[0] + "\">" + a[1] + "</button>");
        out.println("</form>");
        out.println("<script>");
        out.println("var d = {};");
        out.println("d.form = {div: document.getElementById('WFRComponents')};");
        form.addFormLoadInformations();
        form.designJsComponents("d.form", true);
        out.println("</script>");

        // Form errors come first, then each element's, then the request's errors not already
        // present, so an exception both stored by postUpdates and caught in handle appears once.
        List<Object> all = new ArrayList<Object>(form.getErrors());
        for (HTMLElement e: form.getElements())
            all.addAll(e.getErrors());
        for (Object e: errors)
            if (!all.contains(e))
                all.add(e);
        out.println("<div id=\"WFRErrors\">");
        for (Object e: all)
            out.println("<p>" + message((Exception) e, resources) + "</p>");
        out.println("</div></body></html>");
    }

    /**
     * Texto do erro para o usuário, em HTML.
     */
    private String message(Exception e, Resources resources)
    {
        // A WebrunException supplies a message localized through the request's Resources, and
        // other exceptions use getMessage; the text is escaped for HTML, then line breaks become
        // <br>.
        String text = e instanceof WebrunException ? ((WebrunException) e).getShowMessage(resources) : e.getMessage();
        return Functions.stringToHtml(text).replace("\n", "<br>");
    }
}
