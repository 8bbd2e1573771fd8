/*
 * Starts the configuration window through its main method, waits until a Konfiguration frame is
 * showing, then checks each text in Konfiguration.properties against the button held in the field
 * named by the key's part before the first dot. It also checks that the table of indexed objects
 * has four columns.
 */
package pelsatro.config;

import static org.junit.Assert.assertEquals;
import static pelsatro.TestHilfe.feld;
import static pelsatro.TestHilfe.warte;

import java.awt.Frame;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.Test;

public class KonfigurationTest {

    private static Konfiguration fenster() {
        // Only a frame that is already showing counts, so warte keeps polling until the window is
        // visible.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof Konfiguration && f.isShowing()) {
                return (Konfiguration) f;
            }
        }
        return null;
    }

    @Test
    public void startZeigtTexteAusDenResourcenUndDieTabelle() throws Exception {
        Konfiguration.main(new String[0]);
        // A one-element array lets the lambda hand the found window back.
        Konfiguration[] fenster = new Konfiguration[1];
        warte(() -> (fenster[0] = fenster()) != null, 20000);

        Properties texte = new Properties();
        texte.load(Konfiguration.class.getResourceAsStream("resources/Konfiguration.properties"));
        for (String key : texte.stringPropertyNames()) {
            // The part of the key before the first dot names the field.
            AbstractButton knopf = feld(fenster[0], key.substring(0, key.indexOf('.')));
            assertEquals(key, texte.getProperty(key), knopf.getText());
        }
        assertEquals(4, ((JTable) feld(fenster[0], "grid_indexedObjekte")).getColumnCount());
    }
}
