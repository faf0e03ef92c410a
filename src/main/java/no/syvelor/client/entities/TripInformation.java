/*
 * Describes one scheduled trip: its identifying numbers, flags for queueing, activity, finishing
 * and cancellation, and an ordered list of stops with their departure times. Derived values are
 * computed on demand from the first and last stops. The start date combines the first stop's
 * estimated departure day with the hour and minute in startHour. The display strings show the line
 * number, an HH:mm time and the first and last stops' area names. The constructor leaves the stop
 * list null, so setTripStops must run before generateStartDate, compareTo, toString or
 * toMalString.
 */
package no.syvelor.client.entities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

public class TripInformation {

	private int adminCode;

	private int runNo;

	private int lineNo;

	private int direction;

	private int tripNo;

	private String nameOfOwner;

	private String serviceName;

	private long departureTime;

	/**
	 * Not set by the constructor; stays null until setTripStops is called. It is read as ordered,
	 * with getFirst as the origin and getLast as the destination.
	 */
	private LinkedList<TripStopInformation> tripStops;

	/**
	 * Created empty in the constructor and returned live by getLoggedData, so entries added by
	 * callers land here directly.
	 */
	private HashMap<Integer, TripStopInformation> loggedData;

	private String publicLineNumber;

	private boolean finnished;

	private boolean canceledByUser;

	private String cancelReason = "";

	private boolean inQueue = false;

	private boolean active = false;

	private int inQueuBy;

	/**
	 * The default "NA" has no ':' in it, so generateStartDate fails with a parse error unless this
	 * has been set to "H:M" form first.
	 */
	private String startHour = "NA";

	private String fromTo = "NA";

	private int runBy = -1;

	private float averageSpeed = -1;

	private int distance = -1;

	private Date day;

	private boolean old;

	private Vector<String> dangerousGoods;
	private ArrayList<String> remarks;

	private Long loggedOn;
	private Long loggedOff;

	private boolean selfCreated;

	private Date startDate;

	public TripInformation(String nameOfOwner, String service,
			int adminCode, int runNo, int lineNo, int direction, int tripNo) {
		this.adminCode = adminCode;
		this.runNo = runNo;
		this.lineNo = lineNo;
		this.direction = direction;
		this.tripNo = tripNo;
		this.nameOfOwner = nameOfOwner;
		this.serviceName = service;
		this.finnished = false;
		this.canceledByUser = false;
		this.old = false;
		this.loggedData = new HashMap<Integer, TripStopInformation>();
		this.dangerousGoods = new Vector<String>();
		this.remarks = new ArrayList<String>();
		this.selfCreated = false;
	}

	public int getAdminCode() {
		return adminCode;
	}

	public void setAdminCode(int adminCode) {
		this.adminCode = adminCode;
	}

	public int getRunNo() {
		return runNo;
	}

	public void setRunNo(int runNo) {
		this.runNo = runNo;
	}

	public int getLineNo() {
		return lineNo;
	}

	public void setLineNo(int lineNo) {
		this.lineNo = lineNo;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getTripNo() {
		return tripNo;
	}

	public void setTripNo(int tripPatternNo) {
		this.tripNo = tripPatternNo;
	}

	public String getNameOfOwner() {
		return nameOfOwner;
	}

	public void setNameOfOwner(String nameOfOwner) {
		this.nameOfOwner = nameOfOwner;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public long getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(long departureTime) {
		this.departureTime = departureTime;
	}

	public LinkedList<TripStopInformation> getTripStops() {
		return tripStops;
	}

	public void setTripStops(LinkedList<TripStopInformation> tripStops) {
		this.tripStops = tripStops;
	}

	public String getPublicLineNumber() {
		return publicLineNumber;
	}

	public void setPublicLineNumber(String publicLineNumber) {
		this.publicLineNumber = publicLineNumber;
	}

	public boolean isFinnished() {
		return finnished;
	}

	public void setFinnished(boolean finnished) {
		this.finnished = finnished;
	}

	public boolean isCanceledByUser() {
		return canceledByUser;
	}

	public void setCanceledByUser(boolean canceledByUser) {
		this.canceledByUser = canceledByUser;
	}

	public HashMap<Integer, TripStopInformation> getLoggedData() {
		return loggedData;
	}

	public void setLoggedData(HashMap<Integer, TripStopInformation> loggedData) {
		this.loggedData = loggedData;
	}

	public String getCancelReason() {
		return cancelReason;
	}

	public void setCancelReason(String cancelReason) {
		this.cancelReason = cancelReason;
	}

	public boolean isInQueue() {
		return inQueue;
	}

	public void setInQueue(boolean inQueue) {
		this.inQueue = inQueue;
	}

	public int getInQueuBy() {
		return inQueuBy;
	}

	public void setInQueuBy(int inQueuBy) {
		this.inQueuBy = inQueuBy;
	}

	/**
	 * The day comes from the first stop whose estimated departure is not 0. If no stop has one, or
	 * the list is empty, the calendar keeps the current time. Hour and minute are then overwritten
	 * from startHour, while seconds and milliseconds stay as they were. For example, with
	 * startHour "7:05" the result is 07:05 on that stop's day.
	 */
	public void generateStartDate() {
		Calendar cal = Calendar.getInstance();
		for (int i = 0; i < this.getTripStops().size(); i++) {
			TripStopInformation tsi = this.getTripStops().get(i);
			if (tsi.getEstimatedDeparture() != 0) {
				cal.setTimeInMillis(tsi.getEstimatedDeparture());
				break;
			}
		}

		// Splitting "7:05" gives ["7", "05"], which yields hour 7 and minute 5. A value without
		// ':' throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
		// NumberFormatException.
		int hour = Integer.parseInt(this.startHour.split(":")[0]);
		int min = Integer.parseInt(this.startHour.split(":")[1]);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);

		startDate = cal.getTime();
	}

	/**
	 * Orders trips by the estimated departure of their first stop. An empty stop list throws
	 * NoSuchElementException from getFirst. This class does not implement Comparable, so this
	 * method is only reached by direct calls.
	 */
	public int compareTo(TripInformation o) {
		return (new Date(this.getTripStops().getFirst()
				.getEstimatedDeparture())).compareTo(new Date(o.getTripStops()
				.getFirst().getEstimatedDeparture()));
	}

	public String getStartHour() {
		return startHour;
	}

	public void setStartHour(String startHour) {
		this.startHour = startHour;
	}

	public String getFromTo() {
		return fromTo;
	}

	public void setFromTo(String fromTo) {
		this.fromTo = fromTo;
	}

	public int getRunBy() {
		return runBy;
	}

	public void setRunBy(int runBy) {
		this.runBy = runBy;
	}

	/**
	 * Unlike toString, this always shows the departureTime field, even when stops exist. It gives
	 * "<line> (HH:mm): FIRST - LAST" with upper-cased area names. A null publicLineNumber throws
	 * NullPointerException.
	 */
	public String toMalString() {
		if (this.getTripStops().size() == 0) {
			return this.publicLineNumber.trim() + " ("
					+ this.getStringRepresentationOfDate(this.departureTime)
					+ "): UNKNOWN - UNKNOWN";
		} else {
			return this.publicLineNumber.trim() + " ("
					+ this.getStringRepresentationOfDate(this.departureTime)
					+ "): "
					+ this.getTripStops().getFirst().getAreaName()
							.toUpperCase()
					+ " - "
					+ this.getTripStops().getLast().getAreaName().toUpperCase();
		}
	}

	/**
	 * Uses the default time zone and keeps only hour and minute, each padded with a leading zero
	 * below 10. For example, 7 hours and 5 minutes gives "07:05", and 14:30 stays "14:30".
	 */
	private String getStringRepresentationOfDate(long millis) {
		Date d = new Date(millis);
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		int hours = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		String hoursString = "" + hours;
		String minString = "" + min;
		if (hours < 10) {
			hoursString = "0" + hours;
		}
		if (min < 10) {
			minString = "0" + min;
		}

		return hoursString + ":" + minString;
	}

	@Override
	public String toString() {
		if (this.getTripStops().size() == 0) {
			// No stops to read a scheduled departure from
			return this.publicLineNumber.trim()
					+ " ("
					+ this.getStringRepresentationOfDate(this.departureTime)
					+ "): UNKNOWN - UNKNOWN";
		} else {
			// When stops exist, the time shown is the first stop's scheduled departure rather than
			// departureTime.
			return this.publicLineNumber.trim()
					+ " ("
					+ this
							.getStringRepresentationOfDate(this.tripStops
									.getFirst().getScheduledDeparture())
					+ "): "
					+ this.getTripStops().getFirst().getAreaName()
							.toUpperCase()
					+ " - "
					+ this.getTripStops().getLast().getAreaName().toUpperCase();
		}
	}

	public float getAverageSpeed() {
		return averageSpeed;
	}

	public void setAverageSpeed(float averageSpeed) {
		this.averageSpeed = averageSpeed;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getDay() {
		return day;
	}

	public void setDay(Date day) {
		this.day = day;
	}

	public boolean isOld() {
		return old;
	}

	public void setOld(boolean old) {
		this.old = old;
	}

	/**
	 * These getters return the live collections, so changes made through them alter this trip.
	 */
	public Vector<String> getDangerousGoods() {
		return dangerousGoods;
	}

	public void setDangerousGoods(Vector<String> dangerousGoods) {
		this.dangerousGoods = dangerousGoods;
	}

	public ArrayList<String> getRemarks() {
		return remarks;
	}

	public void setRemarks(ArrayList<String> remarks) {
		this.remarks = remarks;
	}

	public Long getLoggedOn() {
		return loggedOn;
	}

	public void setLoggedOn(Long loggedOn) {
		this.loggedOn = loggedOn;
	}

	public Long getLoggedOff() {
		return loggedOff;
	}

	public void setLoggedOff(Long loggedOff) {
		this.loggedOff = loggedOff;
	}

	public boolean isSelfCreated() {
		return selfCreated;
	}

	public void setSelfCreated(boolean selfCreated) {
		this.selfCreated = selfCreated;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
