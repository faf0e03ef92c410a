package no.callalia.javaais.reports;

import no.callalia.javaais.ParseException;

/**
 * This class represents a AIS ClassBCSStaticDataReportPartB message.
 */

public class ClassBCSStaticDataReportPartB extends Report{

	private String binary_nmea;
	private int user_ID;
	private int part_number;
	private int type_of_ship_and_cargo_type;
	private int A;
	private int B;
	private int C;
	private int D;
	private String vendorID;
	private String call_Sign;
	
	/**
	 * Constructor for ClassBCSStaticDataReportPartB
	 * 
	 * @param binary_nmea the message as a string of bits
	 */
	public ClassBCSStaticDataReportPartB(String binary_nmea)
	{
		this.binary_nmea = binary_nmea;
	}
	
	/**
	 * Only 168 bits is accepted; the factory sends type 24 messages of that length here.
	 */
	@Override
	public void decodeMessage() throws ParseException
	{
		if(binary_nmea.length() == 168)
		{
			this.message_id = Integer.valueOf(binary_nmea.substring(0, 6),2);
			this.repeat_indicator = Integer.valueOf(binary_nmea.substring(6, 8),2);
			this.user_ID = Integer.valueOf(binary_nmea.substring(8, 38),2);
			// Stored as read; the factory chooses part B by length, not by this field.
			this.part_number = Integer.valueOf(binary_nmea.substring(38, 40),2);
			this.type_of_ship_and_cargo_type = Integer.valueOf(binary_nmea.substring(40, 48),2);
			// Both vendor ID and call sign are 42 bits, i.e. 7 six-bit characters each.
			this.vendorID = binary6ToASCII6(binary_nmea.substring(48, 90));
			this.call_Sign = binary6ToASCII6(binary_nmea.substring(90, 132));
			// A and B are 9 bits (0–511); C and D are 6 bits (0–63).
			this.A = Integer.valueOf(binary_nmea.substring(132, 141),2);
			this.B = Integer.valueOf(binary_nmea.substring(141, 150),2);
			this.C = Integer.valueOf(binary_nmea.substring(150, 156),2);
			// Bits 162–167 are not read.
			this.D = Integer.valueOf(binary_nmea.substring(156, 162),2);
		}
		else
		{
			throw new ParseException("Length of message (" + binary_nmea.length() + ") does not match standard length (168 bit)"); 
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
	 * 
	 * @return final part_number
	 */
	public int getPartNumber()
	{
		return part_number;
	}
	
	/**
	 * Type of ship and cargo type.
	 * 
	 * @return final type_of_ship_and_cargo_type
	 */
	public int getTypeOfShipAndCargoType()
	{
		return type_of_ship_and_cargo_type;
	}
	
	/**
	 * Distance from GPS receiver to bow. 0 = Not available
	 * 
	 * @return final A
	 */
	public int getA()
	{
		return A;
	}
	
	/**
	 * Distance from GPS receiver to stern. 0 = Not available
	 * 
	 * @return final B
	 */
	public int getB()
	{
		return B;
	}
	
	/**
	 * Distance from GPS receiver to port side. 0 = Not available
	 * 
	 * @return final C
	 */
	public int getC()
	{
		return C;
	}
	
	/**
	 * Distance from GPS receiver to starboard side. 0 = Not available
	 * 
	 * @return final D
	 */
	public int getD()
	{
		return D;
	}
	
	/**
	 * Vendor ID is a three-letter vendor abbreviation together with
	 * a unit model/serial number
	 * 
	 * @return final vendorID
	 */
	public String getVendorID()
	{
		return vendorID;
	}
	
	/**
	 * Call sign of the ship (7 x 6 bit ASCII characters)
	 * 
	 * @return final call_Sign
	 */
	public String getCallSign()
	{
		return call_Sign;
	}

}
