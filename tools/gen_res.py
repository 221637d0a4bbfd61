#!/usr/bin/env python3
"""Writes placeholder game data (flat-colour PNGs, sprites, maps, sounds) to src/main/resources/res/."""
import os, struct, zlib
D = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'res')
os.makedirs(D, exist_ok=True)
def out(n, b):
    with open(os.path.join(D, n), 'wb') as f: f.write(b)
def ch(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
def png(n, w, h, c):
    raw = (b'\0' + bytes(c) * w) * h
    out(n, b'\x89PNG\r\n\x1a\n' + ch(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
        + ch(b'IDAT', zlib.compress(raw, 9)) + ch(b'IEND', b''))
def spr(n, w, h, at, acts, c0=None, c1=None, an=()):
    dx, dy = {'c': (-w // 2, -h // 2), 'b': (-w // 2, -h), 'l': (0, -h), 'o': (0, 0)}[at]
    c0 = c0 or (dx, dy, w, h); an = list(an) + [(0, 0)] * (3 - len(an))
    f = struct.pack('>bbbbbbb', 1, 2, 3, 0, dx, dy, 0) + struct.pack('>8b', *c0, *(c1 or c0)) + struct.pack('>6b', *sum(an, ()))
    nf = sum(a[0] for a in acts)
    b = b'P' + struct.pack('>hhhbbh', 1, 0, 0, w, h, nf) + f * nf + struct.pack('>h', len(acts))
    i = 0
    for k, t in acts: b += struct.pack('>bb', k, t) + bytes(range(i, i + k)); i += k
    out('_' + n + '.sprite', b)
U = [(k, 2 * d) for k in (2, 1, 1, 1, 1, 1, 3, 3) for d in (0, 1)]
for n, w, h, at, acts, c0, c1, an, col in [
        ('player', 16, 32, 'c', U, (-7, -16, 14, 32), (8, -12, 24, 16), [(0, -4), (10, -6), (8, -4)], (40, 120, 255)),
        ('machine2', 24, 40, 'c', U, 0, (12, -10, 16, 16), [(0, 0), (14, -8), (12, 0)], (220, 40, 40)),
        ('machine24', 24, 24, 'b', [(1, 0)] * 4, 0, 0, [(0, -16)] * 2, (200, 100, 0)),
        ('machine27', 24, 24, 'b', [(2, 0), (2, 2)], 0, 0, (), (180, 0, 180)),
        ('boss2', 64, 120, 'b', [(2, 0)], 0, 0, [(0, -60)], (140, 0, 0)),
        ('item5', 24, 24, 'l', [(1, 0)], 0, 0, (), (150, 90, 40)),
        ('item4', 24, 48, 'b', [(1, 0)] * 4, 0, 0, (), (0, 160, 160)),
        ('item7', 12, 12, 'b', [(1, 0)], 0, 0, (), (255, 220, 0)),
        ('bullet0', 8, 4, 'c', [(1, 0), (1, 2)], 0, 0, (), (255, 255, 120)),
        ('bullet12', 6, 6, 'c', [(1, 0)], 0, 0, (), (255, 80, 200)),
        ('bullet24', 16, 16, 'c', [(1, 0)], 0, 0, (), 0),
        ('blast0', 16, 16, 'c', [(4, 0)], 0, 0, (), (255, 160, 0)),
        ('blast1', 24, 24, 'c', [(4, 0)], 0, 0, (), (255, 100, 50)),
        ('blast2', 16, 16, 'c', [(4, 0)], 0, 0, (), (255, 230, 150)),
        ('frame', 8, 8, 'o', [(1, 0)], 0, 0, (), 0)]:
    spr(n, w, h, at, acts, c0, c1, an)
    if col: png(n + '.png', w, h, col)
for n, w, h, col in [('ui', 34, 28, (90, 90, 110)), ('ui3', 40, 16, (60, 60, 160)), ('ok', 24, 12, (0, 170, 0)),
                     ('cancel', 24, 12, (200, 0, 0)), ('menu', 176, 170, (30, 60, 90)), ('last', 176, 80, (70, 40, 20)),
                     ('menuarr', 8, 8, (255, 255, 0)), ('backmap0', 176, 220, (10, 20, 60)),
                     ('1', 24, 24, (120, 70, 30)), ('2', 24, 24, (128, 128, 128)), ('3', 24, 24, (40, 160, 40))] + \
        [('numnormal%d' % i, 6, 8, (255, 255 - 15 * i, 15 * i)) for i in range(11)]:
    png(n + '.png', w, h, col)
def mp(s, w, plat, mk, wall=0):
    t = [[0] * w for _ in range(12)]; k = [[0] * w for _ in range(12)]
    def put(r, c, a, b): t[r][c] = a; k[r][c] = b
    for c in range(w): put(0, c, 2, 7); put(10, c, 1, 2); put(11, c, 1, 2)
    for r in range(12): put(r, 0, 2, 7); put(r, w - 1, 2, 7)
    for r in range(1, 10) if wall else (): put(r, 2, 2, 7)
    for r, a, b in plat:
        for c in range(a, b + 1): put(r, c, 3, 1)
    for r, c, v in mk: put(r, c, v, 2 if v == 29 else 0)
    out('map%d.map' % s, struct.pack('>hhb', w, 12, 0) + bytes(sum(t, [])) + bytes(sum(k, [])))
for s in range(4):
    mp(s, 40, [(7, 6, 9), (7, 18, 22)], [(9, 1, 47), (9, 12, 18), (9, 26, 18), (6, 20, 23), (9, 16, 29),
                                          (9, 31, 27), (9, 37, 48)], s == 0)
mp(4, 20, [(7, 3, 6)], [(9, 1, 47), (9, 18, 48)])
mp(22, 12, [], [(9, 1, 47), (9, 10, 48)])
for i, p in ((1, 8), (2, 5)):  # 0.1 s square-wave beep, 8 kHz mono 8-bit PCM
    d = bytes(200 if j // p % 2 else 56 for j in range(800))
    out('%d.wav' % i, struct.pack('<4sI4s4sIHHIIHH4sI', b'RIFF', 36 + len(d), b'WAVE', b'fmt ', 16, 1, 1, 8000, 8000, 1, 8, b'data', len(d)) + d)
