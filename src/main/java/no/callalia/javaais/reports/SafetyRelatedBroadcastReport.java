package no.callalia.javaais.reports;

import no.callalia.javaais.ParseException;

/**
 * This class represents a AIS Safety Related Broadcast Message
 */

public class SafetyRelatedBroadcastReport extends Report{

	private String binary_nmea;
	private int user_ID;
	private String text;
	
	/**
	 * Constructor for SafetyRelatedBroadcastReport
	 * 
	 * @param binary_nmea the message as a string of bits
	 */
	public SafetyRelatedBroadcastReport(String binary_nmea)
	{
		this.binary_nmea = binary_nmea;
	}
	
	@Override
	public void decodeMessage() throws ParseException
	{
		// The header the text follows ends at bit 40, so shorter input would leave the substrings
		// below out of range.
		if(binary_nmea.length() < 40)
		{
			throw new ParseException("Length of message (" + binary_nmea.length() + ") is shorter than minimum length (40 bit)");
		}
		this.message_id = Integer.valueOf(binary_nmea.substring(0, 6),2);
		this.repeat_indicator = Integer.valueOf(binary_nmea.substring(6, 8),2);
		this.user_ID = Integer.valueOf(binary_nmea.substring(8, 38),2);
		// Bits 38 and 39 are skipped; the text is every bit from 40 to the end, whatever its
		// length.
		this.text = binary6ToASCII6(binary_nmea.substring(40));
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
	
	/**
	 * Safety related text (6 bit ASCII characters)
	 * 
	 * @return final text
	 */
	public String getText()
	{
		return text;
	}
}
