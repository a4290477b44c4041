package BriteTix;

/**
 * One address of a mail header: the display name, the address, a comment, and the type of header it is in
 * (to, cc, ...), as the caller numbers them.
 */
class EmailAddress
{
    private final String name;
    private final String address;
    private final String comment;
    private final int type;

    EmailAddress(String name, String address, String comment, int type)
    {
        this.name = name;
        this.address = address;
        this.comment = comment;
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    /**
     * The address as a header writes it: {@code "name" <address> (comment)}, the name quoted as the parser
     * read it (escapes kept); without a name just the address.
     */
    public String getFormatted()
    {
        StringBuilder sb = new StringBuilder();
        if (name == null || name.length() == 0)
            sb.append(address);
        else
            sb.append('"').append(name).append("\" <").append(address).append('>');
        if (comment != null && comment.length() != 0)
            sb.append(" (").append(comment).append(')');
        return sb.toString();
    }
}
