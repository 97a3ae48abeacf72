// Stands in for the browser's applet host, since no applet host runs on current Java: it gives
// projectile its parameters and its size and calls init(), start(), stop() and destroy().
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Hashtable;

public class projectileFrame extends Frame implements AppletStub {

    Hashtable params = new Hashtable();     //    Name=value arguments, as <param> tags
    projectile applet = new projectile();

    public static void main(String args[]) {
        new projectileFrame(args);
    }

    projectileFrame(String args[]) {
        super("projectile");
        // Without this mask processWindowEvent would get no window events, since no window
        // listener is added here.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        for (int i=0; i<args.length; i++) {
            int equals = args[i].indexOf('=');
            // An argument with no '=', or with nothing before it, is ignored, and a repeated name
            // keeps its last value.
            if (equals > 0)
                params.put(args[i].substring(0, equals), args[i].substring(equals + 1));
        }
        // The stub is set before init() so that getParameter already answers there.
        applet.setStub(this);
        applet.setPreferredSize(new Dimension(500, 300));
        add("Center", applet);
        pack();     //    sizes the applet, and init() needs it displayable for createImage
        applet.init();
        // Lays out the components that init() added.
        applet.validate();
        show();
        applet.start();
    }

    //    a text field's input method adds a window listener to the frame, after which the frame
    //    gets no more WINDOW_DESTROY events in handleEvent, so closing is taken from here
    protected void processWindowEvent(WindowEvent evt) {
        if (evt.getID() == WindowEvent.WINDOW_CLOSING) {
            applet.stop();
            applet.destroy();
            dispose();
        }
        // The event is still passed on so that other window listeners see the close.
        super.processWindowEvent(evt);
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return null;
    }

    public URL getCodeBase() {
        return null;
    }

    public String getParameter(String name) {
        return (String)params.get(name);
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
