package pelsatro.gui;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Hilfsklasse
 */
public class HelpFunctions {

    /**
     * Verschoenert die Dateigroesse mit einer passenden Einheit. Bytes, KB ...
     */
    public static String getSizeMitGroessenEinheit(long sizeInBytes) {
        BigDecimal size = new BigDecimal(sizeInBytes);
        BigDecimal nummer1024 = new BigDecimal(1024);
        String[] einheiten = {"Byte", "KB", "MB", "GB", "TB"};

        // Divides by 1024 until the value is below 1024 or the unit is TB. For example, 1536
        // becomes 1.5, giving "1.5 KB", and 500 stays "500 Byte".
        for (int i = 0; i < einheiten.length; i++) {
            if (size.compareTo(nummer1024) < 0 || i == einheiten.length - 1) // Passt die aktuelle Einheit?
            {
                if (size.toString().indexOf('.') > 0) {
                    // Cuts rather than rounds to one decimal: 2038 bytes is 1.990234 KB and shows
                    // as "1.9 KB".
                    return size.toString().substring(0, size.toString().indexOf('.') + 2) + " " + einheiten[i]; // 1 Stelle nach dem Punkt
                }
                else {
                    return size.toString() +" "+ einheiten[i];
                }
            } else {
                size = size.divide(nummer1024, MathContext.DECIMAL32);
            }
        }
        return size.toString() + " Byte";
    }
}
