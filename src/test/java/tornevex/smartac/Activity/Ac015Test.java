/*
 * Unit tests of Ac015. They check that receive splits chunked input into lines and drops a partial
 * line on reset, and that analyze sets exactly one flag for each line kind.
 */
package tornevex.smartac.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import tornevex.smartac.R;

public class Ac015Test {
    @Test
    public void receiveReturnsWholeLinesOneAtATime() {
        Ac015 ac = new Ac015();
        // Neither "RESULT:0.1" nor "50,M\r" ends a line, since a lone CR is not CR LF. The third
        // chunk completes the line and leaves WAIT and READY queued, and the empty chunks then pop
        // one each.
        assertEquals("", ac.receive("RESULT:0.1"));
        assertEquals("", ac.receive("50,M\r"));
        assertEquals("RESULT:0.150,M", ac.receive("\nWAIT\r\nREADY\r\n"));
        assertEquals("WAIT", ac.receive(""));
        assertEquals("READY", ac.receive(""));
        assertEquals("", ac.receive(""));
        ac.receive("BL");
        // The partial BL is discarded, so only OW forms the next line; setConnectStart below
        // clears the buffer the same way, even with a null device.
        ac.initializeBuffer();
        assertEquals("OW", ac.receive("OW\r\n"));
        ac.receive("WA");
        ac.setConnectStart(null);
        assertEquals("IT", ac.receive("IT\r\n"));
    }

    @Test
    public void analyzeTellsEachLineKindUntilTheNextLine() {
        Ac015 ac = new Ac015();
        assertEquals(R.string.ac_wait, ac.analyze("WAIT"));
        assertEquals(R.string.ac_ready, ac.analyze("READY"));
        assertFalse(ac.isChanceToTakePicture() || ac.isResultReceived() || ac.isErrorReceived());
        assertEquals(R.string.ac_blow, ac.analyze("BLOW"));
        assertTrue(ac.isChanceToTakePicture());
        assertEquals(R.string.ac_result, ac.analyze("RESULT:0.150,M"));
        assertTrue(ac.isResultReceived() && !ac.isChanceToTakePicture());
        assertEquals(R.string.ac_error, ac.analyze("ERROR:3"));
        assertTrue(ac.isErrorReceived() && !ac.isResultReceived());
        // Without the colon this is not a result, and matching is case-sensitive, as "wait" shows.
        assertEquals(R.string.ac_unknown, ac.analyze("RESULT"));
        assertFalse(ac.isChanceToTakePicture() || ac.isResultReceived() || ac.isErrorReceived());
        assertEquals(R.string.ac_unknown, ac.analyze("wait"));
    }
}
