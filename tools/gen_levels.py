#!/usr/bin/env python3
"""Writes the ten levels (headers, maps and scripts, as LevelData.java and GameCanvas2.java read
them) into src/main/resources/r. Stdlib only.

Int arrays: 623116624 = the 10 level-header ids (0x03000500+i); 623116623 = the 10 map-stream ids
(0x03000510+i), then the extra section streams (0x03000520+; ref k -> entry 10+k-1).
Every map is 13 rows high (fits 176x220 and 240x320 views); the route is row 6, walked to the right.
5 dismisses messages and the "Get ready" panel (the "Go!" banner also ends by itself). 6 lives.

 1 Frozen Valley  Player3, tiles 0, timer 0. Walls, 3 pickups (kind 10), banner _, music ^, messages
                  (portraits 1, 2), random branch \; a pit below col 9 runs 4 (game over, avoidable).
                  Finish: 5 per message, hold RIGHT ~5 s.
 2 Ice Cave       Player3, tiles 1, timer 1 (objective bar, 2 objectives kind 31). Liquid (cols 6-7),
                  hazard (col 10), turret 14 (col 15, facing left), Z at col 14, exit gate W (else a
                  message and the hero walks back, 5); portraits 3, 4. Finish: 5s, hold RIGHT ~7 s.
 3 Waterfall      Player3, tiles 2, timer 2 (120-s countdown). Ledges > col 4 / < col 5 (5 on them
                  jumps right / left when facing that way), solid tile col 8, trap col 11, patroller 18
                  (cols 14-16), hopper 6 (row 3, off the route), overlay (rows 1-2), branch \.
                  Finish: 5, hold RIGHT ~7 s.
 4 Melting Path   Player3, tiles 3, timer 3 (120-s elapsed bar). Intro cut-scene = F G Q(slide+follow)
                  3 H J > Q,pc,1 5 L, then bounds 2; col 9 runs 1, F G M (a pickup handed to unit
                  behaviour). NPC kind 4 at col 17 alerts, chases, hurts; 5 beside it stuns it 3 s
                  (it recovers; twice beats it). Finish: 5 per message, RIGHT ~6 s, 5 at the NPC, RIGHT ~2 s.
 5 Hot Rocks      Player3, tiles 1, timer 0. Two sections joined rightwards (section 1 from the extra
                  stream, with an overlay; section 0 without). Aim mode P at the start (camera scrolls,
                  hero drifts; 5 dives), R at col 30; platforms 27 (row 3) and 30 (col 34) in section 1.
                  Finish: 5, wait ~6 s, hold RIGHT ~2 s.
 6 Jungle         Player2, tiles 2, timer 0. Catch game ? @ B C A <: 2 runners walk row 6 from col 1
                  to col 18 (arriving = game over); the hero (row 11, col 10, left/right only) throws
                  upwards. Finish: 5, wait; tap 5 when a runner is about 1 col left of the hero (twice),
                  5 for "All caught!", UP ~0.4 s, RIGHT ~2.5 s (row 11 is walled at cols 16-18).
 7 The Nest       Player2, tiles 3, timer 2 (120 s). Col 3: bounds 2, collect game K (1 item, 20 s; it
                  appears on the spawn tile at col 12, the hero runs by itself); hazard cols 15-16
                  (Player2 slides). Finish: 5, hold RIGHT ~5 s, 5 for "All collected!".
 8 Rope Bridge    Player2, tiles 0, timer 1 (2 objectives). Auto-scroll U: the hero drifts right with
                  the camera over the objectives. Finish: 5, wait ~8 s.
 9 Big Boss       Player2, tiles 1, timer 0 (timeLimit 1 = gate count). Boss kind 5 (energy 3) shows
                  when the hero passes col 4, energy bar, patrols cols 10-16, hurts; music ^; exit gate W.
                  Finish: 5, RIGHT to col 6, 5 (throw) each time the boss is ~5 cols ahead (x3),
                  RIGHT ~3 s, 5.
10 The Race       Player3, tiles 3, timer 0 (timeLimit 2). Race X Y: opponent kind 3 walks row 4 to 2
                  targets (~25 s); own bar from 2 objectives. Exit [: opponent home first -> message, 4
                  (the same script runs by itself when it arrives); else message, ] (ending).
                  Finish: 5, hold RIGHT ~7 s, 5.
Levels 6 and 9 need Player2's throw: section 7 animations 9-11 with >= 3 keyframes (Player2.java:981-1020).
"""
import struct
from gen_data import res, ints, MSGS

HDR, MAP, EXTRA = 0x03000500, 0x03000510, 0x03000520
UNIT_KINDS = {3, 4, 5, 6, 10, 13, 14, 18, 21, 22, 23, 25, 26, 27, 28, 29, 30, 31, 32, 35}
FRONT = {6}   # front layer (shadows for kind 6); everything else middle
TILES = {'#': (2, 0x01), '.': (1, 0x00), '^': (3, 0x30), '~': (4, 0x40), 'x': (5, 0x50),
         '>': (6, 0x08), '<': (6, 0x0E), '|': (7, 0x04), '*': (8, 0x60)}


def px(c):
    return c * 24 + 12


def pos(c):      # script position (1/100 tile) of a cell centre
    return c * 100 + 50


def msg(text, panel=0):
    return '3,%d,%d' % (3 + [m[0] for m in MSGS].index(text), panel)


def room(cols, rows=13, left=True, right=True):
    inner = ('#' if left else '.') + '.' * (cols - 2) + ('#' if right else '.')
    return ['#' * cols] + [inner] * (rows - 2) + ['#' * cols]


def put(grid, *cells):   # (col, row, text) ...
    for c, r, s in cells:
        grid[r] = grid[r][:c] + s + grid[r][c + len(s):]


class Section:
    def __init__(self, grid, start=(1, 6)):
        self.grid, self.start = grid, start
        self.rows, self.cols = len(grid), len(grid[0])
        self.overlay = {}   # (c, r) -> (tile, mirror)
        self.actors = []    # (kind, x, y, frame byte, unit record or None)
        self.texts = []

    def actor(self, kind, c, r, frame=0, mirror=False, **u):
        rec = None
        if kind in UNIT_KINDS:
            rec = [u.get(k, 0) for k in ('px', 'py', 'pw', 'ph', 'ax', 'ay', 'aw', 'ah')]
            rec += [u.get(k, 0) for k in ('value', 'walk', 'run', 'attack', 'wait', 'alert', 'chase', 'depart')]
        self.actors.append((kind, px(c), px(r), frame | (0x80 if mirror else 0), rec))

    def text(self, c, r, w, h, *lines):
        self.texts.append((c * 24, r * 24, w * 24, h * 24, '\n'.join(lines)))

    def data(self, first):
        d = bytearray([self.cols, self.rows])
        d += bytes(TILES[ch][0] for row in self.grid for ch in row)
        d += bytes(TILES[ch][1] for row in self.grid for ch in row)
        if self.overlay:
            n = self.rows * self.cols
            d += b'\x01' + bytes(self.overlay.get((i % self.cols, i // self.cols), (0, 0))[0] for i in range(n))
            fl = [2 if self.overlay.get((i % self.cols, i // self.cols), (0, 0))[1] else 0 for i in range(n)] + [0]
            d += bytes(fl[i] | fl[i + 1] << 4 for i in range(0, n, 2))
        else:
            d += b'\x00'
        kinds = [a[0] for a in self.actors]
        L = max(kinds) + 1 if kinds else 0
        lay = [2 if k in FRONT else 1 for k in range(L)] + [0, 0, 0]
        d += bytes([L]) + bytes(lay[i] << 6 | lay[i + 1] << 4 | lay[i + 2] << 2 | lay[i + 3] for i in range(0, L, 4))
        units = [(n, a[4]) for n, a in enumerate(self.actors) if a[4] is not None]
        count = [sum(1 for k in kinds if (2 if k in FRONT else 1) == layer) for layer in (0, 1, 2)]
        d += bytes([len(units)]) + struct.pack('>3H', *count)
        for kind, x, y, f, _ in self.actors:
            d += struct.pack('>BHHB', kind, x, y, f)
        d += struct.pack('>HB', self.start[1] * self.cols + self.start[0], len(self.texts))
        for x, y, w, h, s in self.texts:
            b = s.encode('utf-8')
            d += struct.pack('>4HH', x, y, w, h, len(b)) + b
        for n, rec in units:
            d += struct.pack('>9H8B', n, *rec)
        if first:
            d += b'\x00'    # trigger table: none
        return bytes(d)


def level(hero, tileset, timer, limit, banks, sec, extra=()):
    """hero 1 = Player3, 0 = Player2; sec is section 0 (in the map stream), extra the next sections."""
    return bytes([len(banks)] + banks + [hero | tileset << 1 | timer << 3, limit, 0, 0, 0]), sec, extra


# ---------------------------------------------------------------- the levels
def level1():
    g = room(20)
    put(g, *[(1, r, '#' * 8 + ('.' if r < 11 else '#') + '#' * 9) for r in range(7, 12)])
    put(g, (3, 2, '##'), (11, 2, '##'), (7, 4, '##'), (15, 4, '##'))
    s = Section(g)
    for c in (5, 8, 12):
        s.actor(10, c, 6)
    s.text(1, 6, 1, 1, '_', '^,1', msg('Find the way out!', 1), '\\,50', msg('Press 5 to act.', 2), '8')
    s.text(9, 10, 1, 1, msg('Something is coming...'), '4')
    s.text(18, 1, 1, 6, ';')
    return level(1, 0, 0, 0, [3, 10], s)


def level2():
    g = room(20)
    put(g, (4, 3, '###'), (11, 3, '###'), (4, 9, '###'), (11, 9, '###'), (6, 6, '~~'), (10, 6, '^'))
    s = Section(g)
    s.actor(31, 4, 6)
    s.actor(31, 13, 6)
    s.actor(14, 15, 6, mirror=True, attack=1, chase=48)
    s.text(1, 6, 1, 1, msg('Collect the items!', 3), msg('The ice is thin here.', 4))
    s.text(14, 1, 1, 11, '=,4', 'Z', msg('Well done!', 1), '8')
    s.text(18, 1, 1, 11, 'W', ';', '8', msg('The path is blocked.'), '5,%d,%d,7,0,10' % (pos(17), pos(6)))
    return level(1, 1, 1, 2, [3, 31, 14], s)


def level3():
    g = room(22)
    put(g, (8, 4, '#'), (8, 5, '#'), (8, 7, '#'), (4, 6, '><'), (8, 6, '|'), (11, 6, 'x'))
    s = Section(g)
    for c in range(12, 18):
        s.overlay[(c, 1)] = (8, c & 1)
        s.overlay[(c, 2)] = (7, c & 1)
    s.actor(18, 15, 6, px=px(14), py=px(6), pw=48, ph=1, walk=24)
    s.actor(6, 18, 3, wait=20)
    s.text(1, 6, 1, 1, msg('Jump over the gap.', 1), '\\,50', msg('Hurry up!', 2), '8')
    s.text(20, 1, 1, 11, ';')
    return level(1, 2, 2, 12, [3, 18, 6], s)


def level4():
    s = Section(room(24))
    s.actor(4, 17, 6, px=px(17), py=px(6), pw=48, ph=1, ax=15 * 24, ay=4 * 24, aw=6 * 24, ah=5 * 24,
            value=2, walk=20, run=40, attack=1, wait=30, alert=5, chase=0, depart=48)
    s.text(1, 6, 1, 1, '=,6', 'F,21,%d,%d,pal' % (pos(16), pos(6)), 'G,0,0,1,pal', 'Q,pal,0',
           msg('Follow me!', 2), 'H,1,pal,%d,%d,3' % (pos(22), pos(6)), 'J,pal',
           '>,%d,%d' % (pos(2), pos(6)), 'Q,pc,1', '5,%d,%d,5,0,10' % (pos(2), pos(6)), 'L,1,0,0',
           '2,0,0,1200,1300')
    s.text(9, 1, 1, 11, '1', 'F,10,%d,%d,gift' % (pos(13), pos(6)), 'G,0,0,1,gift', 'M,gift',
           msg('Watch out for\nthe guards.', 3))
    s.text(22, 1, 1, 11, ';')
    return level(1, 3, 3, 12, [3, 4, 21, 10], s)


def level5():
    s = Section(room(20, right=False))
    s.text(1, 6, 1, 1, msg('Aim and throw!', 1), 'P,10')
    t = Section(room(20, left=False), start=(0, 0))
    for c in range(2, 9):
        t.overlay[(c, 11)] = (8, c & 1)
    t.actor(27, 5, 3, px=px(3), py=px(3), pw=120, ph=1, walk=20)
    t.actor(30, 14, 9, px=px(14), py=px(8), pw=1, ph=48, walk=20)
    t.text(10, 1, 1, 11, 'R', msg('Well done!'))
    t.text(17, 1, 1, 11, ';')
    return level(1, 1, 0, 0, [3, 27, 30], s, extra=[t])


def level6():
    g = room(20)
    put(g, (16, 11, '###'))
    s = Section(g, start=(10, 11))
    s.text(10, 11, 1, 1, msg('Catch them all!', 1), '?,2', '@,%d,%d' % (pos(1), pos(6)), 'B,30', 'C,20',
           'A,2,10,6,18,6', '<')
    s.text(18, 1, 1, 10, ';')
    return level(0, 2, 0, 0, [7, 8, 4], s)


def level7():
    g = room(20)
    put(g, (12, 6, '*'), (15, 6, '^^'))
    s = Section(g)
    s.text(1, 6, 1, 1, msg('Collect the items!', 2))
    s.text(3, 1, 1, 11, '2,100,100,1900,1200', 'K,1,20000,10,1,30000,0,500')
    s.text(18, 1, 1, 11, ';')
    return level(0, 3, 2, 12, [7, 8, 12, 13], s)


def level8():
    s = Section(room(40))
    s.actor(31, 12, 6)
    s.actor(31, 24, 6)
    s.text(1, 6, 1, 1, msg('Aim and throw!', 3), 'U,10')
    s.text(37, 1, 1, 11, ';')
    return level(0, 0, 1, 2, [7, 8, 31], s)


def level9():
    s = Section(room(20), start=(2, 6))
    s.actor(5, 13, 6, px=px(10), py=px(6), pw=144, ph=1, ax=4 * 24, ay=24, aw=14 * 24, ah=11 * 24,
            value=3, walk=24)
    s.text(2, 6, 1, 1, '^,2', msg('Beat the boss!', 4))
    s.text(18, 1, 1, 11, 'W', msg('We made it!'), ';', '8', msg('Beat the boss!'),
           '5,%d,%d,7,0,10' % (pos(3), pos(6)))
    return level(0, 1, 0, 1, [7, 8, 5], s)


def level10():
    s = Section(room(24))
    s.actor(3, 1, 4)
    s.actor(31, 8, 6)
    s.actor(31, 16, 6)
    s.text(1, 6, 1, 1, msg('Race to the finish!', 1), 'X,2', 'Y,%d,%d,5,40' % (px(12), px(4)),
           'Y,%d,%d,5,40' % (px(22), px(4)))
    s.text(22, 1, 1, 11, '[', msg('Hurry up!'), '4', '8', msg('We made it!', 2), ']')
    return level(1, 3, 0, 2, [3, 31], s)


LEVELS = [level1, level2, level3, level4, level5, level6, level7, level8, level9, level10]


def main():
    maps, extras = [], []
    for i, make in enumerate(LEVELS):
        header, sec0, extra = make()
        res(HDR + i, header)
        refs = []
        for t in extra:      # an extra stream starts with a 0 header byte
            res(EXTRA + len(extras), b'\x00' + t.data(False))
            extras.append(EXTRA + len(extras))
            refs.append(len(extras))
        head = [len(refs)] + refs + [len(refs) + 1, 0] + list(range(1, len(refs) + 1)) if refs else [0]
        res(MAP + i, bytes(head) + sec0.data(True))
        maps.append(MAP + i)
    res(623116624, ints([HDR + i for i in range(len(LEVELS))]))
    res(623116623, ints(maps + extras))


if __name__ == '__main__':
    main()
