/*
 * Mutable record of where one DER element sits in a shared byte array: offset, length, and the
 * count of tag and length bytes before it, which callers subtract from offset to reach the tag
 * byte.
 */
package cn.com.brivotia.jce.provider.fastparser;

/**
 * DER编码项
 * 
 *
 */
public class Item{

	/** 偏移量*/
	public int offset;
	
	/** 长度 */
	public int length;
	
	/** 标签所占字节数*/
	public int tagsize;

	public Item() {
		offset = 0;
		length = 0;
		tagsize = 0;
	}
	
	public Item(int offset, int length, int tagsize) {
		this.offset = offset;
		this.length = length;
		this.tagsize = tagsize;
	}

	/**
	 * A null source yields an all-zero item instead of throwing.
	 */
	public Item(Item i) {
		if (i!=null){
			this.offset = i.offset;
			this.length = i.length;
			this.tagsize = i.tagsize;
		}else{
			this.offset = 0;
			this.length = 0;
			this.tagsize = 0;
		}
	}
	
	public int getOffset()
	{
		return offset;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	public int getLength()
	{
		return length;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public final int getTagsize() {
		return tagsize;
	}

	public final void setTagsize(int tagsize) {
		this.tagsize = tagsize;
	}
	
	public String toString(){
		return "Offset="+offset+",Length="+length+",TagSize="+tagsize;
	}
	
}
