/*
 * A two-column table model: column 0 gives a stop's time as HH:mm and column 1 gives its area
 * name. updateContext swaps the list but fires no change event, so the table shows new rows only
 * once it is repainted or told of the change.
 */
package no.syvelor.client.gui;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

import no.syvelor.client.entities.TripStopInformation;

/**
 * The next port calls: the time of each call and the stop's name.
 */
public class TimeTableTableModel extends AbstractTableModel
{

    private ArrayList<TripStopInformation> stops = new ArrayList<>();
    /**
     * Formats in the JVM's default time zone.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public void updateContext(ArrayList<TripStopInformation> stops)
    {
        this.stops = stops;
    }

    @Override
    public int getRowCount()
    {
        return stops.size();
    }

    @Override
    public int getColumnCount()
    {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        TripStopInformation stop = stops.get(rowIndex);
        if (columnIndex == 1)
        {
            return stop.getAreaName();
        }
        // An estimated time takes precedence over the scheduled one. If both are null, unboxing in
        // new Date throws NullPointerException.
        Long time;
        if (stop.getIndex() == 0)
        {
            //The first stop of a trip has no arrival, show its departure
            time = stop.getEstimatedDeparture() != null ? stop.getEstimatedDeparture() : stop.getScheduledDeparture();
        }
        else
        {
            time = stop.getEstimatedArrival() != null ? stop.getEstimatedArrival() : stop.getScheduledArrival();
        }
        return timeFormat.format(new Date(time));
    }
}
