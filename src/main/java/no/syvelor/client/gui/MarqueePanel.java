/*
 * Scrolls a row of labels, one per ticker message, across the panel on a Swing Timer. Each tick
 * moves the inner line panel left by scrollAmount pixels and sends it back to the right edge once
 * it has fully left. setMessages builds the labels and stores each one on its message. setFontSize
 * and scroll read them back through getComponent. When another message's label crosses the right
 * edge, the frame singleton is told to change the ticker image. Nothing moves until
 * startScrolling.
 */
package no.syvelor.client.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The ticker: its messages on one line that scrolls to the left, and comes in again from the right
 * when it has scrolled out.
 */
public class MarqueePanel extends JPanel
{

    private final JPanel line;
    private final Timer timer;
    private ArrayList<TickerMessage> messages = new ArrayList<>();
    private TickerMessage shownMessage;
    private int scrollAmount = 1;
    private int fontSize = 16;

    public MarqueePanel()
    {
        // No layout manager, so the positions set by setBounds and setLocation on the line are not
        // overwritten.
        setLayout(null);
        setBackground(Color.WHITE);
        line = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        line.setOpaque(false);
        add(line);
        // Fires every 20 ms by default, on the event thread, but is not started here.
        timer = new Timer(20, e -> scroll());
    }

    public void setMessages(ArrayList<TickerMessage> messages)
    {
        this.messages = messages;
        // Cleared so that the first message entering after a reset fires a change.
        shownMessage = null;
        line.removeAll();
        for (TickerMessage message : messages)
        {
            // With title "Ferry" and text "Late" the label reads "Ferry: Late"; a null text shows
            // the title alone.
            String text = message.getText() == null ? message.getTitle() : message.getTitle() + ": " + message.getText();
            JLabel label = new JLabel(text);
            label.setForeground(PublicationsFrame.DARK_MODE ? Color.WHITE : new Color(24, 28, 86));
            message.setComponent(label);
            line.add(label);
        }
        // Applies the current font and gap to the new labels and resizes the line to fit them.
        setFontSize(fontSize);
    }

    /**
     * Sets the font size of the line in pixels.
     */
    public void setFontSize(int fontSize)
    {
        this.fontSize = fontSize;
        for (TickerMessage message : messages)
        {
            JLabel label = message.getComponent();
            label.setFont(label.getFont().deriveFont((float) fontSize));
            //The gap between two messages
            label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3 * fontSize));
        }
        Dimension size = line.getPreferredSize();
        // Keeps the current x, so resizing does not jump the scroll, and centres the line
        // vertically; scroll re-centres it on every tick.
        line.setBounds(line.getX(), (getHeight() - size.height) / 2, size.width, size.height);
        // Places the labels now, so their x positions are valid for scroll.
        line.doLayout();
    }

    /**
     * The delay in milliseconds between ticks, so a larger value scrolls slower.
     */
    public void setScrollFrequency(int scrollFrequency)
    {
        timer.setDelay(scrollFrequency);
    }

    public void setScrollAmount(int scrollAmount)
    {
        this.scrollAmount = scrollAmount;
    }

    public void setPreferredWidth(int width)
    {
        setPreferredSize(new Dimension(width, getPreferredSize().height));
    }

    public void startScrolling()
    {
        timer.start();
    }

    public void stopScrolling()
    {
        timer.stop();
    }

    /**
     * Moves the line scrollAmount pixels to the left, and tells the frame when a message comes into view.
     */
    private void scroll()
    {
        int x = line.getX() - scrollAmount;
        if (x + line.getWidth() < 0)
        {
            x = getWidth();
        }
        line.setLocation(x, (getHeight() - line.getHeight()) / 2);

        TickerMessage entered = null;
        for (TickerMessage message : messages)
        {
            // Label x is relative to the line. With labels at 0 and 300, x=600 and a panel 800
            // wide, only the first one qualifies (600 against 900). The last qualifying message in
            // list order wins.
            if (x + message.getComponent().getX() < getWidth())
            {
                entered = message;
            }
        }
        // Fires once per message entering. Just after a wrap no label qualifies, so shownMessage
        // stays as it was.
        if (entered != null && entered != shownMessage)
        {
            shownMessage = entered;
            PublicationsFrame.getInstance().fireTickerImageChange(entered);
        }
    }
}
