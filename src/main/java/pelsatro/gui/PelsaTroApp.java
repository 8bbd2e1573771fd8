package pelsatro.gui;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * Die Hauptanwendungsklasse von PelsaTro
 */
public class PelsaTroApp extends SingleFrameApplication {

    /**
     * At startup create and show the main frame of the application.
     */
    @Override
    protected void startup() {
        // The main window is a PelsaTroView built for this application.
        show(new PelsaTroView(this));
    }

    /**
     * This method is to initialize the specified window by injecting resources.
     * Windows shown in our application come fully initialized from the GUI
     * builder, so this additional configuration is not needed.
     */
    @Override
    protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of PelsaTroApp
     */
    public static PelsaTroApp getApplication() {
        // Konfiguration reaches its resource map through the same Application.getInstance call.
        return Application.getInstance(PelsaTroApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        // launch creates the application instance and then calls startup.
        launch(PelsaTroApp.class, args);
    }
}
