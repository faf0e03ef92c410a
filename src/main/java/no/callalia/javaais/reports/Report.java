package no.callalia.javaais.reports;

import no.callalia.javaais.MessageRawData;
import no.callalia.javaais.ParseException;

public class Report {

	 protected int message_id;
	
	 protected int repeat_indicator;
	 
	 private String binary_nmea;
	 
	 private boolean isReportAIVDO=false;
	 
	 private long timeStamp;
	 
	 private MessageRawData mrd;
	 
	 public Report(){
		
	 }
	
	 public Report(String binary_nmea){
		 this.binary_nmea=binary_nmea;
		
	 }
	
	/**
	 * Reads the 6-bit message id and the 2-bit repeat indicator. The string needs at least 8 chars
	 * of '0' or '1', or the substring or the parse throws.
	 */
	public void  decodeMessage() throws ParseException{
		message_id=Integer.valueOf(binary_nmea.substring(0,6), 2);
		repeat_indicator=Integer.valueOf(binary_nmea.substring(6,8),2);
	}
	
	public void setReportIsAIVDO(){
		isReportAIVDO=true;
	}
	
	public int getMessageID(){
		return message_id;
	}
	
	public int getRepeatIndicator(){
		return repeat_indicator;
	}

	/**
	 * Decodes a two's-complement field of up to 31 bits; the caller's string is left as is, since
	 * toCharArray makes a new array. An empty string throws.
	 */
	public int getSignedIntFromBitString(String binary){
		 char[] array_of_bits=binary.toCharArray();
		 // Example: "1110" inverts to "0001", plus one gives "0010", dropping the sign bit leaves
		 // 2, so -2. Only "1000" and the like drop to 0 and fall back to the minimum, -8.
		 if(array_of_bits[0]=='0') return Integer.valueOf(binary,2); //Positive two's complement.
		 
		 //Now all two's complement we are left with is negative.
		 //Now we have to convert back. First we invert the binary string.
		 //And then add one to the binary string
		 //Here are two utility functions to do this:
		 
		
		 String addedOne=new String(addOneToBinaryArray(invert(array_of_bits)));
		 
		 //Do not take into account the left most MSB
		 int value=Integer.parseInt(addedOne.substring(1),2);
		 
		 //Trick to deal with -0 case.
		 if(value!=0) return -value;		 
		 else  return -Integer.valueOf(binary,2);
		 
	}
	
	
	/**
	 * Flips the bits in place and returns the same array; any char other than '0' becomes '0'.
	 */
	private char[] invert(char[] arrayOfChars){
		for(int i=0;i<arrayOfChars.length;i++){
			char c=arrayOfChars[i];
			
			if(c=='0')c='1';
			else c='0';
			
			arrayOfChars[i]=c;
		}
		
		return arrayOfChars;	
	}
	
	/**
	 * Works in place, from the last bit up to index 1. Index 0, the sign bit, is never touched,
	 * and a carry past it is lost.
	 */
	private char[] addOneToBinaryArray(char[] arrayOfBits){
		int length=arrayOfBits.length-1;
		char[] updatedArrayOfBits=arrayOfBits;
		
		for(int i=0; i<length;i++){
			int index=length-i;
			
			//Add zero if it is 1
			if(arrayOfBits[index]=='0'){
				updatedArrayOfBits[index]='1';
				break;
			}	
			else updatedArrayOfBits[index]='0';
	     }
		
		return updatedArrayOfBits;
	}
	
	/**
	 * AIS 6-bit text: 0-31 shift by 64 to '@'..'_', 32-63 stay ' '..'?'. E.g. 000001 gives 'A'.
	 * Bits after the last full group of six are ignored; empty input gives "".
	 */
	public String binary6ToASCII6(String binary){
		String ascii="";
		
		int number_of_letters=binary.length()/6;
		
		StringBuffer temp_ascii6=new StringBuffer();
		
		int start=0;
		
		for(int i=0; i <number_of_letters;i++){
			String binary_letter=binary.substring(start,start+6);
			start+=6;
		
			int value=Integer.parseInt(binary_letter, 2);
			
			//Offset the value
			if(value < 32){
				value+=64;
			}
			
			temp_ascii6.append((char)value);			
		}
		
		ascii=new String(temp_ascii6);
		
		return ascii;
	}
	
	public void setMessageRawData(MessageRawData mrd){
		this.mrd=mrd;
	}
	
	public MessageRawData getMessageRawData(){
		return mrd;
	}
	public boolean isReportAIVDO() {
		return isReportAIVDO;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
