package BriteTix;

import java.util.Vector;

/**
 * Splits a header value into display names and e-mail addresses.
 */
class EmailAddressParser
{
    /**
     * State 0 is between addresses, 1 reads a display name or a bare address, and 2 reads an
     * address in angle brackets after a display name.
     */
    private int     m_state = 0;
    private int     m_offset = 0;
    private int     m_count = 0;
    private char[]  m_buffer = null;
    private String  m_address = "";
    private String  m_display = "";
   	
    /**
     * Replaces every entry of the given type. Removal walks backwards so the remaining indexes
     * stay valid.
     */
    public static void addParsed(Vector aInOutTargetAddresses, String aHeaderValue, int aInAddrType)
    {
        // remove any previous headers of the same type
        for (int j = aInOutTargetAddresses.size() - 1; j >= 0; j--) 
        {
            EmailAddress targetAddress = (EmailAddress) aInOutTargetAddresses.get(j);
            if (targetAddress.getType() == aInAddrType)
            	aInOutTargetAddresses.removeElementAt(j);
        }
        // parse the string for multiple addresses.
        EmailAddressParser ETAP = new EmailAddressParser(aHeaderValue);
        while (ETAP.hasNext()) {
            EmailAddress newAddr = new EmailAddress(
                ETAP.name(),  ETAP.address(), "", aInAddrType);
            aInOutTargetAddresses.add(newAddr);
        }	
    }
    
    /**
     * Joins the formatted addresses of one type with ", ". Returns an empty string when there are
     * none.
     */
    public static String joinAddresses(Vector aInTargetAddresses, int aInAddrType)
    {
        StringBuffer recipients = new StringBuffer();
        for (int j = 0; j < aInTargetAddresses.size(); j++)
        {
            EmailAddress targetAddress = (EmailAddress) aInTargetAddresses.elementAt(j);
            if (targetAddress.getType() == aInAddrType)
            {
                if (recipients.length() != 0)
                    recipients.append(", ");
                recipients.append(targetAddress.getFormatted());
            }
        }
        return recipients.toString();
    }
    
	EmailAddressParser(String value)
	{
		// The value must not be null.
		m_buffer = value.toCharArray();
		m_count = m_buffer.length;
	}
	
	public boolean hasNext()
	{
		// Each call resets the name and address and parses the next entry. It returns false once
		// the whole buffer is used.
		if (m_offset == m_count)
			return (false);
		int advance = m_offset;
		int endDisplay = m_offset;
		boolean inQuotedString = false;
		m_address = "";
		m_display = "";
		while (m_offset < m_count)
		{
			char thischar = m_buffer[m_offset++];
			// Whitespace is skipped before the state switch, so it never moves endDisplay and
			// surrounding spaces are trimmed.
			if (Character.isWhitespace(thischar))
				continue;
				
			switch (m_state)
			{
				case 0:
					// fast forward past address separators.
					if (thischar == ',' || thischar == ';')
						continue;
					// assume it is the name of the person first.
					advance = m_offset-1;
					m_state = 1;
					// NO break; ...
				case 1:
					// expect the person name first, then the address
					if (thischar == '<' && endDisplay > advance && !inQuotedString)
					{
						if (m_buffer[advance] == '"') advance++;
						if (m_buffer[endDisplay-1] == '"') endDisplay--;
						// found the display string.
						m_display = new String(m_buffer, advance, (endDisplay-advance));
						advance = m_offset -1;
						m_state = 2;
					}
					else
					{
						// just keep setting the end
						if (!Character.isWhitespace(thischar))
						{
							if (thischar == '"')
								inQuotedString = !inQuotedString;
							// terminate on , outside a quoted string or on ;
							if (	(!inQuotedString && thischar == ',')
								|| 	 thischar == ';')
							{
								if (m_buffer[advance] == '<') advance++;
								if (m_buffer[endDisplay-1] == '>') endDisplay--;
								m_address = new String(m_buffer, advance, (endDisplay-advance));								
								m_state = 0;
								return (true);
							}
							else if (thischar == '\\' && inQuotedString && m_offset < m_count)
							{
								// skip escaped character
								m_offset++;
							}
						}							
					}
					endDisplay = m_offset;
					break;
					
				case 2:
					// collect the address up to the next separator.
					if (Character.isWhitespace(thischar))
						endDisplay = m_offset;
					else if (thischar == ',' || thischar == ';')
					{
						// found term, reset state to beginning, return display string.
						if (m_buffer[advance] == '<') advance++;
						if (m_buffer[endDisplay-1] == '>') endDisplay--;
						m_address = new String(m_buffer, advance, (endDisplay-advance));								
						m_state = 0;
						return (true);
					}
					else
						endDisplay = m_offset;
					break;
			}
		}
		if (advance != endDisplay)
		{
			if (m_buffer[advance] == '<') advance++;
			if (m_buffer[endDisplay-1] == '>') endDisplay--;
			m_address = new String(m_buffer, advance, (endDisplay-advance));	
		}
		return (advance != endDisplay);
	}

	public String name()
	{
		return m_display;
	}
	
	public String address()
	{
		return m_address;
	}
}
