/*
 * Locates the first element inside a given region, records its absolute position and copies its
 * bytes.
 */
package cn.com.brivotia.jce.provider.fastparser;

/**
 * P7包原文数据
 * 
 * rawData ::=octet
 * 
 *
 */
public class RawData {

	private byte[] data = null;
	private Item rawData = new Item();
	
	public RawData(byte[] d, Item it)
	{
		parse(d, it.offset, it.length);
	}
	
	private void parse(byte[] source, int offset, int derLen) {

		if (DerUtil.debug) {
			System.out.println("Entering RawData Parse @ (" + Integer.toHexString(offset) + "," + derLen + ")");
			DerUtil.printBytes(source, offset, derLen, 16);
		}

		// Regions shorter than two bytes cannot hold a tag and a length, so data and rawData both
		// stay empty.
		if (derLen < 2)
			return;

		int position = 0;

		DerUtil.computeOffset(source, rawData, offset, position);
		
		// computeOffset yields a position relative to offset; adding offset makes it absolute in
		// source.
		rawData.offset += offset;

		if (rawData.length > 0 && rawData.offset >= 0 && rawData.offset < source.length
				&& rawData.length <= source.length - rawData.offset) {
			data = new byte[rawData.length];
			System.arraycopy(source, rawData.offset, data, 0, rawData.length);
			if (DerUtil.debug) {
				System.out.println("Data @ RawData Class:");
				DerUtil.printBytes(data, 0, data.length, 16);
			}
		}else{
			// An empty or out-of-range element resets rawData to zeros, so callers see length 0
			// rather than a bad range.
			rawData = new Item();
		}

	}// end parse()
	
	public byte[] getData(){
		if (data!=null){
			return data;
		}
		
		return new byte[0];
	}
	
	public Item getRawData(){
		
		return rawData;
		
	}
	
	public void getRawData(byte[] source, Item rdItem , byte[] result){
		if (rdItem.length>0 && (rdItem.offset+rdItem.length)<=source.length){
			result = new byte[rdItem.length];
			System.arraycopy(source, rdItem.offset, result, 0, rdItem.length);
		}
	}
	
}
