package wfr.sys;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Settings;

/**
 * Dados abertos de um usuário: a conexão (uma transação por alteração, confirmada no fim do post
 * e desfeita no cancelamento ou erro), o result set de cada formulário e o modo de cada result set.
 */
public class WFRData {

    private final Connection connection;
    private final Map<String, ResultSet> formResultSets = new HashMap<String, ResultSet>();
    private final Map<ResultSet, ResultSetProperties> properties = new HashMap<ResultSet, ResultSetProperties>();

    public WFRData() throws SQLException {
        connection = DriverManager.getConnection(Settings.getDatabaseUrl());
        connection.setAutoCommit(false);
    }

    public Connection getConnection() {
        return connection;
    }

    public ResultSet getFormResultSet(String formCode) {
        return formResultSets.get(formCode);
    }

    /**
     * Abre as linhas da tabela do formulário filtradas pelos pares do filtro, na primeira linha,
     * em navegação, e as registra como o result set do formulário.
     */
    public ResultSet openFormResultSet(WFRForm form, Criteria filter) throws SQLException {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(form.getTable());
        List<String> values = new ArrayList<String>();
        if (filter != null) {
            String separator = " WHERE ";
            for (Map.Entry<String, String> pair : filter.getPairs().entrySet()) {
                sql.append(separator).append(pair.getKey()).append(" = ?");
                values.add(pair.getValue());
                separator = " AND ";
            }
        }
        sql.append(" ORDER BY 1");
        PreparedStatement st = connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_UPDATABLE);
        for (int i = 0; i < values.size(); i++)
            st.setString(i + 1, values.get(i));
        ResultSet rs = st.executeQuery();
        rs.first();
        // Reaberto, o formulário continua no modo em que estava (um detalhe em inclusão continua).
        ResultSetProperties props = properties.get(formResultSets.get(form.getCodeStr()));
        properties.put(rs, props != null ? props : new ResultSetProperties(form));
        setFormResultSet(form.getCodeStr(), rs);
        return rs;
    }

    public void setFormResultSet(String formCode, ResultSet rs) throws SQLException {
        if (formResultSets.get(formCode) != rs)
            closeFormResultSet(formCode, rs);
    }

    /**
     * Fecha o result set do formulário; o segundo result set, quando dado, fica em seu lugar.
     */
    public void closeFormResultSet(String formCode, ResultSet replacement) throws SQLException {
        ResultSet old = replacement == null ? formResultSets.remove(formCode) : formResultSets.put(formCode, replacement);
        if (old != null && old != replacement) {
            properties.remove(old);
            old.getStatement().close();
        }
    }

    /**
     * Fecha o result set aberto para o componente: o do formulário que ele referencia.
     */
    public void closeObjectResultSet(WFRComponent com) throws SQLException {
        closeFormResultSet(com.getProperty(ComponentProperty.CODIGO_FORM), null);
    }

    /**
     * Filtro do detalhe: cada campo do detalhe dos PARAMETROS com o valor do campo do mestre. Com
     * o mestre em edição ou inclusão vale o valor postado na requisição (WFRInput&lt;componente&gt;),
     * senão o da linha do mestre.
     */
    public Criteria parseMasterDetail(ResultSet master, String parameters, HttpServletRequest request) throws SQLException {
        Criteria filter = new Criteria();
        for (Map.Entry<String, String> pair : new Criteria(parameters).getPairs().entrySet()) {
            String value = isBrowse(master) || request == null ? null : postedValue(master, pair.getValue(), request);
            filter.put(pair.getKey(), value != null ? emptyToNull(value) : getValue(master, pair.getValue()));
        }
        return filter;
    }

    private String postedValue(ResultSet rs, String field, HttpServletRequest request) {
        for (WFRComponent com : properties.get(rs).form.getComponents())
            if (field.equalsIgnoreCase(com.getField()))
                return request.getParameter("WFRInput" + com.getCode());
        return null;
    }

    private static String emptyToNull(String value) {
        return value.length() == 0 ? null : value;
    }

    public ResultSetProperties getResultSetProperties(ResultSet rs) {
        return properties.get(rs);
    }

    private ResultSetProperties.Mode mode(ResultSet rs) {
        ResultSetProperties props = properties.get(rs);
        return props == null ? ResultSetProperties.Mode.BROWSE : props.mode;
    }

    public boolean isInInsert(ResultSet rs) {
        return mode(rs) == ResultSetProperties.Mode.INCLUDE;
    }

    public boolean isInEdit(ResultSet rs) {
        return mode(rs) == ResultSetProperties.Mode.EDIT;
    }

    public boolean isBrowse(ResultSet rs) {
        return mode(rs) == ResultSetProperties.Mode.BROWSE;
    }

    /**
     * Verdadeiro quando o result set está numa linha.
     */
    public boolean hasData(ResultSet rs) throws SQLException {
        return rs != null && rs.getRow() > 0;
    }

    /**
     * Valor do campo: o da linha sendo incluída, ou o da linha corrente.
     */
    public String getValue(ResultSet rs, String field) throws SQLException {
        if (isInInsert(rs))
            return properties.get(rs).values.get(field);
        return hasData(rs) ? rs.getString(field) : null;
    }

    /**
     * Escreve o campo: na linha sendo incluída, ou na linha corrente, dentro da transação aberta.
     * Um valor vazio é gravado como nulo.
     */
    public void setValue(ResultSet rs, String field, String value) throws SQLException {
        if (value != null)
            value = emptyToNull(value);
        if (isInInsert(rs))
            properties.get(rs).values.put(field, value);
        else {
            rs.updateString(field, value);
            rs.updateRow();
        }
    }

    public void include(ResultSet rs) {
        ResultSetProperties props = properties.get(rs);
        props.mode = ResultSetProperties.Mode.INCLUDE;
        props.values.clear();
    }

    public void edit(ResultSet rs) throws SQLException {
        if (hasData(rs))
            properties.get(rs).mode = ResultSetProperties.Mode.EDIT;
    }

    /**
     * Grava a linha sendo incluída (a linha editada já foi escrita por setValue).
     */
    public void post(ResultSet rs) throws SQLException {
        if (isInInsert(rs)) {
            rs.moveToInsertRow();
            for (Map.Entry<String, String> value : properties.get(rs).values.entrySet())
                rs.updateString(value.getKey(), value.getValue());
            rs.insertRow();
            rs.moveToCurrentRow();
        }
    }

    public void delete(ResultSet rs) throws SQLException {
        if (hasData(rs))
            rs.deleteRow();
    }

    /**
     * Confirma a transação e reabre as linhas do formulário em navegação: na linha incluída, ou
     * na mesma posição.
     */
    public ResultSet end(ResultSet rs, WFRForm form, Criteria filter) throws SQLException {
        connection.commit();
        return reopen(rs, form, filter);
    }

    /**
     * Desfaz a transação e reabre as linhas do formulário em navegação, na mesma posição.
     */
    public ResultSet cancel(ResultSet rs, WFRForm form, Criteria filter) throws SQLException {
        connection.rollback();
        properties.get(rs).values.clear();
        return reopen(rs, form, filter);
    }

    /**
     * Desfaz a transação; o modo e os valores em inclusão ficam, para um novo post.
     */
    public void rollback() throws SQLException {
        connection.rollback();
    }

    private ResultSet reopen(ResultSet rs, WFRForm form, Criteria filter) throws SQLException {
        int row = rs.getRow();
        Map<String, String> included = isInInsert(rs) ? properties.get(rs).values : null;
        closeFormResultSet(form.getCodeStr(), null);
        ResultSet reopened = openFormResultSet(form, filter);
        if (included != null && !included.isEmpty()) {
            for (boolean more = reopened.first(); more; more = reopened.next())
                if (matches(reopened, included))
                    row = reopened.getRow();
        }
        if (!reopened.absolute(Math.max(row, 1)))
            reopened.last();
        return reopened;
    }

    private boolean matches(ResultSet rs, Map<String, String> values) throws SQLException {
        for (Map.Entry<String, String> value : values.entrySet()) {
            String current = rs.getString(value.getKey());
            if (current == null ? value.getValue() != null : !current.equals(value.getValue()))
                return false;
        }
        return true;
    }
}
