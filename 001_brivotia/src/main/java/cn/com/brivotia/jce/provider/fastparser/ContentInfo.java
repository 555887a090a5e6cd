/*
 * Splits a region holding a type identifier and an optional explicitly tagged body. It records the
 * type code and where the body starts, and can later build the matching parser for that body.
 * parse() expects offset to point at the identifier's own header, and it takes the type code from
 * DerUtil.getContentType. content is stored with an absolute offset, so getParsedContentInfo can
 * pass it straight to the type-specific constructors.
 */
package cn.com.brivotia.jce.provider.fastparser;

public class ContentInfo
        {
                /**
                 * Stays 0 when the identifier does not start with DerUtil.OID_PKCS7 or is too
                 * short to check.
                 */
                private int contentType=0;
                /**
                 * Remains this empty Item when no tagged body follows the identifier.
                 */
                private Item content =new Item();

                public ContentInfo(byte[] input,Item it)
                {
                        parse(input,it.offset,it.length);
                }

                public ContentInfo(byte[] input,int offset,int length)
                {
                        parse(input,offset,length);
                }

                public void parse(byte[] input,int offset,int length)
                {
                        int position=0;
                        Item tmpitem=new Item();
                        // ContentType
                        if(DerUtil.debug)  System.out.println("Entering ContentInfo parsing @ ("+offset+","+length+")");
                        // Reads the identifier's header; tmpitem.offset is relative to offset, so
                        // position lands on the identifier's value bytes.
                        DerUtil.computeOffset(input,tmpitem,offset,position);
                        position=tmpitem.offset;
                        contentType=DerUtil.getContentType(input,position+offset );
                        if(DerUtil.debug)        System.out.println("ContentType="+contentType);
                        position+=tmpitem.length;

                        // Stops when the region ends after the identifier or when the next byte
                        // lacks either 0xA0 bit. For example, a 0x04 byte ends parsing here, while
                        // 0xA0 continues.
                        if(position>=length||(position+offset)>(input.length-1)||(input[(position+offset)]&0xA0)!=0xA0)
                        {
                                if(DerUtil.debug) System.out.println("No Explicit !\nposition="+position+",offset="+offset+",length="+length);
                                return;
                        }
                        if(DerUtil.debug) System.out.println("position="+position+",offset="+offset+",length="+length);
                        // Skips the tagged wrapper's header, so content points at the inner
                        // element's header rather than at the wrapper.
                        DerUtil.computeOffset(input,tmpitem,offset,position);
                        tmpitem.offset+=offset;
                        content=new Item(tmpitem);

                        if(DerUtil.debug)        System.out.println("Content is "+content);
                }

                public final int getContentType()
                {
                        return contentType;
                }

                public final Item getContent()
                {
                        return content;
                }

                public Object getParsedContentInfo(byte[] input)
                {
                        if(DerUtil.debug)        System.out.println("Content @ "+content);
                        // Any code outside 1 to 6, including the 0 of an unrecognised identifier,
                        // yields null.
                        switch(contentType )
                        {
                        case 1:return new RawData(input,content );
                        case 2:return new SignedData(input, content);
                        case 3:return new EnvelopedData(input,content);
                        case 4:return new SignedAndEnvelopedData(input,content);
                        case 5:return new DigestedData(input,content );
                        case 6:return new EncryptedData(input,content );
                        default:
                                {
                                        return null;
                                }
                        }
                }
        }
