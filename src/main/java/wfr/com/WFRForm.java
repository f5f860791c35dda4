/*
 * Loads one form and, eagerly in its constructor, every component row that belongs to it, building
 * each WFRComponent with a back reference to this form. Components keep the COM_CODIGO order of
 * the query, which is the order HTMLForm later creates and draws its elements in.
 */
package wfr.com;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Formulário de um sistema (WFR_FORMULARIO): a tabela que ele edita e seus componentes.
 */
public class WFRForm {

    private final WFRSystem system;
    private final int code;
    private final String description;
    private final String table;
    private final List<WFRComponent> components = new ArrayList<WFRComponent>();

    public WFRForm(Connection connection, WFRSystem system, int code, String description, String table) throws Exception {
        this.system = system;
        this.code = code;
        this.description = description;
        this.table = table;
        PreparedStatement st = connection.prepareStatement(
                "SELECT COM_CODIGO, COM_TIPO, COM_CAMPO, COM_DESCRICAO, COM_X, COM_Y, COM_LARGURA, COM_ALTURA"
                + " FROM WFR_COMPONENTE WHERE FRM_CODIGO = ? ORDER BY COM_CODIGO");
        try {
            st.setInt(1, code);
            ResultSet rs = st.executeQuery();
            // Each component constructor issues its own property query on the same connection, so
            // loading a form with n components runs n+1 queries.
            while (rs.next())
                components.add(new WFRComponent(connection, this, rs.getInt(1), rs.getString(2), rs.getString(3),
                        rs.getString(4), rs.getInt(5), rs.getInt(6), rs.getInt(7), rs.getInt(8)));
        } finally {
            // Closed in finally so the statement is released even when a component fails to load
            // and the exception propagates.
            st.close();
        }
    }

    public int getCode() {
        return code;
    }

    public String getCodeStr() {
        return String.valueOf(code);
    }

    public WFRSystem getSystem() {
        return system;
    }

    public String getDescription() {
        return description;
    }

    public String getTable() {
        return table;
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes this form's
     * components.
     */
    public List<WFRComponent> getComponents() {
        return components;
    }
}
