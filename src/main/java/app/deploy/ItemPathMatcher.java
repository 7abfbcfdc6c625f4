/*
 * Matcher that selects a ReferenceItem whose name equals the given key, ignoring case, as
 * ItemNameMatcher does; the manager argument is not stored.
 */
package app.deploy;

import app.signature.Matcher;

public class ItemPathMatcher implements Matcher
{
	public ItemPathMatcher(ReferenceFileManager referenceFileManager, String path)
	{
		this.key = path;
	}
	
	public final String key;
	
	@Override
	public Object matches(Object obj)
	{
		ReferenceItem referenceItem = (ReferenceItem)obj;
		return referenceItem.name.equalsIgnoreCase(key);
	}
}
