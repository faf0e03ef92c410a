/*
 * Decodes one 168-character string of '0'/'1' characters into the fields of a standard Class B
 * position report, extending Report for the message ID and repeat indicator. Callers build it with
 * the bit string, call decodeMessage, and only then read the getters, which all return 0 until
 * decoding has run. Each field is cut from a fixed bit range and parsed as unsigned binary. The
 * exceptions are longitude and latitude, which go through the inherited two's-complement helper so
 * that they can be negative.
 */
package no.callalia.javaais.reports;

import no.callalia.javaais.ParseException;

public class StandardClassBReport  extends Report{
	
	private String binary_nmea;
	
	private int user_ID;
	
	private int reserver_for_regional_or_local_applications;
	
	private int speed_Over_Ground;
	
	private int position_Accuracy;
	
	private int longitude;
	
	private int latitude;
	
	private int course_Over_Ground;
	
	private int true_Heading;
	
	private int time_Stamp;
	
	private int reserved_For_Regional_Applications;
	
	private int spare;
	
	private int raim_Flag;
	
	private int communication_state_selector_flag;
	
	private int communication_State;
	
	/**
	 * Keeps the bits in this class's own field, and decodeMessage reads only that field.
	 */
	public StandardClassBReport(String binary_nmea){
		this.binary_nmea=binary_nmea;
	}

	@Override
	public void decodeMessage() throws ParseException{
		// Only an exact length of 168 is decoded; any other length throws ParseException and
		// leaves every field at its previous value. A character other than '0' or '1' inside a
		// range makes Integer.valueOf throw NumberFormatException instead.
		if (binary_nmea.length() == 168) {	
			super.message_id=Integer
			.valueOf(binary_nmea.substring(0, 6), 2);
		
			super.repeat_indicator = Integer.valueOf(binary_nmea.substring(6,
				8), 2);
		
			// Bits 8 to 37 give 30 bits, so the largest value, 2^30 - 1, still fits a positive
			// int.
			user_ID = Integer.valueOf(binary_nmea.substring(8, 38), 2);
		
			reserver_for_regional_or_local_applications = Integer.valueOf(binary_nmea
				.substring(38, 46), 2);
		
			speed_Over_Ground = Integer.valueOf(binary_nmea.substring(46,
				56), 2);
		
			position_Accuracy = Integer.valueOf(binary_nmea
				.substring(56, 57), 2);
		
			// Longitude takes 28 bits and latitude the following 27 bits.
			// getSignedIntFromBitString parses directly when the first bit is '0'. Otherwise it
			// inverts the bits, adds one, drops the top bit and negates the result. For example,
			// "1110" becomes "0001", then "0010"; "010" gives 2, so the result is -2.
			longitude = getSignedIntFromBitString(binary_nmea.substring(57,
				85));
		
			latitude = getSignedIntFromBitString(binary_nmea.substring(85,
				112));
		
			course_Over_Ground = Integer.valueOf(binary_nmea.substring(
				112, 124), 2);
		
			true_Heading = Integer.valueOf(binary_nmea.substring(124,
				133), 2);
		
			// These 6 bits give a value from 0 to 63, so the conversion from Long to int loses
			// nothing.
			time_Stamp = Long.valueOf(binary_nmea.substring(133,
				139), 2).intValue();
		
			reserved_For_Regional_Applications = Integer.valueOf(binary_nmea
				.substring(139, 143), 2);
		
			spare = Integer.valueOf(binary_nmea.substring(143, 147), 2);
		
			raim_Flag = Integer.valueOf(binary_nmea.substring(147, 148), 2);
		
			communication_state_selector_flag = Integer.valueOf(binary_nmea.substring(148, 149), 2);
		
			// The last 19 bits, 149 to 167, end exactly at the required length of 168.
			communication_State = Integer.valueOf(binary_nmea.substring(149, 168), 2);
		}
		else{
			throw new ParseException("Length of message ("+binary_nmea.length()+") does not match standard length (168 bit)");
		}
	}

	public int getUserID() {
		return user_ID;
	}

	public int getReserverForRegionalOrLocalApplications() {
		return reserver_for_regional_or_local_applications;
	}

	public int getSpeedOverGround() {
		return speed_Over_Ground;
	}

	public int getPositionAccuracy() {
		return position_Accuracy;
	}

	public int getLongitude() {
		return longitude;
	}

	public int getLatitude() {
		return latitude;
	}

	public int getCourseOverGround() {
		return course_Over_Ground;
	}

	public int getTrueHeading() {
		return true_Heading;
	}

	public int getReservedForRegionalApplications() {
		return reserved_For_Regional_Applications;
	}

	public int getSpare() {
		return spare;
	}

	public int getRaimFlag() {
		return raim_Flag;
	}

	public int getCommunicationStateSelectorFlag() {
		return communication_state_selector_flag;
	}

	public int getCommunicationState() {
		return communication_State;
	}
}
