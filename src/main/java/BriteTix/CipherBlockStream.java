/*
 * Block stream over 8-byte blocks, padding input and output, that deciphers each block in place
 * for directions 3 and 4 and enciphers otherwise, using a four-int key, round count and mode.
 */
package BriteTix;

class CipherBlockStream extends BlockStream
{
	CipherBlockStream(byte aInKey[], byte aInData[], int aIndex, int aCount, int aNrounds, int aMode, int aDirection)
	{
		super(aInData, 8, 8, aIndex, aCount, aDirection);
		m_nrounds = 32;
		m_mode = 0;
		BlockCipher.toIntKey(aInKey, m_k);
		m_nrounds = aNrounds;
		m_mode = aMode;
		padInput = true;
		padOutput = true;
	}

	protected void processBlock() throws Exception
	{
		if(direction == 4 || direction == 3)
			BlockCipher.decipher(block, m_k, m_nrounds, m_mode);
		else
			BlockCipher.encipher(block, m_k, m_nrounds, m_mode);
	}

	private int m_k[] = new int[4];
	private int m_nrounds;
	private int m_mode;
}
