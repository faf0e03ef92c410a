package no.callalia.javaais;

/**
 * Thrown when a NMEA sentence or an AIS message can not be parsed.
 */

public class ParseException extends Exception{

	/**
	 * Constructor for ParseException
	 * 
	 * @param message description of the error
	 */
	public ParseException(String message)
	{
		super(message);
	}
}
