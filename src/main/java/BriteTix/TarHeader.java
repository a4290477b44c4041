package BriteTix;

/**
 * The headers of tar entries.
 */
class TarHeader {
  public String name;
  public long size;
  public long modTime;
  public long checksum;
  public long position;
  public byte[] mode;
  public String userName = "";
  public String groupName = "";
  public boolean isDirectory = false;
  public boolean isLink = false;

  public TarHeader() {
    mode = new byte[8];
    // The default permission is 644; the ASCII digits fill bytes 4 to 6 of the 8-byte field, where
    // normalizeMode reads them.
    setMode(new byte[] {'0', '0', '0', '0', '6', '4', '4'});
  }

  void setMode(byte[] mode) {
    ByteArrays.copy(mode, this.mode);
  }

  /**
   * Sets the lowest bit of each non-zero permission digit in bytes 4 to 6.
   */
  void normalizeMode() {
    // For example, 644 at these positions becomes 755; a 0 digit stays 0.
    if (mode[4] - '0' > 0) {
      mode[4] = (byte) ('0' + ((mode[4] - '0') | 0x01));
    }
    if (mode[5] - '0' > 0) {
      mode[5] = (byte) ('0' + ((mode[5] - '0') | 0x01));
    }
    if (mode[6] - '0' > 0) {
      mode[6] = (byte) ('0' + ((mode[6] - '0') | 0x01));
    }
  }
}
