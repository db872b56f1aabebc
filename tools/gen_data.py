#!/usr/bin/env python3
"""Writes placeholder resources (everything but the levels) into src/main/resources.

Layout: binary resource id X -> /r/<hex X>; strings /r/<code>.txt
("index=text", newline written as backslash n); locale list /r/locales.txt; jar files at the root.
Formats follow the readers in LevelData.java, ResourceLoader.java and TextFont.java. Stdlib only.
"""
import os, struct, zlib, colorsys

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
R = os.path.join(ROOT, 'r')


def put(path, data):
    path = os.path.join(ROOT, path.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def res(rid, data):
    put('/r/' + format(rid, 'x'), data)


# ---------------------------------------------------------------- PNG
def png(w, h, pix):
    """pix(x, y) -> (r, g, b, a)"""
    raw = bytearray()
    for y in range(h):
        raw.append(0)
        for x in range(w):
            raw.extend(pix(x, y))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(bytes(raw), 9)) + chunk(b'IEND', b''))


def rgb(c):
    return ((c >> 16) & 255, (c >> 8) & 255, c & 255, 255)


def box(w, h, col, border=None, hollow=False):
    """Filled rectangle with a 1-px border (darker by default); hollow = transparent inside."""
    if border is None:
        border = ((col >> 1) & 0x7f7f7f)
    def pix(x, y):
        edge = x == 0 or y == 0 or x == w - 1 or y == h - 1
        if edge:
            return rgb(border)
        return (0, 0, 0, 0) if hollow else rgb(col)
    return png(w, h, pix)


def colour(i, n=48, s=0.6, v=0.95):
    r, g, b = colorsys.hsv_to_rgb((i * 0.618034) % 1.0, s, v)
    return int(r * 255) << 16 | int(g * 255) << 8 | int(b * 255)


# ---------------------------------------------------------------- MIDI (type 0)
def midi(notes, prog=0):
    def vlq(n):
        out = [n & 0x7f]
        n >>= 7
        while n:
            out.insert(0, (n & 0x7f) | 0x80)
            n >>= 7
        return bytes(out)
    ev = bytearray(b'\x00\xff\x51\x03\x07\xa1\x20')       # tempo 500000 us/beat
    ev += bytes([0, 0xc0, prog])
    for n in notes:
        ev += b'\x00' + bytes([0x90, n, 100]) + vlq(96) + bytes([0x80, n, 0])
    ev += b'\x00\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(ev)) + bytes(ev))


def ints(values):
    return b''.join(struct.pack('>i', v) for v in values)


# ---------------------------------------------------------------- images
IMAGES = {
    33554869: (120, 60),   # publisher splash (width >= 79)
    33555255: (120, 80),   # second logo (state 44)
    570753743: (160, 60),  # game logo, height < canvasHeight/2
    33554961: (100, 10),   # bar frame
    33554953: (96, 6),     # bar fill
    33555025: (40, 48), 33554887: (40, 48), 33554988: (40, 48), 33555043: (40, 48),  # panel portraits 1-4
    33554923: (12, 8), 33554806: (12, 8),   # up / down scroll arrows
    33554919: (240, 35),   # HUD background
    33554794: (64, 26),    # score panel (timer icon + "NN/100")
    33555060: (12, 12), 33555076: (12, 12),  # full / empty heart
    33555099: (14, 14), 33555109: (14, 14), 33554935: (14, 14),  # timer icon normal / blink / hit
    33555075: (30, 30), 33555185: (30, 30),  # hero portraits (Player3 / Player2)
    33554823: (96, 6),     # race opponent strip (>= fill)
    33554835: (60, 12),    # race result label
    33555139: (100, 80),   # ending art
}


def soft_keys():
    # 3 cells of 16x16: 0 OK (tick), 1 back (arrow), 2 menu (bars)
    def pix(x, y):
        c, u = x // 16, x % 16
        if u == 0 or y == 0 or u == 15 or y == 15:
            return rgb(0x404040)
        on = ((c == 0 and (u == y - 5 and 8 <= y <= 11 or u - 6 == 11 - y and 4 <= y <= 11))
              or (c == 1 and (u == 4 + abs(y - 8) and 4 <= y <= 12 or y == 8 and 4 <= u <= 12))
              or (c == 2 and y in (4, 8, 12) and 3 <= u <= 12))
        return rgb(0xffffff) if on else rgb(0x2060a0)
    return png(48, 16, pix)


# ---------------------------------------------------------------- HUD font
DIGITS = {  # 3x5 patterns, scaled x2 -> 6x10
    '0': '111101101101111', '1': '010110010010111', '2': '111001111100111', '3': '111001111001111',
    '4': '101101111001001', '5': '111100111001111', '6': '111100111101111', '7': '111001010010010',
    '8': '111101111101111', '9': '111101111001111', '/': '001001010100100',
}
FONT_CHARS = '/0123456789'   # ascending


def font_sheet():
    def pix(x, y):
        ch = FONT_CHARS[x // 6]
        px, py = (x % 6) // 2, y // 2
        return rgb(0xffcc00) if DIGITS[ch][py * 3 + px] == '1' else (0, 0, 0, 0)
    return png(6 * len(FONT_CHARS), 10, pix)


def font_data():
    d = bytearray(b'\0\0\0\0')
    d += struct.pack('>BBbb', 10, 10, 1, 0)           # baseline, line height, spacing, ignored
    d += struct.pack('>HH', len(FONT_CHARS), 1)
    d += struct.pack('>H', len(FONT_CHARS)) + FONT_CHARS.encode()
    for i in range(len(FONT_CHARS)):
        d += struct.pack('>hhbbbbbb', i * 6, 0, 6, 10, 0, 0, 6, 0)
    d += struct.pack('>H', 1) + b' '
    d += struct.pack('>bb', 0, 4)
    return bytes(d)


# ---------------------------------------------------------------- animation pack
HIT, ATK = 1351, 1352
NSEC, NANIM = 42, 33
cells = {}   # tile cell id (= image slot) -> (w, h, colour, hollow)


def cell(cid, w, h, col, hollow=False):
    cells[cid] = (w, h, col, hollow)
    return cid


def section_rows(s):
    """33 rows (row r is shown by animation r); each row = list of (cellId, dx, dy)."""
    main = 1 + s
    if s == 2:      # cursor actor above the hero; row 13 = "more" arrow pair
        cell(main, 12, 12, 0xff8000)
        cell(43, 10, 10, 0xffff00)
        rows = [[(main, -6, -12)] for _ in range(NANIM)]
        rows[13] = [(main, -6, -12), (43, -5, -5)]
        return rows
    if s == 19:     # menu cursor bar: row 0 plain (unselected items), others highlighted
        cell(main, 177, 18, 0x406080)
        cell(48, 177, 18, 0xc06000)
        return [[(main if r == 0 else 48, 0, 0)] for r in range(NANIM)]
    if s == 20:     # shadow
        cell(main, 16, 6, 0x303030)
        return [[(main, -8, -3)] for _ in range(NANIM)]
    if s == 24:     # HUD pieces, 32x32 with top-left origin; bar ends in rows 4, 7, 8, 10
        cell(main, 32, 32, 0x40a0ff)
        ends = {4: 44, 7: 45, 8: 46, 10: 47}
        for r, c in ends.items():
            cell(c, 32, 32, colour(c))
        return [[(ends.get(r, main), 0, 0)] for r in range(NANIM)]
    if s == 8:
        w, h = 10, 10
    elif s in (12, 13):
        w, h = 12, 12
    else:
        w, h = 16, 24
    cell(main, w, h, colour(s))
    return [[(main, -w // 2, -h), (HIT, -10, -22), (ATK, -14, -26)] for _ in range(NANIM)]


def section(s):
    rows = section_rows(s)
    d = bytearray(struct.pack('>h', len(rows)))
    used = set()
    for row in rows:
        d += struct.pack('>b', len(row))
        for cid, dx, dy in row:
            d += struct.pack('>hhh', cid, dx, dy)
            if cid < 1351:
                used.add(cid)
    d += struct.pack('>h', NANIM)
    for a in range(NANIM):
        n = 3 if s == 7 and a in (9, 10, 11) else 1   # Player2 throws at keyframe 1 (up/down) or 2 (sides)
        d += struct.pack('>b', n) + struct.pack('>hh', a, 10) * n
    mask = bytearray(169)
    for c in used:
        mask[c >> 3] |= 1 << (c & 7)
    d += struct.pack('>bHH', 1, 1351, len(used)) + bytes(mask)
    return bytes(d)


def pack_header():
    d = bytearray(struct.pack('>27h', 805, *([0] * 26)))
    for c in range(1351):   # tile cell c -> image slot c; unused cells -> slot 0 (never loaded)
        d += struct.pack('>hbb', c if c in cells else 0, 0, 0)
    for b in range(37):
        if b == 0:
            d += struct.pack('>ihhb', -1, 20, 20, 1)     # 1351 hit box
        elif b == 1:
            d += struct.pack('>ihhb', -1, 28, 28, 2)     # 1352 attack box
        else:
            d += struct.pack('>ihhb', 0, 0, 0, 0)
    assert len(d) == 5791
    return bytes(d)


# ---------------------------------------------------------------- strings
LEVELS = [  # (name idx, briefing idx, en name, en brief, zh name, zh brief)
    (737, 440, 'Frozen Valley', 'Walk through the valley.\nFind the exit.', '冰封山谷', '穿过山谷。\n找到出口。'),
    (735, 620, 'Ice Cave', 'The cave is dark.\nMind the slippery ice.', '冰洞', '洞里很黑。\n小心滑冰。'),
    (739, 692, 'Waterfall', 'Cross the river\nbelow the falls.', '瀑布', '在瀑布下\n渡过河流。'),
    (738, 784, 'Melting Path', 'The ice is melting.\nHurry up!', '融化小径', '冰在融化。\n快点！'),
    (732, 563, 'Hot Rocks', 'Stay off the hot rocks.', '热岩', '远离热岩石。'),
    (731, 446, 'Jungle', 'Catch the runaways\nin the jungle.', '丛林', '在丛林里\n抓住逃跑者。'),
    (734, 381, 'The Nest', 'Collect the eggs\nand bring them back.', '巢穴', '收集蛋\n并带回来。'),
    (733, 376, 'Rope Bridge', 'Aim well and\ncross the bridge.', '吊桥', '瞄准好，\n过桥。'),
    (730, 698, 'Big Boss', 'Beat the big boss.', '大头目', '打败大头目。'),
    (592, 442, 'The Race', 'Win the race\nto get home!', '赛跑', '赢得比赛\n回家！'),
]

EN = {
    0: 'More games', 1: 'English', 256: 'Data erased.', 257: 'Go!',
    352: 'Restart level?', 357: 'Get ready!', 359: 'Restart level',
    366: 'You made it home.\nThanks for playing!', 389: 'Get the full game!', 392: 'DEMO', 393: 'Help',
    413: 'Select', 431: 'Get the full game!|Visit %0s', 463: 'Get full game', 494: 'Resume',
    508: 'Everything unlocked!\nWell done!', 509: 'Play demo', 518: 'The End',
    523: 'Demo version.|~Levels: %0s. Plays left: %2s.|~Time limit: %1s s.',
    534: 'On', 586: 'Off', 539: 'No', 547: 'Yes', 543: 'Quit to main menu?',
    573: 'You finished the game!\nTry to find every secret.', 576: 'Back', 583: 'About', 587: 'Main menu',
    600: 'Loading...', 609: 'All collected!', 614: 'Enable sound?', 627: 'All caught!', 633: 'Sound FX',
    656: 'Paused', 660: 'OK', 669: 'Buy the full game now?', 683: 'Press 5', 688: 'Press any key',
    697: 'Reset data',
    704: 'Arrows or 2/4/6/8: move.\n5: action.\nAvoid hazards and\nreach the exit.\nRight soft key: pause.',
    714: 'A new game overwrites your progress. Press the left soft key to go on.',
    721: 'Music', 724: 'Try again?', 728: 'Buy full game', 749: 'Erase all saved data?',
    758: 'Select level', 763: 'Player', 768: 'Paused', 777: 'High scores', 787: 'New game',
    788: 'Demo play limit reached.|Buy the full game!', 794: 'Options',
    795: 'Demo time is up.|Buy the full game!', 805: 'Quit?', 810: 'Get the full game at|%0s',
    811: 'Exit', 839: 'Game over',
}
ZH = {
    0: '更多游戏', 1: '简体中文', 256: '数据已清除。', 257: '出发！',
    352: '重新开始本关？', 357: '准备！', 359: '重新开始',
    366: '你回到家了。\n谢谢游玩！', 389: '获取完整版！', 392: '试玩', 393: '帮助',
    413: '选择', 431: '获取完整版！|访问 %0s', 463: '获取完整版', 494: '继续',
    508: '全部解锁！\n干得好！', 509: '开始试玩', 518: '完',
    523: '试玩版。|~关卡：%0s。剩余次数：%2s。|~时间限制：%1s 秒。',
    534: '开', 586: '关', 539: '否', 547: '是', 543: '返回主菜单？',
    573: '你通关了！\n试着找到所有秘密。', 576: '返回', 583: '关于', 587: '主菜单',
    600: '载入中...', 609: '全部收集！', 614: '开启声音？', 627: '全部抓住！', 633: '音效',
    656: '暂停', 660: '确定', 669: '现在购买完整版？', 683: '按 5 键', 688: '按任意键',
    697: '重置数据',
    704: '方向键或 2/4/6/8：移动。\n5：动作。\n避开危险，\n到达出口。\n右软键：暂停。',
    714: '新游戏将覆盖进度。按左软键继续。',
    721: '音乐', 724: '再试一次？', 728: '购买完整版', 749: '清除所有存档？',
    758: '选择关卡', 763: '玩家', 768: '暂停', 777: '高分榜', 787: '新游戏',
    788: '试玩次数已用完。|请购买完整版！', 794: '设置',
    795: '试玩时间已到。|请购买完整版！', 805: '退出？', 810: '获取完整版：|%0s',
    811: '退出', 839: '游戏结束',
}
MSGS = [  # script cmd 3 messages n = 3..20 (indices 258..275); n = 1, 2 are 256, 257 above
    ('Find the way out!', '找到出路！'), ('Watch out for\nthe guards.', '小心\n守卫。'),
    ('Press 5 to act.', '按 5 键行动。'), ('Collect the items!', '收集物品！'),
    ('Catch them all!', '全部抓住！'), ('Hurry up!', '快点！'), ('Follow me!', '跟我来！'),
    ('Well done!', '干得好！'), ('The ice is thin here.', '这里的冰很薄。'),
    ('Jump over the gap.', '跳过缺口。'), ('Beat the boss!', '打败头目！'),
    ('Keep away from\nthe hot rocks.', '远离\n热岩石。'), ('Race to the finish!', '冲向终点！'),
    ('Aim and throw!', '瞄准并投掷！'), ('The path is blocked.', '路被堵住了。'),
    ('Something is coming...', '有东西来了……'), ('We made it!', '我们成功了！'),
    ("Let's go home.", '我们回家吧。'),
]


def strings(table, lang):
    t = dict(table)
    for name, brief, en_n, en_b, zh_n, zh_b in LEVELS:
        t[name], t[brief] = (en_n, en_b) if lang == 'en' else (zh_n, zh_b)
    for i, (en, zh) in enumerate(MSGS):
        t[258 + i] = en if lang == 'en' else zh
    assert 32767 not in t
    lines = ['%d=%s' % (k, t[k].replace('\n', '\\n')) for k in sorted(t)]
    return ('\n'.join(lines) + '\n').encode('utf-8')


# ---------------------------------------------------------------- main
def main():
    # strings
    put('/r/locales.txt', 'en=English\nzh=简体中文\n'.encode('utf-8'))
    put('/r/en.txt', strings(EN, 'en'))
    put('/r/zh.txt', strings(ZH, 'zh'))

    # images
    for i, (rid, (w, h)) in enumerate(sorted(IMAGES.items())):
        res(rid, box(w, h, colour(i + 7, s=0.5)))
    res(33554781, soft_keys())
    res(33555010, font_sheet())
    res(0x030001C9, font_data())

    # tilesets: 4 x 8 tiles 24x24, image ids 0x02000400 + 8 * set + k
    for t, aid in enumerate((623116621, 623116619, 623116622, 623116620)):
        ids = [0x02000400 + 8 * t + k for k in range(8)]
        for k, rid in enumerate(ids):
            res(rid, box(24, 24, colour(8 * t + k + 3, s=0.45, v=0.85)))
        res(aid, ints(ids))
    res(623116617, b'')   # preload list: empty

    # animation pack
    for s in range(NSEC):
        res(50332490 + s, section(s))
    res(50332489, pack_header())
    for cid, (w, h, col, hollow) in cells.items():
        res(0x22090374 + cid, box(w, h, col, hollow=hollow))

    # sounds
    tracks = {184549920: [60, 64, 67, 72], 184550086: [67, 65, 64, 62, 60], 184549718: [60, 62, 64, 65],
              184550042: [57, 60, 64, 60], 184549753: [62, 66, 69, 66], 184549828: [64, 67, 71, 67]}
    for rid, notes in tracks.items():
        res(rid, midi(notes))
    put('/sound1.mid', midi([72, 76, 79, 84]))

    # jar root files
    put('/migAbout.txt', 'Ice 3#Version 1.0#Placeholder data#Thanks for playing!'.encode('utf-8'))
    for name, (w, h), col in [('cmcc', (120, 60), 0x0060c0), ('splash_cn', (240, 320), 0x80c0ff),
                              ('moreGame', (160, 100), 0x40a040), ('gameLogo', (160, 60), 0xc0e0ff),
                              ('soundAsk', (240, 24), 0x604080), ('bg', (240, 320), 0x203040),
                              ('logo51', (40, 40), 0xff8040), ('logo52', (40, 40), 0xff4080),
                              ('logoo', (60, 30), 0x80ff80)]:
        put('/%s.png' % name, box(w, h, col))
    for i in range(6):
        put('/logo%d.png' % i, box(40, 40, colour(30 + i)))
    put('/star.png', png(24, 12, lambda x, y: rgb(0xffd000 if x < 12 else 0x606060)
                         if abs(x % 12 - 5.5) + abs(y - 5.5) < 7 else (0, 0, 0, 0)))


if __name__ == '__main__':
    main()
