/*
 * Loads a system definition by code. The constructor fails with SystemNotFoundException when no
 * WFR_SISTEMA row matches; otherwise it reads the legacy flag and then the advanced properties.
 * getForm loads forms lazily and caches them per form code for the life of this instance, and each
 * form pulls its components in turn. The connection passed in is kept for those later form
 * queries, so it must stay open as long as forms may still be requested. readProperties is the
 * helper this class and WFRComponent share to fill name/value maps.
 */
package wfr.com;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.SystemNotFoundException;
import wfr.exceptions.WFRException;

/**
 * Sistema definido nas tabelas do Webrun (WFR_SISTEMA), com suas propriedades avançadas e seus
 * formulários.
 */
public class WFRSystem {

    private final Connection connection;
    private final String code;
    private final boolean legacy;
    private final Map<String, String> advancedProperties = new HashMap<String, String>();
    private final Map<String, WFRForm> forms = new HashMap<String, WFRForm>();

    /**
     * Lê a definição do sistema; um código não definido gera SystemNotFoundException.
     */
    public WFRSystem(Connection connection, String code) throws Exception {
        this.connection = connection;
        this.code = code;
        PreparedStatement st = connection.prepareStatement("SELECT SIS_LEGADO FROM WFR_SISTEMA WHERE SIS_CODIGO = ?");
        try {
            st.setString(1, code);
            ResultSet rs = st.executeQuery();
            // With no matching row the finally block still closes the statement before the
            // exception leaves the constructor.
            if (!rs.next())
                throw new SystemNotFoundException(ExceptionMessage.ERROR_SYSTEM_NOT_FOUND, code);
            legacy = rs.getBoolean(1);
        } finally {
            st.close();
        }
        // Runs only after the system row is confirmed to exist.
        readProperties(connection, "SELECT SPR_NOME, SPR_VALOR FROM WFR_SISTEMA_PROPRIEDADE WHERE SIS_CODIGO = ?", code,
                advancedProperties);
    }

    /**
     * Lê os pares nome, valor da consulta, com a chave como parâmetro.
     */
    static void readProperties(Connection connection, String sql, Object key, Map<String, String> properties) throws Exception {
        PreparedStatement st = connection.prepareStatement(sql);
        try {
            // setObject lets this one helper take both the String system code and the int
            // component code as its key.
            st.setObject(1, key);
            ResultSet rs = st.executeQuery();
            while (rs.next())
                properties.put(rs.getString(1), rs.getString(2));
        } finally {
            st.close();
        }
    }

    public String getCode() {
        return code;
    }

    public boolean isLegacy() {
        return legacy;
    }

    /**
     * Valor da propriedade avançada, ou o padrão quando não definida.
     */
    public String getAdvancedProperty(String name, String defaultValue) {
        String value = advancedProperties.get(name);
        // A missing name, or a name stored with a null value, yields defaultValue; any other
        // stored value, including an empty one, is returned as is.
        return value != null ? value : defaultValue;
    }

    /**
     * Formulário do sistema pelo código; um código não definido gera WFRException.
     */
    public WFRForm getForm(String formCode) throws Exception {
        // A cache hit returns the same WFRForm object, so its components are read only once per
        // WFRSystem instance; HTMLInterface builds a new WFRSystem for every request, so there the
        // cache lasts one request.
        WFRForm form = forms.get(formCode);
        if (form == null) {
            PreparedStatement st = connection.prepareStatement(
                    "SELECT FRM_CODIGO, FRM_DESCRICAO, FRM_TABELA FROM WFR_FORMULARIO WHERE SIS_CODIGO = ? AND FRM_CODIGO = ?");
            try {
                st.setString(1, code);
                st.setString(2, formCode);
                ResultSet rs = st.executeQuery();
                if (!rs.next())
                    throw new WFRException(ExceptionMessage.ERROR_FORM_NOT_FOUND, formCode);
                form = new WFRForm(connection, this, rs.getInt(1), rs.getString(2), rs.getString(3));
            } finally {
                st.close();
            }
            // Cached only after the form was built successfully, keyed by the code string exactly
            // as passed.
            forms.put(formCode, form);
        }
        return form;
    }
}
