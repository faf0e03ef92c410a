package no.callalia.javaais;

import no.callalia.javaais.reports.AidsToNavigationReport;
import no.callalia.javaais.reports.BaseStationReport;
import no.callalia.javaais.reports.BinaryBroadcastReport;
import no.callalia.javaais.reports.ClassBCSStaticDataReportPartA;
import no.callalia.javaais.reports.ClassBCSStaticDataReportPartB;
import no.callalia.javaais.reports.DataLinkManagementReport;
import no.callalia.javaais.reports.ExtendedClassBEquipmentPositionReport;
import no.callalia.javaais.reports.PositionReport;
import no.callalia.javaais.reports.Report;
import no.callalia.javaais.reports.SafetyRelatedBroadcastReport;
import no.callalia.javaais.reports.StandardClassBReport;
import no.callalia.javaais.reports.StaticVoyageReport;

/**
 * Factory class. Manages receiving of data from stream, identifies type of
 * message.
 * When a successfully parsed "domain object" has been identified and have been
 * validated the "domain object" is sent to Observers.
 */

public class ReportFactory {

	/**
	 * May stay null; reports are then still decoded but handed to nobody.
	 */
	private ReportListener listener;
	
	/**
	 * Payload bits of the parts received so far of a multi-sentence message, joined in arrival
	 * order. Cleared when the last part arrives or a new part 1 starts.
	 */
	private String prevString = new String(); //Stores previous NMEA message or parts of this
	private String prevAIVDSentence = new String();//Raw,not converted or trimmed, nmea format (quoted from the AIS station/receiver)
	
	/**
	 * Registers the Listener object to receive parsed and 
	 * successfully validated AIVDM/AIVDO messages
	 * 
	 * @param listener Object that implements the ReportListener interface
	 */
	public void setReportListener(ReportListener listener){
		this.listener = listener;
	}
	
	/**
	 * Sets a NMEA formatted String encoding 0 or 1 AIS messages.
	 * If the data is valid and successfully converted/decoded the data will be 
	 * parsed to known AIS data types, hereafter referred to as "domain objects". 
	 * The "domain object" will then be sent to the Observer-objects registered trough
	 * the method setReportlistener
	 * 
	 * @param nmeaSentence A NMEA formatted AIS message (encoding either one or none AIS messages)
	 */
	public void setNMEAData(String nmeaSentence) {
		// Every failure below ends in the catch: bad checksum, a malformed field, an unknown type
		// or a wrong bit length. The sentence is dropped and nothing reaches the listener.
		try{
			
			// Sentences without "!AIVD" are skipped before any state changes, so a partial message
			// in progress is kept.
			if(!nmeaSentence.contains("!AIVD")){
				return;
			}
			
			if(!isChecksumValid(nmeaSentence)){
				throw new ParseException("Sentence did not pass checksumtest, packet dropped: " + nmeaSentence);
			}
			
			// Fields used: [1] number of sentences, [2] sequence number of this one, [5] armored
			// payload, [6] fill-bit count followed by '*' and the checksum.
			String[] arrayOfSentence = nmeaSentence.split(",");
			
			//The first part of a message drops what is left of an unfinished one
			if(arrayOfSentence[2].equals("1")){
				prevString = new String();
				prevAIVDSentence = new String();
			}

			//Used for MessageRawData. 
			//When a NMEA message is split in multiple messages
			//this will make sure to store all of them. 
			if(prevAIVDSentence.length() == 0){
				prevAIVDSentence = nmeaSentence;
			}else{
				prevAIVDSentence = prevAIVDSentence + "\n" + nmeaSentence;	
			}
			
			String info = ASCII6ToBinary(arrayOfSentence[5]);

			// Field 6 looks like "0*5C", so only its first character is the fill-bit count.
			char[] c = { arrayOfSentence[6].charAt(0) };		
		
			int fill_bits =  Integer.parseInt(new String(c));	
			// Fill bits pad the payload to a whole number of 6-bit characters. E.g. 27 characters
			// give 162 bits; fill 2 leaves 160.
			info = info.substring(0, info.length() - fill_bits); //removes the fill bits
			
			int sequenceNumber = Integer.parseInt(arrayOfSentence[2]);
			int numberOfSenteces = Integer.parseInt(arrayOfSentence[1]);
			
			info = prevString + info;
			prevString = info;

			//Try to create the message, only if all parts of the message has been received or the message is only 1 part
			if(sequenceNumber == numberOfSenteces){

				// Captured before the buffers are cleared below, since the clearing would lose the
				// raw text.
				MessageRawData mraw = new MessageRawData(prevAIVDSentence);
				
				// Cleared before createReport, so a message that fails to decode does not leak
				// bits into the next one.
				prevString = new String(); //clear
				prevAIVDSentence = new String();
				
				Report report = createReport(info);
				
				report.setMessageRawData(mraw);
				
				// "!AIVDO" sentences describe the own vessel; "!AIVDM" ones do not get this flag.
				if(nmeaSentence.contains("!AIVDO")){
					report.setReportIsAIVDO();
				}
				
				if(listener != null){
					listener.reportReceived(report); //Send to owner of listener
				}
			
			}//end if	
			
		}catch(Exception ex){
			if(DEBUG){
				System.err.println(ex.getMessage());
			}		
		
		}
		
	}
	
	/**
	 * Turns each armored character into 6 bits. Adding 80 (or 72 above the cut) and keeping the
	 * low 6 bits equals c - 48 (or c - 56) mod 64. E.g. 'W' (87) gives 167, low bits 100111 = 39;
	 * '`' (96) gives 168, low bits 101000 = 40.
	 */
	private String ASCII6ToBinary(String ascii){
		int lengde = ascii.length();
		StringBuffer binary = new StringBuffer();
		
		for(int i=0; i< lengde; i++){
			char c = ascii.charAt(i);
			int sum = 40 + (int)c; //adds 40 
		
			if(sum>128){ //checks if value is > 128 then adds 32 extra
				sum += 32; 
			}else{
				sum+=40;
			}
			
			// sum is at least 80, so the binary string always has 7 or more digits and the
			// substring start is never negative.
			String binary_ = Integer.toBinaryString(sum);//convert to binary and keep only the last 6 bits
			
			int start = binary_.length()-6;
			String sascii_binary = binary_.substring(start);

			binary.append(sascii_binary);		
		}

		return new String(binary);
	}
	
	

    //VALIDATE CHECKSUM OF MESSAGE
	private boolean isChecksumValid(String sentence){

		// XOR of every character after '!' up to '*'. Starting from the first character equals XOR
		// with 0.
		int checksum = 0;
		int asterix_start = 0;
		char c;

		for (int i=0 ; i<sentence.length() ; i++){
			
			c = sentence.charAt(i);
			if (c == '!'){
				continue;
			}
			else if (c == '*') {
				asterix_start = i;
				break;
			}
			if (checksum == 0) {
				checksum = (int)c;
			}
			else
				checksum ^= (int)c;
		}

		try{
			// Both sides go through toHexString, so case and leading zeros in the received value
			// do not matter: "0a" and "A" match. Trailing CR/LF or spaces make parseInt throw,
			// which counts as invalid.
			if(Integer.toHexString(Integer.parseInt(sentence.substring(asterix_start + 1,sentence.length()),16)).equals(Integer.toHexString(checksum))){
				return true;
			}else{
				return false;
			}
		}catch(NumberFormatException ex){
			return false;
		}
		
	}

	/**
	 * Creates the "domain object" (Report), later sent to "Observarable" objects
	 * 
	 * @param binaryNMEAMessage Converted binary message if the NMEA format
	 * @return Returns a "domain object" of the type Report
	 * @throws ParseException If Report have a length that does not match
	 *                        the type of the Report
	 */
	private Report createReport(String binaryNMEAMessage) throws ParseException{
		// The first 6 bits hold the message type. Fewer than 6 bits makes substring throw, which
		// setNMEAData catches.
		Report msg = null;
		final int message_id = Integer.valueOf(binaryNMEAMessage.substring(0,6),2);

		switch (message_id) { 

		case 1 :
			msg = new PositionReport(binaryNMEAMessage);
			msg.decodeMessage();
			break;
		case 2 : 
			msg = new PositionReport(binaryNMEAMessage);
			msg.decodeMessage();
			break;
		case 3 :
			msg = new PositionReport(binaryNMEAMessage);
			msg.decodeMessage();
			break;
		case 4 :
			msg = new BaseStationReport(binaryNMEAMessage);
			msg.decodeMessage();
			break;
		case 5 : 
			msg = new StaticVoyageReport(binaryNMEAMessage);
			msg.decodeMessage();
			break;
		case 8 :
			msg = new BinaryBroadcastReport(binaryNMEAMessage);
			msg.decodeMessage();
			break;
		case 14 :
			msg = new SafetyRelatedBroadcastReport(binaryNMEAMessage);
			msg.decodeMessage();
			break;
		case 18 :
			msg = new StandardClassBReport(binaryNMEAMessage);
			msg.decodeMessage();
			break;
		case 19 : 
			msg = new ExtendedClassBEquipmentPositionReport(binaryNMEAMessage);
			msg.decodeMessage();
			break;
		case 20 : 
			msg = new DataLinkManagementReport(binaryNMEAMessage);
			msg.decodeMessage();
			break;
		case 21 : 
			msg = new AidsToNavigationReport(binaryNMEAMessage);
			msg.decodeMessage();
			break;
		case 24 :
			//Part A and part B are told apart by their bit length
			if(binaryNMEAMessage.length() == 160){
				msg = new ClassBCSStaticDataReportPartA(binaryNMEAMessage);
				msg.decodeMessage();
			}else if(binaryNMEAMessage.length() == 168){
				// PartB also checks for 168 bits itself in decodeMessage.
				msg = new ClassBCSStaticDataReportPartB(binaryNMEAMessage);
				msg.decodeMessage();
			}else{
				throw new ParseException("Illegal bit-length of message type 24");
			}
			
			
			break;
			
		// Types without a case here are rejected, not passed on.
		default : 
			throw new ParseException("Unable to detect message type: " + message_id);
		}

		return msg;
	}

	/**
	 * Static, so it applies to every ReportFactory at once.
	 */
	public static boolean DEBUG = false;
}
