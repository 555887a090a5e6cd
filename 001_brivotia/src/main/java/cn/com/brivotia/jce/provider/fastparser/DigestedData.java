/*
 * Locates the four fields of a digested-data structure inside a shared byte array without copying
 * them, storing each as an Item with an absolute offset. The Item constructor runs parse over that
 * Item's region. The no-argument constructor and the setters let the fields be filled in directly.
 */
package cn.com.brivotia.jce.provider.fastparser;

public class DigestedData
{

        private Item _version;
        private Item _digestAlgorithm;
        private Item _contentInfo;
        private Item _digest;
        private boolean debug = false;

        public DigestedData()
        {
        }

        public DigestedData(byte[] input, Item it)
        {
                parse(input, it.offset, it.length);
        }

        public final Item get_version()
        {
                return _version;
        }

        public final void set_version(Item _version)
        {
                this._version = _version;
        }

        public final Item get_digestAlgorithm()
        {
                return _digestAlgorithm;
        }

        public final void set_digestAlgorithm(Item algorithm)
        {
                _digestAlgorithm = algorithm;
        }

        public final Item get_contentInfo()
        {
                return _contentInfo;
        }

        public final void set_contentInfo(Item info)
        {
                _contentInfo = info;
        }

        public final Item get_digest()
        {
                return _digest;
        }

        public final void set_digest(Item _digest)
        {
                this._digest = _digest;
        }

        /**
         * offset points at the structure's outer header, and the first computeOffset only steps
         * inside it. Version, digest algorithm, content info and digest are then read in that
         * order, each starting where the previous value ended.
         */
        public void parse(byte[] input,int offset,int length)
        {
                int position=0;
                Item tmpitem=new Item();

                DerUtil.computeOffset(input,tmpitem,offset,position);
                position=tmpitem.offset;
                DerUtil.computeOffset(input,tmpitem,offset,position);
                position=tmpitem.offset+tmpitem.length;
                // Converted to absolute only after position was taken from the relative values,
                // because the next computeOffset needs position relative to offset.
                tmpitem.offset+=offset;
                _version=new Item(tmpitem);

                DerUtil.computeOffset(input,tmpitem,offset,position);
                position=tmpitem.offset+tmpitem.length;
                tmpitem.offset+=offset;
                _digestAlgorithm=new Item(tmpitem);

                DerUtil.computeOffset(input,tmpitem,offset,position);
                position=tmpitem.offset+tmpitem.length;
                tmpitem.offset+=offset;
                _contentInfo=new Item(tmpitem);

                // The last field has no successor, so no next position is computed.
                DerUtil.computeOffset(input,tmpitem,offset,position);
                tmpitem.offset+=offset;
                _digest=new Item(tmpitem);

                if(DerUtil.debug)
                {
                        System.out.println("Version=");DerUtil.printItem(input,_version);
                        System.out.println("DigestAlgorithm=");DerUtil.printItem(input,_digestAlgorithm);
                        System.out.println("ContentInfo=");DerUtil.printItem(input,_contentInfo);
                        System.out.println("Digest=");DerUtil.printItem(input,_digest);
                }
        }
}
