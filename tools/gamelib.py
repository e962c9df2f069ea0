#!/usr/bin/env python3
"""Writes src/main/resources/res/gamelib-0, the game's resource library.

The format is the one GameEngine reads (loadBuffer, loadNow, readObject): one chunk starting with
int pos (0), int max (file length), then int rows and an (offset, length) pair per row, then the
rows. A row is one table: short n, short marks, then n tagged values. Everything is big-endian.
Run from anywhere: python3 tools/gamelib.py
"""
import os
import struct
import zlib


def b(v):
    return struct.pack('>b', v)


def s(v):
    return struct.pack('>h', v)


def i(v):
    return struct.pack('>i', v)


# ---- values (a tag byte, then the body)
NULL = b(0)
SPRITEVIEW = b(32)
SPRITESHEET = b(33)


def INT(v):
    return b(1) + i(v)


def BOOL(v):
    return b(2) + b(1 if v else 0)


def BYTES(data):
    return b(3) + i(len(data)) + data


def SHORTS(vals):
    return b(6) + s(len(vals)) + b''.join(s(v) for v in vals)


def TEXT(t):
    data = t.encode('latin-1')
    return b(12) + s(len(data)) + data


def FRAMES(vals):
    return b(21) + s(len(vals)) + b''.join(s(v) for v in vals) + NULL   # no picture


def chunk(tag, data):
    return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))


def WHITE(w, h):
    """A blank white w x h image, for the font's glyphs and the board's blocks to show as blocks."""
    rows = b''.join(b'\0' + b'\xff' * (w * 3) for _ in range(h))
    png = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
           + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))
    return b(-19) + s(w) + s(h) + i(len(png)) + png


def PICTURE(w, h, rgb):
    """A w x h image in colour 0 of its palette rgb, whose chunk starts at byte 33, where
    Picture.setPalette puts another palette (PALETTE)."""
    rows = b''.join(b'\0' + b'\0' * w for _ in range(h))
    png = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
           + chunk(b'PLTE', rgb) + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))
    return b(-19) + s(w) + s(h) + i(len(png)) + png


def PALETTE(rgb):
    """What Picture.setPalette takes: a palette and the CRC of its chunk."""
    return BYTES(rgb + struct.pack('>I', zlib.crc32(b'PLTE' + rgb)))


def OBJ(kind, body):
    return b(-57) + s(kind) + body


def DEP(d, index):
    return b(31) + b(d) + s(index)


def MARK(k, v):
    return b(34) + b(k) + v


def MARKED(k):
    return b(35) + b(k)


def CELL(effects, kind=0, x=0):
    return b(30) + b(kind) + header(x) + effects + s(0)


# ---- shapes
TRACK = [1, 2, 2, 0, 1, 0, -1, 0, 0, 0]          # one key, the layout newBuffer makes
FRAME = [0, 0, 8, 8, 0, 0, 8, 0]                 # src x, src y, w, h, dx, dy, advance, code
NINE = FRAME * 9                                 # a 9-piece frame
SILENT = (b'MThd' + i(6) + s(0) + s(1) + s(96)   # a MIDI file with one empty track
          + b'MTrk' + i(4) + bytes([0, 0xFF, 0x2F, 0]))


def header(x=0, y=0, w=0, h=0):
    return s(x) + s(y) + s(w) + s(h)


def base(children=(), x=0, y=0, w=0, h=0, clip=0):
    """copyState: header, scroll x, scroll y, clip flag, byte, then the children."""
    return header(x, y, w, h) + s(0) + s(0) + b(clip) + b(-1) + s(len(children)) + b''.join(children)


def node(children=(), x=0, y=0, w=0, h=0, clip=0):
    return OBJ(15, base(children, x, y, w, h, clip))


def text(t, font, w=160, h=10, multi=False, y=0):
    return OBJ(43, header(0, y, w, h) + TEXT(t) + font + b(0) + s(0) + b(1 if multi else 0))


def box(r, g, bl, w=8, h=8):
    return OBJ(81, header(0, 0, w, h) + s(r) + s(g) + s(bl))


def sound():
    return OBJ(110, i(1) + i(len(SILENT)) + SILENT)   # format 1: MIDI


def font_node():
    glyphs = []
    for code in range(32, 127):
        glyphs += [(code - 32) * 6, 0, 5, 8, 0, 0, 6, code]
    table = b(-89) + s(len(glyphs)) + b''.join(s(v) for v in glyphs) + s(2 + 95)
    return OBJ(11, table + FRAMES([])[:-1] + WHITE(95 * 6, 8))


class Row:
    def __init__(self, key_row, n):
        self.row = key_row
        self.entries = [NULL] * n
        self.marks = 0
        self.items = 0
        deps = DEPS.get(key_row, [])
        # The shared font and frames live in row 58 (font also in row 11, for row 82).
        self.font = DEP(deps.index(58), 0) if 58 in deps else DEP(deps.index(11), 0) if 11 in deps else NULL
        self.nine = DEP(deps.index(58), 1) if 58 in deps else FRAMES(NINE)
        self.effects = DEP(deps.index(58), 2) if 58 in deps else FRAMES(FRAME)

    def mark(self):
        self.marks += 1
        return self.marks - 1

    def __setitem__(self, index, value):
        self.entries[index] = value

    def bytes(self):
        return s(len(self.entries)) + s(self.marks) + b''.join(self.entries)

    # ---- widgets
    def label(self, t):
        return node([text(t, self.font)], 0, 0, 160, 12)

    def item(self, t, command, marker=None):
        """A menu item (type 96): children a highlight (shown while selected), a marker cell of
        the frames given, if any, at its right, and its label (also its slots[5]); the command
        code sent when it is chosen. Items stack 14 pixels apart."""
        k = self.mark()
        children = (box(0, 64, 160, 160, 14),) + ((CELL(marker, 0, 148),) if marker else ()) + (MARK(k, text(t, self.font)),)
        body = base(children, 0, 14 * self.items, 160, 14) + MARKED(k) + b(1) + b(0) + b(0) + b(-1) + b(command)
        self.items += 1
        return OBJ(96, body)

    def list(self, items, caption='', kind=147):
        """A list or menu (33/147): arrows and viewport are children and slots 7/8/9; the items
        are the viewport's children."""
        up, view, down = self.mark(), self.mark(), self.mark()
        keys = [self.mark() for it in items]
        if not isinstance(caption, bytes):                              # a text, or the node itself
            caption = text(caption, self.font, multi=True, y=14 * len(items) + 4)
        shown = [MARK(k, it) for k, it in zip(keys, items)] + [caption]
        arrow = OBJ(96, base() + NULL + b(1) + b(0) + b(0) + b(-1) + b(0))   # a button, no command
        children = [MARK(up, arrow), MARK(view, node(shown, 0, 0, 160, 160)), MARK(down, arrow)]
        body = base(children, 8, 24, 160, 160) + MARKED(up) + MARKED(down) + MARKED(view)
        body += b(1) + b(0) + i(len(items)) + i(len(items)) + b''.join(MARKED(k) for k in keys)
        if kind == 147:
            body += i(0) + b(1) + b(1)     # select item 0; skip disabled items; wrap
        return OBJ(kind, body)

    def softkey(self, t, x, hotkey, command):
        """A soft-key button (type 96) at the bottom: its label, pressed by the soft key's value."""
        k = self.mark()
        body = base((MARK(k, text(t, self.font, 56)),), x, 196, 56, 12) + MARKED(k)
        return OBJ(96, body + b(1) + b(0) + b(0) + b(hotkey) + b(command))

    def screen(self, title, items, caption='', back=-44, ok=('OK', 0)):
        """Entries 0-3 of an item screen: root (title, list, soft keys), the two soft-key buttons
        (left 5 chooses, or sends the command of `ok`; right 6 sends `back`), the list. The title
        is a text or the node itself."""
        k, left, right = self.mark(), self.mark(), self.mark()
        keys = [MARK(left, self.softkey(ok[0], 0, 5, ok[1])), MARK(right, self.softkey('Back', 120, 6, back))]
        title = self.label(title) if isinstance(title, str) else title
        self[0] = node([title, MARK(k, self.list(items, caption))] + keys, 0, 0, 176, 208)
        self[1] = MARKED(left)
        self[2] = MARKED(right)
        self[3] = MARKED(k)

    def pair(self, index):
        """A frame owner and its 9-piece FrameTable."""
        self[index] = node()
        self[index + 1] = self.nine


# ---- dependencies of each row (encodeCells), as rows; 'L' rows are localized, 'P' = piece theme
L89, L90, L91, L92, P = 'L89', 'L90', 'L91', 'L92', 'P'
ITEM = [58, L90, 11]
DEPS = {
    2: [58, L91, 46], 3: [58, L91], 4: [79, 58, L91], 5: [58, L91], 6: [58, L91], 7: [58, L91],
    8: [81, 58, L91, 2], 9: [58, L91], 11: [58], 13: [14], 27: [42], 28: [40, 38], 31: [41],
    33: [42], 34: [40, 38], 36: [40, 42], 37: [40], 46: [P, 63], 58: [88, L89],
    59: ITEM, 60: ITEM, 61: ITEM, 62: ITEM, 63: [58, L91, P], 64: [63, 58, L91, P],
    65: [63, 58, L91, P], 66: ITEM + [82], 67: ITEM, 68: ITEM, 69: [79] + ITEM + [82],
    70: ITEM + [82], 71: [58, L91], 72: ITEM, 73: ITEM,
    74: [58, L91, 45, 64, 65, 63, 46, 75, 2], 76: ITEM, 77: ITEM, 78: [81] + ITEM, 79: [88],
    80: [58, L92], 81: [58], 82: [11], 84: ITEM, 85: ITEM, 86: ITEM, 87: ITEM, 88: [15],
}

ROWS = 114
LOCALES = 5
rows = {}


def row(r, n):
    rows[r] = Row(r, n)
    return rows[r]


def scene(r, n, stride, values, extras=()):
    """A level table: 4 rows of `stride` Integers from entry 4 (values first, then zeros)."""
    t = row(r, n)
    for level in range(4):
        for k in range(stride):
            t[4 + level * stride + k] = INT(values[k] if k < len(values) else 0)
        t[4 + level * stride + stride - 4] = INT(180000 - 30000 * level)   # common: time limit (ms)
        t[4 + level * stride + stride - 3] = INT(10 + 5 * level)           # common: lines goal
    return t


# ---- shared: font and frames (58), the font again for row 82 (11), sounds (12-14)
t = row(58, 3)
t[0] = font_node()
t[1] = FRAMES(NINE)
t[2] = FRAMES(FRAME)[:-1] + WHITE(8, 8)
row(11, 1)[0] = DEP(0, 0)
row(12, 2)[0] = sound()
rows[12][1] = sound()
t = row(13, 16)
k = t.mark()
t[0] = MARK(k, sound())
for n in range(1, 16):
    t[n] = MARKED(k)
row(14, 1)[0] = sound()

# ---- plain nodes
row(0, 1)[0] = node()
row(1, 1)[0] = node()
row(2, 1)[0] = node((), 0, 0, 176, 208)    # the result overlays' view (GameEngine.initView)
for r in (3, 4, 5, 6, 7, 8, 9):
    t = row(r, 3)
    t[0] = t.label('Result')
    t[1] = t.label('')
    t[2] = t.label('')
for r in list(range(16, 24)) + [57]:     # piece themes picked by setState
    t = row(r, 2)
    t[0] = node()
    t[1] = node()

# ---- level tables of the 14 play modes (field order per type in GameLogic.dispatch)
scene(24, 24, 5, [10])                                    # 75: f9
t = scene(25, 58, 7, [34, 26, 2])                         # 124: f24, f29, f26 (<= 6)
for n in range(36, 43):
    t[n] = INT(1)
for n in range(43, 57):
    t[n] = SHORTS([0, 128, 255])
t[57] = SHORTS(TRACK)
t = scene(26, 37, 7, [34, 2, 2])                          # 27: f24, f26, f27
t[35] = node()
t[36] = node()
t = scene(27, 42, 8, [34, 2, 4, 2])                       # 39: f24, f30, f28 cells, f27
t[40] = SHORTS(TRACK)
t[41] = t.effects
scene(28, 36, 8, [2, 2, 60, 60000])                          # 20: f27, f26, f28, f24
scene(29, 36, 8, [10, 2, 2, 2])                           # 78: f29, f25, f26, f27
scene(30, 36, 8, [30, 2, 2, 10])                          # 8: f24, f27, f26, f9
t = scene(31, 46, 9, [2, 2, 2, 2, 1])                     # 135: f27, f30, f28, f29, f25 raw
t[45] = node()
t = scene(32, 38, 6, [10, 34])                            # 127: f9, f24
t[30] = node()
t[31] = node()
t[32] = SPRITEVIEW
t[33] = SPRITEVIEW
for n in range(34, 38):
    t[n] = SPRITESHEET
scene(33, 36, 8, [10, 4, 2, 34])                          # 183: f9, f28, f29, f24
t = scene(34, 35, 6, [10, 60000])                            # 26: f9, f24
t[32] = OBJ(68, i(0) + b(0) + i(65536) + i(0) + s(2) + s(0) + s(0))   # bank entry 16: a track
t[33] = INT(1000)
t[34] = node()
t = scene(35, 27, 5, [10])                                # 118: f9
t[25] = node()
t[26] = node()
scene(36, 36, 8, [34, 2, 1, 3])                           # 122: f24, f30, f29, f31
t = scene(37, 38, 7, [30, 34, 2])                         # 37: f25, f24, f26
t[35] = SHORTS(TRACK)
t[36] = SHORTS(TRACK)
t[37] = t.effects

# ---- banks of the modes
t = row(38, 7)                                            # type 65 timer bar
t[0] = node()
k = t.mark()
t[1] = MARK(k, sound())
t[2] = INT(1000)
t[3] = MARKED(k)
t[4] = INT(1000)
t[5] = node()
t[6] = node()
t = row(40, 2)
t[1] = SHORTS(TRACK)
row(41, 1)[0] = SHORTS(TRACK)
t = row(42, 4)
t[0] = SHORTS(TRACK)
for n in (1, 2, 3):
    t[n] = t.effects

# ---- challenges: [0] how many items of group 0 are open from the start (getCount), then 8 groups
# of 4 items, each item 1 variant of 2 values (mode kind, 0)
t = row(44, 105)
t[0] = INT(4)
n = 1
for group in range(8):
    t[n] = INT(4)
    n += 1
    for item in range(4):
        for v in (1, (group * 4 + item) % 14, 0):
            t[n] = INT(v)
            n += 1

# ---- the round (type 16) and every mode's panels (loadPanels)
t = row(74, 77)
left, right = t.mark(), t.mark()                 # the soft keys (GameLogic.initBuffers)
t[0] = node([MARK(left, t.softkey('', 0, 5, 0)), MARK(right, t.softkey('', 120, 6, 0))], 0, 0, 176, 208)
t[1] = MARKED(left)
t[2] = MARKED(right)
t[3] = SHORTS([0, 0, 0])
for n in (4, 5, 6, 62):
    t[n] = t.nine
for n in (7, 8, 11, 12, 58, 61, 10, 55, 60, 63, 73, 74, 75, 76):
    t[n] = node()
t[59] = text('', t.font)
# the frames' hosts (entries 7, 8, 11, 12, 58, 61) are shown in the HUD node of entry 10
hosts = [(n, t.mark()) for n in (7, 8, 11, 12, 58, 61)]
t[10] = node([MARK(k, node()) for n, k in hosts])
for n, k in hosts:
    t[n] = MARKED(k)
t[9] = box(0, 0, 0)
t[13] = box(0, 0, 0)
k = t.mark()
for n in (14, 16, 18, 20):                       # bank entries 2-5: tracks (type 68, rate 1)
    t[n] = MARK(k, OBJ(68, i(0) + b(0) + i(65536) + i(0) + s(2) + s(0) + s(0))) if n == 14 else MARKED(k)
    t[n + 1] = INT(1000)
for n in range(22, 58):
    if n != 55:
        t[n] = node()
# the board's nine layers: the well (10 x 20 cells of 8), the preview; each clips what it shows
# to itself, as GameLogic.invalidate clips what it marks for repainting
for n in range(49, 58):
    t[n] = node((), 48, 24, 80, 160, 1) if n != 55 else node((), 136, 24, 40, 32, 1)
t[64] = CELL(t.effects)

# ---- item screens: entries 0-3 (root, soft keys, list), then what each type reads
t = row(66, 4)                                            # 142 main menu
t.screen('Menu', [t.item('Challenges', 19), t.item('Random game', 24), t.item('Custom game', 25),
                  t.item('Statistics', 26), t.item('Options', -12), t.item('Help', -13),
                  t.item('About', -14), t.item('More games', -18), t.item('Exit', -15)], back=-15)
t = row(43, 7)                                            # 84 more games: one item per MG_PRODUCTS
k = t.mark()                                              # name; no deps, so its own font, defined
t.font = MARKED(k)                                        # in the title
t.screen(node([text('More games', MARK(k, font_node()))], 0, 0, 160, 12),
         [t.item('Game 1', -31), t.item('Game 2', -31)])
t[4] = t.list([t.item('Buy', -19)])                       # the command sent for the game chosen
t[5] = t[6] = OBJ(96, base() + NULL + b(1) + b(0) + b(0) + b(-1) + b(-31))
t = row(70, 4)                                            # 169 options
t.screen('Options', [t.item('Sound on', -34), t.item('Sound off', -35), t.item('Tutorial never', 6),
                     t.item('Tutorial each start', 7), t.item('Tutorial until seen', 8), t.item('Ghost off', 9),
                     t.item('Ghost on', 10), t.item('Language', -6), t.item('Reset progress', -29),
                     t.item('Back', -44)])
t = row(62, 27)                                           # 73 language
t.screen('Language', [t.item('Deutsch', -64), t.item('English', -68), t.item('Espanol', -67),
                      t.item('Francais', -69), t.item('Italiano', -70)])
t[24] = t.label('Language')
t[25] = node()
t[26] = t.nine
t = row(77, 16)                                           # 143 sound question
t.screen('Sound', [t.item('Yes', -34), t.item('No', -35)])
t[15] = TEXT('Enable sound?')
t = row(73, 21)                                           # 82 yes/no (commands are its fields)
t.screen('Confirm', [t.item('Yes', 0), t.item('No', 0)])
t[8] = TEXT('Quit the game?')
t[9] = TEXT('Back to the menu?')
t[10] = TEXT('Reset all progress?')
t.pair(16)
t[18] = t.label('Confirm')
t[20] = t.font
t = row(72, 20)                                           # 104 info before random/custom
t.screen('Info', [t.item('Continue', 0), t.item('Back', 0)])
t.pair(5)
t[7] = TEXT('New mode')
t[17] = t.label('Info')
t[19] = t.font
for r in (59, 60, 61):                                    # 67 title and splashes
    t = row(r, 4)
    t[0] = node([t.label('Title')], 0, 0, 176, 208)
    t[1] = node([text('', t.font)])
    t[2] = node([text('', t.font)])
t = row(76, 17)                                           # 50 message
t.screen('Message', [t.item('OK', -44)])
t[4] = node()
t.pair(5)
t.pair(7)
for n in range(9, 17):
    t[n] = TEXT('Well done')
t = row(80, 15)                                           # 60 before a round
t.screen('Ready', [t.item('Start', -47)])
t[5] = TEXT('Level')
for n in range(6, 15):
    t[n] = TEXT(str(n - 5))
t = row(67, 18)                                           # 150 help
k = t.mark()                                              # [4] the text its pages are shown in
t.screen('Help', [t.item('Back', -44)], MARK(k, text('', t.font, multi=True, y=18)))
t[4] = MARKED(k)
t.pair(5)
t.pair(7)
for n in range(10, 18):
    t[n] = TEXT('Page %d' % (n - 9))
t = row(68, 13)                                           # 173 about
t.screen('About', [t.item('Back', -44)], 'A falling-blocks puzzle game. Version 1.0.0')
t.pair(9)
t.pair(11)
t = row(86, 13)                                           # 171 controls
t.screen('Controls', [t.item('OK', 16)], 'LEFT/RIGHT or 4/6 move the piece, DOWN or 8 lets it fall faster, '
         'UP or 2 drops it. FIRE, 3, 5, 7 or # turn it, 1, 9 or * turn it back.')
t.pair(6)
t.pair(8)
t[10] = node([CELL(t.effects)])
t[11] = node([CELL(t.effects)])
t[12] = node()
t = row(69, 19)                                           # 88 challenge select
t.screen('Challenges', [t.item('Challenge %d-%d' % (n // 4 + 1, n % 4 + 1), 17) for n in range(32)], back=-53)
t[4] = node()
t[5] = node()
for n in (7, 9, 10):
    t[n] = CELL(t.effects)
t[11] = t.nine
t[12] = t.nine
for n in (13, 15, 17):                                    # its bank: (track, length) x 3; entry 2's
    t[n] = OBJ(68, i(0) + b(0) + i(65536) + i(1) + node() + s(2) + s(0) + s(1000))  # track
    t[n + 1] = INT(1000)                                  # holds the cursor cell
t = row(84, 59)                                           # 21 random game
t.screen('Random game', [t.item('Easy', 16), t.item('Normal', 16), t.item('Hard', 16)])
t.pair(6)
t.pair(8)
for kind in range(14):                                    # (width, count) per kind, then durations
    t[10 + 2 * kind] = INT(1)
    t[11 + 2 * kind] = INT(1)
    t[45 + kind] = INT(30000)
t = row(85, 8)                                            # 79 custom game: the 14 kinds, marked
k = t.mark()                                              # (a block, else a dot) when chosen; '*'
marker = FRAMES([0, 0, 2, 2, 3, 3, 8, 0] + FRAME)[:-1] + WHITE(8, 8)   # chooses all
t.screen('Custom game', [t.item('Mode %d' % (kind + 1), 0, MARK(k, marker) if kind == 0 else MARKED(k))
                         for kind in range(14)], ok=('Start', 16))
t.pair(4)
t.pair(6)
t = row(78, 10)                                           # 24 statistics
t.screen('Statistics', [t.item('Back', -44)])
t.pair(4)
t.pair(6)
t[8] = text('', t.font)
t[9] = text('', t.font)
t = row(87, 7)                                            # item without a creator in the code
t.screen('List', [t.item('Back', -44)])
t[4] = t.list([t.item('Back', -44)])
t[5] = node()
t[6] = node()

# ---- round parts
for r in (63, 64, 65, 71):                                # 136/152/86 HUD parts, 69 pause
    t = row(r, 6)
    t[0] = node([text('Paused', t.font, 80)], 48, 96, 80, 10) if r == 71 else node()
    t[1] = node()
    t.pair(2)
    t.pair(4)
# the clock (152): its time (slot 9) is the text of entry 0, which lies in entry 1, the view the
# round attaches and shows (slot 7), right of the well below the preview
k = rows[64].mark()
rows[64][0] = MARK(k, node([text('', rows[64].font, 40)], 0, 0, 40, 10))
rows[64][1] = node([MARKED(k)], 136, 64, 40, 10)
t = row(79, 11)                                           # 134 stars: five cells, off a dot and
k = t.mark()                                              # on a block, of a picture whose colours
t[0] = MARK(k, PICTURE(8, 8, b'\xff\xff\xff'))             # status picks (0 grey, else yellow)
t[1] = PALETTE(b'\x80\x80\x80')
t[2] = PALETTE(b'\xff\xd0\x00')
stars = [t.mark() for n in range(5)]
frames = FRAMES([0, 0, 2, 2, 3, 3, 8, 0] + FRAME)[:-1] + MARKED(k)
t[4] = node([MARK(stars[n], CELL(frames, 0, 10 * n)) for n in range(5)], 63, 186, 50, 8)
for n in range(5):
    t[6 + n] = MARKED(stars[n])
t = row(81, 18)                                           # 185 slots
for n in range(3, 17):
    t[n] = TEXT('')
t[17] = t.nine
t = row(82, 75)                                           # menu entries (modes 11/16 at 0, 8 at 37)
for start in (0, 37):
    for n in range(6):
        t[start + n] = INT(0)
    t[start + 6] = OBJ(68, i(0) + b(0) + i(0) + i(0) + s(2) + s(0) + s(0))
    t[start + 7] = BOOL(False)
for n in list(range(8, 37)) + list(range(45, 74)):
    t[n] = node([node(), CELL(t.effects)])
t[74] = node()
t = row(83, 40)                                           # shared: entry id = FrameTable of
k = t.mark()                                              # effect id (34, 35, 7 + nodes, ...)
t[0] = MARK(k, FRAMES(FRAME * 4)[:-1] + WHITE(8, 8))   # blocks: a white 8x8 picture
for n in range(1, 40):
    t[n] = MARKED(k)

# ---- localized texts: one set for all five locales
texts90 = ['Text'] * 24
texts91 = ['Mode %d' % n for n in range(48)]
texts91[4] = 'Paused'
for loc in range(LOCALES):
    row(94 + loc, 1)
    t = row(99 + loc, len(texts90))
    for n, x in enumerate(texts90):
        t[n] = TEXT(x)
    t = row(104 + loc, len(texts91))
    for n, x in enumerate(texts91):
        t[n] = TEXT(x)
    row(109 + loc, 1)

# ---- every other row read only by engine code: one null entry; rows never used: empty
for r in range(ROWS):
    if r not in rows:
        row(r, 0 if r in (39, 43, 89, 90, 91, 92, 93) else 1)

# ---- the file
start = 12 + 8 * ROWS
directory = b''
body = b''
for r in range(ROWS):
    data = rows[r].bytes()
    directory += i(start + len(body)) + i(len(data))
    body += data
data = i(ROWS) + directory + body
data = i(0) + i(8 + len(data)) + data
out = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'res', 'gamelib-0')
os.makedirs(os.path.dirname(out), exist_ok=True)
with open(out, 'wb') as f:
    f.write(data)
print('%s: %d bytes, %d rows' % (os.path.normpath(out), len(data), ROWS))
