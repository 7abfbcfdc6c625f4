/*
 * Matcher that selects a ReferenceItem whose name equals the given key, ignoring case; the manager
 * argument is not stored.
 */
package app.deploy;

import app.signature.Matcher;

public class ItemNameMatcher implements Matcher
{
	public ItemNameMatcher(ReferenceFileManager referenceFileManager, String name)
	{
		this.key = name;
	}
			
	public final String key;
		
	@Override
	public Object matches(Object obj)
	{
		ReferenceItem referenceItem = (ReferenceItem)obj;
		return referenceItem.name.equalsIgnoreCase(key);
	}
}
