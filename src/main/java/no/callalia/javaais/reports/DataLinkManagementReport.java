package no.callalia.javaais.reports;

import no.callalia.javaais.ParseException;

/**
 * This class represents a AIS Data Link Management Message
 */

public class DataLinkManagementReport extends Report{

	private String binary_nmea;
	private int user_ID;
	
	/**
	 * Constructor for DataLinkManagementReport
	 * 
	 * @param binary_nmea the message as a string of bits
	 */
	public DataLinkManagementReport(String binary_nmea)
	{
		this.binary_nmea = binary_nmea;
	}
	
	@Override
	public void decodeMessage() throws ParseException
	{
		if(binary_nmea.length() >= 72 && binary_nmea.length() <= 160)
		{
			this.message_id = Integer.valueOf(binary_nmea.substring(0, 6),2);
			this.repeat_indicator = Integer.valueOf(binary_nmea.substring(6, 8),2);
			this.user_ID = Integer.valueOf(binary_nmea.substring(8, 38),2);
		}
		else
		{
			throw new ParseException("Length of message (" + binary_nmea.length() + ") does not match standard length (72-160 bit)"); 
		}	
	}
	
	/**
	 * User ID, unique 9 digit identification number
	 * 
	 * @return final user_ID
	 */
	public int getUserID()
	{
		return user_ID;
	}
}
