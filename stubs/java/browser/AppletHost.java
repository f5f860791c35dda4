package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import wfr.sys.HTMLInterface.HTMLDigitalCaptureApplet;

/**
 * Exemplo de host do applet de captura, no lugar do plug-in Java do navegador: põe o applet
 * numa janela, entrega-lhe os parâmetros da página (argumentos nome=valor, como type, timeout,
 * locale e as mensagens de HTMLDigitalCapture.DigitalCaptureErrors) e chama init().
 */
public class AppletHost implements AppletStub {

    private final Map<String, String> parameters = new HashMap<String, String>();

    public AppletHost(String[] args) {
        for (String arg : args) {
            int eq = arg.indexOf('=');
            parameters.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
    }

    public static void main(String[] args) {
        Applet applet = new HTMLDigitalCaptureApplet();
        applet.setStub(new AppletHost(args));
        Frame frame = new Frame(applet.getAppletInfo());
        frame.add(applet);
        frame.setSize(300, 200);
        frame.setVisible(true);
        applet.init();
        frame.dispose();
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return getCodeBase();
    }

    public URL getCodeBase() {
        try {
            return new java.io.File(".").toURI().toURL();
        } catch (java.net.MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
