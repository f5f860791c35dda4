/*
 * Renders a panel that embeds a child HTMLForm showing the detail rows for the current row of the
 * enclosing result set rs. createForm builds that form, filtered by the master/detail criteria
 * parsed from the PARAMETROS property, and registers its result set in data. init reuses an
 * existing form while initAll always rebuilds it. Lifecycle calls from the parent (include, edit,
 * post, end, cancel, delete, navigation, rendering) each reinitialise first and then forward to
 * the form or its elements. Offset, request, response and div changes are passed on to the form
 * once it exists.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.Criteria;
import wfr.sys.ResultSetProperties;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Int;

public class HTMLDetailPanel extends HTMLElement
{
    private static final long serialVersionUID = -6551700920328434132L;
    /**
     * Child form; stays null until createForm runs for a component with a form reference, and is
     * replaced on every initAll.
     */
    private HTMLForm form;
    /**
     * Set by post when the hidden panel's detail rows were deleted, so the following end calls
     * endDelete instead of end.
     */
    private boolean deleted = false;
    /**
     * True when PARAMETROS is non-empty and recomputed before each createForm; when false,
     * include, edit, post, end, endDelete, cancel, startModify, delete and setValue(field, value)
     * do nothing because there is no master/detail link.
     */
    private boolean hasParams = true;

    /**
     * Constructor
     */
    public HTMLDetailPanel(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception
    {
        super(htmli, data, sys, com, rs, out);
    }

    /**
     * Inicializa atributos comuns e cria o form
     */
    private void initAll() throws Exception
    {
        // forceRecreate=true builds a new HTMLForm on every call, so anything held by the previous
        // form instance is dropped.
        hasParams = com.getProperty(ComponentProperty.PARAMETROS).length() > 0;
        createForm(true);
    }

    /**
     * Inicializa atributos comuns e cria o form
     */
    public void init() throws Exception
    {
        // Keeps an existing form, so consecutive post, end and error calls work on the same
        // instance.
        hasParams = com.getProperty(ComponentProperty.PARAMETROS).length() > 0;
        createForm(false);
    }

    /**
     * Cria o formulario para o detail
     * @throws Exception
     */
    private void createForm(boolean forceRecreate) throws Exception
    {
        // Without a form reference nothing is built and form stays null; designJsObject turns that
        // case into an exception.
        if (com.hasFormReference())
        {
            Criteria filter = null;
            // The filter stays null without parameters, so the form opens unfiltered.
            if (hasParams)
                filter = data.parseMasterDetail(rs, com.getProperty(ComponentProperty.PARAMETROS), request);

            // An existing form is kept unless forced, so it keeps the filter from the master row
            // it was built for.
            if (form == null || forceRecreate)
                form = new HTMLForm(htmli, sys, com.getProperty(ComponentProperty.CODIGO_FORM), com.getCodeStr(), data, out, filter, !forceRecreate, request);

            data.setFormResultSet(form.getWFRForm().getCodeStr(), form.getResultSet());
            // Form offsets are absolute: panel offset plus component position, e.g. top 100 and Y
            // 20 give 120.
            form.setOffSetTop(top + com.getY());
            form.setOffSetLeft(left + com.getX());
            form.setHttpServletRequest(request);
            // includeMode mirrors whether the detail result set is already inserting, which stops
            // include from starting a second insert.
            includeMode = data.isInInsert(form.getResultSet());
        }
    }

    /**
     * Define o deslocamento horizontal e repassa ao formulario
     */
    public void setOffSetLeft(int value)
    {
        left = value;
        if (form != null)
            form.setOffSetLeft(left + com.getX());
    }

    /**
     * Define o deslocamento vertical e repassa ao formulario
     */
    public void setOffSetTop(int value)
    {
        top = value;
        if (form != null)
            form.setOffSetTop(top + com.getY());
    }

    /**
     * Obtem o formulário de criacão
     * @return
     */
    public HTMLForm getCreationForm()
    {
        return form;
    }

    /**
     * Set o elemento pai
     * @param parent
     */
    public void setParentForm(HTMLForm parent)
    {
        parentForm = parent;
        // The child is linked to the parent only if the form already exists; a failure while
        // copying the access rights is ignored.
        if (form != null)
        {
            parentForm.addChild(form);
            try
            {
                form.setAccess(parentForm.getAccess());
            }
            catch (Exception e) {}

        }
    }

    /**
     * Set o ServletRequest
     * @param request
     */
    public void setHttpServletRequest(HttpServletRequest request)
    {
        // Stored before createForm so parseMasterDetail can read the request.
        this.request = request;
        if (form != null)
            form.setHttpServletRequest(request);
    }

    /**
     * Set o ServletResponse
     * @param response
     */
    public void setHttpServletResponse(HttpServletResponse response)
    {
        this.response = response;
        if (form != null)
            form.setHttpServletResponse(response);
    }

    /**
     * Always rebuilds the form, then writes a JavaScript statement to out that assigns d.c_<code>
     * a new object named after this class, passing system, form and component codes, geometry, the
     * escaped description and the show value.
     */
    public void designJsObject() throws Exception
    {
        initAll();

        // Checked after initAll because createForm does nothing silently when there is no
        // reference.
        if (!com.hasFormReference())
            throw new WFRException(ExceptionMessage.ERROR_ASSOCIATE_COMPONENT_TO_FORM);

        StringBuilder script = new StringBuilder();

        form.addFormLoadInformations();

        script.append("d.c_").append(com.getCode()).append(" = new ").append(getClass().getSimpleName()).append("('");
        script.append(com.getForm().getSystem().getCode()).append("', ");
        script.append(com.getForm().getCode()).append(", ");
        script.append(com.getCode()).append(", ");
        script.append(getX()).append(", ");
        script.append(getY()).append(", ");
        script.append(getWidth()).append(", ");
        script.append(getHeight()).append(", '");
        script.append(Functions.stringToJs(com.getDescription())).append("', '");
        script.append(getJsShowValue()).append("'");
        script.append(");");

        out.println(script);
    }

    /**
     * Needs form and parentForm already set (designJsObject and setParentForm), since both are
     * used without null checks.
     */
    public void designJsInit(String div) throws Exception
    {
        form.setAccess(parentForm.getAccess());
        form.createElements();
        form.setOffSetTop(top + com.getY());
        form.setOffSetLeft(left + com.getX());

        List<HTMLElement> elems = form.getElements();
        for (HTMLElement e: elems)
        {
            e.setReport(report);
            // Stacks each child above the panel, e.g. panel z-index 10 and element 2 give 13.
            e.setZIndex(getZIndex() + e.getZIndex() + 1);
        }

        // The form writes its components into the object created by designJsObject, then design
        // draws that object into div.
        form.designJsComponents("d.c_" + com.getCode(), tabable);
        out.println("d.c_" + com.getCode() + ".design(" + div + ", " + tabable + ");");
    }

    public int getHeight()
    {
        // One pixel smaller than the component, e.g. height 200 gives 199; getWidth does the same.
        return com.getHeight()-1;
    }

    public int getWidth()
    {
        return com.getWidth()-1;
    }

    public void include(boolean writeDefaultValue) throws Exception
    {
        initAll();
        // Starts an insert only when no insert is in progress and the detail is empty; the filter
        // is parsed again from the current master row so the new detail row is tied to it.
        if (hasParams && !includeMode && !data.hasData(form.getResultSet()))
        {
            form.setFormFilter(data.parseMasterDetail(rs, com.getProperty(ComponentProperty.PARAMETROS), request));
            includeMode = true;
            form.include(writeDefaultValue);
        }
    }

    public void edit() throws Exception
    {
        initAll();
        if (hasParams)
        {
            // A saved master row with data but no detail rows gets a new detail insert instead of
            // editing an empty set.
            if (!data.isInInsert(rs) && data.hasData(rs) && !data.hasData(form.getResultSet()))
                include(true);
            else
                form.edit();
        }
    }

    public void post(boolean includeNext, boolean forceLog, int logID, WFRForm logForm) throws Exception
    {
        // init rather than initAll, so the form that holds the edits is the one posted.
        init();
        if (hasParams)
        {
            deleted = false;
            // The detail rows are deleted when the request field WFRDetailPanelVisible<code> is
            // "false" and either EXCLUIR_SE_INVISIVEL is set or the system property
            // ExcluirTodosDetalhesSeInvisivel is true (default "S" on legacy systems, "N"
            // otherwise).
            if (request != null && request.getParameter("WFRDetailPanelVisible"+com.getCode()).equals("false") && (com.getPropertyAsBool(ComponentProperty.EXCLUIR_SE_INVISIVEL) || Functions.stringToBoolean(sys.getAdvancedProperty("ExcluirTodosDetalhesSeInvisivel", sys.isLegacy() ? "S" : "N"))))
            {
                form.delete(forceLog, new Int(logID), logForm, false);
                deleted = true;
            }
            else
                form.postUpdates(includeNext, forceLog, logID, logForm, false, false);
            // Reset on both branches so a later include can start a new insert.
            includeMode = false;
        }
    }

    public void error() throws Exception
    {
        init();
        form.error();
    }

    public void end() throws Exception
    {
        init();
        if (hasParams)
        {
            // The deleted flag from the last post selects which finish runs.
            if (deleted)
                form.endDelete();
            else
                form.end();
        }
    }

    public void endDelete() throws Exception
    {
        init();
        if (hasParams)
        {
            form.endDelete();
            // Rebuilt after the delete finishes so the form reloads for the current master row.
            initAll();
        }
    }

    public void cancel() throws Exception
    {
        init();
        if (hasParams)
        {
            // The form is rebuilt here, so cancelUpdates runs on the new instance rather than on
            // the one init returned.
            initAll();
            form.cancelUpdates(true, false);
            includeMode = false;
        }
    }

    public void startModify() throws Exception
    {
        init();
        if (hasParams)
            form.startModify();
    }

    public void delete(boolean forceLog, Int logID, WFRForm logForm) throws Exception
    {
        init();
        if (hasParams)
            form.delete(forceLog, logID, logForm, false);
    }

    @Override
    public List getErrors()
    {
        // Panel errors come first, then the form's, then each element's; only the panel's own
        // errors are returned when form is null.
        List<Object> allerrors = new ArrayList<Object>();
        allerrors.addAll(errors);

        if (form != null)
        {
            List<HTMLElement> elements = form.getElements();
            allerrors.addAll(form.getErrors());

            if (elements != null)
                for (int i=0; i<elements.size(); i++)
                    allerrors.addAll(elements.get(i).getErrors());
        }

        return allerrors;
    }

    public void refresh() throws Exception
    {
        if (com.hasFormReference())
        {
            // Closing the cached detail result sets makes initAll reopen them for the current
            // master row.
            data.closeFormResultSet(com.getProperty(ComponentProperty.CODIGO_FORM), null);
            data.closeObjectResultSet(com);

            initAll();
            if (data.isInEdit(rs))
                edit();

            // Renders with an empty param, which rebuilds the form once more inside innerHTML.
            innerHTML(new WFRPrintWriter(out), "");
        }
    }

    public ResultSetProperties getParentResultSetPropertis()
    {
        return data.getResultSetProperties(rs);
    }

    @Override
    public void next() throws Exception
    {
        // Each move rebuilds the form and creates its elements, then forwards the same move to
        // every element; previous, last and first work the same way.
        initAll();
        form.createElements();
        List<HTMLElement> elements = form.getElements();
        for (HTMLElement element: elements)
        {
            element.next();
        }
    }

    @Override
    public void previous() throws Exception
    {
        initAll();
        form.createElements();
        List<HTMLElement> elements = form.getElements();
        for (HTMLElement element: elements)
        {
            element.previous();
        }
    }

    @Override
    public void last() throws Exception
    {
        initAll();
        form.createElements();
        List<HTMLElement> elements = form.getElements();
        for (HTMLElement element: elements)
        {
            element.last();
        }
    }

    @Override
    public void first() throws Exception
    {
        initAll();
        form.createElements();
        List<HTMLElement> elements = form.getElements();
        for (HTMLElement element: elements)
        {
            element.first();
        }
    }

    @Override
    public void absolute(int position) throws Exception
    {
      // Moves the detail only while the master result set is browsing.
      if (data.isBrowse(rs))
      {
        initAll();
        form.createElements();
        List<HTMLElement> elements = form.getElements();
        for (HTMLElement element: elements)
        {
            element.absolute(position);
        }
      }
    }

    @Override
    public void innerHTML(WFRPrintWriter pw, String param) throws Exception
    {
        // An empty param always rebuilds; any other param reuses the form and builds it only when
        // none exists.
        if (param.length() == 0)
            initAll();
        else if (form == null)
            init();


        // Brings the detail into the master's mode before rendering.
        checkMode();

        form.createElements();
        for (int i=0;i<form.getElements().size();i++)
        {
            HTMLElement elem = form.getElements().get(i);

            pw = new WFRPrintWriter(out);
            // While the detail is inserting, an "edit" render becomes "include" so the elements
            // show the insert state.
            if (data.isInInsert(form.getResultSet()) && "edit".equals(param))
                elem.innerHTML(pw, "include");
            else
                elem.innerHTML(pw, param);

        }
    }

    private void checkMode() throws Exception
    {
        ResultSetProperties props = getParentResultSetPropertis();
        // Master editing while the detail browses triggers edit(); master inserting while the
        // detail browses triggers include(true). Both checks run in this order.
        if (props.isInEditMode() && form.isInBrowseMode())
             edit();

        if (props.isInIncludeMode() && form.isInBrowseMode())
            include(true);

    }

    @Override
    protected void setDiv(String div) throws Exception
    {
        this.div = div;
        if (form != null)
        {
            // Elements are created first so every element receives the div.
            form.createElements();
            List<HTMLElement> elements = form.getElements();
            if (elements != null)
                for (HTMLElement e: elements)
                    e.setDiv(div);
        }

    }

    public boolean setValue(String value) throws Exception
    {
        // Returns false: the panel holds no single value of its own.
        return false;
    }

    @Override
    public boolean setValue(String field, String value) throws Exception
    {
        // Writes only fields named in the PARAMETROS criteria into the master row, and returns
        // true only if the stored value changed, with null read as "", e.g. old null and new ""
        // give false.
        if (hasParams && rs != null && data.hasData(rs))
        {
            Criteria filter = new Criteria (com.getProperty(ComponentProperty.PARAMETROS));
            if (filter.hasValue(field))
            {
                String old = rs.getString(field);
                if (old == null)
                    old = "";

                super.setValue(field, value);
                return !old.equals(rs.getString(field));
            }
        }
        return false;
    }

}
