package BriteTix;

/**
 * One header parameter: name, value and kind (1 raw JSON such as an array, 2 string).
 */
class HeaderParam
{
    private String name;
    private String value;
    private int kind;
    
    public String getName() {
        return this.name;
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    public String getValue() {
        return this.value;
    }
    
    public void setValue(final String value) {
        this.value = value;
    }
    
    public int getKind() {
        return this.kind;
    }
    
    public void setKind(final int kind) {
        this.kind = kind;
    }
}
