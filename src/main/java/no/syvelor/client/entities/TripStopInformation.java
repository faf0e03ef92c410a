/*
 * Holds the state of one stop within a trip: the area name, estimated, scheduled and actual
 * arrival and departure times, progress flags, delays, passenger, car and crew counts, a remark
 * and a cancellation code. The class has no logic of its own beyond plain getters and setters,
 * apart from getStopReasonAsString, which turns the numeric cancellation code into display text.
 * Stops link back to their owning trip through setTrip, and the constructor fixes each stop's
 * position with an index that no setter can change.
 */
package no.syvelor.client.entities;

public class TripStopInformation
{
    private String areaName;
    /**
     * Estimated and actual times are boxed Long fields that start null, so their getters return
     * null until a setter stores a value.
     */
    private Long estimatedArrival;
    /**
     * Scheduled times are also boxed, but their getters return a primitive long, which changes
     * what happens when they are unset; see getScheduledArrival.
     */
    private Long scheduledArrival;
    private Long actualArrival;
    private Long estimatedDeparture;
    private Long scheduledDeparture;
    private Long actualDeparture;
    
    private boolean hasArrived;
    private boolean hasLeft;
    private boolean passed;
    private int delayArrival;
    private int delayDeparture;
    
    /**
     * These counts start at -1 rather than 0, so a count that was never set can be told apart from
     * a recorded zero; cancelledReason shares the same -1 start.
     */
    private int numberOfPassengersOnBoardToBay = -1;
    private int numberOfCarsLeftAtBay = -1;
    private int numberOfCrew = -1;
    private int cancelledReason = -1;
    private int numberOfCarsOnboard = -1;
    /**
     * Holds the text NA until setArrivalDelayReason replaces it.
     */
    private String arrivalDelayReason = "NA";
    
    /**
     * Set only by the constructor, with no setter.
     */
    private int index;
    private boolean departureGenerated;
    
    private String remark;
    private boolean cancelled;
    
    /**
     * Codes that can be stored in cancelledReason; getStopReasonAsString is the only code here
     * that compares against them.
     */
    private final static int CANCEL_REASON_WEATHER_CONDITIONS = 0;
    private final static int CANCEL_REASON_TECHNICAL_ERROR = 1;
    private final static int CANCEL_REASON_AMBULANCE_TRANSPORT = 2;
    private final static int CANCEL_REASON_ALTERNATIVE_ROUTE = 3;
    private final static int CANCEL_REASON_INTERNAL_ERROR = 4;
    private final static int CANCEL_REASON_TRIP_FINISHED = 5;
    private final static int CANCEL_REASON_ALTERNATIVE_ROUTE_TROMS_FERRY = 6;
    
    private final static int CANCEL_REASON_ICEING_CONDITIONS_TROMS_HSV = 7;
    private final static int CANCEL_REASON_ALTERNATIVE_ROUTE_TROMS_HSV = 8;

    private boolean signalArrival;
    private boolean signalDeparture;
    
    private long timeOfRegistration;

    /**
     * Back-reference to the owning trip; the constructor leaves it null, so getTrip returns null
     * until setTrip is called.
     */
    private TripInformation trip;

    /**
     * Only the area name and index come from the caller. The remark starts as an empty string, so
     * getRemark returns non-null text until setRemark changes it, and timeOfRegistration starts at
     * -1; the false assignments repeat Java's field defaults.
     */
    public TripStopInformation(String areaName, int index)
    {
        cancelled = false;
        this.areaName = areaName;
        hasArrived = false;
        hasLeft = false;
        departureGenerated = false;
        timeOfRegistration = -1;
        
        this.index = index;
        
        remark = "";
        
        signalArrival = false;
        signalDeparture = false;
    }
    
    @Override
    public String toString()
    {
        // String conversion of a stop yields only its area name, so two stops in the same area
        // print the same.
        return areaName;
    }
    
    public void setTrip(TripInformation trip)
    {
        this.trip = trip;
    }
    
    public TripInformation getTrip()
    {
        return trip;
    }
    
    /**
     * Compares cancelledReason against the constants one at a time and returns the first match.
     * Codes 3, 6 and 8 all give Alternative route, and any other value, including 4, 5 and the
     * default -1, gives Unknown; for example, a reason of 7 returns Iceing conditions.
     */
    public String getStopReasonAsString()
    {
        if(cancelledReason == CANCEL_REASON_WEATHER_CONDITIONS)
        {
            return "Weather conditions";
        }
        else if(cancelledReason == CANCEL_REASON_TECHNICAL_ERROR)
        {
            return "Technical error";
        }
        else if(cancelledReason == CANCEL_REASON_ICEING_CONDITIONS_TROMS_HSV)
        {
            return "Iceing conditions";
        }
        else if(cancelledReason == CANCEL_REASON_AMBULANCE_TRANSPORT)
        {
            return "Ambulance transport";
        }
        else if(cancelledReason == CANCEL_REASON_ALTERNATIVE_ROUTE)
        {
            return "Alternative route";
        }
        else if(cancelledReason == CANCEL_REASON_ALTERNATIVE_ROUTE_TROMS_FERRY)
        {
            return "Alternative route";
        }
        else if(cancelledReason == CANCEL_REASON_ALTERNATIVE_ROUTE_TROMS_HSV)
        {
            return "Alternative route";
        }
        
        return "Unknown";
    }

    /**
     * @return the areaName
     */
    public String getAreaName()
    {
        return areaName;
    }

    /**
     * @param areaName the areaName to set
     */
    public void setAreaName(String areaName)
    {
        this.areaName = areaName;
    }

    /**
     * @return the arrival
     */
    public Long getEstimatedArrival()
    {
        return estimatedArrival;
    }

    /**
     * @param arrival the arrival to set
     */
    public void setEstimatedArrival(Long arrival)
    {
        this.estimatedArrival = arrival;
    }

    /**
     * @return the departure
     */
    public Long getEstimatedDeparture()
    {
        return estimatedDeparture;
    }

    /**
     * @param departure the departure to set
     */
    public void setDeparture(Long departure)
    {
        // Stores the estimated departure, the same field that getEstimatedDeparture reads back.
        this.estimatedDeparture = departure;
    }
    
    public boolean isHasArrived()
    {
        return hasArrived;
    }

    public void setHasArrived(boolean hasArrived)
    {
        this.hasArrived = hasArrived;
    }

    public boolean isHasLeft()
    {
        return hasLeft;
    }

    public void setHasLeft(boolean hasLeft)
    {
        this.hasLeft = hasLeft;
    }

    public void setPassed(boolean passed)
    {
        this.passed = passed;
    }
    
    public int getDelayArrival()
    {
        return delayArrival;
    }

    public void setDelayArrival(int delayArrival)
    {
        this.delayArrival = delayArrival;
    }

    public int getDelayDeparture()
    {
        return delayDeparture;
    }

    public void setDelayDeparture(int delayDeparture)
    {
        this.delayDeparture = delayDeparture;
    }

    public boolean isPassed()
    {
        return passed;
    }

    public int getNumberOfPassengersOnBoardToBay()
    {
        return numberOfPassengersOnBoardToBay;
    }

    public void setNumberOfPassengersOnBoardToBay(int numberOfPassengersOnBoardToBay)
    {
        this.numberOfPassengersOnBoardToBay = numberOfPassengersOnBoardToBay;
    }

    public int getNumberOfCarsLeftAtBay()
    {
        return numberOfCarsLeftAtBay;
    }

    public void setNumberOfCarsLeftAtBay(int numberOfCarsLeftAtBay)
    {
        this.numberOfCarsLeftAtBay = numberOfCarsLeftAtBay;
    }

    public int getIndex()
    {
        return index;
    }

    public int getNumberOfCrew()
    {
        return numberOfCrew;
    }

    public void setNumberOfCrew(int numberOfCrew)
    {
        this.numberOfCrew = numberOfCrew;
    }

    /**
     * Starts false from the constructor and changes only through setDepartureGenerated.
     */
    public boolean isDepartureGenerated()
    {
        return departureGenerated;
    }

    public void setDepartureGenerated(boolean departureGenerated)
    {
        this.departureGenerated = departureGenerated;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }

    public int getCancelledReason()
    {
        return cancelledReason;
    }

    public void setCancelledReason(int cancelledReason)
    {
        this.cancelledReason = cancelledReason;
    }

    public int getNumberOfCarsOnboard()
    {
        return numberOfCarsOnboard;
    }

    public void setNumberOfCarsOnboard(int numberOfCarsOnboard)
    {
        this.numberOfCarsOnboard = numberOfCarsOnboard;
    }

    public long getScheduledArrival()
    {
        // Unboxes the Long field, so calling this before setScheduledArrival throws
        // NullPointerException instead of returning null.
        return scheduledArrival;
    }

    public void setScheduledArrival(long scheduledArrival)
    {
        this.scheduledArrival = scheduledArrival;
    }

    public long getScheduledDeparture()
    {
        // Same unboxing as getScheduledArrival: unset means NullPointerException.
        return scheduledDeparture;
    }

    public void setScheduledDeparture(long scheduledDeparture)
    {
        this.scheduledDeparture = scheduledDeparture;
    }
    
    public long getTimeOfRegistration()
    {
		// Returns -1 until setTimeOfRegistration is called, because the constructor sets that
		// value.
		return timeOfRegistration;
	}

	public void setTimeOfRegistration(long timeOfRegistration)
	{
		this.timeOfRegistration = timeOfRegistration;
	}

	public String getArrivalDelayReason()
    {
        return arrivalDelayReason;
    }

    public void setArrivalDelayReason(String reason)
    {
        this.arrivalDelayReason = reason;
    }

    public boolean isSignalArrival()
    {
        // Both signal flags start false and change only through their setters.
        return signalArrival;
    }

    public void setSignalArrival(boolean signalArrival)
    {
        this.signalArrival = signalArrival;
    }

    public boolean isSignalDeparture()
    {
        return signalDeparture;
    }

    public void setSignalDeparture(boolean signalDeparture)
    {
        this.signalDeparture = signalDeparture;
    }

    public Long getActualDeparture()
    {
        // Returns null while unset, unlike the scheduled getters, which throw in that case.
        return actualDeparture;
    }

    public void setActualDeparture(Long actualDeparture)
    {
        this.actualDeparture = actualDeparture;
    }

    public Long getActualArrival()
    {
        return actualArrival;
    }

    public void setActualArrival(Long actualArrival)
    {
        this.actualArrival = actualArrival;
    }
}
