// Reaches and reads a round (type 16) as a player plays it.
final class Round {
    static MediaObject game() {
        return (MediaObject) Phone.shown().slots[24];
    }

    static int state() {
        return ((MediaObject) game().slots[7]).type;
    }

    static Piece piece() {
        return (Piece) game().slots[10];
    }

    static void waitForState(final int type) {
        Phone.waitFor("play state " + type, new Phone.Condition() {
            public boolean holds() {
                return Phone.shown().type == 16 && state() == type;
            }
        });
    }

    // Chooses an option of the overlay shown, once it has been put up.
    static void option(int code) {
        Phone.pause(300);
        Phone.command(code);
    }

    static void waitForPhase(final int phase) {
        Phone.waitFor("round phase " + phase, new Phone.Condition() {
            public boolean holds() {
                return Phone.shown().type == 16 && Phone.shown().left == phase;
            }
        });
    }

    // Past the info dialog and the controls and ready screens, into the round.
    static void intoRound() {
        for (int i = 0; i < 4 && !Phone.isShown(16); i++) {
            Phone.pause(300);
            Phone.press(Phone.FIRE);
        }
        Phone.waitForScreen(16);
    }

    // From challenge select through the controls and ready screens to a piece under control.
    static void playChallenge(int item) {
        Phone.toMainMenu();
        Phone.choose(0);
        Phone.waitForScreen(88);
        Phone.choose(item);
        intoRound();
        waitForPhase(4);
        Phone.pause(300);
        Phone.press(Phone.SOFT_LEFT);
        waitForState(154);
    }

    // Wins the board by play, its lines goal set to one line, and goes on from its result.
    static void winBoard() {
        GameEngine.setField(6, 1, game());
        for (int i = 0; i < 40 && placeOne(); i++) {}
        waitForPhase(2);
        option(11);
    }

    // Plays the given kinds (challenge kinds 0-13, each at level row 0) as one schedule.
    static void playKinds(int... kinds) {
        playLevel(0, kinds);
    }

    static void playLevel(int level, int... kinds) {
        Phone.toMainMenu();
        GameLogic.acquireLock();
        try {
            MediaObject scene = (MediaObject) GameEngine.getRoot().slots[12];
            MediaObject stats = (MediaObject) scene.slots[9];
            GameEngine.beginList((byte) 0, kinds.length, stats);
            for (int i = 0; i < kinds.length; i++) {
                GameEngine.setEntryId(kinds[i], i, stats);
                GameEngine.setEntryValue(level, i, stats);
            }
            GameEngine.selectMode((byte) 0, (MediaObject) scene.slots[10]);
        } finally {
            GameEngine.releaseLock();
        }
        Phone.command(-54);
        Phone.waitForScreen(16);
        waitForPhase(4);
        Phone.pause(300);
        Phone.press(Phone.SOFT_LEFT);
        waitForState(154);
    }

    // Places the falling piece where it leaves the lowest stack and the fewest holes, then drops
    // it; false once no piece is under control.
    static boolean placeOne() {
        Phone.waitFor("a piece under control or the board ended", new Phone.Condition() {
            public boolean holds() {
                return state() == 154 || state() == 184;
            }
        });
        int best = Integer.MIN_VALUE, bestTurns = 0, bestShift = 0;
        for (int turns = 0; turns < 4; turns++) {
            GameLogic.acquireLock();
            try {
                if (state() != 154)
                    return false;
                Piece p = piece();
                MediaObject[] rows = (MediaObject[]) ((MediaObject) game().slots[27]).slots[6];
                for (int dx = -9; dx <= 9; dx++) {
                    if (!GameLogic.canPlacePiece(dx, 0, p))
                        continue;
                    int dy = 0;
                    while (GameLogic.canPlacePiece(dx, dy + 1, p))
                        dy++;
                    boolean[][] taken = new boolean[rows.length][10];
                    for (int y = 0; y < rows.length; y++)
                        for (int x = 0; x < 10; x++)
                            taken[y][x] = ((ListNode[]) rows[y].slots[0])[x] != null;
                    int score = 0;
                    boolean inside = true;
                    for (ListNode n = p.head.head; n != null; n = n.next)
                        inside &= n.x + dx >= 0 && n.x + dx < 10 && n.y + dy >= 0 && n.y + dy < rows.length;
                    if (!inside)
                        continue;
                    for (ListNode n = p.head.head; n != null; n = n.next) {
                        taken[n.y + dy][n.x + dx] = true;
                        score += n.y + dy;
                    }
                    for (int x = 0; x < 10; x++) {
                        boolean roof = false;
                        for (int y = 0; y < rows.length; y++) {
                            if (taken[y][x])
                                roof = true;
                            else if (roof)
                                score -= 8;
                        }
                    }
                    if (score > best) {
                        best = score;
                        bestTurns = turns;
                        bestShift = dx;
                    }
                }
            } finally {
                GameEngine.releaseLock();
            }
            Phone.press('1');
        }
        for (int i = 0; i < bestTurns; i++)
            Phone.press('1');
        for (int i = 0; i < Math.abs(bestShift); i++)
            Phone.press(bestShift < 0 ? Phone.LEFT : Phone.RIGHT);
        Phone.press(Phone.UP);
        return true;
    }
}
