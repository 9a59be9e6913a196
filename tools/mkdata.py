#!/usr/bin/env python3
"""Writes the plain level and animation data: src/main/resources/bin/level.bin and anim.bin."""
import os, struct

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources', 'bin')
STAND = (-6, -28, 6, 0)
CROUCH = (-6, -16, 6, 0)
HANG = (-12, 2, 0, 30)
ONTOP = (1, -28, 13, 0)
ROPE = (-6, -4, 6, 24)
LADDER = (-6, 0, 6, 28)
NONE = (0, 0, 0, 0)


def action(frames, dur, box=STAND, vel=(0, 0, 0, 0), hit=None, hit_frame=1):
    """frames of one action; hit = (attack box, damage, victim's action, pause frames, slide)."""
    out = []
    for f in range(frames):
        if hit and f == hit_frame:
            out.append((dur, box, hit[0], (hit[1], hit[2], hit[3], 1, hit[4])))
        else:
            out.append((dur, box, NONE, (0, 0, 0, 0, 0)))
    return vel, out


SWORD = ((2, -24, 24, -8), 10, 2, 0, 0)
player = {
    0: action(1, 4), 1: action(2, 4), 2: action(2, 2, vel=(2, 0, 0, 0)), 3: action(2, 2, vel=(4, 0, 0, 0)),
    4: action(2, 2, vel=(1, 0, 0, 0)), 5: action(1, 4, CROUCH), 6: action(4, 1, CROUCH, (5, 0, 0, 0)),
    7: action(2, 2, CROUCH, (1, 0, 0, 0)), 8: action(3, 1, CROUCH, hit=((0, -14, 22, -4), 10, 2, 0, 0)),
    9: action(2, 2, CROUCH), 10: action(2, 2, vel=(-2, 0, 0, 0)), 11: action(3, 2), 12: action(1, 4, (-14, -6, 14, 0)),
    13: action(1, 1), 14: action(3, 1, vel=(0, -9, 0, 1)), 15: action(2, 2, vel=(0, 1, 0, 1)),
    16: action(1, 1, vel=(4, 0, 0, 0)), 17: action(3, 1, vel=(4, -9, 0, 1)), 18: action(2, 2, vel=(4, 1, 0, 1)),
    19: action(2, 2, vel=(0, 1, 0, 1)), 20: action(2, 2, vel=(0, 2, 0, 1)), 21: action(1, 1), 22: action(1, 1, vel=(2, 0, 0, 0)),
    23: action(3, 1, vel=(2, 0, 0, 0), hit=SWORD), 24: action(3, 1, hit=SWORD),
    25: action(4, 1, hit=((0, -28, 30, 0), 14, 2, 2, 0), hit_frame=2), 26: action(4, 1, hit=((0, -28, 30, 0), 15, 2, 2, 0)),
    27: action(3, 1, hit=((2, -24, 24, -8), 13, 2, 0, 0)), 28: action(3, 2, ONTOP), 29: action(3, 2, HANG),
    30: action(1, 4, HANG), 31: action(1, 4, HANG), 32: action(1, 4, HANG), 33: action(2, 2, HANG),
    34: action(3, 2, ONTOP), 35: action(1, 4), 36: action(1, 4), 37: action(1, 4), 38: action(1, 4),
    39: action(2, 2, vel=(2, 0, 0, 0)), 40: action(3, 1, hit=SWORD), 41: action(3, 1, hit=SWORD),
    42: action(3, 1, hit=((2, -24, 26, -8), 13, 2, 0, 0)), 43: action(1, 4), 44: action(2, 2),
    45: action(3, 1, hit=((0, -10, 20, 0), 10, 2, 0, 0)), 46: action(1, 4),
    47: action(1, 4, ROPE), 48: action(2, 2, ROPE), 49: action(2, 2, ROPE), 50: action(2, 2, ROPE), 51: action(2, 2, ROPE),
    52: action(1, 4), 53: action(1, 4), 54: action(2, 2, vel=(1, 0, 0, 0)), 55: action(2, 2, vel=(-1, 0, 0, 0)),
    56: action(3, 2, ONTOP), 57: action(2, 2, LADDER), 58: action(2, 1), 59: action(3, 1), 60: action(3, 1, LADDER, hit=SWORD),
    61: action(3, 1, hit=SWORD), 62: action(3, 1, hit=SWORD), 63: action(3, 1, hit=SWORD),
    64: action(1, 2, LADDER, (0, 4, 0, 0)), 65: action(2, 2, LADDER, (2, -2, 0, 1)), 66: action(1, 2, LADDER),
    67: action(1, 4), 68: action(2, 2, vel=(2, 0, 0, 0)), 69: action(1, 4), 70: action(1, 4), 71: action(2, 2),
    72: action(2, 2), 73: action(1, 4), 74: action(1, 4), 75: action(2, 2, vel=(2, 0, 0, 0)), 76: action(2, 2),
    77: action(1, 4), 78: action(4, 1), 79: action(4, 1, hit=((0, -28, 28, 0), 14, 2, 2, 0), hit_frame=2),
}
ENEMY = (-8, -28, 8, 0)
enemy = {0: action(1, 4, ENEMY), 1: action(2, 4, ENEMY, (1, 0, 0, 0)), 2: action(2, 3, ENEMY),
         3: action(3, 4, ENEMY, hit=((0, -24, 22, -6), 0, 10, 1, 0)), 4: action(3, 4, ENEMY)}
animations = [(0x3060ff, player), (0xd02020, enemy), (0x996633, {0: action(1, 4, (-12, -24, 12, 0))}),
              (0xffdd00, {0: action(1, 4, (-4, -8, 4, 0))}), (0x30b030, {0: action(1, 4)})]


def write_animations():
    b = struct.pack('>h', len(animations))
    for color, actions in animations:
        b += struct.pack('>ihh', color, len(actions), sum(len(actions[a][1]) for a in range(len(actions))))
        for a in range(len(actions)):
            vel, frames = actions[a]
            b += struct.pack('>h5b', len(frames), vel[0], vel[1], vel[2], vel[3], 0)
            for dur, box, attack, hit in frames:
                b += struct.pack('>b8h5b', dur, *(box + attack + hit))
    open(os.path.join(OUT, 'anim.bin'), 'wb').write(b)


COLS, ROWS = 136, 16
SLOPE_RIGHT = 0x80


def write_level():
    t = [[0] * COLS for _ in range(ROWS)]
    for c in range(COLS):
        for r in range(12, ROWS):
            t[r][c] = 10
    for r in range(ROWS):
        t[r][0] = t[r][COLS - 1] = 10
    t[11][8:11] = [6 | SLOPE_RIGHT, 5 | SLOPE_RIGHT, 4 | SLOPE_RIGHT]   # slope up
    t[11][11:14] = [7, 7, 7]                                           # slope tops
    t[11][14:17] = [4, 5, 6]                                           # slope down
    for c in range(20, 23):                                            # wall with a ledge to hang from
        t[9][c], t[10][c], t[11][c] = 10, 10, 10
    t[9][20] = 11                                                      # left only: beside the ladder, its drop point would take the ledge's
    for r in range(9, 12):                                             # ladder down from the wall's top
        t[r][23] = 2
    t[11][31] = t[11][43] = 1                                          # the enemy stays between these
    t[12][46] = t[12][47] = 14                                         # spikes
    for c in range(50, 56):                                            # pool
        t[12][c] = t[13][c] = 0
    t[12][56:59] = [9 | SLOPE_RIGHT, 8 | SLOPE_RIGHT, 7]              # ramp out of the pool
    t[5][93] = 10                                                      # the rope hangs from here
    tiles = bytes(v & 0xff for row in t for v in row)

    # class, -, flags, state, -, group, -, action, x, y, box l, t, r, b, extra
    def rec(cls, x, y, box=(0, 0, 0, 0), group=-1, extra=0):
        return [cls, 0, 8, 0, 0, group, 0, 0, x, y] + list(box) + [extra]
    records = [rec(0, 40, 191), rec(2, 37 * 16, 191), rec(3, 960, 136, (960, 136, 1040, 140)),
               rec(4, 1250, 124, (1246, 124, 1254, 132)), rec(5, 800, 192, (800, 192, 896, 224)),
               rec(6, 1500, 96, (1496, 96, 1504, 172)), rec(7, 1700, 191), rec(8, 1800, 191, group=0),
               rec(9, 1872, 150, (1856, 150, 1888, 192), extra=0), rec(10, 1952, 191), rec(1, 0, 0)]
    b = struct.pack('>hh', COLS, ROWS) + tiles + struct.pack('>hh', len(records), 15)
    for r in records:
        b += struct.pack('>15h', *r)

    def key(frame, act, x, y, flags):
        return struct.pack('>hbbhhb', frame, act, 0, x, y, flags)
    tracks = [(10, key(0, 1, 0, 0, 0) + key(30, 2, 0, 0, 0) + key(31, 0, 0, 0, 8)),
              (9, key(0, 0, 1952, 191, 1) + key(30, 0, 1880, 191, 1) + key(31, 0, 1880, 191, 9))]
    b += struct.pack('>hh', 1, len(tracks))
    for actor, data in tracks:
        b += struct.pack('>hh', actor, len(data)) + data
    open(os.path.join(OUT, 'level.bin'), 'wb').write(b)


write_animations()
write_level()
