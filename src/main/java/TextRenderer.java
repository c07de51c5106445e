import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Draws the game's texts with the MIDP font nearest the size asked for, in a colour per style:
// 2 the selected row's yellow, any other style white.
class TextRenderer
{
    static Font fontFor(int size)
    {
        int[] sizes = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };
        Font best = null;
        for (int i = 0; i < sizes.length; i++)
        {
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, sizes[i]);
            if ((best == null) || (Math.abs(font.getHeight() - size) < Math.abs(best.getHeight() - size))) {
                best = font;
            }
        }
        return best;
    }

    public static void drawText(Graphics g, String text, int x, int y, int anchor, int size, int style)
    {
        g.setFont(fontFor(size));
        if (style == 2) {
            g.setColor(255, 242, 0);
        }
        else {
            g.setColor(255, 255, 255);
        }
        g.drawString(text, x, y, anchor);
    }

    public static int textWidth(String text, int size)
    {
        return fontFor(size).stringWidth(text);
    }
}
