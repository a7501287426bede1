import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A new league (competitions, league: two league types, the first, new; fire seats the player's
 * team, left soft draws the rest) puts 32 teams into two divisions of 16 and shows the table 114. A round
 * is played (the match ended 3:0 through the game's cheat menu) and the table then holds the win for the
 * player's team and the loss for its opponent; '*' cycles the leaderboards, left/right change the division.
 * Reflection only marks the round played as the season's last (fewer rounds left); OK on the table then
 * ends the season: the bottom two of the upper division swap with the top two of the lower one, and the
 * player sees the champion screen 113 or the season message 123 (relegated/promoted/normal), and then the
 * next season's table.
 */
public class LeagueTest
{
    private static int canvas(String name) throws Exception {
        return Phone.getInt("GameCanvas", name);
    }

    private static byte[][] standings() throws Exception {
        return (byte[][]) Phone.get("GameCanvas", "standings");
    }

    private static byte[] teamOrder() throws Exception {
        return (byte[]) Phone.get("GameCanvas", "teamOrder");
    }

    private static int goals(int side) throws Exception {
        Object team = ((Object[]) Phone.get("Battle", "teams"))[side];
        return team.getClass().getField("goals").getInt(team);
    }

    /** Points, then goal difference, as the table ranks a team. */
    private static int key(byte[] row) {
        // The (short) makes row[5]:row[6] a signed difference: bytes 0xFF, 0xFD with 0 points give
        // -3. Points outrank the difference only while it stays within -999..999.
        return row[1] * 1000 + (short) ((row[5] << 8) | (row[6] & 0xff));
    }


    private static void cursorTo(int choice) throws Exception {
        // At most eight DOWN presses; fails if the row is not reached.
        for (int i = 0; i < 8 && canvas("cursorIndex") != choice; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(choice, canvas("cursorIndex"));
    }

    @Test
    public void roundTableAndSeasonEnd() throws Exception {
        Phone.toMainMenu();
        int[] code = {'2', '4', '4', '6', '2'};
        for (int i = 0; i < code.length; i++) {
            Phone.press(code[i]);
        }
        // Confirms that the key code typed above turned the cheats on.
        assertTrue(((Boolean) Phone.get("GameCanvas", "cheatsEnabled")).booleanValue());

        // main menu item 1 -> competitions 137, item 1 -> league types 129, first type -> 110, new
        cursorTo(1);
        assertTrue(Phone.pressUntil(Phone.FIRE, 2, 137));
        cursorTo(1);
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 129));
        Thread.sleep(300L);
        int[] types = (int[]) Phone.get("GameCanvas", "menuTextIds");
        assertEquals(2, types.length);
        assertEquals(79, types[0]);
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 110));
        assertEquals(3, canvas("competitionType"));
        // Moves the cursor back to row 0 with at most four UP presses.
        for (int i = 0; i < 4 && canvas("cursorIndex") != 0; i++) {
            Phone.press(Phone.UP);
        }
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 123));
        assertEquals(32, canvas("tournamentTeams"));
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 102));
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 103));

        // team select: fire seats the team under the cursor as the player's, left soft draws the others
        int team = ((int[]) Phone.get("GameCanvas", "matchTeams"))[0];
        Phone.press(Phone.FIRE);
        // Read before the draw, so the seat can be checked again on the table.
        int slot = canvas("selectedTeam");
        assertEquals(team, teamOrder()[slot]);
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 114));

        // the table: 32 different teams, nothing played, the player's division shown
        byte[] order = teamOrder();
        // All 32 entries must be present and distinct, and no team may have points yet.
        for (int i = 0; i < 32; i++) {
            assertTrue(order[i] >= 0);
            for (int j = 0; j < i; j++) {
                assertTrue(order[i] != order[j]);
            }
            assertEquals(0, standings()[i][1]);
        }
        assertEquals(slot, canvas("selectedTeam"));
        assertEquals(team, order[slot]);
        int opponent = ((int[]) Phone.get("GameCanvas", "matchTeams"))[1];
        // The first opponent comes from the player's own division of 16.
        assertEquals(slot / 16, opponent / 16);
        assertTrue(opponent != slot);
        assertEquals(slot / 16, canvas("cursorIndex"));

        // fixtures 116 -> kits -> tactics -> line-up -> the match
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 116));
        Phone.toOpenPlay();
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(((Boolean) Phone.get("GameCanvas", "cheatMenuOpen")).booleanValue());
        // In the cheat menu, '4' ends the match 3:0. The wait allows up to 30 s for the report.
        Phone.press('4');
        assertTrue(Phone.waitFor(2, 106, 30000L));
        assertEquals(3, goals(0));
        assertEquals(0, goals(1));

        // report -> round results 115 -> table 114: the win counts for the player's team
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 115));
        assertEquals(1, canvas("round"));
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 114));
        byte[][] table = standings();
        assertEquals(team, teamOrder()[slot]);
        assertEquals(3, table[slot][1]);
        assertEquals(1, table[slot][2]);
        // key - 3000 leaves the goal difference, +3.
        assertEquals(3, key(table[slot]) - 3000);
        assertEquals(0, table[opponent][1]);
        assertEquals(1, table[opponent][4]);
        assertEquals(-3, key(table[opponent]));
        for (int i = 0; i < 32; i++) {
            // After one round each team has exactly one of win, draw or loss.
            assertEquals(1, table[i][2] + table[i][3] + table[i][4]);
        }
        assertEquals(slot / 16, canvas("cursorIndex"));

        // '*' cycles the three leaderboards and back; right/left change the division
        for (int page = 1; page <= 4; page++) {
            // Four presses run through pages 1, 2, 3 and back to 0.
            Phone.press('*');
            assertEquals(page % 4, canvas("menuPage"));
        }
        Phone.press(Phone.RIGHT);
        assertEquals(1 - slot / 16, canvas("cursorIndex"));
        Phone.press(Phone.LEFT);
        assertEquals(slot / 16, canvas("cursorIndex"));

        // this round was the season's last: OK ends the season
        Phone.set("GameCanvas", "round", Integer.valueOf(15));
        // The keys and the order are taken before OK, because the season end starts a fresh table.
        // The clone keeps the old order even if the array is rewritten in place.
        byte[] before = (byte[]) teamOrder().clone();
        int[] keys = new int[32];
        for (int i = 0; i < 32; i++) {
            keys[i] = key(table[i]);
        }
        Phone.press(Phone.LEFT_SOFT);
        // The champion screen comes within 3 s; otherwise the message has one more second.
        assertTrue(Phone.waitFor(2, 113, 3000L) || Phone.waitFor(2, 123, 1000L));
        byte[] after = teamOrder();

        // two teams went down, two came up, the rest stayed; the movers are the table's bottom and top
        int down = 0;
        int up = 0;
        for (int i = 0; i < 32; i++) {
            if (after[i] == before[i]) {
                continue;
            }
            int from = -1;
            for (int j = 0; j < 32; j++) {
                if (before[j] == after[i]) {
                    from = j;
                }
            }
            assertTrue(from >= 0);
            // Every mover crossed between slots 0-15 and 16-31.
            assertTrue(from / 16 != i / 16);
            for (int j = from / 16 * 16; j < from / 16 * 16 + 16; j++) {
                if (after[j] == before[j]) {
                    // A team going down scored no more than any team that stayed in its division,
                    // and a team coming up no less.
                    assertTrue(from < 16 ? keys[from] <= keys[j] : keys[from] >= keys[j]);
                }
            }
            // Slots below 16 are the upper division, so a mover from there went down.
            if (from < 16) {
                down++;
            } else {
                up++;
            }
        }
        assertEquals(2, down);
        assertEquals(2, up);

        // the player's team, where it is now, and what the player is told
        int now = canvas("selectedTeam");
        assertEquals(team, after[now]);
        assertEquals(now, ((int[]) Phone.get("GameCanvas", "matchTeams"))[0]);
        boolean surely = true;
        boolean maybe = true;
        // surely means the player's team is strictly top of its division; maybe means no team is
        // above it. Ties leave the champion open.
        for (int j = slot / 16 * 16; j < slot / 16 * 16 + 16; j++) {
            surely &= j == slot || keys[j] < keys[slot];
            maybe &= keys[j] <= keys[slot];
        }
        if (Phone.menu() == 113) {
            assertTrue(slot < 16 && maybe);
            assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 123));
            assertEquals(1, canvas("stageCode"));
        } else {
            assertTrue(slot >= 16 || !surely);
            assertEquals(123, Phone.menu());
            // 0 means the team stayed, -1 that it went down from the upper division, and 2 that it
            // came up.
            assertEquals(now / 16 == slot / 16 ? 0 : slot < 16 ? -1 : 2, canvas("stageCode"));
        }
        assertTrue(((String[]) Phone.get("GameCanvas", "texts"))[304 + canvas("stageCode")].length() > 0);

        // the next season: a fresh table with the player's team in its new division
        assertTrue(Phone.pressUntil(Phone.LEFT_SOFT, 2, 114));
        // The new season starts at round 0 with no points.
        assertEquals(0, canvas("round"));
        for (int i = 0; i < 32; i++) {
            assertEquals(0, standings()[i][1]);
        }
        assertEquals(now / 16, canvas("cursorIndex"));
        int next = ((int[]) Phone.get("GameCanvas", "matchTeams"))[1];
        assertEquals(now / 16, next / 16);
    }
}
