package wfr.sys;

import java.util.Map;
import java.util.TreeMap;

import wfr.com.WFRForm;

/**
 * Modo de um result set (navegação, edição ou inclusão) e os valores da linha sendo incluída.
 */
public class ResultSetProperties {

    enum Mode { BROWSE, EDIT, INCLUDE }

    final WFRForm form;

    Mode mode = Mode.BROWSE;

    /**
     * Valores da linha em inclusão, gravados no post.
     */
    final Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    ResultSetProperties(WFRForm form) {
        this.form = form;
    }

    public boolean isInEditMode() {
        return mode == Mode.EDIT;
    }

    public boolean isInIncludeMode() {
        return mode == Mode.INCLUDE;
    }
}
