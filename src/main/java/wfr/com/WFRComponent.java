/*
 * Holds one form component as read from the definition tables. The caller supplies its type, bound
 * field, description and geometry, and the constructor loads the component's named properties
 * itself. Properties are looked up by the enum constant's name and fall back to an empty string,
 * so the boolean and form-reference helpers treat an undefined property like an empty one. Apart
 * from the property map, which is filled once during construction, instances do not change after
 * they are built.
 */
package wfr.com;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;

/**
 * Componente de um formulário (WFR_COMPONENTE): tipo, campo, posição, tamanho e propriedades
 * (WFR_COMPONENTE_PROPRIEDADE).
 */
public class WFRComponent {

    private final WFRForm form;
    private final int code;
    private final String type;
    private final String field;
    private final String description;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    /**
     * Property name to value, filled by the constructor's query keyed on the component code; a
     * name repeated in the table keeps the value of the last row read.
     */
    private final Map<String, String> properties = new HashMap<String, String>();

    public WFRComponent(Connection connection, WFRForm form, int code, String type, String field, String description,
            int x, int y, int width, int height) throws Exception {
        this.form = form;
        this.code = code;
        this.type = type;
        this.field = field;
        this.description = description;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Runs during construction, so a database failure here aborts creating the component and,
        // since WFRForm's constructor propagates it, loading the whole form.
        WFRSystem.readProperties(connection, "SELECT CPR_NOME, CPR_VALOR FROM WFR_COMPONENTE_PROPRIEDADE WHERE COM_CODIGO = ?",
                code, properties);
    }

    public int getCode() {
        return code;
    }

    public String getCodeStr() {
        return String.valueOf(code);
    }

    public WFRForm getForm() {
        return form;
    }

    public String getType() {
        return type;
    }

    public String getField() {
        return field;
    }

    public String getDescription() {
        return description;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Valor da propriedade, ou "" quando não definida.
     */
    public String getProperty(ComponentProperty property) {
        String value = properties.get(property.name());
        return value != null ? value : "";
    }

    public boolean getPropertyAsBool(ComponentProperty property) {
        return Functions.stringToBoolean(getProperty(property));
    }

    /**
     * Verdadeiro quando o componente referencia um formulário (CODIGO_FORM).
     */
    public boolean hasFormReference() {
        // An unset property yields "" and therefore false; any non-empty value, even one made of
        // blanks, counts as a reference.
        return getProperty(ComponentProperty.CODIGO_FORM).length() > 0;
    }
}
