/*
 * Interface for the services a request runs against: database and settings repositories, a clock,
 * session opening, parameter and setting lookups that each take a default, locale and formatter,
 * three storage areas, codec, handler, dispatcher, registry, logging through emit, and field
 * mappings loaded from a ParentNode. It extends ParameterSource and redeclares getParameter and
 * resolve from it.
 */
package BriteTix;

import java.util.Hashtable;

public interface RequestContext extends ParameterSource {
	Repository getDatabase();
	
	Repository getSettings();
	
	Clock getClock();
	
	SessionHandle openSession(boolean _asReadOnly) throws Exception;
	
	@Override
	String getParameter(String _name);
	
	boolean hasFlag(String _flagKey, boolean _defaultIfNotFound);

	int getIntParameter(String _key, int _defaultValue);
	
	Object getValue(SettingKey _key);
	
	String getStringValue(SettingKey _key, String _defaultValue);

	String[] getStringArrayValue(SettingKey _key, String[] _defaultValue);

	boolean getBooleanValue(SettingKey _key, boolean _defaultValue);
	
	int getIntValue(SettingKey _key, int _defaultValue);

	String getLocale();
	
	ValueFormatter getFormatter();
	
	StorageArea getPrimaryStore();
	StorageArea getSecondaryStore();
	StorageArea getTertiaryStore();
	
	@Override
	ResolvedPath resolve(ParentNode _n);
	Codec getCodec();
	
	RequestHandler getHandler();
	Dispatcher getDispatcher();
	Object getInstance(Class c);
	
	String getName();
	void emit(int _category, LogComponent _component,
			String _messageFormat, Object... _args);

    Hashtable<java.lang.String, FieldMap> loadMappings(ParentNode n) throws Exception;
    
    Registry getRegistry();
    
    public int getState();
    
    public Session getConnection();
    
    public ExecutionContext getContext();
}
