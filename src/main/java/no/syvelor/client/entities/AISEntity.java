/*
 * Holds everything known about one tracked vessel or station, and is filled in field by field
 * through setters as data arrives. The constructor starts every field at a sentinel, either -1 for
 * numbers or "N/A"/"NA" for text, so callers can tell which values were never set. The name
 * doubles as the display and sort key, because toString and compareTo both use it. Free-text
 * setters replace markup-sensitive characters with spaces before storing. A concurrent map of
 * related IDs can be written and queried from several threads.
 */
package no.syvelor.client.entities;

import java.util.concurrent.ConcurrentHashMap;

public class AISEntity implements Comparable<AISEntity> {

	//Configuration of plot
	private boolean is_ais;

	/**
	 * This field is public, so a direct write skips the renaming that setUserID does.
	 */
	public int user_ID;

	private int imo_number;

	private String name;

	private String ETA;

	private float max_draught;

	private String destination;

	private int speed_over_ground;

	private int longitude;

	private int latitude;

	private String call_sign;

	private int type_of_ship_and_cargo_type;

	private boolean isOwn;

	private boolean isSelected;

	private int cog;

	private int heading;

	private long timeStamp;

	private int length; // m

	private int width; // m

	private int nav_status;

	private int A, B, C, D;

	public int source_type;

	private boolean isBaseStation;

	private String mailAddress;

	private boolean distressCodeActive = false;

	public long UTCSecond;

	private boolean parent;

	private int idOfParent;
	
	private int BTA = -1;
	
	
	private int positionAccuracy = -1;
	
	private int aisClassType;

	public long getUTCSecond() {
		return UTCSecond;
	}

	public void setUTCSecond(long second) {
		UTCSecond = second;
	}

	/**
	 * Name starts as the decimal uid, and length and width start at 30 and 8 rather than at a
	 * sentinel. The timestamp is the creation time in epoch milliseconds. New entities begin
	 * selected, with class type 1.
	 */
	public AISEntity(int uid) {
		isBaseStation = false;
		parent = false;
		isOwn = false;
		idOfParent = uid;

		A = 0;
		B = 0;
		C = 0;
		D = 0;

		UTCSecond = 0;

		is_ais = true;
		nav_status = -1;

		length = 30;
		width = 8;

		timeStamp = System.currentTimeMillis();

		heading = 0;
		cog = 0;

		type_of_ship_and_cargo_type = -1;

		imo_number = -1;
		name = "" + uid;
		ETA = "N/A";
		max_draught = -1;
		destination = "N/A";
		speed_over_ground = -1;
		longitude = -1;
		latitude = -1;
		call_sign = "N/A";
		user_ID = uid;

		isSelected = true;
		
		aisClassType = 1;

		mailAddress = "NA";
	}

	public boolean isDistressCodeActive() {
		return distressCodeActive;
	}

	public void setDistressCodeActive(boolean distressCodeActive) {
		this.distressCodeActive = distressCodeActive;
	}

	public String getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	public void setIsBaseStation(boolean b) {
		isBaseStation = b;
	}

	public boolean isBaseStation() {
		return isBaseStation;
	}

	public int getAISClassType() {
		return aisClassType;
	}

	public void setAISClassType(int type) {
		this.aisClassType = type;
	}

	public void setABCD(int a, int b, int c, int d) {
		A = a;
		B = b;
		C = c;
		D = d;
	}

	public void setIsAIS(boolean b) {
		is_ais = b;
	}

	public boolean isAIS() {
		return is_ais;
	}

	public void setTimeStamp(long ts) {
		timeStamp = ts;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setCOG(int c) {
		cog = c;
	}

	public int getCOG() {
		return cog;
	}

	public int getHeading() {
		return heading;
	}

	public void setHeading(int h) {
		heading = h;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean b) {
		isSelected = b;
	}

	public void setUserID(int uid) {
		user_ID = uid;
		// Renames only an entity that still has the default name "0". For example, new
		// AISEntity(0) followed by setUserID(257) gives the name "257", while a name set through
		// setName is kept.
		if(this.name.equals("0"))this.name=""+uid;
	}

	public void setIsOwnVessel(boolean b) {
		isOwn = b;
	}

	public void setIMONumber(int n) {
		imo_number = n;
	}

	public void setCallSign(String cs) {
		// Single and double quotes, '&', '<', '>' and the Unicode replacement character each
		// become a space, so the stored text can be put into quoted or tag-delimited output.
		// setName and setDestination do the same. A null argument throws NullPointerException.
		cs = cs.replace("'", " ");
		cs = cs.replace("&", " ");
		cs = cs.replace("\"", " ");
		cs = cs.replace("<", " ");
		cs = cs.replace(">", " ");
		cs = cs.replace("\ufffd", " ");
		call_sign = cs;
	}

	public void setName(String n) {
		n = n.replace("'", " ");
		n = n.replace("&", " ");
		n = n.replace("\"", " ");
		n = n.replace("<", " ");
		n = n.replace(">", " ");
		n = n.replace("\ufffd", " ");
		name = n;
	}

	public void setETA(String eta) {
		ETA = eta;
	}

	public void setMaxDraught(float draught) {
		max_draught = draught;
	}

	public void setDestination(String d) {
		d = d.replace("'", " ");
		d = d.replace("&", " ");
		d = d.replace("\"", " ");
		d = d.replace("<", " ");
		d = d.replace(">", " ");
		d = d.replace("\ufffd", " ");

		destination = d;
	}

	public void setSpeedOverGround(int sog) {
		speed_over_ground = sog;
	}

	public void setLongitude(int lon) {
		longitude = lon;
	}

	public void setLatitude(int lat) {
		latitude = lat;
	}

	public void setTypeOfShip(int t) {
		type_of_ship_and_cargo_type = t;
	}

	public void setNavStatus(int ns) {
		nav_status = ns;
	}

	public int getUserID() {
		return user_ID;
	}

	public String getCallSign() {
		return call_sign;
	}

	public int getType() {
		return type_of_ship_and_cargo_type;
	}

	public int getNavStatus() {
		return nav_status;
	}

	public int getIMONumber() {
		return imo_number;
	}

	public String getName() {
		return name;
	}

	public String getETA() {
		return ETA;
	}

	public float getMaxDraught() {
		return max_draught;
	}

	public String getDestination() {
		return destination;
	}

	public int getSpeedOverGround() {
		return speed_over_ground;
	}

	public int getLongitude() {
		return longitude;
	}

	public int getLatitude() {
		return latitude;
	}

	public boolean isOwn() {
		return isOwn;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int compareTo(AISEntity o) {
		// Ordering is case-sensitive by name, and entities without a name set sort by their uid
		// text as strings. For example, "100" sorts before "9".
		return this.getName().compareTo(o.getName());
	}

	public boolean isParent() {
		return parent;
	}

	public void setParent(boolean parent) {
		this.parent = parent;
	}

	public boolean isIdOfParent(int id) {

		// Answers from the ids map, not from the idOfParent field set in the constructor.
		return ids.containsKey(id);
	}

	/**
	 * Used as a set: putIdOfParent stores each ID as both key and value. Putting the same ID twice
	 * is harmless. getIds hands out this live map, so callers' changes show up here.
	 */
	private ConcurrentHashMap<Integer, Integer> ids = new ConcurrentHashMap<Integer, Integer>();

	public void putIdOfParent(int id) {
		ids.put(id, id);
	}

	public ConcurrentHashMap<Integer, Integer> getIds() {
		return this.ids;
	}

	public int getBTA() {
		return BTA;
	}

	public void setBTA(int bTA) {
		BTA = bTA;
	}

	public int getPositionAccuracy() {
		return positionAccuracy;
	}

	public void setPositionAccuracy(int positionAccuracy) {
		this.positionAccuracy = positionAccuracy;
	}

	public int getA() {
		return this.A;
	}
	public int getB() {
		return this.B;
	}
	public int getC() {
		return this.C;
	}
	public int getD() {
		return this.D;
	}
}
