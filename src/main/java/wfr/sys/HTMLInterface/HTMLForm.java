/*
 * Wraps one form definition on a page together with the result set holding its rows and the
 * elements built from its components, with the rows' editing state kept in WFRData. Elements are
 * created lazily and only once. Every action method calls createElements first, then applies the
 * action to the result set through WFRData and forwards it to each element, in an order chosen per
 * action: details before the master on delete, and elements before the result set is replaced on
 * end. Offsets, request and response set before creation are copied into the elements when they
 * are built and are pushed to them directly afterwards. Failures while posting are kept in the
 * form's error list and also rethrown.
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
import wfr.sys.Criteria;
import wfr.sys.WFRData;
import wfr.util.Functions;
import wfr.util.Int;

/**
 * Um formulário numa página: seu WFRForm, seu result set, seus elementos (um HTMLDetailPanel para
 * cada componente do tipo "HTMLDetailPanel", um HTMLElement para os demais), seus formulários
 * filhos e seu acesso. Cada ação é aplicada ao result set e repassada aos elementos.
 */
public class HTMLForm
{
    private final HTMLInterface htmli;
    private final WFRSystem sys;
    private final WFRForm form;
    private final WFRData data;
    private final PrintWriter out;
    /**
     * Used when reopening the rows after end or cancel and, during inserts, to stamp the filter's
     * field values on the new row.
     */
    private Criteria filter;
    private ResultSet resultSet;
    private HttpServletRequest request;
    private HttpServletResponse response;
    /**
     * Null until createElements runs; the setters check this so they can be called before the
     * elements exist.
     */
    private List<HTMLElement> elements;
    private final List<HTMLForm> children = new ArrayList<HTMLForm>();
    private final List<Object> errors = new ArrayList<Object>();
    private String access;
    private int offSetTop;
    private int offSetLeft;

    /**
     * @param componentCode componente que embute o formulário, ou null para o formulário principal
     * @param cached verdadeiro para retomar o result set do formulário guardado em WFRData; falso
     *               para abri-lo de novo com o filtro
     */
    public HTMLForm(HTMLInterface htmli, WFRSystem sys, String formCode, String componentCode, WFRData data, PrintWriter out,
            Criteria filter, boolean cached, HttpServletRequest request) throws Exception
    {
        this.htmli = htmli;
        this.sys = sys;
        this.form = sys.getForm(formCode);
        this.data = data;
        this.out = out;
        this.filter = filter;
        this.request = request;
        // With cached true the form resumes the result set WFRData keeps under the form's code
        // string; if none is returned, or cached is false, a new one is opened with the filter.
        if (cached)
            resultSet = data.getFormResultSet(form.getCodeStr());
        if (resultSet == null)
            resultSet = data.openFormResultSet(form, filter);
    }

    public WFRForm getWFRForm()
    {
        return form;
    }

    public ResultSet getResultSet()
    {
        return resultSet;
    }

    /**
     * Troca o result set do formulário, também nos elementos.
     */
    private void setResultSet(ResultSet rs)
    {
        resultSet = rs;
        if (elements != null)
            for (HTMLElement e: elements)
                e.rs = rs;
    }

    public void setOffSetTop(int value)
    {
        offSetTop = value;
        if (elements != null)
            for (HTMLElement e: elements)
                e.setOffSetTop(value);
    }

    public void setOffSetLeft(int value)
    {
        offSetLeft = value;
        if (elements != null)
            for (HTMLElement e: elements)
                e.setOffSetLeft(value);
    }

    public void setHttpServletRequest(HttpServletRequest request)
    {
        this.request = request;
        if (elements != null)
            for (HTMLElement e: elements)
                e.setHttpServletRequest(request);
    }

    public void setHttpServletResponse(HttpServletResponse response)
    {
        this.response = response;
        if (elements != null)
            for (HTMLElement e: elements)
                e.setHttpServletResponse(response);
    }

    public void addChild(HTMLForm child)
    {
        children.add(child);
    }

    public void setAccess(String access)
    {
        this.access = access;
    }

    public String getAccess()
    {
        return access;
    }

    public void setFormFilter(Criteria filter)
    {
        this.filter = filter;
    }

    public boolean isInBrowseMode()
    {
        return data.isBrowse(resultSet);
    }

    public List getErrors()
    {
        return errors;
    }

    /**
     * Informações do formulário carregado, para o script da página.
     */
    public void addFormLoadInformations()
    {
        // Insert takes precedence over edit when both checks hold; anything else is reported as
        // browse.
        String mode = data.isInInsert(resultSet) ? "include" : data.isInEdit(resultSet) ? "edit" : "browse";
        out.println("d.f_" + form.getCode() + " = {codigo: " + form.getCode() + ", descricao: '"
                + Functions.stringToJs(form.getDescription()) + "', modo: '" + mode + "'};");
    }

    /**
     * Cria os elementos dos componentes, uma vez.
     */
    public void createElements() throws Exception
    {
        // Built on the first call and reused afterwards, so elements keep their state, such as
        // errors and include mode, across actions on the same HTMLForm.
        if (elements != null)
            return;
        elements = new ArrayList<HTMLElement>();
        for (WFRComponent com: form.getComponents())
        {
            HTMLElement e;
            // The type column is compared with the simple class name, so a component typed exactly
            // "HTMLDetailPanel" gets a detail panel and every other type gets the plain element.
            if (HTMLDetailPanel.class.getSimpleName().equals(com.getType()))
                e = new HTMLDetailPanel(htmli, data, sys, com, resultSet, out);
            else
                e = new HTMLElement(htmli, data, sys, com, resultSet, out);
            e.setOffSetTop(offSetTop);
            e.setOffSetLeft(offSetLeft);
            e.setHttpServletRequest(request);
            e.setHttpServletResponse(response);
            // init runs before setParentForm, so parentForm is still null inside init, while
            // offsets, request and response are already set.
            e.init();
            e.setParentForm(this);
            elements.add(e);
        }
    }

    public List<HTMLElement> getElements()
    {
        return elements;
    }

    /**
     * Script dos elementos, desenhados no div do container. O erro de um elemento fica nos erros
     * dele e não impede os demais.
     */
    public void designJsComponents(String container, boolean tabable) throws Exception
    {
        createElements();
        // Elements draw into the container's div; for example, container "d.form" gives
        // "d.form.div".
        String div = container + ".div";
        for (HTMLElement e: elements)
        {
            try
            {
                e.tabable = tabable;
                e.setDiv(div);
                e.designJsObject();
                e.designJsInit(div);
            }
            catch (Exception ex)
            {
                // Stored on the element rather than rethrown, so one broken component does not
                // stop the rest of the page; writePage gathers these later.
                e.errors.add(ex);
            }
        }
    }

    public void include(boolean writeDefaultValue) throws Exception
    {
        createElements();
        // WFRData switches the rows to insert before the elements are told, so the elements see
        // the form already in insert mode.
        data.include(resultSet);
        for (HTMLElement e: elements)
            e.include(writeDefaultValue);
    }

    public void edit() throws Exception
    {
        createElements();
        data.edit(resultSet);
        for (HTMLElement e: elements)
            e.edit();
    }

    public void startModify() throws Exception
    {
        // Switches to edit only from browse, so calling it while already inserting or editing
        // leaves the row as it is.
        if (isInBrowseMode())
            edit();
    }

    /**
     * Escreve os valores postados dos elementos (WFRInput&lt;código&gt;) e, na inclusão, os campos
     * do filtro; grava a linha e repassa o post aos elementos.
     */
    public void postUpdates(boolean includeNext, boolean forceLog, int logID, WFRForm logForm, boolean validate, boolean fromRule) throws Exception
    {
        createElements();
        try
        {
            // In browse mode nothing is written or saved, but the elements still receive post
            // below.
            if (!isInBrowseMode())
            {
                for (HTMLElement e: elements)
                {
                    // Inputs are matched by the name WFRInput plus the component code, as
                    // innerHTML names them; a missing parameter leaves the field untouched, while
                    // an empty one writes "". Without a request nothing is copied.
                    String value = request == null ? null : request.getParameter("WFRInput" + e.com.getCode());
                    if (value != null)
                        e.setValue(value);
                }
                // Filter values are written after the posted ones, so in insert mode a filter
                // field overrides any value the user posted for the same field.
                if (data.isInInsert(resultSet) && filter != null)
                    for (String field: filter.getPairs().keySet())
                        data.setValue(resultSet, field, filter.getPairs().get(field));
                data.post(resultSet);
            }
            for (HTMLElement e: elements)
                e.post(includeNext, forceLog, logID, logForm);
        }
        catch (Exception ex)
        {
            // Recorded here and rethrown; HTMLInterface also lists the same exception, and
            // writePage skips it there because it is already in this list.
            errors.add(ex);
            throw ex;
        }
    }

    /**
     * Exclui as linhas dos elementos (os detalhes) e a linha corrente.
     */
    public void delete(boolean forceLog, Int logID, WFRForm logForm, boolean fromRule) throws Exception
    {
        createElements();
        // Elements delete first, so detail rows go before the master row they reference.
        for (HTMLElement e: elements)
            e.delete(forceLog, logID, logForm);
        data.delete(resultSet);
    }

    /**
     * Desfaz a transação após um erro.
     */
    public void error() throws Exception
    {
        createElements();
        // The rollback happens before the elements are notified, so their error handlers run with
        // the transaction already undone.
        data.rollback();
        for (HTMLElement e: elements)
            e.error();
    }

    /**
     * Fim do post: os elementos terminam e a transação é confirmada.
     */
    public void end() throws Exception
    {
        createElements();
        for (HTMLElement e: elements)
            e.end();
        // data.end may return a different result set, which replaces the form's reference and
        // every element's.
        setResultSet(data.end(resultSet, form, filter));
    }

    public void endDelete() throws Exception
    {
        createElements();
        for (HTMLElement e: elements)
            e.endDelete();
        setResultSet(data.end(resultSet, form, filter));
    }

    public void cancelUpdates(boolean cancelChildren, boolean fromRule) throws Exception
    {
        createElements();
        // Cancel reopens the rows first, so the elements cancel against the new result set.
        setResultSet(data.cancel(resultSet, form, filter));
        for (HTMLElement e: elements)
            e.cancel();
    }

    public void first() throws Exception
    {
        createElements();
        // Navigation is ignored while inserting or editing, so moving the cursor cannot leave a
        // pending row.
        if (isInBrowseMode())
        {
            resultSet.first();
            for (HTMLElement e: elements)
                e.first();
        }
    }

    public void previous() throws Exception
    {
        createElements();
        if (isInBrowseMode())
        {
            // At the first row previous() returns false and leaves the cursor before the first
            // row, so first() puts it back and the form stays on row 1.
            if (!resultSet.previous())
                resultSet.first();
            for (HTMLElement e: elements)
                e.previous();
        }
    }

    public void next() throws Exception
    {
        createElements();
        if (isInBrowseMode())
        {
            // Past the last row next() returns false with the cursor after the last row; last()
            // restores it, so with 3 rows, next on row 3 stays on row 3.
            if (!resultSet.next())
                resultSet.last();
            for (HTMLElement e: elements)
                e.next();
        }
    }

    public void last() throws Exception
    {
        createElements();
        if (isInBrowseMode())
        {
            resultSet.last();
            for (HTMLElement e: elements)
                e.last();
        }
    }
}
