package no.callalia.javaais.reports;

import no.callalia.javaais.ParseException;

/**
 * This class represents a AIS Static and Voyage Related Data message (type 5).
 */

public class StaticVoyageReport extends Report{

	private String binary_nmea;
	private int user_ID;
	private String name;
	private int A;
	private int B;
	private int C;
	private int D;
	
	/**
	 * Constructor for StaticVoyageReport
	 * 
	 * @param binary_nmea the message as a string of bits
	 */
	public StaticVoyageReport(String binary_nmea)
	{
		this.binary_nmea = binary_nmea;
	}
	
	@Override
	public void decodeMessage() throws ParseException
	{
		if(binary_nmea.length() == 424)
		{
			this.message_id = Integer.valueOf(binary_nmea.substring(0, 6),2);
			this.repeat_indicator = Integer.valueOf(binary_nmea.substring(6, 8),2);
			this.user_ID = Integer.valueOf(binary_nmea.substring(8, 38),2);
			this.name = binary6ToASCII6(binary_nmea.substring(112, 232));
			this.A = Integer.valueOf(binary_nmea.substring(240, 249),2);
			this.B = Integer.valueOf(binary_nmea.substring(249, 258),2);
			this.C = Integer.valueOf(binary_nmea.substring(258, 264),2);
			this.D = Integer.valueOf(binary_nmea.substring(264, 270),2);
		}
		else
		{
			throw new ParseException("Length of message (" + binary_nmea.length() + ") does not match standard length (424 bit)"); 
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
	 * Name of the ship (20 x 6 bit ASCII characters)
	 * 
	 * @return final name
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Distance from GPS receiver to bow
	 * 
	 * @return final A
	 */
	public int getA()
	{
		return A;
	}
	
	/**
	 * Distance from GPS receiver to stern
	 * 
	 * @return final B
	 */
	public int getB()
	{
		return B;
	}
	
	/**
	 * Distance from GPS receiver to port side
	 * 
	 * @return final C
	 */
	public int getC()
	{
		return C;
	}
	
	/**
	 * Distance from GPS receiver to starboard side
	 * 
	 * @return final D
	 */
	public int getD()
	{
		return D;
	}
}
