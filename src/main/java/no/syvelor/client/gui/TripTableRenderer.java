/*
 * Lets DefaultTableCellRenderer set the cell's text, then replaces the font and colours with the
 * frame's, the same for every cell.
 */
package no.syvelor.client.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the port-call table in the frame's table font and colours.
 */
public class TripTableRenderer extends DefaultTableCellRenderer
{

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Sets the text and the selection colours, which the lines below then replace, so selected
        // rows look like the others.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Read on every call, so a changed tableFont shows at the next repaint.
        setFont(PublicationsFrame.getInstance().tableFont);
        if (PublicationsFrame.DARK_MODE)
        {
            setForeground(Color.WHITE);
            setBackground(Color.BLACK);
        }
        else
        {
            setForeground(new Color(24, 28, 86));
            setBackground(Color.WHITE);
        }
        return this;
    }
}
