import javax.microedition.lcdui.Graphics;

// An effect an actor shows for a while: the hit streak's mark that PlayerCharacter.attackTargets spawns.
public final class Effect {

    private final int x;
    private final int y;
    private final int step;
    private final int frames;
    private int frame;

    Effect(short id, short soundId, int x, int y, int width, int height, int step, int frames) {
        this.x = x;
        this.y = y;
        this.step = step;
        this.frames = frames;
    }

    // Draws the streak's hit count where it was spawned; true once its frames have run out.
    boolean render(Graphics g, int ownerX, int ownerY, boolean flipped) {
        // Advances by step on each draw, so the effect lasts frames / step draws.
        frame += step;
        g.setColor(0xffcc00);
        // The count is read when drawn, not when spawned. Anchor 20 is TOP|LEFT.
        g.drawString("\u8fde\u51fb " + PlayerCharacter.pendingKills, x - GameWorld.cameraX, y - GameWorld.cameraY + 14, 20);
        return frame >= frames;
    }
}
