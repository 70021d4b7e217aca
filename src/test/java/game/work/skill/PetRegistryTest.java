package game.work.skill;

import org.robolectric.annotation.GraphicsMode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.net.IntValue;
import app.net.StringParam;
import app.net.Value;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PetRegistryTest {

    @Before
    public void emptyLists() {
        // movable actors need the tile size that the map sets up
        TileMap.getInstance();
        PetRegistry.pets = new Vector();
        PetRegistry.stations = new Vector();
        PetRegistry.records = new Vector();
        PetRegistry.friends = new Vector();
    }

    private static Value[] row(int id, String text) {
        return new Value[] { new IntValue(id), new StringParam(text) };
    }

    @Test
    public void findPetLooksOnlyInTheBag() {
        Station first = new Station(7);
        Station second = new Station(8);
        PetRegistry.pets.addElement(first);
        PetRegistry.pets.addElement(second);
        assertSame(second, PetRegistry.findPet(8));
        assertNull(PetRegistry.findPet(9));

        // a pet moved to the stations keeps counting but is no longer found
        PetRegistry.assignToTeam(8, 3);
        assertNull(PetRegistry.findPet(8));
        assertSame(second, PetRegistry.stations.firstElement());
        assertEquals(3, second.bagIndex);
        assertEquals(2, PetRegistry.getPetCount());
    }

    @Test
    public void assignToTeamIgnoresAnUnknownId() {
        PetRegistry.pets.addElement(new Station(7));
        PetRegistry.assignToTeam(5, 1);
        assertEquals(1, PetRegistry.pets.size());
        assertEquals(0, PetRegistry.stations.size());
    }

    @Test
    public void lookupIndexMatchesTheFirstValueOfARow() {
        PetRegistry.records.addElement(row(4, "a"));
        PetRegistry.records.addElement(row(9, "b"));
        assertEquals(1, PetRegistry.lookupIndex(9));
        assertEquals(-1, PetRegistry.lookupIndex(5));
    }

    @Test
    public void isFriendMatchesTheIdOfAFriendRow() {
        PetRegistry.friends.addElement(row(42, "friend"));
        assertTrue(PetRegistry.isFriend(42));
        assertFalse(PetRegistry.isFriend(43));
    }
}
