package wfr.util;

/**
 * Inteiro mutável, para valores passados por referência.
 */
public class Int {

    private int value;

    public Int(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
