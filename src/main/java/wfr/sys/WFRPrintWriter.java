package wfr.sys;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * PrintWriter sobre o writer da página.
 */
public class WFRPrintWriter extends PrintWriter {

    public WFRPrintWriter(Writer out) {
        super(out);
    }
}
