/*
 * Splits an IssuerAndSerialNumber sequence into its issuer item and a SerialNumber holding a copy
 * of the serial bytes.
 */
package cn.com.brivotia.jce.provider.fastparser;

import java.util.ArrayList;

/**
 * IssuerAndSerialNumber
 * 
 *
 */
public class IssuerAndSerialNumber 
{

	/*
	 * IssuerAndSerialNumber::=SEQUENCE {
	 * 		Issuer ,
	 * 		SerialNumber      
	 * 	}	
	 */
	
	
	/**发行者*/
	private Item issuer;
	
	/**序列号*/
	private SerialNumber serialNumber;
	
	public IssuerAndSerialNumber(){
		
	}
	
	
	public IssuerAndSerialNumber(byte[] d,Item it){
		
		parse(d, it.offset, it.length);
		
	}
	
	private void parse(byte[] source, int offset, int derLen){
		
		ArrayList tal= new ArrayList();

		DerUtil.parseSequence(source, offset, derLen, tal);
		
		// Children are taken by position; with fewer than two, the missing field stays null.
		if(tal.size()>0){
			
			issuer=(Item)tal.get(0);
			
		} 
		
		if(tal.size()>1){
			serialNumber= new  SerialNumber(source,(Item)tal.get(1));
		}
		
	}
	
	
	
	public final Item getIssuer() {
		return issuer;
	}
	
	public final SerialNumber getSerialNumber() {
		return serialNumber;
	}

	
	
}
