import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The cup. Competitions, cup, the 16-team cup (text 77), new: the intro 123, the
 * settings 102, the draw 103 (fire seats the player's team, left soft draws the others), the table 114, the
 * fixtures 116, kits, tactics, line-up, the match (ended 3:0 through the game's own cheat menu), the report
 * 106, the round results 115, after the three group rounds the final tables 126, then the knockout rounds to
 * the final; the champion 113 records the trophy, unlocks the first bonus team and deletes the cup's save.
 * A cup left at the table is saved and continues from 110; forfeiting in the tactics screen records 0:3.
 * The tests run in order on one running game; the first looks at the friendly's team select on the way.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CupTest
{
    private static int canvas(String name) throws Exception {
        return Phone.getInt("GameCanvas", name);
    }

    private static boolean flag(String name) throws Exception {
        return ((Boolean) Phone.get("GameCanvas", name)).booleanValue();
    }

    private static byte[][] standings() throws Exception {
        return (byte[][]) Phone.get("GameCanvas", "standings");
    }

    private static byte[] teamOrder() throws Exception {
        return (byte[]) Phone.get("GameCanvas", "teamOrder");
    }

    private static List stores() throws Exception {
        String[] names = RecordStore.listRecordStores();
        // RecordStore.listRecordStores returns null when there are no stores; an empty list keeps
        // contains() usable.
        return names == null ? Arrays.asList(new String[0]) : Arrays.asList(names);
    }


    /** Presses OK until the menu changes; returns the new menu. */
    private static int next() throws Exception {
        int menu = Phone.menu();
        // OK is tried at most 6 times. The menu is returned even if it never changed, so the
        // caller's assert shows where it stuck.
        for (int i = 0; i < 6 && Phone.menu() == menu; i++) {
            Phone.press(Phone.LEFT_SOFT);
            Thread.sleep(200L);
        }
        return Phone.menu();
    }

    private static void cursorTo(int choice) throws Exception {
        for (int i = 0; i < 8 && canvas("cursorIndex") != choice; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(choice, canvas("cursorIndex"));
    }

    /** From the main menu to the cup's new/continue screen 110 for cup type 0..2. */
    private static void toCupScreen(int type) throws Exception {
        // Main menu entry 1, then entry 0 (screen 137), then the cup type (129). Type 1 is the
        // 16-team cup and 0 the 32-team one.
        cursorTo(1);
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 137));
        cursorTo(0);
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 129));
        cursorTo(type);
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 110));
        assertEquals(type, canvas("competitionType"));
    }

    /** From 110, new: intro 123, settings 102, the draw 103 to the table 114. */
    private static void newCup() throws Exception {
        // UP first, because continue is preselected when a save exists.
        for (int i = 0; i < 4 && canvas("cursorIndex") != 0; i++) {
            Phone.press(Phone.UP);
        }
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 123));
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 102));
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 103));
        int team = ((int[]) Phone.get("GameCanvas", "matchTeams"))[0];
        // FIRE seats the player's team in slot selectedTeam of teamOrder.
        Phone.press(Phone.FIRE);
        assertEquals(team, teamOrder()[canvas("selectedTeam")]);
        Phone.press(Phone.LEFT_SOFT);
        // LEFT_SOFT draws all remaining teams at once.
        assertEquals(canvas("tournamentTeams"), canvas("placedTeamCount"));
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 114));
        assertEquals(team, teamOrder()[canvas("selectedTeam")]);
    }

    /** From the table 114: fixtures, kits, tactics, line-up, the match ended by the cheat key; to 106. */
    private static void playMatch(int cheatKey) throws Exception {
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 116));
        Phone.toOpenPlay();
        // RIGHT_SOFT is retried up to 4 times until the cheat menu is open.
        for (int i = 0; i < 4 && !flag("cheatMenuOpen"); i++) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        assertTrue(flag("cheatMenuOpen"));
        Phone.press(cheatKey);
        assertTrue(Phone.waitFor(2, 106, 30000L));
    }

    /**
     * Cheats are enabled once for all tests, since playMatch needs the cheat menu.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.toMainMenu();
        int[] code = {'2', '4', '4', '6', '2'};
        for (int i = 0; i < code.length; i++) {
            Phone.press(code[i]);
        }
        assertTrue(flag("cheatsEnabled"));
    }

    @Test
    public void a0_teamSelectFooterShowsTheRecordOnce() throws Exception {
        // the friendly's team select (team source 0): the footer gives the team under the cursor and its record
        cursorTo(0);
        assertTrue(Phone.pressUntil(Phone.FIRE, 2, 103));
        Thread.sleep(500L);
        String[] texts = (String[]) Phone.get("GameCanvas", "texts");
        int team = ((byte[][]) Phone.get("GameCanvas", "teamTable"))[canvas("teamRow")][canvas("teamColumn")];
        // The footer text is rebuilt from the same texts and records and compared by width, with
        // font 2. A record shown twice or missing would change labelWidth.
        String footer = texts[280] + "   " + ((String[]) Phone.get("GameCanvas", "fixtureNames"))[0] + ":" + texts[415];
        for (int i = 0; i < 3; i++) {
            footer += (((byte[]) Phone.get("GameCanvas", "teamRecords"))[3 * team + i] & 0xff) + texts[415] + texts[271 + i] + texts[416];
        }
        Object width = Phone.get("GloftRF10", "instance").getClass().getClassLoader().loadClass("GameController")
            .getMethod("measureText", String.class, int.class).invoke(null, footer, 2);
        assertEquals(width, Integer.valueOf(canvas("labelWidth")));
        assertTrue(Phone.pressUntil(Phone.RIGHT_SOFT, 2, 101));
    }

    @Test
    public void a_winningTheCupUnlocksABonusTeam() throws Exception {
        assertEquals(511, canvas("lockMask"));
        toCupScreen(1);
        assertFalse(flag("resumeAvailable"));
        newCup();
        // The tests run in name order on one game, so a0 has already left the main menu state this
        // test expects.
        assertEquals(16, canvas("tournamentTeams"));
        assertEquals(0, canvas("round"));
        byte[] order = teamOrder();
        // The draw must hold 16 distinct, non-negative team ids.
        for (int i = 0; i < 16; i++) {
            assertTrue(order[i] >= 0);
            for (int j = 0; j < i; j++) {
                assertTrue(order[i] != order[j]);
            }
        }
        int slot = canvas("selectedTeam");
        int won = 0;
        boolean groupTables = false;
        // The cap of 8 keeps the loop finite if the cup never ends.
        while (Phone.menu() == 114 && won < 8) {
            if (canvas("round") == 7) {
                break;
            }
            int opponent = ((int[]) Phone.get("GameCanvas", "matchTeams"))[1];
            assertTrue(opponent != slot);
            playMatch('4');
            won++;
            int menu = next();
            assertEquals(115, menu);
            byte[] fixtures = (byte[]) Phone.get("GameCanvas", "fixtures");
            boolean found = false;
            // Fixtures are 4 bytes each, 16 in all: home slot, away slot, home goals, away goals.
            // The player's 3:0 appears as 0:3 when away.
            for (int i = 0; i < 64; i += 4) {
                if (fixtures[i] == slot && fixtures[i + 1] == opponent) {
                    found = fixtures[i + 2] == 3 && fixtures[i + 3] == 0;
                } else if (fixtures[i] == opponent && fixtures[i + 1] == slot) {
                    found = fixtures[i + 2] == 0 && fixtures[i + 3] == 3;
                }
                if (found) {
                    break;
                }
            }
            assertTrue(found);
            if (won <= 3) {
                // This holds only in the three group rounds: column 1 gains 3 points per win, and
                // column 7 gains 3 per 3:0 win.
                assertEquals(3 * won, standings()[slot][1]);
                assertEquals(3 * won, standings()[slot][7]);
            }
            menu = next();
            // The final group tables (126) appear only after the third group round.
            if (menu == 126) {
                assertEquals(3, won);
                groupTables = true;
                menu = next();
            }
            assertEquals(114, menu);
        }
        // three group matches, the quarter-final, the semi-final and the final
        assertEquals(6, won);
        assertTrue(groupTables);
        // The save still exists before the champion screen and is deleted after it.
        assertTrue(stores().contains("cl_sav1"));
        assertEquals(113, next());
        assertEquals(1, ((byte[]) Phone.get("GameCanvas", "trophyRecords"))[2]);
        assertEquals(43, canvas("menuTeam"));
        // 510 is 511 with bit 0 cleared, i.e. team 43 unlocked.
        assertEquals(510, canvas("lockMask"));
        // the first OK shows the unlocked team, the second returns to the main menu
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(300L);
        assertTrue(flag("unlockShown"));
        assertEquals(101, next());
        assertFalse(stores().contains("cl_sav1"));
        assertTrue(stores().contains("lockinfo"));
        assertEquals(510, canvas("lockMask"));
    }

    @Test
    public void b_savedCupContinuesFrom110() throws Exception {
        // the table 114 saves the cup on entry
        toCupScreen(1);
        assertFalse(flag("resumeAvailable"));
        newCup();
        assertEquals(0, canvas("round"));
        // The table saves on entry, so the save exists at round 0.
        assertTrue(stores().contains("cl_sav1"));
        int slot = canvas("selectedTeam");
        // The array is copied, because the 32-team draw below may overwrite it in memory.
        byte[] order = (byte[]) teamOrder().clone();
        assertTrue(Phone.pressUntil(Phone.RIGHT_SOFT, 2, 101));

        // a new 32-team cup replaces the draw in memory
        toCupScreen(0);
        // The 32-team cup has its own save state and finds none.
        assertFalse(flag("resumeAvailable"));
        newCup();
        assertEquals(32, canvas("tournamentTeams"));
        assertFalse(Arrays.equals(order, teamOrder()));
        assertTrue(Phone.pressUntil(Phone.RIGHT_SOFT, 2, 101));

        // the 16-team cup: continue is preselected and brings back its draw and table
        toCupScreen(1);
        assertTrue(flag("resumeAvailable"));
        assertEquals(1, canvas("cursorIndex"));
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 114));
        assertEquals(0, canvas("round"));
        assertEquals(16, canvas("tournamentTeams"));
        assertEquals(slot, canvas("selectedTeam"));
        assertTrue(Arrays.equals(order, teamOrder()));
    }

    @Test
    public void c_forfeitRecordsALoss() throws Exception {
        // The game is still on the table restored by b_savedCupContinuesFrom110.
        assertEquals(114, Phone.menu());
        int slot = canvas("selectedTeam");
        assertEquals(116, next());
        int opponent = ((int[]) Phone.get("GameCanvas", "matchTeams"))[1];
        // In the first round the opponent is the paired slot, 0 with 1 and 2 with 3.
        assertEquals(slot ^ 1, opponent);
        assertEquals(104, next());
        assertEquals(105, next());
        assertTrue(Phone.pressUntil(Phone.RIGHT_SOFT, 2, 139));
        // The forfeit screen 139 opens on entry 1; entry 0 confirms.
        assertEquals(1, canvas("cursorIndex"));
        Phone.press(Phone.UP);
        assertEquals(0, canvas("cursorIndex"));
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 106));
        // Period 99 marks the forfeited match.
        assertEquals(99, canvas("period"));
        assertFalse(stores().contains("cl_sav1"));
        assertEquals(115, next());
        assertEquals(1, canvas("round"));
        byte[] fixtures = (byte[]) Phone.get("GameCanvas", "fixtures");
        assertEquals(slot, fixtures[0]);
        assertEquals(opponent, fixtures[1]);
        assertEquals(0, fixtures[2]);
        assertEquals(3, fixtures[3]);
        byte[] row = standings()[slot];
        assertEquals(0, row[1]);
        assertEquals(1, row[4]);
        // Bytes 5 and 6 hold a big-endian signed 16-bit goal difference. The & 0xff stops the low
        // byte sign-extending, so -3 is 0xFF 0xFD.
        assertEquals(-3, (short) ((row[5] << 8) | (row[6] & 0xff)));
        assertEquals(3, standings()[opponent][1]);
    }
}
