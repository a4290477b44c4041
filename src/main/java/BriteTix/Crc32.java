/*
 * Keeps a running 32-bit checksum updated byte by byte via a 256-entry table built at class load;
 * the register starts all ones, reset restores that, and getValue returns its complement.
 */
package BriteTix;

public class Crc32
{
	public void reset()
	{
		crc = 0xffffffff;
	}

	public void update(byte buf[], int offset, int len)
	{
		for (int i = 0; i < len; i++)
		{
			byte b = buf[offset + i];
			crc = CRC_TABLE[(crc ^ b) & 0xff] ^ (crc >>> 8);
		}
	}

	public void updateByte(int b)
	{
		crc = CRC_TABLE[(crc ^ b) & 0xff] ^ (crc >>> 8);
	}

	public int getValue()
	{
		return ~crc;
	}

	int crc = 0xffffffff;
	public static final int CRC_TABLE[] = new int[256];

	static
	{
		for (int n = 0; n < 256; n++)
		{
			int c = n;
			for (int k = 0; k < 8; k++)
			{
				if ((c & 1) != 0)
				{
					c = 0xedb88320 ^ (c >>> 1);
				}
				else
				{
					c = c >>> 1;
				}
			}
			CRC_TABLE[n] = c;
		}
	}

}
