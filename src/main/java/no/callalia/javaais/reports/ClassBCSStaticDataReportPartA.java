package no.callalia.javaais.reports;

import no.callalia.javaais.ParseException;

/**
 * This class represents a AIS ClassBCSStaticDataReportPartA message.
 */

public class ClassBCSStaticDataReportPartA extends Report{

	private String binary_nmea;
	private int user_ID;
	private int part_number;
	private String name;
	
	/**
	 * Constructor for ClassBCSStaticDataReportPartA
	 * 
	 * @param binary_nmea the message as a string of bits
	 */
	public ClassBCSStaticDataReportPartA(String binary_nmea)
	{
		this.binary_nmea = binary_nmea;
	}
	
	@Override
	public void decodeMessage() throws ParseException
	{
		if(binary_nmea.length() == 160)
		{
			this.message_id = Integer.valueOf(binary_nmea.substring(0, 6),2);
			this.repeat_indicator = Integer.valueOf(binary_nmea.substring(6, 8),2);
			this.user_ID = Integer.valueOf(binary_nmea.substring(8, 38),2);
			this.part_number = Integer.valueOf(binary_nmea.substring(38, 40),2);
			this.name = binary6ToASCII6(binary_nmea.substring(40, 160));
		}
		else
		{
			throw new ParseException("Length of message (" + binary_nmea.length() + ") does not match standard length (160 bit)"); 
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
	
	/**
	 * Part number, 0 for part A
	 * 
	 * @return final part_number
	 */
	public int getPartNumber()
	{
		return part_number;
	}
	
	/**
	 * Name of the ship (20 x 6 bit ASCII characters)
	 * 
	 * @return final name
	 */
	public String getName()
	{
		return name;
	}
}
