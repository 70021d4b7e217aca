/*
 * Checks that PetRegistry's static lookups match entries by id. findPet returns the same Station
 * instance, lookupIndex returns a row's position, and isFriend tests membership, with null, -1 or
 * false when no entry has the id.
 */
package game.work.skill;

import org.robolectric.annotation.GraphicsMode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.net.IntValue;
import app.net.StringParam;
import app.net.Value;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PetRegistryTest {

    /**
     * Each row is a Value array whose first element is the IntValue id and whose second is a
     * label, so rows(4, 9) puts id 9 at position 1.
     */
    private static Vector rows(int... ids) {
        Vector rows = new Vector();
        for (int id : ids) {
            rows.addElement(new Value[] { new IntValue(id), new StringParam("row " + id) });
        }
        return rows;
    }

    @Test
    public void petsAndRowsAreFoundByTheirId() {
        // movable actors need the tile size that the map sets up
        TileMap.getInstance();
        Station second = new Station(8);
        // The registry vectors are static, so each is replaced before use and entries from other
        // tests cannot match.
        PetRegistry.pets = new Vector();
        PetRegistry.pets.addElement(new Station(7));
        PetRegistry.pets.addElement(second);
        assertSame(second, PetRegistry.findPet(8));
        assertNull(PetRegistry.findPet(9));

        // the first value of a row is its id
        PetRegistry.records = rows(4, 9);
        assertEquals(1, PetRegistry.lookupIndex(9));
        // Id 5 sits between the two stored ids but is not one of them, so no row matches.
        assertEquals(-1, PetRegistry.lookupIndex(5));
        PetRegistry.friends = rows(42);
        assertTrue(PetRegistry.isFriend(42));
        assertFalse(PetRegistry.isFriend(43));
    }
}
