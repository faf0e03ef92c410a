/*
 * Paints the shadow as shadowSize nested one-pixel outlines inside the border area, from
 * shadowOpacity at the inner ring down to a fraction of it at the outer edge, and can then fill
 * the area inside the rings with the component's background. The insets reserve shadowSize pixels
 * on every side, so the content is laid out inside the rings. The setters only change fields that
 * the next paint reads.
 */
package no.syvelor.client.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * A border that paints a soft shadow around the component, and can fill the area inside it with the
 * component's background.
 */
public class DropShadowBorder implements Border
{

    private Color shadowColor = Color.BLACK;
    private int shadowSize = 5;
    private float shadowOpacity = 0.5f;
    private boolean fillContentArea = false;

    public void setShadowColor(Color shadowColor)
    {
        this.shadowColor = shadowColor;
    }

    public void setShadowSize(int shadowSize)
    {
        this.shadowSize = shadowSize;
    }

    public void setShadowOpacity(float shadowOpacity)
    {
        this.shadowOpacity = shadowOpacity;
    }

    public void setFillContentArea(boolean fillContentArea)
    {
        this.fillContentArea = fillContentArea;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        // A copy of the Graphics, so the colour changes stay off the caller's Graphics; it is
        // disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        //From the content outwards, each ring of the shadow fainter than the one inside it
        for (int i = 0; i < shadowSize; i++)
        {
            // With shadowSize 5 and opacity 0.5, the ring at i=0 gets 0.5 (alpha 128) and the ring
            // at i=4 gets 0.1 (alpha 26). A size of 0 skips the loop, so there is no division by
            // zero. An opacity above 1 gives an alpha over 255, which Color rejects.
            float alpha = shadowOpacity * (shadowSize - i) / shadowSize;
            g2.setColor(new Color(shadowColor.getRed(), shadowColor.getGreen(), shadowColor.getBlue(), Math.round(255 * alpha)));
            // Ring 0 sits next to the content and the last ring sits at the outer edge; drawRect
            // covers width+1 pixels, hence the -1.
            int inset = shadowSize - 1 - i;
            g2.drawRect(x + inset, y + inset, width - 2 * inset - 1, height - 2 * inset - 1);
        }
        if (fillContentArea)
        {
            g2.setColor(c.getBackground());
            g2.fillRect(x + shadowSize, y + shadowSize, width - 2 * shadowSize, height - 2 * shadowSize);
        }
        g2.dispose();
    }

    @Override
    public Insets getBorderInsets(Component c)
    {
        return new Insets(shadowSize, shadowSize, shadowSize, shadowSize);
    }

    @Override
    public boolean isBorderOpaque()
    {
        // The shadow is translucent, so Swing has to paint whatever lies behind it.
        return false;
    }
}
