package no.callalia.javaais.reports;

import no.callalia.javaais.ParseException;

/**
 * This class represents a AIS Position Report TYPE 1,2,3
 */

public class PositionReport extends Report{

	private int user_ID;
	private int navigational_Status;
	private int rate_Of_Turn;
	private int speed_Over_Ground;
	private int position_Accuracy;
	private int longitude;
	private int latitude;
	private int course_Over_Ground;
	private int true_Heading;
	private long time_Stamp;
	private int reserved_For_Regional_Applications;
	private int spare;
	private int raim_Flag;
	private int communication_State;
	
	private String binary_nmea;

	/**
	 * @param binary_nmea the message as a string of bits
	 */
	public PositionReport(String binary_nmea)
	{
		// Only stored; fields keep 0 until decodeMessage runs.
		this.binary_nmea = binary_nmea;
	}
	
	/**
	 * Used for types 1, 2 and 3 alike, all 168 bits; message_id keeps which one it was. Any other
	 * length throws before any field is set.
	 */
	@Override
	public void decodeMessage() throws ParseException
	{
		if(binary_nmea.length() == 168)
		{
			this.message_id = Integer.valueOf(binary_nmea.substring(0, 6),2);
			this.repeat_indicator = Integer.valueOf(binary_nmea.substring(6, 8),2);
			this.user_ID = Integer.valueOf(binary_nmea.substring(8, 38),2);
			this.navigational_Status = Integer.valueOf(binary_nmea.substring(38, 42),2);
			// Read as an unsigned 8-bit value, 0–255, whereas longitude and latitude go through
			// getSignedIntFromBitString.
			this.rate_Of_Turn = Integer.valueOf(binary_nmea.substring(42, 50),2);
			// 10 bits, 0–1023.
			this.speed_Over_Ground = Integer.valueOf(binary_nmea.substring(50, 60),2);
			this.position_Accuracy = Integer.valueOf(binary_nmea.substring(60, 61),2);
			// Longitude is 28 bits (61–88) and latitude 27 bits (89–115), both taken as signed.
			this.longitude = getSignedIntFromBitString(binary_nmea.substring(61, 89));
			this.latitude = getSignedIntFromBitString(binary_nmea.substring(89, 116));
			// 12 bits, 0–4095, so the value 3600 fits.
			this.course_Over_Ground = Integer.valueOf(binary_nmea.substring(116, 128),2);
			// 9 bits, 0–511, so the value 511 fits.
			this.true_Heading = Integer.valueOf(binary_nmea.substring(128, 137),2);
			// 6 bits, 0–63, so narrowing to int and widening back to long loses nothing.
			this.time_Stamp = Long.valueOf(binary_nmea.substring(137, 143),2).intValue();
			this.reserved_For_Regional_Applications = Integer.valueOf(binary_nmea.substring(143, 147),2);
			// Spare and RAIM take one bit each; communication state fills the last 19 bits to 168.
			this.spare = Integer.valueOf(binary_nmea.substring(147, 148),2);
			this.raim_Flag = Integer.valueOf(binary_nmea.substring(148, 149),2);
			this.communication_State = Integer.valueOf(binary_nmea.substring(149, 168),2);
		}
		else
		{
			throw new ParseException("Length of message (" + binary_nmea.length() + ") does not match standard length (168 bit)"); 
		}	
	}

	/**
	 * 
	 * @return final user_ID
	 */
	public int getUserID()
	{
		return this.user_ID;
	}
	
	/**
	 * 
	 * @return final navigation_Status
	 */
	public int getNavigationalStatus()
	{
		return this.navigational_Status;
	}
	
	/**
	 * 
	 * @return final rate_Of_Turn (ROTAIS)
	 */
	public int getRateOfTurn()
	{
		return this.rate_Of_Turn;
	}
	
	/**
	 * 
	 * @return final speed_Over_Ground
	 */
	public int getSpeedOverGround()
	{
		return this.speed_Over_Ground;
	}
	
	/**
	 * Position accuracy flag
	 * @return final position_Accuracy
	 */
	public int getPositionAccuracy()
	{
		return this.position_Accuracy;
	}
	
	/**
	 * Signed integer, values in 1/600 000 major arc minutes. Negative = West.
	 * @return final longitude
	 */
	public int getLongitude()
	{
		return this.longitude;
	}
	
	/**
	 * Signed integer, values in 1/600 000 major arc minutes. Negative = South.
     * @return final latitude
	 */
	public int getLatitude()
	{
		return this.latitude;
	}
	
	/**
	 * Course over ground, values in 1/10 degree; 3600 = not available
     * @return final course_Over_Ground
	 */
	public int getCourseOverGround()
	{
		return this.course_Over_Ground;
	}
	
	/**
	 * True heading in full degrees; 511 = not available
 	 * @return final true_Heading
	 */
	public int getTrueHeading()
	{
		return this.true_Heading;
	}
	
	/**
	 * Time stamp (UTC) of the data generation by the electronic position 
	 * fixing system; Numbers 0-59 gives the relevant UTC second; 
	 * Number 60 gives “positioning system is in manual input mode”; 
	 * number 61 “Electronic position fixing system operates in estimated 
	 * (Dead reckoning) mode”. 62 = electronic positioning system in non-working mode
	 * Number 63 gives “Electronic position fixing system is inoperative”; 
	 * Note that a time stamp should be rendered more exact than the UTC seconds noted above.
	 * @return final time_Stamp
	 */
	public long getUTCSec()
	{
		
		return this.time_Stamp;
	}
	
	/**
	 * Reserved for regional applications. Not used for intraship targets.
	 * @return final reserved_For_Regional_Applications
	 */
	public int getReservedForRegionalApplications()
	{
		return this.reserved_For_Regional_Applications;
	}
	
	/**
	 * Spare. Not used. 
	 * @return final spare
	 */
	public int getSpare()
	{
		return this.spare;
	}

	/**
	 * RAIM-flag of electronic position fixing device; 0 = RAIM not in use
     * = default; 1 = RAIM in use. No relevance for internal targets.
	 * @return final raim_flag
	 */
	public int getRaimFlag()
	{
		return this.raim_Flag;
	}
	
	/**
	 * Communication state. Not useful for intraship targets.
	 * @return final communications_state
	 */
	public int getCommunicationState()
	{
		return this.communication_State;
	}
	
}
