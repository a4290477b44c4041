/*
 * Decodes one ASN.1-style record from a byte buffer by passing a single position through a chain
 * of field readers, each returning where the next one starts. Five fields are always read in fixed
 * order. Four optional parts follow, each read only when bytes remain and the next tag matches, so
 * they must appear in the order checked.
 */
package BriteTix;

class ByteSectionParser extends BaseRecord {
   IntegerField headerReader = new IntegerField();
   VersionField versionReader;
   LengthField lengthReader;
   FlagsField flagsReader;
   Asn1UtcTime nameReader;
   SequenceRecord sectionA;
   boolean littleEndian;
   FlagsField sectionB;
   FirstTaggedRecord sectionC;
   SecondTaggedRecord sectionD;

   @Override
   protected int decodeContent(byte[] buffer, int pos) {
      pos = this.headerReader.decode(buffer, pos);
      pos = this.versionReader.decode(buffer, pos);
      pos = this.lengthReader.decode(buffer, pos);
      pos = this.flagsReader.decode(buffer, pos);
      pos = this.nameReader.decode(buffer, pos);
      if(this.hasMore(buffer, pos) && this.tagAt(buffer, pos) == 48) {
         this.sectionA = new SequenceRecord();
         pos = this.sectionA.decode(buffer, pos);
      }

      if(this.hasMore(buffer, pos) && this.tagAt(buffer, pos) == 1) {
         // skip the tag and length bytes to reach the value byte
         pos += 2;
         // A signed Java byte of -1 is 0xFF; any other value byte leaves littleEndian false.
         this.littleEndian = buffer[pos] == -1;
         ++pos;
      }

      if(this.hasMore(buffer, pos) && this.tagAt(buffer, pos) == 2) {
         this.sectionB = new FlagsField();
         pos = this.sectionB.decode(buffer, pos);
      }

      if(this.hasMore(buffer, pos) && this.tagAt(buffer, pos) == 160) {
         this.sectionC = new FirstTaggedRecord();
         pos = this.sectionC.decode(buffer, pos);
      }

      if(this.hasMore(buffer, pos) && this.tagAt(buffer, pos) == 161) {
         this.sectionD = new SecondTaggedRecord();
         pos = this.sectionD.decode(buffer, pos);
      }

      return this.finishDecode(buffer, pos);
   }

   /**
    * headerReader is built at its declaration; the other readers must exist before decodeContent
    * runs.
    */
   public ByteSectionParser() {
      this.versionReader = new VersionField();
      this.lengthReader = new LengthField();
      this.flagsReader = new FlagsField();
      this.nameReader = new Asn1UtcTime();
      this.littleEndian = false;
      this.tag = 48;
   }
}
