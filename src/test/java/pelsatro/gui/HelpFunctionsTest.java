/*
 * Checks size formatting: values below 1024 stay in bytes, and larger values are divided by 1024
 * per unit with one decimal cut off, so 2038 / 1024 = 1.99 gives "1.9 KB".
 */
package pelsatro.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpFunctionsTest {

    @Test
    public void groesseMitEinheitUndEinerAbgeschnittenenStelle() {
        assertEquals("500 Byte", HelpFunctions.getSizeMitGroessenEinheit(500));
        assertEquals("1.5 KB", HelpFunctions.getSizeMitGroessenEinheit(1536));
        assertEquals("1.9 KB", HelpFunctions.getSizeMitGroessenEinheit(2038));
        assertEquals("2.8 MB", HelpFunctions.getSizeMitGroessenEinheit(3000000));
    }
}
