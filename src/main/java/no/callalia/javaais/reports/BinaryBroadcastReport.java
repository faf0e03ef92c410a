package no.callalia.javaais.reports;

import no.callalia.javaais.ParseException;

/**
 * This class represents a AIS Binary Broadcast Message
 */

public class BinaryBroadcastReport extends Report{ 

	private String binary_nmea;
	private int user_ID;
	private int spare;
	private String binaryData;
	
	/**
	 * Constructor for BinaryBroadcastReport
	 * 
	 * @param binary_nmea the message as a string of bits
	 */
	public BinaryBroadcastReport(String binary_nmea)
	{
		this.binary_nmea = binary_nmea;
	}
	
	/**
	 * Length is not checked. Under 40 bits, substring throws a StringIndexOutOfBoundsException
	 * rather than a ParseException; exactly 40 bits gives empty binaryData.
	 */
	@Override
	public void decodeMessage() throws ParseException
	{
		this.message_id = Integer.valueOf(binary_nmea.substring(0, 6),2);
		this.repeat_indicator = Integer.valueOf(binary_nmea.substring(6, 8),2);
		this.user_ID = Integer.valueOf(binary_nmea.substring(8, 38),2);
		this.spare = Integer.valueOf(binary_nmea.substring(38, 40),2);
		// Everything after the header is kept as a raw bit string and not decoded.
		this.binaryData = binary_nmea.substring(40);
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
	 * @return final spare
	 */
	public int getSpare() 
	{
		return spare;
	}

	/**
	 * 
	 * @return final binaryData
	 */
	public String getBinaryData() 
	{
		return binaryData;
	}
}
