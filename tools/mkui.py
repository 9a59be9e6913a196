#!/usr/bin/env python3
"""Writes the UI placeholders MenuScreen loads: src/main/resources/bin/ui.bin (pictures) and
src/main/resources/bin/uidata_n73.bin (sprites and frames). Plain coloured panels, no real art."""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'bin')


def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = (b'\0' + bytes(rgb) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


# image id: width, height, colour; 0 the highlight bar, 9 the title picture
IMAGES = {0: (110, 24, (200, 140, 40)), 9: (176, 220, (90, 30, 30))}

# sprites: image, source x, y, w, h, transform; a marker: -1, 0, 0, 0, w, h
HIGHLIGHT = 0
SPRITES = [(0, 0, 0, 110, 24, 0)]


def marker(w, h):
    SPRITES.append((-1, 0, 0, 0, w, h))
    return len(SPRITES) - 1


PANEL, ROW = marker(120, 100), marker(110, 24)
BIG, LINE, NAME = marker(168, 200), marker(150, 16), marker(150, 20)
POPUP, INFO = marker(90, 96), marker(150, 100)
SELL, SELL_LINE = marker(120, 50), marker(110, 20)
MAIN, MAIN_ROW = marker(120, 110), marker(110, 22)
TEXT, TAB, DESC = marker(156, 96), marker(140, 24), marker(156, 80)


def menu(panel, chosen):
    """A panel with three rows and the highlight on the chosen one."""
    return [(panel, 0, 0)] + [(ROW, 0, 30 * i - 30) for i in range(3)] + [(HIGHLIGHT, 0, 30 * chosen - 30)]


# frameTable[id][state][frame]: (sprite, dx, dy) from the screen centre 88, 110
FRAMES = [
    [],
    [[], [[(SELL, 0, 0), (SELL_LINE, 0, -2)]]],
    [
        [[(BIG, 0, 0)] + [(LINE, 0, -50 + 20 * i) for i in range(7)] + [(NAME, 0, -82)]],  # 104
        [],
        [[(BIG, 0, 0), (TEXT, 0, -42), (TAB, 0, -70), (TAB, 0, -42), (TAB, 0, -14), (DESC, 0, 58)]],  # 105
        [],
        [menu(POPUP, i) for i in range(3)],  # 104 choice popup
        [[(INFO, 0, 0)]],  # 104 info and results
        [],
        [[(MAIN, 0, 0)] + [(MAIN_ROW, 0, -36 + 24 * i) for i in range(4)]],  # 110
        [menu(PANEL, i) for i in range(3)],  # 101
    ],
]


def shorts(values):
    return struct.pack('>%dh' % len(values), *values)


def listed(values):
    return shorts([len(values)] + list(values))


def main():
    os.makedirs(OUT, exist_ok=True)
    with open(os.path.join(OUT, 'ui.bin'), 'wb') as f:
        f.write(shorts([15, len(IMAGES)]))
        for i, (w, h, rgb) in sorted(IMAGES.items()):
            data = png(w, h, rgb)
            f.write(shorts([i]) + struct.pack('>i', len(data)) + data)
    with open(os.path.join(OUT, 'uidata_n73.bin'), 'wb') as f:
        f.write(shorts([len(SPRITES)]) + b''.join(listed(s) for s in SPRITES))
        f.write(shorts([len(FRAMES)]))
        for states in FRAMES:
            f.write(shorts([len(states)]))
            for frames in states:
                f.write(shorts([len(frames)]))
                for frame in frames:
                    f.write(listed([v for sprite in frame for v in sprite]))


main()
