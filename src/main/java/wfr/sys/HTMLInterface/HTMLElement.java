/*
 * Base element of a form page, bound to one component and to the form's current result-set row. It
 * reads and writes the component's field through WFRData, emits the component's JavaScript object
 * and design call, and renders a label plus a text input on refresh. HTMLForm creates one element
 * per component, copies its offsets, request and response into it, and forwards each form action
 * through the lifecycle methods. Here those methods only track include mode and otherwise do
 * nothing, so subclasses can override them. Errors raised while drawing are collected in the
 * element's own list for the page to show.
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
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Int;

/**
 * Elemento de uma página de formulário. Como elemento simples, mostra e escreve o campo do
 * componente na linha corrente do result set do formulário; as ações do formulário chegam a ele
 * pelos métodos de ciclo de vida, que as subclasses sobrescrevem.
 */
public class HTMLElement
{
    protected HTMLInterface htmli;
    protected WFRData data;
    protected WFRSystem sys;
    protected WFRComponent com;
    /**
     * The owning HTMLForm reassigns this when its result set changes, so field reads follow the
     * form's rows.
     */
    protected ResultSet rs;
    protected PrintWriter out;
    protected HttpServletRequest request;
    protected HttpServletResponse response;
    /**
     * Offsets of the enclosing form, added to the component's own coordinates in getX and getY.
     */
    protected int top;
    protected int left;
    protected HTMLForm parentForm;
    /**
     * Set by include and cleared by post, end and cancel.
     */
    protected boolean includeMode = false;
    /**
     * Filled by HTMLForm.designJsComponents when drawing this element fails, and read by the page
     * writer.
     */
    protected List<Object> errors = new ArrayList<Object>();
    protected boolean report = false;
    /**
     * Emitted as the second argument of the design call; HTMLForm sets it before drawing.
     */
    protected boolean tabable = true;
    protected String div;
    private int zIndex = 0;

    public HTMLElement(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception
    {
        this.htmli = htmli;
        this.data = data;
        this.sys = sys;
        this.com = com;
        this.rs = rs;
        this.out = out;
    }

    public void init() throws Exception
    {
    }

    public void setOffSetLeft(int value)
    {
        left = value;
    }

    public void setOffSetTop(int value)
    {
        top = value;
    }

    public void setParentForm(HTMLForm parent)
    {
        parentForm = parent;
    }

    public void setHttpServletRequest(HttpServletRequest request)
    {
        this.request = request;
    }

    public void setHttpServletResponse(HttpServletResponse response)
    {
        this.response = response;
    }

    public int getX()
    {
        // Example: a form offset of 10 and a component x of 25 give 35.
        return left + com.getX();
    }

    public int getY()
    {
        return top + com.getY();
    }

    public int getWidth()
    {
        return com.getWidth();
    }

    public int getHeight()
    {
        return com.getHeight();
    }

    public int getZIndex()
    {
        return zIndex;
    }

    public void setZIndex(int zIndex)
    {
        this.zIndex = zIndex;
    }

    public void setReport(boolean report)
    {
        this.report = report;
    }

    /**
     * "true" salvo quando a propriedade VISIVEL está definida como falsa.
     */
    public String getJsShowValue()
    {
        String visible = com.getProperty(ComponentProperty.VISIVEL);
        // An unset VISIVEL counts as visible; any other value goes to Functions.stringToBoolean,
        // so only a value it reads as false hides the element.
        return String.valueOf(visible.length() == 0 || Functions.stringToBoolean(visible));
    }

    /**
     * Valor do campo na linha corrente, "" quando nulo.
     */
    protected String getValue() throws Exception
    {
        // Nulls become "" so callers can print or compare the value without a null check.
        String value = data.getValue(rs, com.getField());
        return value == null ? "" : value;
    }

    public void designJsObject() throws Exception
    {
        // Declares d.c_<component code> in the page script with the system code, form code,
        // component code, absolute position, size, description, visibility and current value; the
        // text taken from data goes through stringToJs because it is placed inside single quotes.
        out.println(String.format("d.c_%d = new HTMLElement('%s', %d, %d, %d, %d, %d, %d, '%s', '%s', '%s');",
                com.getCode(), Functions.stringToJs(sys.getCode()), com.getForm().getCode(), com.getCode(),
                getX(), getY(), getWidth(), getHeight(), Functions.stringToJs(com.getDescription()),
                getJsShowValue(), Functions.stringToJs(getValue())));
    }

    public void designJsInit(String div) throws Exception
    {
        // Must run after designJsObject, because it calls design on the object that call declared;
        // div is emitted as a script expression, not as a quoted string.
        out.println("d.c_" + com.getCode() + ".design(" + div + ", " + tabable + ");");
    }

    public void include(boolean writeDefaultValue) throws Exception
    {
        includeMode = true;
    }

    public void edit() throws Exception
    {
    }

    public void post(boolean includeNext, boolean forceLog, int logID, WFRForm logForm) throws Exception
    {
        includeMode = false;
    }

    public void error() throws Exception
    {
    }

    public void end() throws Exception
    {
        includeMode = false;
    }

    public void endDelete() throws Exception
    {
    }

    public void cancel() throws Exception
    {
        includeMode = false;
    }

    public void startModify() throws Exception
    {
    }

    public void delete(boolean forceLog, Int logID, WFRForm logForm) throws Exception
    {
    }

    public void refresh() throws Exception
    {
        // Writes the element's HTML straight to the response; HTMLInterface uses this for the
        // refresh action, where it makes up the whole response.
        innerHTML(new WFRPrintWriter(out), "");
    }

    public void first() throws Exception
    {
    }

    public void previous() throws Exception
    {
    }

    public void next() throws Exception
    {
    }

    public void last() throws Exception
    {
    }

    public void absolute(int position) throws Exception
    {
    }

    /**
     * HTML do elemento: a descrição e a entrada do campo, vazia na inclusão.
     */
    public void innerHTML(WFRPrintWriter pw, String param) throws Exception
    {
        // The "include" parameter shows an empty input instead of the current row's value.
        String value = "include".equals(param) ? "" : getValue();
        pw.println("<label>" + Functions.stringToHtml(com.getDescription()) + "</label><input type=\"text\" name=\"WFRInput"
                + com.getCode() + "\" value=\"" + Functions.stringToHtml(value) + "\">");
        pw.flush();
    }

    protected void setDiv(String div) throws Exception
    {
        this.div = div;
    }

    /**
     * Escreve o valor no campo do componente.
     */
    public boolean setValue(String value) throws Exception
    {
        return setValue(com.getField(), value);
    }

    /**
     * Escreve o campo na linha do result set; verdadeiro quando o valor mudou.
     */
    public boolean setValue(String field, String value) throws Exception
    {
        // Reads the field before and after writing, so the result reflects what the row actually
        // holds: old "A" written as "A" gives false, old null written as "B" gives true, and old
        // "A" written as null gives true.
        String old = data.getValue(rs, field);
        data.setValue(rs, field, value);
        String now = data.getValue(rs, field);
        return old == null ? now != null : !old.equals(now);
    }

    public List getErrors()
    {
        return errors;
    }
}
