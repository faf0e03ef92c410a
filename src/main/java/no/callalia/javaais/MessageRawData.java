package no.callalia.javaais;

/**
 * Holds the raw NMEA sentence(s) of one AIS message.
 */

public class MessageRawData{

	private String rawData;
	
	/**
	 * Constructor for MessageRawData
	 * 
	 * @param rawData the sentence(s) of the message, joined by "\n"
	 */
	public MessageRawData(String rawData)
	{
		this.rawData = rawData;
	}
	
	/**
	 * The raw NMEA sentence(s) of the message, joined by "\n"
	 * 
	 * @return final rawData
	 */
	public String getRawData()
	{
		return rawData;
	}
}
