package wfr.sys;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pares campo=valor. Lido da propriedade PARAMETROS, liga cada campo do detalhe ao campo do mestre
 * ("campoDetalhe=campoMestre", pares separados por ";"); montado por WFRData.parseMasterDetail,
 * liga cada campo do detalhe ao valor do mestre e filtra o detalhe.
 */
public class Criteria {

    private final Map<String, String> pairs = new LinkedHashMap<String, String>();

    public Criteria() {
    }

    public Criteria(String parameters) {
        for (String pair : parameters.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                pairs.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
    }

    public void put(String field, String value) {
        pairs.put(field, value);
    }

    public Map<String, String> getPairs() {
        return pairs;
    }

    /**
     * Verdadeiro quando algum par tem o valor dado (nos PARAMETROS, o campo do mestre).
     */
    public boolean hasValue(String value) {
        for (String v : pairs.values())
            if (v != null && v.equalsIgnoreCase(value))
                return true;
        return false;
    }
}
