package no.callalia.javaais.reports;

import no.callalia.javaais.ParseException;

/**
 * This class represents a AIS ExtendedClassBEquipmentPositionReport message.
 */

public class ExtendedClassBEquipmentPositionReport extends Report{

	private String binary_nmea;
	private int user_ID;
	private int reservedForRegionalOrLocalApplications;
	private int SOG;
	private int positionAccuracy;
	private int latitude;
	private int longitude;
	private int COG;
	private int trueHeading;
	private int UTCSec;
	private int reservedForRegionalApplications;
	private String name;
	private int typeOfShipAndCargoType;
	private int A;
	private int B;
	private int C;
	private int D;
	private int typeOfElectronicPositionFixingDevice;
	private int RAIMFlag;
	private int DTE;
	private int spare;
	
	/**
	 * Constructor for ExtendedClassBEquipmentPositionReport
	 * 
	 * @param binary_nmea the message as a string of bits
	 */
	public ExtendedClassBEquipmentPositionReport(String binary_nmea)
	{
		this.binary_nmea = binary_nmea;
	}
	
	/**
	 * Fixed at 312 bits (52 six-bit characters). Any other length throws before any field is set.
	 */
	@Override
	public void decodeMessage() throws ParseException
	{
		if(binary_nmea.length() == 312)
		{
			this.message_id = Integer.valueOf(binary_nmea.substring(0, 6),2);
			this.repeat_indicator = Integer.valueOf(binary_nmea.substring(6, 8),2);
			this.user_ID = Integer.valueOf(binary_nmea.substring(8, 38),2);
			this.reservedForRegionalOrLocalApplications = Integer.valueOf(binary_nmea.substring(38, 46),2);
			// 10 bits, 0–1023, in tenths of a knot: 125 means 12.5 knots.
			this.SOG = Integer.valueOf(binary_nmea.substring(46, 56),2);
			this.positionAccuracy = Integer.valueOf(binary_nmea.substring(56, 57),2);
			// Longitude comes first in the bit string (57–84, 28 bits), then latitude (85–111, 27
			// bits), unlike the field declaration order.
			this.longitude = getSignedIntFromBitString(binary_nmea.substring(57, 85));
			this.latitude = getSignedIntFromBitString(binary_nmea.substring(85, 112));
			// 12 bits in tenths of a degree: 2715 means 271.5°.
			this.COG = Integer.valueOf(binary_nmea.substring(112, 124),2);
			// 9 bits, 0–511.
			this.trueHeading = Integer.valueOf(binary_nmea.substring(124, 133),2);
			// 6 bits, 0–63.
			this.UTCSec = Integer.valueOf(binary_nmea.substring(133, 139),2);
			this.reservedForRegionalApplications = Integer.valueOf(binary_nmea.substring(139, 143),2);
			// 120 bits, i.e. 20 six-bit characters.
			this.name = binary6ToASCII6(binary_nmea.substring(143, 263));
			this.typeOfShipAndCargoType = Integer.valueOf(binary_nmea.substring(263, 271),2);
			// A and B are 9 bits (0–511); C and D are 6 bits (0–63).
			this.A = Integer.valueOf(binary_nmea.substring(271, 280),2);
			this.B = Integer.valueOf(binary_nmea.substring(280, 289),2);
			this.C = Integer.valueOf(binary_nmea.substring(289, 295),2);
			this.D = Integer.valueOf(binary_nmea.substring(295, 301),2);
			// 4 bits, followed by the single-bit RAIM and DTE flags and 5 spare bits ending at
			// 312.
			this.typeOfElectronicPositionFixingDevice = Integer.valueOf(binary_nmea.substring(301, 305),2);
			this.RAIMFlag = Integer.valueOf(binary_nmea.substring(305, 306),2);
			this.DTE = Integer.valueOf(binary_nmea.substring(306, 307),2);
			this.spare = Integer.valueOf(binary_nmea.substring(307, 312),2);
		}
		else
		{
			throw new ParseException("Length of message (" + binary_nmea.length() + ") does not match standard length (312 bit)"); 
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
	 * Reserved for regional or local applications
	 * 
	 * @return final reservedForRegionalOrLocalApplications
	 */
	public int getReservedForRegionalOrLocalApplications()
	{
		return reservedForRegionalOrLocalApplications;
	}
	
	/**
	 * Speed over ground, in 1/10 knots. 
	 * 
	 * @return final SOG
	 */
	public int getSOG()
	{
		return SOG;
	}
	
	/**
	 * Position accuracy flag
	 * 
	 * @return final positionAccuracy
	 */
	public int getPositionAccuracy()
	{
		return positionAccuracy;
	}
	
	/**
	 * Signed integer, values in 1/600 000 major arc minutes. Negative = South.
	 * 
	 * @return final latitude
	 */
	public int getLatitude()
	{
		return latitude;
	}
	
	/**
	 * Signed integer, values in 1/600 000 major arc minutes. Negative = West.
	 * 
	 * @return final longitude
	 */
	public int getLongitude()
	{
		return longitude;
	}
	
	/**
	 * Course over ground, values in 1/10 degree. 
	 * 
	 * @return final COG
	 */
	public int getCOG()
	{
		return COG;
	}
	
	/**
	 * True heading in full degrees
	 * 
	 * @return final trueHeading
	 */
	public int getTrueHeading()
	{
		return trueHeading;
	}
	
	/**
	 * 
	 * @return final UTCSec
	 */
	public int getUTCSec()
	{
		return UTCSec;
	}
	
	/**
	 * Reserved for regional applications.
	 * 
	 * @return final reservedForRegionalApplications
	 */
	public int getReservedForRegionalApplications()
	{
		return reservedForRegionalApplications;
	}

	/**
	 * User asssigned/preset name of vessel
	 * 
	 * @return final name
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Type of ship and cargo classification
	 * 
	 * @return final typeOfShipAndCargoType
	 */
	public int getTypeOfShipAndCargoType()
	{
		return typeOfShipAndCargoType;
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
	
	/**
	 * Type of electronic position fixing device
	 * 
	 * @return final typeOfElectronicPositionFixingDevice
	 */
	public int getTypeOfElectronicPositionFixingDevice()
	{
		return typeOfElectronicPositionFixingDevice;
	}
	
	/**
	 * RAIM-flag of electronic position fixing device; 0 = RAIM not in use; 
	 * 1 = RAIM in use.
	 * 
	 * @return final RAIMFlag
	 */
	public int getRAIMFlag()
	{
		return RAIMFlag;
	}
	
	/**
	 * Data terminal equipment (DTE): 0 = Available; 1 = Not available = default
	 * 
	 * @return final DTE
	 */
	public int getDTE()
	{
		return DTE;
	}
	
	/**
	 * Set to zero
	 * 
	 * @return final spare
	 */
	public int getSpare()
	{
		return spare;
	}

}
