/*
 * Reads DER-encoded ASN.1 by position instead of building objects. computeOffset decodes one
 * tag-and-length header into an Item (offset, length, tagsize), and parseSequence calls it
 * repeatedly to split an element's content into child Items whose offsets index the original
 * array. The other helpers work on those Items: they copy content out, render an OBJECT IDENTIFIER
 * as dotted text, read the last OID byte as a content-type code, and compare byte ranges or
 * integers. An Item's offset points at content, so its header starts tagsize bytes earlier.
 */
package cn.com.brivotia.jce.provider.fastparser;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.List;

/**
 * DerUtil.java 
 * Description: 关于asn1编码的一些常用操作
 */

public class DerUtil {

	
	/**
	 * When set, parsing and OID conversion print traces and hex dumps to standard output; being
	 * static, it affects every caller at once.
	 */
	public static boolean debug = false;
	public final static byte OID_PKCS7[] = { 42, -122, 72, -122, -9, 13, 1, 7 };
	public final static byte OID_Data[] = { 42, -122, 72, -122, -9, 13, 1, 7, 1 };
	public final static byte OID_SignedData[] = { 42, -122, 72, -122, -9, 13, 1, 7, 2 };
	public final static byte OID_EnvelopedData[] = { 42, -122, 72, -122, -9, 13, 1, 7, 3 };
	public final static byte OID_SignedAndEnvelopedData[] = { 42, -122, 72, -122, -9, 13, 1, 7, 4 };
	public final static byte OID_DigestedData[] = { 42, -122, 72, -122, -9, 13, 1, 7, 5 };
	public final static byte OID_EncryptedData[] = { 42, -122, 72, -122, -9, 13, 1, 7, 6 };
	
	
	
	//整数的高位在前低位在后
	public static int toInt(byte[] b, int start, int len) {
		// Big-endian: each byte shifts the total left eight bits, so {0x01,0x2C} gives 300, and
		// four bytes with a top byte of 0x80 or more give a negative int.
		int v = 0;
		for (int i = 0; i < len; i++) {
			v <<= 8;
			v |= b[i + start] & 0xff;
		}
		return v;
	}
	
	/**
	 * Decodes the header whose tag byte is at der[beginIndex + startIndex] into it: offset is the
	 * content start relative to beginIndex, length is the content length and tagsize is the header
	 * size. Example: 30 82 01 2C at startIndex 0, in a long enough array, gives tagsize 4, offset
	 * 4 and length 300. A 0x00 or 0x05 tag with zero length is an empty two-byte element, and
	 * headers that run past the array end are marked truncated.
	 */
	public static void computeOffset(byte der[], Item it, int beginIndex, int startIndex){
		
		   int nLengthByteCount = 0;
           int nContentLength = 0;
           int nSkipped = 0;
           //检查偏移
           if(startIndex + beginIndex > der.length - 2 //偏移越界
           		){
           	// Fewer than two bytes are left for tag and length, so the element is recorded as
           	// empty at the end of the data.
           	markTruncated(der, it, beginIndex, startIndex);
           	return;
           }
           
           byte nLength = der[startIndex + 1 + beginIndex]; //长度字节
           if( ((der[startIndex + beginIndex] & 0xFF) == 0 || (der[startIndex + beginIndex] & 0xFF) == 5 )&& (nLength & 0xFF) == 0 ){
               //0x00 或 NULL(0x05) 后跟零长度，视为只有两字节标签的空元素
               it.offset = 2 + startIndex;
               it.length = 0;
               it.tagsize = 2;
               return;
           }else {
        	   // A 0x00 tag followed by a non-zero byte is read one byte further on. nSkipped
        	   // shifts every later index by one to skip that leading zero.
        	   if((der[startIndex + beginIndex] & 0xFF) == 0 && (nLength & 0xFF) != 0){
        		   nSkipped = 1;
        	   }           	  
           }
           
           if(startIndex + 1 + beginIndex + nSkipped >= der.length){
        	   markTruncated(der, it, beginIndex, startIndex);
        	   return;
           }
   		   nLength = der[startIndex + 1 + beginIndex + nSkipped];
   		   
   		   // Long form sets the high bit and keeps the count of following length bytes in the low
   		   // bits, so 0x82 means two; a bare 0x00 also lands here with count 0 and yields length
   		   // 0.
   		   if( (nLength & 0x80 ) == 0x80  || (nLength&0xFF) == 0){
               nLengthByteCount = nLength & 0x0f;
               if (nLengthByteCount == 0 &&  (nLength&0xFF) != 0) {
                   // 0x80, the indefinite form, has no length bytes; the clamp below then cuts the
                   // content so that it ends at der's last byte.
                   nContentLength = der.length - startIndex - 1 - nSkipped;
               } else {
                   // More than four length bytes would not fit an int, and the length bytes must
                   // lie inside der.
                   if (nLengthByteCount > 4
                		   || 2 + startIndex + beginIndex + nSkipped + nLengthByteCount > der.length) {
                	   markTruncated(der, it, beginIndex, startIndex);
                	   return;
                   }
                   nContentLength = toInt(der, 2 + startIndex + beginIndex + nSkipped, nLengthByteCount);
               }
           }
           else {
               nContentLength = nLength & 0xFF;
           }
           it.offset = 2 + nLengthByteCount + startIndex + nSkipped;
           //防止长度越界
           int remaining = der.length - beginIndex - it.offset;
           if(nContentLength < 0 || nContentLength > remaining){
        	   if(debug){
        		   System.out.println(new StringBuffer("length error! length=")
           			.append(nContentLength).toString());        		   
        	   }
        	   nContentLength = Math.max(remaining, 0);
           }
           it.length = nContentLength;
           it.tagsize = 2 + nLengthByteCount + nSkipped;
           if(debug){
        	   System.out.println(new StringBuffer("@computeOffset offset=")
          			.append(it.offset)
           			.append(" ,length=")
           			.append(it.length)
           			.append(",tagsize=")
           			.append(it.tagsize)
           			.toString());
           }
           		
	}

	/**
	 * Records an empty element at the end of der: once the caller adds beginIndex, offset equals
	 * der.length, and tagsize spans everything from startIndex on, so a parseSequence loop
	 * advancing by tagsize + length stops. Example: der.length 50, beginIndex 10 and startIndex 37
	 * give offset 40 and tagsize 3.
	 */
	private static void markTruncated(byte der[], Item it, int beginIndex, int startIndex){
		int end = der.length - beginIndex;
		it.offset = end;
		it.length = 0;
		it.tagsize = Math.max(end - startIndex, 0);
	}
	//比较两个byte数组从各自起始位置开始的length个字节，数组长度不够时视之为不等
	public static boolean isEqual(byte[] bs1, int start1, byte[] bs2, int start2, int length) {
		if(bs1.length < start1+length || bs2.length < start2+length){
			return false;
		}	
		for(int i = 0; i < length; i++){
			if(bs1[i+start1] != bs2[start2+i]){
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares two big-endian integers by value, letting the longer one carry extra leading zero
	 * bytes: {0x00,0x10} equals {0x10}, but {0x01,0x10} does not.
	 */
	public static boolean isNumberEqual( byte[] bs1,byte[] bs2){
		if(bs1.length == bs2.length){//同样的长度，直接比较
			return isByteArrayEquals(bs1, bs2);
		}
		if(bs1.length > bs2.length){//bs1 较长
			return isNumberEquals(bs1, bs2);			
		}
		//bs1 较短
		return isNumberEquals(bs2, bs1);
	}

	/**
	 * Checks the shorter array against the tail of the longer one, then requires every extra
	 * leading byte of the longer one to be zero.
	 */
	private static boolean isNumberEquals(byte[] bs1, byte[] bs2) {
		for(int i = 1; i<= bs2.length; i++){
			if(bs1[bs1.length - i] != bs2[bs2.length - i]){
				return false;
			}
		}
		for(int i =0; i <  bs1.length - bs2.length; i++){
			if(bs1[i] != 0){
				return false;
			}
		}
		return true;
	}

	private static boolean isByteArrayEquals(byte[] bs1, byte[] bs2) {
		for(int i = 0; i < bs1.length; i++){
			if(bs1[i] != bs2[i]){
				return false;
			}
		}
		return true;
	}

	/**
	 * Splits the region [offset, offset + length) into its top-level elements and appends one Item
	 * per element to ret. index is relative to offset and advances by each element's full size,
	 * tagsize + length. tagsize is always positive here, so the loop ends, and an element whose
	 * header runs past bytes comes back empty at the end.
	 */
	public static void parseSequence(byte[] bytes, int offset, int length, List ret){
		int index = 0;
		
		Item tmpitem = new Item();
		
		if(debug){
			System.out.println("=========parseSequence============");
			DerUtil.printBytes(bytes,offset, length, 16);
			System.out.println("==================================");
		}
		
		while(index < bytes.length - offset && index < length){
			
			computeOffset(bytes, tmpitem, offset, index);			
			index += tmpitem.tagsize + tmpitem.length;
			
			// computeOffset returns offsets relative to the region start; adding offset makes them
			// index bytes directly.
			tmpitem.offset += offset;
			
			ret.add(new Item(tmpitem));
			if(debug){
				System.out.println(
						new StringBuffer("Parsed sequence ")
							.append(ret.size())
							.toString()
				);
				DerUtil.printItemAndTag(bytes, tmpitem);
			}
			
		}
	}
	
	public static void parseSequence(byte[] bytes, Item it, List ret){
		int index = 0;
		
		Item tmpitem = new Item();
		if(debug){
			System.out.println("=========parseSequence============");
			DerUtil.printBytes(bytes,it.offset, it.length, 16);
			System.out.println("==================================");
		}
		
		while(index < bytes.length - it.offset && index < it.length){
			
			computeOffset(bytes, tmpitem, it.offset, index);			
			index += tmpitem.tagsize + tmpitem.length;
			
			tmpitem.offset += it.offset;
			
			ret.add(new Item(tmpitem));
			
			if(debug){
				System.out.println(
						new StringBuffer("Parsed sequence ")
							.append(ret.size())
							.toString()
				);
				DerUtil.printItem(bytes, tmpitem);
			}
			
			
		}
	}
	
	/**
	 * i is the start of an OID's content, and the result is the low four bits of its last byte, so
	 * an OID ending in 0x02 gives 2. The length comes from the single byte at i-1, so only
	 * short-form lengths fit; an i out of range, or an OID running past data, gives 0.
	 */
	public static int getContentType(byte[] data, int i){
		
		int entype = 0;
		int oidLength = 0; 
		if(i < 1 || i > data.length - 1){
			return entype;
		}
		oidLength = data[i-1] & 0xFF;

		if(i+oidLength > data.length){
			return entype;
		}
		
		entype = data[i+oidLength-1] & 0x0F; //only last octet 
		
		if(debug){
			System.out.println(
					new StringBuffer("oidLength=")
						.append(oidLength)
						.toString()
			);
			printBytes(data,i, oidLength, 16);
			System.out.println(
					new StringBuffer("code=")
						.append(entype)
						.toString()
			);
		}
		return entype;
		
	}
	
	/**
	 * Decodes the element whose header starts at offset into dotted OID text, taking the content
	 * length from that header. Each arc is base-128 with the high bit marking continuation, so a
	 * later arc encoded as 0x81 0x01 is 129, and 0x51 (81) as the first number becomes 2.1.
	 */
	public static String toDERObjectIdentifier(byte[] bytes, int offset, int len){
		Item tmpitem = new Item();
		computeOffset(bytes, tmpitem, offset, 0);
		
		StringBuffer objId = new StringBuffer();
		
		long value = 0;
        BigInteger bigValue = null;
        boolean first = true;

        for (int i = 0; i != tmpitem.length && i + offset + tmpitem.offset < bytes.length; i++)
        {
            int b = bytes[offset + i + tmpitem.offset] & 0xff;
            // Below 2^55 a long survives one more 7-bit shift; beyond that the arc continues in
            // BigInteger, seeded with the value so far.
            if (value < 0x80000000000000l)
            {
                value = value * 128 + (b & 0x7f);
                if ((b & 0x80) == 0)             // end of number reached
                {
                    if (first)
                    {
                        // The first number X holds two arcs: below 40 it reads 0.X, below 80 it
                        // reads 1.(X-40), and otherwise 2.(X-80).
                        switch ((int)value / 40)
                        {
                        case 0:
                            objId.append('0');
                            break;
                        case 1:
                            objId.append('1');
                            value -= 40;
                            break;
                        default:
                            objId.append('2');
                            value -= 80;
                            break;
                        }
                        first = false;
                    }

                    objId.append('.');
                    objId.append(value);
                    value = 0;
                }
            }
            else
            {
                if (bigValue == null)
                {
                    bigValue = BigInteger.valueOf(value);
                }
                bigValue = bigValue.shiftLeft(7);
                bigValue = bigValue.or(BigInteger.valueOf(b & 0x7f));
                if ((b & 0x80) == 0)
                {
                    objId.append('.');
                    objId.append(bigValue);
                    bigValue = null;
                    value = 0;
                }
            }
        }
		
		return objId.toString();
	}

	public static void printBytes(byte[] der, int startIndex, int length, int radix) {
		System.out.print("@printBytes\n[");
           for (int i = 0; i + startIndex< der.length && i< length; i++) {
        	   		if((i+1)%17 == 0){
        	   			System.out.println();
        	   		}
                   int b = der[startIndex + i] & 0xFF;
                   System.out.print( (b < radix ? "0" : "") +Integer.toString(b, radix).toUpperCase() + " ");
           }
           System.out.println(']');
       }
	
	public static void printBytes(byte[] bytes){
		printBytes(bytes, 0, bytes.length, 16);
	}
	
	public static void printItem(byte[] source, Item it){
		if(it == null){
			return;
		}
		
		System.out.println(
				new StringBuffer("printItem with offset=")
					.append(Integer.toHexString(it.offset))
					.append(",length=")
					.append(Integer.toHexString(it.length))
					.toString()
		);
		printBytes(source, it.offset, it.length, 16);
	}
	
	public static void printItemAndTag(byte[] source, Item it){	
		
		System.out.println(
				new StringBuffer("printItemAndTag with offset=")
					.append(Integer.toHexString(it.offset))
					.append(",length=")
					.append(Integer.toHexString(it.length))
					.append(",tagsize=")
					.append(it.tagsize)
					.toString()
		);
		printBytes(source, it.offset, it.length, 16);
		
	}
	
	
	public static DERObject getDerObject(byte[] bytes) throws IOException{
		ByteArrayInputStream bai = new ByteArrayInputStream(bytes);
		ASN1InputStream  ains = new ASN1InputStream(bai);
		return ains.readObject();
	}
	
	public static byte[] copyByteArray(byte[] source, Item item){
		if(item == null || item.length ==0){
			return new byte[0];
		}
		
		byte[] bs = new byte[item.length];
		System.arraycopy(source, item.offset, bs, 0, item.length);
		return bs;
	}
	
	/**
	 * Unlike copyByteArray, only null is special-cased; a zero length copies nothing and also
	 * returns an empty array.
	 */
	public static byte[] getItemData(byte[] source, Item item){
		if(item == null){
			return new byte[0];
		}
		byte[] bs = new byte[item.length];
		System.arraycopy(source, item.offset, bs, 0, item.length);
		return bs;
	}
	
	/**
	 * The header sits right before the content, so starting tagsize bytes earlier copies the whole
	 * encoded element.
	 */
	public static byte[] getItemDataAndTag(byte[] source, Item item){
		if(item == null){
			return new byte[0];
		}
		byte[] bs = new byte[item.length + item.tagsize];
		System.arraycopy(source, item.offset - item.tagsize, bs, 0, item.length + item.tagsize);
		return bs;
	}
	
	
	
}
