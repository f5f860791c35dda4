package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in da ponte JavaScript do plug-in Java do navegador, que não existe fora dele. Traz só
 * o que o applet de captura chama: a janela devolvida representa a página e imprime cada script
 * que lhe pedem para avaliar.
 */
public class JSObject {

    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    public Object eval(String script) {
        System.out.println(script);
        return null;
    }
}
