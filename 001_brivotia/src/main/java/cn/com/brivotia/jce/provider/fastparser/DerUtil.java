/*
 * Static helpers for walking DER bytes in place. computeOffset reads one tag-length header into an
 * Item, and the parsers use it to step through sequences and fields without copying. Item offsets
 * from computeOffset are relative to the base offset passed in; callers add that base afterwards
 * to get the absolute positions that getItemData and getItemDataAndTag slice. Other helpers
 * compare byte ranges and big-endian numbers, match the PKCS7 identifier prefix, turn identifier
 * bytes into dotted text and print bytes when debug is on.
 */
package cn.com.brivotia.jce.provider.fastparser;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.List;

public class DerUtil
{
        /**
         * Global switch for the console tracing used across the parser classes.
         */
        public static boolean debug = false;
        public static final byte[] OID_PKCS7 = {42,-122,72,-122,-9,13,1, 7};
        public static final byte[] OID_Data= {42,-122,72,-122,-9,13,1, 7, 1};
        public static final byte[] OID_SignedData= {42,-122,72,-122,-9,13,1, 7, 2};
        public static final byte[] OID_EnvelopedData= {42,-122,72,-122,-9,13,1, 7, 3};
        public static final byte[] OID_SignedAndEnvelopedData= {42,-122,72,-122,-9,13,1, 7, 4};
        public static final byte[] OID_DigestedData= {42,-122,72,-122,-9,13,1, 7, 5};
        public static final byte[] OID_EncryptedData= {42,-122,72,-122,-9,13,1, 7, 6};

        public DerUtil()
        {
        }

        /**
         * Big-endian unsigned read; for example, bytes 0x01 0x0A give 1*256+10 = 266, and length 0
         * gives 0.
         */
        public static int toInt(byte[] input,int start,int length)
        {
                int value=0;
                for(int i=0;i<length;i++)
                {
                        value*=256;
                        value+=(input[i+start]&0xFF);
                }
                return value;
        }

        /**
         * Fills item for the header at input[offset+pos]. item.offset is where the value begins,
         * relative to offset; tagsize is the header length and item.length the value length. For
         * example, 30 82 01 0A at pos 0 gives size 2, length 266, offset 4 and tagsize 4, while 02
         * 01 03 gives length 1, offset 2 and tagsize 2.
         */
        public static void computeOffset(byte[] input, Item item, int offset, int pos)
        {
                int size=0,length=0,noffset=0;
                // With fewer than two bytes left, reports an empty item at the end of input whose
                // tagsize covers the bytes remaining, so callers still move forward.
                if((pos+offset)>(input.length-2))
                {
                        item.offset=input.length-offset;
                        item.length=0;
                        item.tagsize=Math.max(input.length-offset-pos,0);
                        return;
                }

                byte first=input[pos + 1 + offset ];
                byte preFirst =input[pos+ offset ];
                if (((preFirst & 0xFF) == 0 || (preFirst & 0xFF) == 5) && (first & 0xFF) == 0) {
                        item.offset = 2 + pos; // empty element: 00 00 or 05 00
                        item.length = 0;
                        item.tagsize = 2;
                        return;
                }
                // A zero tag byte followed by a non-zero byte is counted as one extra leading
                // byte, shifting the header read by one.
                if((preFirst&0xFF)==0&&(first&0xFF)!=0)
                {
                        noffset=1;
                }
                first=input[pos+1+offset+noffset];
                // Long form: the low four bits give the count of length bytes. A bare 0x80 makes
                // the value run to the end of input once clamped below, and a 0x00 byte gives
                // length 0.
                if((first&0x80)==0x80||(first&0xFF)==0 )
                {
                        size=first & 0x0F;
                        if(size == 0 && (first & 0xFF) != 0)length= input.length-pos -1 -noffset; else length=toInt(input,2+pos+offset+noffset,size);
                }
                else
                {
                        size=0;
                        length=first&0xFF;
                }

                item.offset=2+size+pos+noffset;
                // A negative or oversized length is cut to what remains of input after the value
                // start.
                if(length<0||length >input.length -offset -item.offset )
                {
                        if(debug)System.out.println("length error! length="+length );
                        length=input.length -offset -item.offset;
                }
                item.length=length;
                item.tagsize=2+size+noffset;

                if(debug)System.out.println("@computeOffset offset="+item.offset +" ,length="+item.length+",tagsize="+item.tagsize);
        }

        /**
         * Returns false, rather than throwing, when either range would run past its array.
         */
        public static boolean isEqual(byte[] src,int srcstart,byte[] dst,int dststart,int length)
        {
                if(src.length<(srcstart+length)||dst.length<(dststart+length)) return false;
                for(int i=0;i<length;i++) if(src[i+srcstart]!=dst[dststart+i]) return false;
                return true;
        }

        /**
         * Compares two big-endian magnitudes while allowing extra leading zero bytes; for example,
         * {00,01} equals {01}, but {01,01} does not.
         */
        public static boolean isNumberEqual(byte[] num1, byte[] num2) {
                if (num1.length == num2.length) {
                        return isByteArrayEquals(num1, num2);
                } else if (num1.length > num2.length) {
                        return isNumberEquals(num1, num2);
                } else {
                        return isNumberEquals(num2, num1);
                }
        }

        /**
         * Matches the trailing bytes, then requires every extra leading byte of the longer array
         * to be zero.
         */
        private static boolean isNumberEquals(final byte[] longer, final byte[] shorter) {
                for (int i = 1; i <= shorter.length; i++) {
                        if (longer[longer.length - i] != shorter[shorter.length - i]) {
                                return false;
                        }
                }
                for (int i = 0; i < longer.length - shorter.length; i++) {
                        if (longer[i] != 0) {
                                return false;
                        }
                }
                return true;
        }

        /**
         * Assumes bs2 is at least as long as bs1; isNumberEqual calls it only when the lengths are
         * equal.
         */
        private static boolean isByteArrayEquals(final byte[] bs1, final byte[] bs2) {
                for (int i = 0; i < bs1.length; i++) {
                        if (bs1[i] != bs2[i]) {
                                return false;
                        }
                }
                return true;
        }

   /**
    * Appends one Item with an absolute offset for each element in input[offset, offset+length),
    * stopping at length or at the end of input. Each pass advances position by tagsize+length,
    * which computeOffset keeps above zero, so the loop ends even on truncated data.
    */
   public static void parseSequence(byte[] input, int offset, int length, List list)
   {
      int position = 0;
      Item tmpitem = new Item();

      if (debug)
      {
         System.out.println("=========parseSequence============");
         printBytes(input,offset,length,16);
         System.out.println("==================================");
      }

      for (; position < input.length - offset && position < length; )
      {
         computeOffset(input, tmpitem, offset, position);
         position += tmpitem.tagsize + tmpitem.length;
         // Made absolute only after position was advanced using the relative values; the copy
         // stored in the list keeps the absolute form.
         tmpitem.offset +=offset;
         list.add(new Item(tmpitem));

         if(debug)
         {
            System.out.println("Parsed sequence " + list.size() );
            printItemAndTag(input, tmpitem);
         }
      }
   }

        /**
         * Same walk as the other overload over it's value range, differing only in the debug
         * output.
         */
        public static void parseSequence(byte[] input,Item it,List list)
        {
                int position = 0;
                Item tmpitem=new Item();

                if(debug)
                {
                        System.out.println("=========parseSequence============");
                        printBytes(input,it.offset,it.length ,16);
                        System.out.println("==================================");
                }

                for(;position<(input.length -it.offset )&&position<it.length   ; )
                {
                        computeOffset(input,tmpitem,it.offset,position);
                        position+=tmpitem.tagsize+tmpitem.length;
                        tmpitem.offset+=it.offset;
                        list.add(new Item(tmpitem));
                        if(debug)
                        {
                                System.out.println("Parsed sequence "+list.size() );
                                printItem(input,tmpitem);
                        }
                }
        }

        /**
         * offset must point at the identifier's value bytes. Returns the low four bits of the byte
         * after the OID_PKCS7 prefix, or 0 on a mismatch or when too few bytes remain.
         */
        public static int getContentType(byte[] input, int offset)
        {
                int code=0;
                if((offset+OID_PKCS7.length)>(input.length-2)) return code;
                if(debug)
                        printBytes(input,offset,OID_PKCS7.length+1,16);
                for(int i=0;i<OID_PKCS7.length;i++)
                {
                        if(input[i+offset]!=OID_PKCS7[i]) return code;
                }
                code=input[OID_PKCS7.length+offset ]&0x0F;
                return code;
        }

        /**
         * offset points at the identifier's header, which computeOffset skips. The value is then
         * read in base-128 groups, where bit 0x80 means more bytes follow; for example, 0x81 0x00
         * gives 128.
         */
        public static String toDERObjectIdentifier(byte[] bytes, int offset, int length)
        {
                Item tmpitem=new Item();
                computeOffset(bytes,tmpitem,offset ,0 );
                StringBuffer objId = new StringBuffer();
                long    value = 0;
                BigInteger bigValue = null;
                boolean    first = true;
                for (int i = 0; i != tmpitem.length&&(i+offset+tmpitem.offset )<bytes.length; i++)
                {
                        int b = bytes[i+offset+tmpitem.offset]&0xFF;

                        // Past 0x80000000000000, another multiply by 128 could overflow long, so
                        // accumulation continues in a BigInteger.
                        if (value < 0x80000000000000L)
                        {
                                value = value * 128 + (b & 0x7f);
                                if ((b & 0x80) == 0)             // end of number reached
                                {
                                        // The first number packs two arcs: below 40 it gives 0,
                                        // below 80 it gives 1 with 40 removed, and otherwise 2
                                        // with 80 removed. For example, 0x55 = 85 gives "2.5".
                                        if (first)
                                        {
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

        /**
         * Prints each byte in radix, zero-padded when it is below radix, with a line break before
         * bytes 16, 33, 50 and so on.
         */
        public static void printBytes(byte[] input,int start,int length,int radix)
        {
                System.out.print("@printBytes\n[");
                int b=0;
                for(int i=0;(start+i)<input.length&&i<length ;i++)
                {
                        if((i+1)%17==0) System.out.println ();
                        b=input[start+i]&0xFF;
                        System.out.print((b<radix ? "0":"")+Integer.toString(b,radix ).toUpperCase()+" " );
                }
                System.out.println(']');
        }

        public static void printBytes(byte[] input)
        {
                printBytes(input, 0, input.length, 16);
        }

        public static void printItem(byte[] input,Item it)
        {
                if(it==null)
                        return ;
                System.out.println("printItem with offset="+Integer.toHexString(it.offset)+",length="+Integer.toHexString(it.length ));
                printBytes(input,it.offset ,it.length ,16);
        }

        public static void printItemAndTag(byte[] input, Item it)
        {
                System.out.println("printItemAndTag with offset="+Integer.toHexString(it.offset)+",length="+Integer.toHexString(it.length)+",tagsize="+it.tagsize);
                printBytes(input,it.offset,it.length,16);
        }

   /**
    * Decodes only the first object in input, using the BouncyCastle ASN1 reader.
    */
   public static DERObject getDerObject(final byte[] input) throws IOException
   {
      final ByteArrayInputStream bai = new ByteArrayInputStream(input);
      final ASN1InputStream ains = new ASN1InputStream(bai);
      return ains.readObject();
   }
   /**
    * Returns an empty array for a null or zero-length item; item.offset must be absolute.
    */
   public static byte[] copyByteArray(final byte[] source, final Item item) {
      if (item == null || item.length == 0) {
         return new byte[0];
      }
      final byte[] bs = new byte[item.length];
      System.arraycopy(source, item.offset, bs, 0, item.length);
      return bs;
   }

   /**
    * Unlike copyByteArray, only a null item takes the early return; item.offset must be absolute.
    */
   public static byte[] getItemData(final byte[] source, final Item item) {
      if (item == null) {
         return new byte[0];
      }
      final byte[] bs = new byte[item.length];

      System.arraycopy(source, item.offset, bs, 0, item.length);
      return bs;
   }

   /**
    * Copies header and value together by starting tagsize bytes before item.offset, which requires
    * tagsize to match the header actually present in source.
    */
   public static byte[] getItemDataAndTag(final byte[] source, final Item item) {
      if (item == null) {
         return new byte[0];
      }
      final byte[] bs = new byte[item.length+item.tagsize];

      System.arraycopy(source, item.offset-item.tagsize, bs, 0, item.length+item.tagsize);
      return bs;
   }
}
