package BriteTix;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * ASN.1 time value, held as UTCTime (tag 23) or GeneralizedTime (tag 24).
 */
class Asn1UtcTime extends BaseRecord {

    String value = "";

    /**
     * Constructs an <code>Asn1UtcTime</code> initialized to no value.
     */
    public Asn1UtcTime() {
        tag = 23;
        setConstructed(false);
    }

    /**
     * Constructs an <code>Asn1UtcTime</code> initialized to the specified value.
     *
     * @param value the value of the <code>Asn1UtcTime</code>.
     */
    public Asn1UtcTime(String value) { 
        tag = 23;
        this.value = value;

        setConstructed(false);
    }

    /**
     * Initializes the time to the current time.
     */
    public void setCurrentTime() {
        // A 13-character value such as "250101120000Z" is UTCTime (tag 23); the 15-character form
        // is GeneralizedTime (tag 24).
        value = currentUtcTime();
        if (value.length() == 13) {
            tag = 23;
        }
        else {
            tag = 24;
        }
    }

    private static String currentUtcTime() {
        DateFormat df = new SimpleDateFormat("yyMMddHHmmss");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time = df.format(new Date()) + "Z";
        df = new SimpleDateFormat("yyyyMMddHHmmss");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time2 = df.format(new Date()) + "Z";
        // Two-digit years are used only before 2050, so a 20yy year is read back unambiguously;
        // from 2050 the four-digit form is returned.
        if (time2.substring(0, 4).compareTo("2050") < 0)
        {
            return time;
        }
        else
        {
            return time2;
        }	
    }

    /**
     * Returns the value in generalized time format, without the trailing Z.
     */
    public String getDateString() {
        String genTime = "";
        // UTCTime years 00-49 map to 20xx and 50-99 to 19xx; for example "991231235959Z" becomes
        // "19991231235959".
        if ((tag == 23) && (value.length() == 13)) {
            if (Integer.parseInt(TextUtil.substring(value,0,2)) < 50)
            {	genTime = "20" + value;			
            }
            else {
                genTime = "19" + value;
            }

        }
        else if (tag == 24) {
            genTime = value;
        }
        else {
            // A tag-23 value whose length is not 13 also ends up here.
            throw new CodecException("Could not parse the ASN.1 Date.");
        }
        if (genTime.endsWith("Z")) genTime = TextUtil.removeChars(genTime,new char[] {'Z'});
        return genTime;
    }

    @Override
    public void encode(ByteWriter out) throws CodecException {
        out.writeTagged(TextUtil.toBytes(value), tag);
    }

    @Override
    protected void decodeContent() {
        value = TextUtil.fromBytes(content);
        tag = decodedTag;
    }

}
