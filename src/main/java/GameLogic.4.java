// Screen state transitions and per-screen key handling.
public final class GameLogic {

	/**
	 * Runs the exit steps of the current state in slot 7, switches to the state chosen by next,
	 * then runs that state's entry steps.
	 */
	public static void advanceState(byte next, MediaObject obj) {
		MediaObject state = (MediaObject) obj.slots[7];
		switch (state.type) {
			case 153: {
				onStart((MediaObject) state.slots[0]);
				break;
			}
			case 71: {
				MediaObject screen = (MediaObject) state.slots[0];
				GameEngine.suspendScreen(screen);
				GameEngine.suspendChild((MediaObject) screen.slots[5]);
				break;
			}
			case 114: {
				MediaObject screen = (MediaObject) state.slots[0];
				state.extent = 0;
				state.height = 0;
				if (GameEngine.hasOption((byte) 6, (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[0])) {
					GameEngine.applyOption((byte) 6, (MediaObject) state.slots[0]);
				}
				if (isFinished(screen) && GameEngine.readInt(0, screen) > 0) {
					ListHead list = (ListHead) ((MediaObject) state.slots[1]).slots[1];
					// Ends only because unlink removes the head each pass. A node left in place
					// would be read again forever.
					while (list.head != null) {
						ListNode listNode = list.head;
						if (listNode != null) {
							if (listNode.cell != null)
								listNode.cell.release();
							GameEngine.unlink(listNode, list);
						}
					}
				}
				setShortSlot(2, (short) 0, screen);
				if (screen.type == 26 && ((MediaObject)screen.slots[33]).height != 0) {
					MediaObject counter = (MediaObject)screen.slots[33];
					// The counter wraps modulo the value at index 0, e.g. 7 % 5 = 2. That value
					// must be nonzero, or this throws ArithmeticException.
					GameEngine.storeInt(1, getIntAt(1, counter) % getIntAt(0, counter), counter);
					counter.height = 0;
					counter.status = 0;
					GameEngine.setEnabled(false, (MediaObject)counter.slots[3]);
				}
				break;
			}
			case 139: {
				// The list is cleared only when the countdown has reached 0, and the countdown
				// then restarts at 10. Each entry into state 139 takes one off, so clearing
				// happens after ten entries.
				if (((int[]) state.slots[2])[0] == 0) {
					MediaObject panel = (MediaObject) state.slots[1];
					ListHead list = (ListHead) panel.slots[1];
					while (list.head != null) {
						ListNode listNode = list.head;
						if (listNode != null) {
							if (listNode.cell != null)
								listNode.cell.release();
							GameEngine.unlink(listNode, list);
						}
					}
					recycleOrphans((MediaObject) panel.slots[3], panel);
					recycleOrphans((MediaObject) panel.slots[4], panel);
					((int[]) state.slots[2])[0] = 10;
				}
				break;
			}
		}
		// Values 1 to 10 choose the next state from fixed slots. Any other value leaves slot 7 as
		// it was, so that state is exited and entered again.
		switch (next) {
			case 1:
				obj.slots[7] = (MediaObject) obj.slots[23];
				break;
			case 2:
				obj.slots[7] = (MediaObject) obj.slots[20];
				break;
			case 3:
				obj.slots[7] = (MediaObject) obj.slots[22];
				break;
			case 4:
				obj.slots[7] = (MediaObject) obj.slots[18];
				break;
			case 5:
				obj.slots[7] = (MediaObject) obj.slots[21];
				break;
			case 6:
				obj.slots[7] = (MediaObject) obj.slots[15];
				break;
			case 7:
				obj.slots[7] = (MediaObject) obj.slots[16];
				break;
			case 8:
				obj.slots[7] = (MediaObject) obj.slots[14];
				break;
			case 9:
				obj.slots[7] = (MediaObject) obj.slots[17];
				break;
			case 10:
				obj.slots[7] = (MediaObject) obj.slots[19];
				break;
		}
		state = (MediaObject) obj.slots[7];
		switch (state.type) {
			case 184: {
				MediaObject screen = (MediaObject) state.slots[0];
				if (screen.type == 135) {
					int found = 0;
					MediaObject node = createNode(1343529);
					short[] shape = (short[]) getObject(0, (MediaObject) node.slots[1]);
					Effects effects = GameEngine.getEffects((byte) 35);
					// Scans from row readInt(26) toward row 20 and stops at the first row with no
					// marked column. Rows below 20 are skipped.
					for (int row = GameEngine.readInt(26, screen); row >= 0; row--) {
						if (row < 20)
							continue;
						boolean rowFound = false;
						MediaObject line = ((MediaObject[]) ((MediaObject) screen.slots[27]).slots[6])[row];
						for (int col = 0; col < 10; col++) {
							if (hasBit(col, line)) {
								ListNode listNode = ((ListNode[])line.slots[0])[col];
								GameEngine.addEffect((byte) 35, effects, listNode);
								launchSprite((byte) 21, listNode.cell, shape, 0, 1950, (MediaObject) screen.slots[4]);
								found = 1;
								rowFound = true;
							}
						}
						if (!rowFound)
							break;
					}
					GameEngine.freeNode(node);
					// The 21 value is set only if at least one marked cell was found.
					if (found != 0)
						setValue((byte) 21, (MediaObject) screen.slots[3]);
					GameEngine.endTurn(screen);
				} else
					GameEngine.endTurn(screen);
				break;
			}
			case 160: {
				MediaObject screen = (MediaObject) state.slots[0];
				GameEngine.writeInt(12, 0, screen);
				break;
			}
			case 153: {
				MediaObject screen = (MediaObject) state.slots[0];
				if (screen.type == 20)
					refreshView(screen);
				state.height = 0;
				break;
			}
			case 71: {
				MediaObject screen = (MediaObject) state.slots[0];
				if (screen.type == 8 && GameEngine.readValue(4, screen) != 0) {
					GameEngine.discardPiece((Piece) screen.slots[10], (MediaObject) ((MediaObject) screen.slots[27]).slots[4]);
					screen.slots[10] = null;
					setShortSlot(4, (short) 0, screen);
				}
				Piece active = GameEngine.getActivePiece(screen);
				// If the active piece cannot stay where it is, state 4 becomes 3, so the test
				// below fails and state 10 follows.
				if (active != null && !GameEngine.canPlace(0, 0, 0, active))
					GameEngine.writeInt(4, 3, screen);
				if (GameEngine.readInt(4, screen) == 0) {
					// height is 1 when either entry 0 of slot 24 or the piece in slot 12 is
					// present.
					int i = GameEngine.getEntry(0, (MediaObject) screen.slots[24]) == null && (Piece)screen.slots[12] == null ? 0 : 1;
					screen.height = (short)i;
					screen.top = 0;
					resetTimers(screen);
					GameEngine.writeInt(8, 19, screen);
					applyShortState(GameEngine.getStateValue(screen), screen);
					GameEngine.nextState((byte) 4, state);
				} else
					GameEngine.nextState((byte) 10, state);
				break;
			}
			case 126: {
				MediaObject screen = (MediaObject) state.slots[0];
				switch (screen.type) {
					case 20: {
						if (((MediaObject) screen.slots[33]).height != 0)
							tickCounter((MediaObject) screen.slots[33]);
						break;
					}
					case 122: {
						GameEngine.updateBoard(screen);
						break;
					}
					case 127: {
						if (!isAnimating(screen) && (byte) GameEngine.readValue(6, screen) != 3)
							setFlagIf(true, screen);
						break;
					}
					case 183: {
						if (GameEngine.readInt(30, screen) == 0 && GameEngine.readValue(3, screen) == 0 && GameEngine.readValue(4, screen) == 0) {
							setShortSlot(4, (short) 1, screen);
							GameEngine.writeInt(27, 0, screen);
							GameEngine.applyShape(((short[])screen.slots[32]), (MediaObject)screen.slots[8], (MediaObject)screen.slots[4]);
							int pieces = GameEngine.randomBetween((short)GameEngine.readInt(29, screen), (short)GameEngine.readInt(28, screen));
							for (int n = 0; n < pieces; n++) {
								// Pick a random free column, wrapping around to the first one.
								int column;
								// The search ends only once a column in row 19 is free, wrapping
								// from 9 back to 0. If all ten are taken it never ends, so each
								// chosen column must leave at least one free for later pieces.
								for (column = GameEngine.randomBetween((short) 0, (short) 9); GameEngine.isCellTaken(19, column, screen); column = column + 1 == 10 ? 0 : column + 1) {
									/* empty */
								}
								setCell(19, column, true, screen);
								Piece piece;
								GameEngine.attachPiece(piece = GameEngine.spawnPiece((byte) 14, screen), (byte) 3, (MediaObject) screen.slots[8]);
								GameEngine.placePiece(column, 19, piece);
								dropPiece(piece, screen);
								// The delay grows 8 per row past 20, e.g. row 25 gives 40.
								initTables((piece.row - 20) * 8, 300, ((short[][]) screen.slots[35])[piece.column], ((short[][]) screen.slots[36])[piece.column], screen);
								GameEngine.animatePiece(piece, (piece.row - 20) * 8, ((short[][]) screen.slots[35])[piece.column], ((short[][]) screen.slots[36])[piece.column], (MediaObject) screen.slots[4]);
								// Only pieces at row 20 or beyond take a cell from the pool in
								// slot 33. Index 27 counts these from 0, so the pool needs one
								// cell per such piece.
								if (piece.row >= 20) {
									Cell cell = GameEngine.getNode(piece.nodeId).cell;
									MediaObject bridge = (MediaObject) screen.slots[4];
									setupSprite((byte) 9, ((Cell[]) screen.slots[33])[GameEngine.readInt(27, screen)], (short[]) screen.slots[34], 7, 0, 350, bridge);
									assignCell(((Cell[]) screen.slots[33])[GameEngine.readInt(27, screen)], (byte) 8, (MediaObject) screen.slots[8]);
									// The cell is placed 43 below and 22 right of the piece, e.g.
									// y 100 gives 143.
									positionCell((short) (GameEngine.y(cell) + 45 - 2), (short) (24 + GameEngine.x(cell) - 2), ((Cell[]) screen.slots[33])[GameEngine.readInt(27, screen)]);
									stepAnimation(0, ((Cell[]) screen.slots[33])[GameEngine.readInt(27, screen)]);
									GameEngine.writeInt(27, GameEngine.readInt(27, screen) + 1, screen);
								}
								GameEngine.setPieceState((byte) 30, piece);
								GameEngine.releasePiece(piece);
							}
							for (int row = 0; row < GameEngine.readInt(16, screen); row++) {
								for (int col = 0; col < 10; col++)
									((boolean[][]) screen.slots[2])[row][col] = false;
							}
							GameEngine.writeInt(31, getIntAt(1, (MediaObject) screen.slots[27]), screen);
							setFlagIf(true, screen);
							// Stores 300, the same duration passed to initTables for each dropped
							// piece.
							GameEngine.storeInt(0, 300, ((MediaObject[])((MediaObject) screen.slots[3]).slots[0])[19]);
							setValue((byte) 9, (MediaObject) screen.slots[3]);
							setValue((byte) 19, (MediaObject) screen.slots[3]);
						}
						break;
					}
                    case 124:
                    {
                        MediaObject board = (MediaObject) screen.slots[27];
                        MediaObject startRow = ((MediaObject[])board.slots[6])[GameEngine.readInt(28, screen)];
                        ListNode startNode = ((ListNode[])startRow.slots[0])[9];
                        MediaObject otherBoard = (MediaObject) screen.slots[27];
                        MediaObject endRow = ((MediaObject[])otherBoard.slots[6])[GameEngine.readInt(25, screen)];
                        ListNode endNode = ((ListNode[])endRow.slots[0])[0];
                        // && binds tighter than ||. The move is refused only when an endpoint is
                        // occupied by a node of a different type; empty endpoints pass.
                        if (startNode != null && getNodeType(startNode) != (byte)GameEngine.readValue(5, screen) || endNode != null && getNodeType(endNode) != (byte)GameEngine.readValue(5, screen))
                            GameEngine.writeInt(4, 7, screen);
                        else
                        {
                        	MediaObject grid = (MediaObject) screen.slots[27];
                            MediaObject path = searchGrid(9, GameEngine.readInt(28, screen), 0, GameEngine.readInt(25, screen), (byte)GameEngine.readValue(5, screen), grid);
                            screen.slots[34] = path;
                            if ((MediaObject) screen.slots[34] != null)
                            {
                                int i = 0;
                                // Counts the linked steps of the path, e.g. three steps linked
                                // through slot 1 give 3.
                                for (MediaObject step = (MediaObject) screen.slots[34]; step != null; i++)
                                    step = (MediaObject) step.slots[1];
                                GameEngine.writeInt(27, i, screen);
                                setShortSlot(4, (short)1, screen);
                            }
                        }
                        break;
                    }
					case 78: {
						int i = 0;
						// Picks the first threshold not below the value, giving 0 to 4. For
						// example, thresholds {10,20,30,40} and value 25 give 2, and a value above
						// all of them gives 4. The range check below therefore always holds.
						while (i < 4
								&& GameEngine.readInt(28, screen) > ((int[])screen.slots[33])[i])
							i++;
						GameEngine.writeInt(30, i, screen);
						Piece piece = GameEngine.firstPiece((MediaObject) ((MediaObject) ((MediaObject) screen.slots[27]).slots[4]).slots[0]);
						if (GameEngine.readInt(30, screen) >= 0 && GameEngine.readInt(30, screen) < 5) {
							for (/**/; piece != null; piece = piece.next) {
								if (piece.active && piece.level != GameEngine.readInt(30, screen)) {
									piece.level = GameEngine.readInt(30, screen);
									GameEngine.applyStyle(GameEngine.getLevelStyle(GameEngine.readInt(30, screen), screen), piece);
								}
							}
						}
						break;
					}
					case 27: {
						int count = 0;
						Piece piece = GameEngine.firstPiece((MediaObject) ((MediaObject) ((MediaObject) screen.slots[27]).slots[3]).slots[0]);
						while (piece != null) {
							if (GameEngine.getNode(piece.nodeId).kind == 9 && !piece.matched) {
								int column = piece.column;
								MediaObject path = searchGrid(column, piece.row, GameEngine.readValue(5, screen), 39, (byte) -1, (MediaObject) screen.slots[27]);
								// A match needs a path of at least two steps.
								if (path != null && (MediaObject) path.slots[1] != null) {
									piece.matched = true;
									count++;
								}
							} else if (piece.matched)
								count++;
							piece = piece.next;
						}
						if (count == GameEngine.readInt(27, screen))
							setShortSlot(4, (short) 1, screen);
						break;
					}
				}
				break;
			}
			case 139: {
				((int[]) state.slots[2])[0] = ((int[]) state.slots[2])[0] - 1;
				break;
			}
		}
	}

	/**
	 * Returns whether the key was consumed. Unlisted screen types defer to GameEngine.handleKey.
	 */
	public static boolean handleScreenKey(int i, MediaObject obj) {
		int handled = 0;
		int flag = 1;
		switch (obj.type) {
		case 21:
			if (i == 16) {
				MediaObject schedule = (MediaObject) ((MediaObject) GameEngine
						.getRoot().slots[12]).slots[9];
				MediaObject settings = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[10];
				int level = getOtherIntAt(2, (MediaObject) obj.slots[11]);
				// The window is 90000 wide and starts lower for lower levels. Level 0 gives 135000
				// to 225000, and level 2 gives 255000 to 345000.
				int minTime = (level + 3) * 60000 - 45000;
				int maxTime = minTime + 90000;
				int[] picked = new int[2];
				picked[0] = -1;
				picked[1] = -1;
				int total = 0;
				int count = 0;
				MediaObject unlocks = (MediaObject) ((MediaObject) GameEngine
						.getRoot().slots[12]).slots[9];
				int slotCount = 0;
				int groups = getPriority(unlocks);
				int firstGroupCount = GameEngine.getCount(0, (MediaObject) obj.slots[12]);
				// Builds candidate codes as group * 4 + item, e.g. group 2 item 3 gives 11. Group
				// 0 items below firstGroupCount are always included; every other item needs to be
				// unlocked.
				for (int group = 0; group < groups; group++) {
					for (int item = 0; item < 4; item++) {
						if ((group != 0 || item >= firstGroupCount)
								&& (!GameEngine.isUnlocked((byte) group, (byte) item,
										unlocks)))
							continue;
						((int[]) obj.slots[15])[slotCount] = group * 4 + item;
						slotCount++;
					}
				}
				GameEngine.storeInt(5, slotCount, obj);
				// Fill the schedule until its total time reaches the minimum, never over the maximum.
				while (total < minTime) {
					short slot;
					int group = ((int[]) obj.slots[15])[slot = GameEngine
							.randomBetween((short) 0,
									(short) (getIntAt(5, obj) - 1))] / 4;
					int item = ((int[]) obj.slots[15])[slot] % 4;
					short variant = GameEngine.randomBetween((short) 0, (short) (findValueAt(group, item, (MediaObject) obj.slots[12]) - 1));
					picked[0] = locateIndex(group, item, variant, (MediaObject) obj.slots[12]);
					picked[1] = locateOffset(group, item, variant, (MediaObject) obj.slots[12]);
					int index = picked[0];
					int offset = picked[1];
					boolean repeated = false;
					// Rejects an index equal to either of the last two accepted picks, so no index
					// appears twice within three consecutive entries.
					for (int step = 1; step <= 2; step++) {
						int back = count - step;
						if (back < 0) {
						} else if (((int[]) obj.slots[18])[back] == index) {
							repeated = true;
							break;
						}
					}
					if (!repeated) {
						// The duration is looked up at the base index from slot 16 plus offset
						// times the stride from slot 19.
						int newTotal = total
								+ getInt(
										((int[]) obj.slots[16])[index]
												+ offset
												* ((int[]) obj.slots[19])[index],
										(MediaObject) obj.slots[4]);
						if (newTotal <= maxTime) {
							((int[]) obj.slots[18])[count] = index;
							((int[]) obj.slots[17])[count] = offset;
							total = newTotal;
							count++;
						}
					}
				}
				GameEngine.beginList((byte) 1, count, schedule);
				for (int n = 0; n < count; n++) {
					GameEngine.setEntryId(((int[]) obj.slots[18])[n], n, schedule);
					GameEngine.setEntryValue(((int[]) obj.slots[17])[n], n, schedule);
				}
				GameEngine.selectMode((byte) 1, settings);
				setIntAt(1, (byte) level, settings);
				if (isIdle((MediaObject) ((MediaObject) GameEngine.getRoot()
						.slots[12]).slots[10]))
					i = 21;
			}
			return GameEngine.handleKey(i);
		case 73: {
			boolean result = GameEngine.handleKey(i);
			// Only unhandled keys from -81 to -64 are mapped. -56 is then sent, and its result is
			// what is returned.
			if (!result && i <= -64 && i >= -81) {
				MediaObject target = (MediaObject) ((MediaObject) GameEngine
						.getRoot().slots[12]).slots[21];
				short code = (short) mapCode(i);
				GameEngine.handleKey(code);
				setLevelValue(code, target);
				result = GameEngine.handleKey(-56);
			}
			return result;
		}
		case 79: {
			if (i == 16) {
				MediaObject schedule = (MediaObject) ((MediaObject) GameEngine
						.getRoot().slots[12]).slots[9];
				MediaObject settings = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[10];
				// With setting 0 at zero, the key is consumed and no schedule is built.
				if (GameEngine.readInt(0, settings) == 0)
					return true;
				GameEngine.beginList((byte) 2, countFlags(settings), schedule);
				GameEngine.selectMode((byte) 2, settings);
				// count advances only for set flags, so entries are packed from 0. countFlags must
				// equal the number of set flags among the 14.
				for (int n = 0, count = 0; n < 14; n++) {
					if (!GameEngine.isFlagSet(n, settings))
						continue;
					GameEngine.setEntryValue(((int[]) schedule.slots[9])[n], count, schedule);
					GameEngine.setEntryId(n, count, schedule);
					count++;
				}
				if (isIdle((MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[10]))
					i = 21;
			}
			return GameEngine.handleKey(i);
		}
		case 16:
			switch (i) {
			case -11: {
				// Code 6 is never stored in byte slot 1.
				if ((byte) GameEngine.readCode(0, obj) != 6)
					setByteSlot(1, (byte) GameEngine.readCode(0, obj), obj);
				setMode(0, (MediaObject) obj.slots[6]);
				setMode(0, (MediaObject) obj.slots[5]);
				GameEngine.switchTo((byte) 9, obj);
				MediaObject opcodeState = new MediaObject(69);
				obj.slots[15] = opcodeState;
				initOpcodeState((MediaObject) obj.slots[15]);
				handled = 1;
				break;
			}
			case 12:
				setShortAt(1, (short) 5, obj);
				if (((MediaObject) obj.slots[16]) != null) {
					cleanupTarget((MediaObject) obj.slots[16]);
					releaseFeature(obj);
				}
				obj.offset = 0;
				setShortSlot(2, (short) 1, (MediaObject) ((MediaObject) GameEngine
						.getRoot().slots[12]).slots[9]);
				GameEngine.setPaused(false, obj);
				GameEngine.switchTo((byte) 1, obj);
				handled = 1;
				break;
			case 13:
				GameEngine.setPaused(true, obj);
				handled = 1;
				break;
			case 3:
			case 4:
			case 5:
				GameEngine.selectOption(i, (MediaObject) obj.slots[16]);
				handled = 1;
				break;
			case 15:
				setPhase((byte) 5, obj);
				handled = 1;
				break;
			case 11:
				GameEngine.selectOption(0, (MediaObject) obj.slots[16]);
				handled = 1;
				break;
			}
			// True if a case above handled the key or the engine did.
			if (handled == 0 && !GameEngine.handleKey(i)) {
				flag = 0;
			}
			return flag != 0;
		case 84: {
			MediaObject first = (MediaObject) getObject(5, (MediaObject) obj.slots[4]);
			MediaObject second = (MediaObject) getObject(6, (MediaObject) obj.slots[4]);
			// Key 0 and keys other than -31 and the two entries' codes pass straight through.
			// Otherwise the quest buffer is copied first.
			if (i == 0
					|| (i != -31 && i != (byte) getShortAt(7, first) && i != (byte) getShortAt(7, second)))
				return GameEngine.handleKey(i);
			MediaObject quest = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[17];
			GameEngine.copyBuffer((Buffer) ((MediaObject[]) obj.slots[12])[getOtherIntAt(2, (MediaObject) obj.slots[11])].slots[1], (Buffer) quest.slots[2]);
			MediaObject entries = (MediaObject) getObject(4, (MediaObject) obj.slots[4]);
			if (getOtherIntAt(1, entries) > 0)
				return GameEngine.handleKey((int) (byte) getShortAt(7, GameEngine.getChild(getOtherIntAt(2, entries), entries)));
			// With no entries the key counts as unhandled.
			return false;
		}
		case 88:
			// While slot 11 is inactive, every key is consumed.
			if (!GameEngine.isActive((MediaObject) obj.slots[11])) {
				return true;
			}
			if (i == -53)
				obj.status = 1;
			if (i == 18 || i == 17) {
				setParent(null, (MediaObject) obj.slots[14]);
				int entry = getIntAt(5, obj);
				// Decodes the code built at 325, e.g. 11 gives group 2, item 3.
				GameEngine.selectEntry(entry / 4, entry % 4, obj);
				if (isIdle((MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[10]))
					i = 21;
				else
					i = 16;
			}
			return GameEngine.handleKey(i);
		case 143: {
			boolean result = GameEngine.handleKey(i);
			if (i == -34 || i == -35)
				result = GameEngine.handleKey(-56);
			return result;
		}
		case 169: {
			// Here an inactive slot 11 swallows only -44, -29 and -6.
			if (!GameEngine.isActive((MediaObject) obj.slots[11])
					&& (i == -44 || i == -29 || i == -6)) {
				return true;
			}
			flag = 0;
			if (i == -44) {
				obj.status = 1;
			}
			// isRunning is checked before the key is handled; the view is refreshed only for -34
			// when the engine was not running.
			if (i == -34) {
				if (!GameEngine.isRunning())
					flag = 1;
				else
					flag = 0;
			}
			boolean result = GameEngine.handleKey(i);
			if (flag != 0)
				refreshAll(obj);
			return result;
		}
		case 142: {
			boolean result = !GameEngine.isActive((MediaObject) obj.slots[11]) ? true
					: GameEngine.handleKey(i);
			return result;
		}
		}
		return GameEngine.handleKey(i);
	}
}
