package no.callalia.javaais.reports;

import no.callalia.javaais.ParseException;

/**
 * This class represents a AIS Base Station Report.
 */


public class BaseStationReport extends Report{

	private String binary_nmea;
	private int user_ID;
	private int utc_year;
	private int utc_month;
	private int utc_day;
	private int utc_hour;
	private int utc_min;
	private int utc_sec;
	private int position_Accuracy;
	private int longitude;
	private int latitude;
	private int type_of_electronic_position_fixing_device;
	private int spare;
	private int RAIM_flag;
	private int communication_state;
	
	/**
	 * Constructor for BaseStationReport
	 * 
	 * @param binary_nmea the message as a string of bits
	 */
	public BaseStationReport(String binary_nmea)
	{
		// Only stored; fields keep 0 until decodeMessage runs.
		this.binary_nmea = binary_nmea;
	}
	
	/**
	 * Layout is fixed at 168 bits. Any other length throws before any field is set.
	 */
	@Override
	public void decodeMessage() throws ParseException
	{
		if(binary_nmea.length() == 168)
		{
			this.message_id = Integer.valueOf(binary_nmea.substring(0, 6),2);
			this.repeat_indicator = Integer.valueOf(binary_nmea.substring(6, 8),2);
			// 30 bits, at most 1,073,741,823, so it fits in an int.
			this.user_ID = Integer.valueOf(binary_nmea.substring(8, 38),2);
			// Year takes 14 bits, month 4, day 5, hour 5, minute 6 and second 6. Ranges are
			// 0–16383, 0–15, 0–31, 0–31, 0–63 and 0–63, not checked here.
			this.utc_year = Integer.valueOf(binary_nmea.substring(38, 52),2);
			this.utc_month = Integer.valueOf(binary_nmea.substring(52, 56),2);
			this.utc_day = Integer.valueOf(binary_nmea.substring(56, 61),2);
			this.utc_hour = Integer.valueOf(binary_nmea.substring(61, 66),2);
			this.utc_min = Integer.valueOf(binary_nmea.substring(66, 72),2);
			this.utc_sec = Integer.valueOf(binary_nmea.substring(72, 78),2);
			this.position_Accuracy = Integer.valueOf(binary_nmea.substring(78, 79),2);
			// Longitude is 28 bits and latitude 27 bits, both taken as signed.
			this.longitude = getSignedIntFromBitString(binary_nmea.substring(79, 107));
			this.latitude = getSignedIntFromBitString(binary_nmea.substring(107, 134));
			this.type_of_electronic_position_fixing_device = Integer.valueOf(binary_nmea.substring(134, 138),2);
			this.spare = Integer.valueOf(binary_nmea.substring(138, 148),2);
			this.RAIM_flag = Integer.valueOf(binary_nmea.substring(148, 149),2);
			// Communication state fills the last 19 bits, ending exactly at bit 168.
			this.communication_state = Integer.valueOf(binary_nmea.substring(149, 168),2);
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
		return user_ID;
	}
	
	/**
	 * 
	 * @return final utc_year
	 */
	public int getUtcYear()
	{
		return utc_year;
	}
	
	/**
	 * 
	 * @return final utc_month
	 */
	public int getUtcMonth()
	{
		return utc_month;
	}
	
	/**
	 * 
	 * @return final utc_day
	 */
	public int getUtcDay()
	{
		return utc_day;
	}
	
	/**
	 * 
	 * @return final utc_hour
	 */
	public int getUtcHour()
	{
		return utc_hour;
	}
	
	/**
	 * 
	 * @return final utc_min
	 */
	public int getUtcMin()
	{
		return utc_min;
	}
	
	/**
	 * 
	 * @return final utc_sec
	 */
	public int getUtcSec()
	{
		return utc_sec;
	}
	
	/**
	 * Position accuracy flag
	 * @return final position_Accuracy
	 */
	public int getPositionAccuracy()
	{
		return position_Accuracy;
	}
	
	/**
	 * Signed integer, values in 1/600 000 major arc minutes. Negative = West.
	 * @return final longitude
	 */
	public int getLongitude()
	{
		return longitude;
	}
	
	/**
	 * Signed integer, values in 1/600 000 major arc minutes. Negative = South.
	 * @return final latitude
	 */
	public int getLatitude()
	{
		return latitude;
	}
	
	/**
	 * Type of electronic position fixing device.
	 * @return final type_of_electronic_position_fixing_device
	 */
	public int getTypeOfElectronicPositionFixingDevice()
	{
		return type_of_electronic_position_fixing_device;
	}
	
	/**
	 * Spare
	 * @return final spare
	 */
	public int getSpare()
	{
		return spare;
	}

	/**
	 * RAIM-flag of electronic position fixing device
	 * @return final RAIM_flag
	 */
	public int getRAIMFlag()
	{
		return RAIM_flag;
	}

	/**
	 * Communication state
	 * @return final communication_state
	 */
	public int getCommunicationState()
	{
		return communication_state;
	}	
}
