package BriteTix;

import java.util.Hashtable;
import java.util.List;

/**
 * Named source of object names: it lists names, resolves names and aliases, reports whether a name
 * is known, and can be refreshed.
 */
public interface MetadataSource
{
  public Hashtable<String,String> getAliases() throws Exception;
  public List<String> listNames() throws Exception;
  public String getName();
  public String resolveName(String identifier, boolean excludeHiddenFields) throws Exception;
  public boolean isKnown(String object_name);
  public String resolveAlias(String ident, String attributeTableName);
  public void refresh();
}
